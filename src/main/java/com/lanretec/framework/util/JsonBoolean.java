package com.lanretec.framework.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a boolean, true or false, value in a JSON expression
 */
public class JsonBoolean extends JsonValue 
{
	private boolean value;
	
	/**
	 * Generate a boolean value from a DataInputStream
	 */
	public JsonBoolean(DataInputStream input) throws IOException
	{
		// The body is the single byte written by writeBoolean in writeTo.
		value=input.readBoolean();
	}
	
	/**
	 * Generate a boolean value
	 */
	public JsonBoolean(boolean val)
	{
		value=val;
	}
	
	/**
	 * Generate a JSON representation of the object
	 */
	public String toJson(String indent)
	{
		// The indent is ignored; a boolean is always one word.
		return value?"true":"false";
	}
	
	public void writeTo(DataOutputStream out) throws IOException
	{
		super.writeTo(out);
		out.writeBoolean(value);
	}
	
	/**
	 * Retrieve the boolean value
	 */
	public boolean getValue()
	{
		return value;
	}
	
	public int typeCode()
	{
		return 2;
	}

	/**
	 * Only another JsonBoolean holding the same value is equal.
	 */
	public boolean equals(Object other)
	{
		if(other instanceof JsonBoolean)
		{
			return value==((JsonBoolean)other).value;
		}
		else return false;
	}
	
	public String toString()
	{
		return value?"true":"false";
	}
}
