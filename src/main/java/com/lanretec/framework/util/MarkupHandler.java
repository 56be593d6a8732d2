package com.lanretec.framework.util;

/**
 * Markup events under their own names; ConstantPool.parse reports them through the Logger methods
 * (log opens a tag, logTagged gives an attribute, warn closes a tag, error gives text).
 */
public interface MarkupHandler extends Logger {
	public void startTag(String tag);

	public void attribute(String key, String value);

	public void endTag(String tag);

	public void text(String text);

	public default void log(String tag) {
		startTag(tag);
	}

	public default void logTagged(String key, String value) {
		attribute(key, value);
	}

	public default void warn(String tag) {
		endTag(tag);
	}

	public default void error(String text) {
		text(text);
	}
}
