/*
 * Defines the shared binary form of JSON values: writeTo emits one type-code byte that each
 * subclass follows with its payload, and parse reads that byte and hands the rest of the stream to
 * the matching subclass's stream constructor. duplicate and calculateHash both reuse this form,
 * one by reading it back and the other by hashing its bytes.
 */
package com.lanretec.framework.util;

import com.lanretec.framework.os.impl.Logger;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Abstract base of the JSON values, which can be written to and read back from a binary stream.
 * Type codes: 0 string, 1 number, 2 boolean, 3 object, 4 array, 5 null.
 */
public abstract class JsonValue 
{
	public abstract String toJson(String indent);
	
	public static JsonValue parse(DataInputStream input) throws IOException
	{
		JsonValue val=null;
		// Code 5 and any unknown code give JsonParser.NULL without reading further, matching a
		// null whose writeTo writes only its type byte.
		switch(input.readByte())
		{
			case 0:
				val=new JsonString(input);
				break;
			case 2:
				val=new JsonBoolean(input);
				break;
			case 1:
				val=new JsonNumber(input);
				break;
			case 3:
				val=new JsonObject(input);
				break;
			case 4:
				val=new JsonArray(input);
				break;
			default:
				val=JsonParser.NULL;
				break;
		}
		return val;
	}
	
	public static boolean valuesEqual(JsonValue a, JsonValue b)
	{
		// Two nulls pass the identity check.
		if(a==b)
		{
			return true;
		}
		else if(a==null && b!=null)
		{
			return false;
		}
		else if(a!=null && b==null)
		{
			return false;
		}
		else return a.equals(b);
	}
	
	public abstract int typeCode();
	
	public void writeTo(DataOutputStream output) throws IOException
	{
		output.writeByte(typeCode());
	}
	
	/**
	 * Duplicate the value by writing it out and reading it back
	 */
	public JsonValue duplicate()
	{
		JsonValue duplicate=null;
		try
		{
			ByteArrayOutputStream boas=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(boas);
			// A byte-backed JsonString is written as its base-64 text, so its copy holds that
			// text.
			writeTo(dos);
			ByteArrayInputStream bais=new ByteArrayInputStream(boas.toByteArray());
			boas.close();
			DataInputStream dis=new DataInputStream(bais);
			duplicate=JsonValue.parse(dis);
			bais.close();
		}
		catch(IOException ex)
		{
			// On failure the error is logged and null is returned.
			Logger.getInstance().log(1,ex,"Error in JSON duplicate");
		}
		return duplicate;
	}
	
	public JsonValue copy()
	{
		return duplicate();
	}

	public int calculateHash()
	{
		int hash=0;
		try
		{
			ByteArrayOutputStream boas=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(boas);
			writeTo(dos);
			// Values with identical serialized bytes share a hash; 0 is returned if writing fails.
			hash=Arrays.hashCode(boas.toByteArray());
			boas.close();
		}
		catch(IOException ex)
		{
			Logger.getInstance().log(1,ex,"Error in JSON calculateHash");
		}
		return hash;
	}
}
