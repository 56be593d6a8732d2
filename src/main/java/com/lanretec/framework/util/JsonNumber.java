package com.lanretec.framework.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a number result in a JSON expression. Numbers can be constructed and used in
 * the form of integers, long integers (64-bit), and floating point numbers. 
 */
public class JsonNumber extends JsonValue 
{
	private String text;
	private Object cached;// this exists to allow us to keep the text version plus the last parsed version
	
	/**
	 * Generate a number value (a floating point number)
	 */
	public JsonNumber(float val)
	{
		// The text is Java's float form, so 2f gives "2.0", and getInt on it then fails to parse.
		text=""+val;
		cached=new Float(val);
	}
	
	/**
	 * Generate a number value (an integer)
	 */
	public JsonNumber(int i)
	{
		text=""+i;
		cached=new Integer(i);
	}

	/**
	 * Generate a number value (a long integer or 64-bit integer)
	 */
	public JsonNumber(long i)
	{
		text=""+i;
		cached=new Long(i);
	}
	
	/**
	 * Read a number from data input
	 */
	public JsonNumber(DataInputStream input) throws IOException
	{
		// Only the text is read. The cache fills on the first getter call.
		text=StringUtil.readString(input);
	}
	
	/**
	 * The text is kept as given and not checked until a getter parses it.
	 */
	public JsonNumber(String val)
	{
		text=val;
	}
	
	/**
	 * The text is reparsed whenever the cache holds another type, so alternating getInt and
	 * getLong parses every time. It throws NumberFormatException for text like "1.5".
	 */
	public long getLong()
	{
		if(cached==null || !(cached instanceof Long))
		{
			cached=new Long(Long.parseLong(text));
		}
		return ((Long)cached).longValue();
	}
	
	public String toJson(String indent)
	{
		return text;
	}

	public void writeTo(DataOutputStream out) throws IOException
	{
		super.writeTo(out);
		StringUtil.writeString(out,text);
	}
	
	public int getInt()
	{
		if(cached==null || !(cached instanceof Integer))
		{
			cached=new Integer(Integer.parseInt(text));
		}
		return ((Integer)cached).intValue();
	}
	
	public int typeCode()
	{
		return 1;
	}
	
	public float getFloat()
	{
		if(cached==null || !(cached instanceof Float))
		{
			cached=new Float(Float.parseFloat(text));
		}
		return ((Float) cached).floatValue();
	}

	/**
	 * Compares text, not value, so "1" and "1.0" are unequal.
	 */
	public boolean equals(Object other)
	{
		if(!(other instanceof JsonNumber))
		{
			return false;
		}
		else
		{
			JsonNumber jother=(JsonNumber) other;
			return text.equals(jother.text);
		}
	}
	
	public String toString()
	{
		return text;
	}
}
