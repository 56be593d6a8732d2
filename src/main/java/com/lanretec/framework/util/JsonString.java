package com.lanretec.framework.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class encapsulates a JSON string, allowing it to be stored in data structures and enabling
 * correct JSON escaping.
 */
public class JsonString extends JsonValue 
{
	String text;
	/**
	 * Caches the escaped form that toString wraps in quotes. The no-escape constructor presets it
	 * so that escaping is skipped.
	 */
	String escaped;
	// Binary content, written out in encoded form
	byte[] bytes;
	int offset;
	int length;
	
	/**
	 * Generate a JsonString from data input
	 */
	public JsonString(DataInputStream input) throws IOException
	{
		text=StringUtil.readString(input);
	}
	

	/**
	 * Generate a JsonString from a string of text. The string as a whole is escaped, so
	 *  if the string is already escaped, the result will be re-escaped. If the string
	 *  is to remain as raw text, it should use the alternate constructor with the escape
	 *  flag set to false.
	 */
	public JsonString(String val)
	{
		text=val;
	}

	/**
	 * Generate a JsonString from a string of text. When escape is false the text is
	 * written out as it is, without JSON escaping.
	 */

	public JsonString(String val, boolean escape)
	{
		text=val;
		if(!escape)
		{
			escaped=val;
		}
	}

	/**
	 * The array is kept by reference, not copied, and text stays null.
	 */
	public JsonString(byte[] buffer)
	{
		bytes=buffer;
		offset=0;
		length=buffer.length;
	}
	
	/**
	 * Returns the Base64 encoding of the stored byte range.
	 */
	private String encodeBytes()
	{
		return new String(Base64.encodeBytes(bytes, offset, length));
	}
	
	/**
	 * Return the text contained in this object
	 */
	public String getText()
	{
		// Null for a value built from bytes.
		return text;
	}
	
	public String getValue()
	{
		return getText();
	}

	public String toJson(String indent)
	{
		return toString();
	}
	
	public void writeTo(DataOutputStream output) throws IOException
	{
		super.writeTo(output);
		// Binary content is written as Base64 text, so reading it back gives a text value whose
		// getText is the Base64.
		if(bytes!=null)
		{
			StringUtil.writeString(output,encodeBytes());
		}
		else
		{
			StringUtil.writeString(output,text);
		}
	}

	public int typeCode()
	{
		return 0;
	}

	public boolean equals(Object other)
	{
		if(!(other instanceof JsonString))
		{
			return false;
		}
		else
		{
			JsonString js=(JsonString) other;
			// For binary content the quoted JSON forms are compared.
			if(bytes!=null)
			{
				return toString().equals(js.toString());
			}
			else
			{
				return text.equals(js.text);
			}
		}
	}
	
	public String toString()
	{
		// Computed once, then reused.
		if(escaped==null)
		{
			if(bytes!=null)
			{
				escaped=encodeBytes();
			}
			else
			{
				escaped=JsonParser.escape(text);
			}
		}
		return '"'+escaped+'"';
	}
}
