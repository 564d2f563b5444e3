/*
 * Adds a game id to whatever the base getParams put in mParams. The id goes under "id" as a
 * decimal string, so 42 becomes "42".
 */
package com.ralveria.cloudgameclient.request;

import com.ralveria.client.client.BaseParam;

import java.util.Map;

public class GameIdParams extends BaseParam{
    private int gameId;

    public GameIdParams(int gameId) {
        this.gameId = gameId;
    }

    @Override
    public Map<String, String> getParams() {
        super.getParams();
        mParams.put("id",Integer.toString(gameId));
        return mParams;
    }
}
