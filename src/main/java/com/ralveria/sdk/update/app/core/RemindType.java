/*
 * The two reminder choices, ignore or later, each with an integer code.
 */
package com.ralveria.sdk.update.app.core;

public enum RemindType {
	TYPE_REMIND_IGNORE(2),
	TYPE_REMIND_LATER(1);
	
	private int code;
	
	private RemindType(int code){
		this.code = code;
	}
	
}
