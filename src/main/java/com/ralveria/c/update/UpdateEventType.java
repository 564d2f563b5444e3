/*
 * Result codes for update checks and downloads behind a shared getCode interface. Every failure
 * code is negative and every other code positive, and no check code shares a value with a download
 * code.
 */
package com.ralveria.c.update;

public interface UpdateEventType {
	int getCode();
    public enum UpdateEventCode implements UpdateEventType {
    	DOWNLOADED_SUCCESS_NORMAL(0x01),
    	DOWNLOADED_SUCCESS_FORCE_INSDTALL(0x02),
    	DOWNLOADED_SUCCESS_NO_MORE_REMIND(0x03),
    	DOWNLOAD_FALSE_URL_ERR(-100),
    	DOWNLOAD_FALSE_MD5_CHECK_FALSE(-200),
    	DOWNLOAD_FALSE(-1),
    	CHECK_NO_UPDATE(0x04),
    	CHECK_HAS_NEW_NORMAL(0x05),
    	CHECK_HAS_NEW_FORCE(0x06),
    	CHECK_NO_MORE_REMIND(0x07),
    	CHECK_FALSE(-2);
    	
    	
    	private int code;
        UpdateEventCode(int code) {
            this.code = code;
        }
        @Override
        public int getCode() {
            return this.code;
        }
    }
}
