/*
 * Holds the ordered elements of a JSON array in a Vector, filled from a binary stream, by
 * JsonParser or through the add and insert methods. It renders itself as JSON text through toJson
 * and as binary through writeTo: the JsonValue header from super, then the element count, then
 * each element in order. Every mutator increments a private counter that modCount exposes, so
 * callers can compare two readings to see whether anything changed in between.
 */
package com.lanretec.framework.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered JSON array backed by a Vector; typeCode gives 4.
 */
public class JsonArray extends JsonValue {
	/**
	 * Elements are JsonValue instances; readers cast them on the way out, as get does.
	 */
	Vector items;
	/** counts the changes made through this array's methods */
	private int mods;

	public JsonArray() {
		super();
		items = new Vector();
	}
	public JsonArray(DataInputStream stream) throws IOException {
		// The element count comes from the stream, followed by that many values read by
		// JsonValue.parse.
		int length = stream.readInt();
		items = new Vector(length);
		for (int i = 0; i < length; i++)
			items.addElement(JsonValue.parse(stream));
	}
	
	public int size() {
		return items.size();
	}

	public JsonValue get(int i) {
		return (JsonValue)items.elementAt(i);
	}

	/**
	 * A null indentation gives compact output with only commas between elements. Otherwise the
	 * text starts with indentation, each element is prefixed by indentation plus a tab, rendered
	 * with that deeper indentation and followed by a newline, and the closing bracket comes after
	 * indentation again.
	 */
	public String toJson(String indentation) {
		StringBuilder result = new StringBuilder();
		String childIndent = null;
		if (indentation != null) {
			result.append(indentation);
			childIndent = indentation + "\t";
		}
		// Vector methods lock the Vector itself, so holding its monitor keeps other Vector calls
		// from changing the elements mid-walk.
		synchronized (items) {
			Enumeration enu = items.elements();
			result.append('[');
			while (enu.hasMoreElements()) {
				if (indentation != null)
					result.append(childIndent);
				result.append(((JsonValue)enu.nextElement()).toJson(childIndent));
				if (enu.hasMoreElements())
					result.append(',');
				if (indentation != null)
					result.append('\n');
			}
		}
		if (indentation != null)
			result.append(indentation);
		result.append(']');
		return result.toString();
	}

	/**
	 * setElementAt throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1, and
	 * then mods is left unchanged.
	 */
	public void set(int index, JsonValue value) {
		items.setElementAt(value, index);
		mods++;
	}

	/**
	 * Vector.insertElementAt accepts an index equal to size(), which appends.
	 */
	public void insertString(int index, String value) {
		items.insertElementAt(new JsonString(value), index);
		mods++;
	}

	public void add(JsonValue value) {
		items.addElement(value);
		mods++;
	}

	public void writeTo(DataOutputStream stream) throws IOException {
		// The same lock as toJson, so the count written matches the elements that follow it.
		synchronized (items) {
			super.writeTo(stream);
			stream.writeInt(items.size());
			Enumeration enu = items.elements();
			while (enu.hasMoreElements()) {
				JsonValue val = (JsonValue) enu.nextElement();
				val.writeTo(stream);
			}
		}
	}
	
	/**
	 * Wraps String, Integer, Float and Long values in the matching JSON type and adds a JsonValue
	 * as it is. A value of any other type, or null, adds nothing, and mods is incremented either
	 * way.
	 */
	public void addValue(Object value) {
		mods++;
		if(value instanceof JsonValue)
			items.addElement(value);
		else if(value instanceof String)
			items.addElement(new JsonString((String)value));
		else if(value instanceof Integer) 
			items.addElement(new JsonNumber(((Integer)value).intValue()));
		else if(value instanceof Float)
			items.addElement(new JsonNumber(((Float)value).floatValue()));
		else if(value instanceof Long)
			items.addElement(new JsonNumber(((Long)value).longValue()));
		else if(value instanceof Boolean)
			items.addElement(new JsonBoolean(((Boolean)value).booleanValue()));
			
	}
	/**
	 * Each element goes through addValue, so the same conversions apply and mods rises once per
	 * element.
	 */
	public void addAll(Enumeration enu) {
		while(enu.hasMoreElements()) 
			addValue(enu.nextElement());
		
	}

	/**
	 * The enumeration reads the live Vector, so changes made while it is walked show up in it.
	 */
	public Enumeration elements() {
		return items.elements();
	}
	public void removeAt(int i) {
		items.removeElementAt(i);
		mods++;
	}
	public void addString(String string) {
		items.addElement(new JsonString(string));
		mods++;
	}
	public int typeCode() {
		return 4;
	}
	public void clear() {
		items.removeAllElements();
		mods++;
	}
	
	public boolean equals(Object val){
        if(val instanceof JsonArray){
            JsonArray arr=(JsonArray)val;
            // Sizes are checked first so the second enumeration cannot run out before the first
            // inside the loop.
            if(size()!=arr.size()){
                return false;
            }else{
                for(Enumeration e1=items.elements(),e2=arr.items.elements();e1.hasMoreElements();){
                    Object i1=e1.nextElement();
                    Object i2=e2.nextElement();
                    // Elements are compared pairwise in order, so arrays holding the same values
                    // in a different order are not equal.
                    if(!i2.equals(i1)){
                        return false;
                    }
                }
                return true;
            }
        }else{
            return false;
        }
    }
	
	public String toString(){
        return toJson(null);
    }

	public void remove(int i) {
		removeAt(i);
	}

	public void insert(int index, String value) {
		insertString(index, value);
	}

	/**
	 * @return the number of changes made so far, so a caller can tell whether any happened
	 */
	public int modCount() {
		return mods;
	}
}
