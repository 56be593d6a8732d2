/*
 * Keeps string key/value pairs in memory. A dirty table records every key set or removed since the
 * last load or clearDirty. Data is written as alternating key and value strings through StringUtil
 * and read back the same way. merge brings in another store's values except for keys changed here,
 * so local edits beat a copy read from elsewhere. Subclasses use isDirty and clearDirty to decide
 * when to save.
 */
package com.lanretec.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import com.lanretec.framework.os.impl.Log;

public class KeyValueStore {
	private Hashtable values = new Hashtable();
	/**
	 * Maps a changed key to its new value, or a removed key to its old value; being present is
	 * what marks the change.
	 */
	private Hashtable dirty = new Hashtable();

	/**
	 * Takes the other store's value for each of its keys not changed here. Keys found only in this
	 * store are kept, even when the other store lacks them.
	 */
	public void merge(KeyValueStore kvs) {
		Enumeration e = kvs.values.keys();
		while(e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// values in dirty should override whatever is in file
			if(dirty.get(key) == null) // not dirty = no change
				values.put(key, kvs.values.get(key)); // newer on disk
		}

	}
	
	protected void readFrom(DataInputStream in) throws IOException {
		// Stops at the end of the bytes or at a null key. A read error is passed up, and load then
		// returns false.
		while(in.available() > 0) {
			String key = StringUtil.readString(in);
			if(key == null)
				break;
			String s = StringUtil.readString(in);
			StoredValue v = new StoredValue(s);
			values.put(key, v);
		}
	}
	
	/**
	 * Every key is written, each followed by its value text; a missing value is written as a null
	 * string.
	 */
	protected void writeTo(DataOutputStream out) throws IOException {
		for(Enumeration e = values.keys();e.hasMoreElements();) {
			String key = (String)e.nextElement();
			if(key != null) {
				StoredValue v = (StoredValue)values.get(key);
				StringUtil.writeString(out, key);
				if(v != null)
					StringUtil.writeString(out, v.toString());
				else
					StringUtil.writeString(out, null);
			}
		}
		
	}
	
	protected synchronized void setValue(String key, StoredValue v) {
		// Stores only real changes: a value whose text equals the current one is not marked dirty,
		// and a null removes a non-null entry, as remove does.
		if(key != null && ((v != null && !v.sameAs((StoredValue) values.get(key))) || (v == null && v != values.get(key)))) {
			if(v == null) {
				remove(key);
				return;
			}
			// The value goes into both tables, so a later merge will not overwrite it.
			dirty.put(key, v);
			values.put(key, v);
		}
	}
	
	public synchronized boolean load(byte[] b) {
		return b != null ? load(b,0,b.length) : false;
	}
	
	/**
	 * Both tables are cleared first, so after a failed read the store keeps only what was parsed
	 * before the failure, and the method returns false.
	 */
	public synchronized boolean load(byte[] b, int ofs, int len) {
		clear();
		ByteArrayInputStream in=new ByteArrayInputStream(b,ofs,len);
		DataInputStream dis=new DataInputStream(in);
		boolean r=false;
		try {
			readFrom(dis);
			dis.close();
			in.close();
			r=true;
		}
		catch(Exception ex) {
		}
		return r;
	}

	/**
	 * A missing key, or text that does not parse as an int, gives the default; for example, "12a"
	 * returns defaultValue.
	 */
	public int getInt(String key, int defaultValue) {
		StoredValue value = lookup(key);
		int r = defaultValue;
		if(value != null) {
			try {
				r = value.asInt();
			}
			catch(Exception ex) {
			}
		}
		return r;
	}

	public long getLong(String key, long defaultValue) {
		StoredValue value = lookup(key);
		long r = defaultValue;
		if(value != null) {
			try {
				r = value.asLong();
			}
			catch(Exception ex) {
			}
		}
		return r;
	}
	
	public String getString(String key, String defaultValue) {
		StoredValue value = lookup(key);
		return (value != null) ? value.toString() : defaultValue;
	}

	public synchronized void remove(String key) {
		Object v = values.get(key);
		// Removing a key that is not there changes nothing and marks nothing as dirty.
		if(v != null)// previously existing
			dirty.put(key, v); // remember removal so that merge does not restore the value from file
		values.remove(key);
	}
	
	public void setInt(String key, int value) {
		setValue(key, new StoredValue(value));
	}

	public void setString(String key, String value) {
		setValue(key, new StoredValue(value));
	}
	
	protected synchronized StoredValue lookup(String key) {
		return (StoredValue) values.get(key);
	}
	
	public Enumeration keys() {
		return values.keys();
	}
	
	public synchronized void clear() {
		dirty.clear();
		values.clear();
	}
	
	/**
	 * Returns null, after logging, if writing fails.
	 */
	public synchronized byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);
		byte[] b = null;
		try {
			writeTo(dos);
			b = out.toByteArray();
			dos.close();
			out.close();
		}
		catch(Exception ex) {
			Log.getInstance().log(1,"FW",ex);
			b = null;
		}
		return b;
	}

	protected void clearDirty() {
		dirty.clear();
	}
	
	/**
	 * Also true for an empty store, so saving an empty store always writes.
	 */
	protected boolean isDirty() {
		return dirty.size() > 0 || values.size() == 0;
	}

	public String toString() {
		return values.toString();
	}

	
}
