/*
 * Plain public-field holders for an update dialog's title and message and for one update package's
 * details; forceFlag defaults to 0, not null.
 */
package com.ralveria.c.data;

public class UpdateModels {
	
	 public static class DialogText {
	        public String title;
	        public String message;
	    }
	 
	 public static class UpdateInfo {
	        public String version;
	        public int fileSize;
	        public Integer forceFlag = 0;
	        public String updateNote;
	        public String filePath;
	        public String downloadUrl;
	        public String md5;
	    }
	
}
