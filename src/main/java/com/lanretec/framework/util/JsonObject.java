/*
 * Holds a JSON object as a Hashtable from String keys to JsonValue entries, with typed setters
 * that wrap primitives in JsonNumber, JsonString or JsonBoolean, and typed getters that fall back
 * to a default when the key is missing or holds another type. It renders as JSON text through
 * toJson and moves through a binary stream: writeTo emits type code 3, the entry count, then each
 * key and value, and the stream constructor reads that layout after JsonValue.parse has consumed
 * the type byte. Setting a null value removes the key, and the put, opt and get overloads forward
 * to the typed members.
 */
package com.lanretec.framework.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a JSON object with key-value pairs.
 * Putting entries into the object will overwrite any existing entry with the same name.
 */
public class JsonObject extends JsonValue
{
	/**
	 * Hashtable rejects null, so a get returning null always means the key is absent.
	 */
	Hashtable entries;
	
	/**
	 * Create an empty object
	 */
	public JsonObject()
	{
		entries=new Hashtable();
	}
	
	/**
	 * Create an object from data input
	 */
	public JsonObject(DataInputStream input) throws IOException
	{
		// The count sizes the table and drives the loop; each pass reads a key, then recurses
		// through JsonValue.parse for its value.
		int size=input.readInt();
		entries=new Hashtable(size);
		for(int i=0;i<size;i++)
		{
			String key=StringUtil.readString(input);
			JsonValue value=JsonValue.parse(input);
			entries.put(key,value);
		}
	}
	

	/**
	 * A null indent gives one line with no whitespace; otherwise the indent prefixes both braces,
	 * each entry sits on its own line one tab deeper, and that deeper indent passes to nested
	 * values, so key a holding 1 with indent "" gives {, newline, tab "a":1, newline, }.
	 */
	public String toJson(String indent)
	{
		StringBuilder sb=new StringBuilder();
		String childIndent=null;
		if(indent!=null)
		{
			sb.append(indent);
			childIndent=indent+"\t";
		}
		// Locking the table keeps other synchronized Hashtable calls from changing it while the
		// keys are enumerated.
		synchronized(entries)
		{
			Enumeration keys=entries.keys();
			sb.append('{');
			if(indent!=null)
			{
				sb.append('\n');
			}
			while(keys.hasMoreElements())
			{
				String key=(String) keys.nextElement();
				if(indent!=null)
				{
					sb.append(childIndent);
				}
				sb.append("\""+key+"\":");
				JsonValue element=(JsonValue) entries.get(key);
				sb.append(element.toJson(childIndent));
				if(keys.hasMoreElements())
				{
					sb.append(',');
				}
				if(indent!=null)
				{
					sb.append('\n');
				}
			}
		}
		if(indent!=null)
		{
			sb.append(indent);
		}
		sb.append('}');
		return sb.toString();
	}
	
	public Enumeration keys()
	{
		return entries.keys();
	}

	public void writeTo(DataOutputStream out) throws IOException
	{
		// Holding the lock across count and entries keeps the written count equal to the entries
		// that follow it.
		synchronized(entries)
		{
			super.writeTo(out);
			out.writeInt(entries.size());
			Enumeration keys=entries.keys();
			while(keys.hasMoreElements())
			{
				String key=(String) keys.nextElement();
				JsonValue element=(JsonValue) entries.get(key);
				StringUtil.writeString(out,key);
				element.writeTo(out);
			}
		}
	}
	
	public void setFloat(String key, float val)
	{
		entries.put(key,new JsonNumber(val));
	}
	
	public void setInt(String key, int val)
	{
		entries.put(key,new JsonNumber(val));
	}
	
	public void setLong(String key, long val)
	{
		entries.put(key,new JsonNumber(val));
	}
	
	/**
	 * Null or a JsonNull removes the key, so no stored value has type code 5.
	 */
	public void setValue(String key, JsonValue value)
	{
		// null values (type code 5) are not stored
		if(value==null || value.typeCode()==5)
		{
			entries.remove(key);
		}
		else
		{
			entries.put(key,value);
		}
	}
	
	public void setString(String key, String value)
	{
		if(value!=null)
		{
			entries.put(key,new JsonString(value));
		}
		else
		{
			entries.remove(key);
		}
	}
	
	public void setBoolean(String key, boolean val)
	{
		entries.put(key,new JsonBoolean(val));
	}
	
	public void setBytes(String key, byte[] bytes)
	{
		// Store binary as base-64 string
		if(bytes!=null)
		{
			entries.put(key,new JsonString(bytes));
		}
		else
		{
			entries.remove(key);
		}
	}
	
	/**
	 * Type code 1 is checked first, so a non-number entry yields def; the text is then parsed, so
	 * 1.5 read through getInt throws NumberFormatException.
	 */
	public float getFloat(String key, float def)
	{
		float val=def;
		Object o=entries.get(key);
		if(o!=null && ((JsonValue) o).typeCode()==1)
		{
			val=((JsonNumber) o).getFloat();
		}
		return val;
	}
	
	public int getInt(String key, int def)
	{
		int val=def;
		Object o=entries.get(key);
		if(o!=null && ((JsonValue) o).typeCode()==1)
		{
			val=((JsonNumber) o).getInt();
		}
		return val;
	}
	
