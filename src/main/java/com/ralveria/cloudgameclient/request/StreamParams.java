/*
 * Builds the parameters for a stream request. getParams adds the token and source only when they
 * are non-null, and always adds the numeric id and the bitrate under "bit" as decimal strings.
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class StreamParams extends BaseParam {
    private int id;
    private String src;
    private String token;
    /**码率**/
    private int bitrate = 4000;
    private int width = 1280;
    private int height = 720;
    private String codec = null;
    private int quality = 1;
    private int frameRate = 30;

    public StreamParams(String token ,int id, String src, int bitrate) {
        this.id = id;
        this.src = src;
        // The constructor always replaces the default bitrate, so passing 2500 makes getParams
        // send bit=2500.
        this.bitrate = bitrate;
        this.token = token;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        if(token != null){
            mParams.put("token",token);
        }
        mParams.put("id",Integer.toString(id));
        if(src != null){
            mParams.put("src",src);
        }
        mParams.put("bit",Integer.toString(bitrate));
        return mParams;
    }
}
