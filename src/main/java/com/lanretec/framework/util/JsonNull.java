package com.lanretec.framework.util;

/**
 * A class that represents a JSON null value.
 */
public class JsonNull extends JsonValue 
{
	public JsonNull()
	{
		// empty
	}
	
	public String toJson(String indent)
	{
		return "null";
	}

	public int typeCode()
	{
		// JsonObject.setValue removes the key rather than storing this type.
		return 5;
	}

	public boolean equals(Object other)
	{
		// All JsonNull instances equal one another.
		return (other instanceof JsonNull);
	}
	
	public String toString()
	{
		return "null";
	}
}
