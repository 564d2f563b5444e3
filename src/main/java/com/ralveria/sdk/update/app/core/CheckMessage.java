/*
 * Enumerates the outcomes a version check can report, each paired with a fixed integer code
 * through its constructor.
 */
package com.ralveria.sdk.update.app.core;

public enum CheckMessage {
	MSG_CONNECT_ERR(-1),
	MSG_NO_CHECKED(100),
	MSG_CHECK_RESULT_NO_NEW(101),
	MSG_CHECK_RESULT_HAS_NEW(102),
	MSG_CHECK_RESULT_HAS_FORCE_UPDATE(103), 
	MSG_CHECK_RESULT_NO_MORE_REMIND_UPDATE(104), 
	MSG_CHECK_RESULT_FALSE(105);
	
	private int code;
	
	private CheckMessage(int code){
		this.code = code;
	}
};
