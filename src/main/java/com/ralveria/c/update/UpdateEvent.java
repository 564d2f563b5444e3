/*
 * Names the update stage that raised an event, each with a fixed integer code.
 */
package com.ralveria.c.update;

public enum  UpdateEvent
{
	Event_Ott_Check(0x00),
	Event_Ott_Download(0x01),
	Event_Net(0x02);
	
	
	private int code;
	
	private UpdateEvent(int code)
	{
		this.code=code;
	}
	
	 public int  getCode() {
	        return this.code;
	    }
  
}
