/*
 * Holds the details of one offered update in a shared instance that is created on first use:
 * version name, download address, description, title, package name and whether the update is
 * forced. UpdateManager copies incoming values into that instance. It reads them back when
 * comparing versions, downloading and saving preferences. Fields start as empty strings or zero,
 * so a getter called before its setter returns that default.
 */
package com.ralveria.sdk.update.app.core;

public class UpdateInfo {
	private static UpdateInfo instance;

	private String logTag = "xlh*OttInfo";
	private String versionName = "";														/**版本名称**/
	private String channelName = "";														/**渠道名称**/
	private String downloadUrl = "";														/**更新包的路径**/
	private int versionCode = 0;															/**版本号**/
	private int updateType = 0;																/**0: 可以忽略更新， 1： 强制更新**/
	private String description = "";														/**新版本描述**/
	private String fileHash = "";															/**信息文件的hash值**/
	private String updateTitle = "";														/**提示窗口的标题**/
	private String apkName = "";															/**APK文件的名称**/
	private String macAddress="00:00:00:00:00:00";											/**MAC地址**/
	private String extraInfo = "";															/**额外数据**/
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards, so
	 * every caller reads and writes one set of values.
	 */
	public static UpdateInfo getInstance(){
		if(instance==null){
			instance = new UpdateInfo();
		}
		return instance;
	}
	
	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	public String getVersionName(){
		return this.versionName;
	}

	public void setUpdateTitle(String updateTitle) {
		this.updateTitle = updateTitle;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * UpdateManager treats exactly 1 as a forced update and handles any other value as optional.
	 */
	public int getUpdateType() {
		return updateType;
	}


	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public String getUpdateTitle() {
		return updateTitle;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}	
	
	public String getFileHash() {
		return fileHash;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getApkName() {
		return apkName;
	}

}
