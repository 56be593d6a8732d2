/*
 * Callbacks for markup events: tags opening and closing, each attribute's key and value, and text.
 */
package com.lanretec.framework.util;

/**
 * Markup events that ConstantPool.parse reports.
 */
public interface MarkupHandler {
	public void startTag(String tag);

	public void attribute(String key, String value);

	public void endTag(String tag);

	public void text(String text);
}