	public long getLong(String key, long def)
	{
		long val=def;
		Object o=entries.get(key);
		if(o!=null && ((JsonValue) o).typeCode()==1)
		{
			val=((JsonNumber) o).getLong();
		}
		return val;
	}
	
	public JsonValue get(String key)
	{
		return (JsonValue) entries.get(key);
	}
	
	/**
	 * A string entry gives its unescaped text and any other type its toString, so a number 5 gives
	 * "5" and an object its one-line JSON; def is used only for a missing key.
	 */
	public String getString(String key, String def)
	{
		String val=def;
		Object o=entries.get(key);
		if(o!=null && ((JsonValue) o).typeCode()==0)
		{
			val=((JsonString) o).getText();
		}
		else if(o!=null)
		{
			val=o.toString();
		}
		return val;
	}
	
	public void clear()
	{
		entries.clear();
	}
	
	public boolean getBoolean(String key, boolean def)
	{
		boolean val=def;
		Object o=entries.get(key);
		if(o!=null && ((JsonValue) o).typeCode()==2)
		{
			val=((JsonBoolean) o).getValue();
		}
		return val;
	}
	
	public int typeCode()
	{
		return 3;
	}
	
	public void remove(String key)
	{
		entries.remove(key);
	}
	
	public boolean containsKey(String key)
	{
		return entries.containsKey(key);
	}

	/**
	 * Safe getter that gives a string version of an object, whatever the object's type
	 */
	public String asString(String key)
	{
		Object o=entries.get(key);
		String val=null;
		if(o!=null && ((JsonValue) o).typeCode()==0)
		{
			val=((JsonString) o).getText();
		}
		else if(o!=null)
		{
			val=o.toString();
		}
		return val;
	}
	
	/**
	 * With equal sizes, finding every key here mapped in the other object to an equal value means
	 * both hold the same keys and values.
	 */
	public boolean equals(Object other)
	{
		if(!(other instanceof JsonObject))
		{
			return false;
		}
		else
		{
			JsonObject jo=(JsonObject) other;
			if(entries.size()!=jo.entries.size())
			{
				return false;
			}
			else
			{
				Enumeration keys=entries.keys();
				while(keys.hasMoreElements())
				{
					String key=(String) keys.nextElement();
					if(jo.entries.get(key)==null || !jo.entries.get(key).equals(entries.get(key)))
					{
						return false;
					}
				}
				return true;
			}
		}
	}
	
	/**
	 * A missing key makes val null and throws NullPointerException; a non-number entry throws
	 * ClassCastException.
	 */
	public int requireInt(String key)
	{
		JsonNumber val=(JsonNumber) entries.get(key);
		return val.getInt();
	}

	public long requireLong(String key)
	{
		JsonNumber val=(JsonNumber) entries.get(key);
		return val.getLong();
	}
	

	public JsonObject getJsonObject(String key)
	{
		return (JsonObject) entries.get(key);
	}
	
	public JsonArray getJsonArray(String key)
	{
		return (JsonArray) entries.get(key);
	}
	
	public String toString()
	{
		return toJson(null);
	}

	// The forms the callers use for the members above.
	public void put(String key, String value)
	{
		setString(key,value);
	}

	public void put(String key, int val)
	{
		setInt(key,val);
	}

	public void put(String key, long val)
	{
		setLong(key,val);
	}

	public void put(String key, float val)
	{
		setFloat(key,val);
	}

	public void put(String key, boolean val)
	{
		setBoolean(key,val);
	}

	public void put(String key, byte[] bytes)
	{
		setBytes(key,bytes);
	}

	public void put(String key, JsonValue value)
	{
		setValue(key,value);
	}

	public void putString(String key, String value)
	{
		setString(key,value);
	}

	public void putLong(String key, long val)
	{
		setLong(key,val);
	}

	public void putObject(String key, JsonObject value)
	{
		setValue(key,value);
	}

	/**
	 * @return the value as text, or null when the key is missing
	 */
	public String getString(String key)
	{
		return asString(key);
	}

	public long getLong(String key)
	{
		return requireLong(key);
	}

	/**
	 * @return the number under the key for comparisons, or 0 when it is missing or not a number
	 */
	public double getNumber(String key)
	{
		// Parsing the text as a double puts int, long and float entries on one scale.
		Object o=entries.get(key);
		return (o!=null && ((JsonValue) o).typeCode()==1) ? Double.parseDouble(o.toString()) : 0;
	}

	public JsonObject getObject(String key)
	{
		return getJsonObject(key);
	}

	public boolean has(String key)
	{
		return containsKey(key);
	}

	public String optString(String key, String def)
	{
		return getString(key,def);
	}

	public int optInt(String key, int def)
	{
		return getInt(key,def);
	}

	public long optLong(String key, long def)
	{
		return getLong(key,def);
	}

	public boolean optBoolean(String key, boolean def)
	{
		return getBoolean(key,def);
	}

	/**
	 * @return the object as one line of JSON text
	 */
	public String serialize()
	{
		// toString passes a null indent, giving the one-line form.
		return toString();
	}
}
