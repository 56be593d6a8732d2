package com.lanretec.flyer;

/** Event Object */
public class ScreenEvent {
	
	/** Event code */
	int code;
	/**
	 * Defaults to 1 unless the (code, mode) constructor sets it.
	 */
	int mode = 1;
	/** Event's accompanying string */
	String text;
	/** Event's accompanying integer */
	int step = 0;
	boolean enabled;
	boolean keepPosition;
	boolean forceReload;
	boolean trimPath;
	
	/** Screen Event constructor with an integer parameter 
	 * @param code*/
	ScreenEvent(int code) {
		this.code = code;
	}

	/** Screen Event constructor with a boolean parameter 
	 * @param enabled*/
	ScreenEvent(int code, boolean enabled) {
		this.code = code;
		this.enabled = enabled;
	}
	/**
	 * Equivalent to ScreenEvent(0).
	 */
	ScreenEvent() {
		code = 0;
	}
	/** Screen Event constructor with a string parameter 
	 * @param string*/
	ScreenEvent(int code, String string) {
		this.code = code;
		text = string;
	}
	/** Screen Event constructor with an integer parameter 
	 * @param mode*/
	ScreenEvent(int code, int mode) {
		this.code = code;
		this.mode = mode;
	}
}
