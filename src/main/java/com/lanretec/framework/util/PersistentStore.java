/*
 * Ties a KeyValueStore to a storage stream pool at a path. load reads the pool's first stream into
 * the store. save runs only when something changed: it reloads the stored copy and merges it, so
 * keys not changed here take the stored value, then writes the result to the first stream, or to a
 * new stream if the pool has none.
 */
package com.lanretec.framework.util;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import com.lanretec.framework.os.ResponseInputStream;
import com.lanretec.framework.os.StreamPool;
import com.lanretec.framework.os.StreamWriter;
import com.lanretec.framework.os.impl.Log;
import com.lanretec.framework.os.impl.StorageFactory;

public class PersistentStore extends KeyValueStore {
	private String path;

	public synchronized boolean load(String path) {
		this.path=path;
		boolean r=false;
		StreamPool sp=StorageFactory.open(path,0);
		Vector v=sp.getStreamIds();
		if(v.size()>0) {
			ResponseInputStream in=sp.getStream(((Integer)v.elementAt(0)).intValue());
			try {
				// The whole content is taken as the amount available() reports, read in one call.
				byte[] b=new byte[in.available()];
				in.read(b);
				load(b);
				in.close();
				r=true;
			}
			catch(Exception ex) {
				Log.getInstance().log(1,"FW",ex);
				try{in.close();}catch(Exception e){}
			}
		}
		return r;
	}

	public synchronized boolean save() {
		if(!isDirty()) {
			Log.getInstance().log(3,"FW","Saving: no change in "+path);
			return true;
		}
		Log.getInstance().log(3,"FW","Saving "+path);
		boolean r=false;
		PersistentStore ps=new PersistentStore();
		// A fresh store reads the current stored copy, so values changed there since this store
		// loaded are kept for keys not touched here.
		if(ps.load(path)) {
			// Transfer values changed on disk into current image
			merge(ps);
		}
		StreamPool sp=StorageFactory.open(path,0);
		Vector v=sp.getStreamIds();
		Log.getInstance().log("Count="+sp.getStreamIds().size());
		if(v.size()>0) {
			sp.putStream(((Integer)v.elementAt(0)).intValue(),new ByteArrayInputStream(toBytes()));
			r=true;
		}
		else {
			StreamWriter out=sp.getWriter(sp.nextStreamId());
			try {
				byte[] b=toBytes();
				out.write(b);
				out.close();
				r=true;
			}
			catch(Exception ex) {
				Log.getInstance().log(1,"FW",ex);
				try{out.close();}catch(Exception e){}
				return r;
			}
		}
		// Only a completed write clears the dirty marks; a failed write returns before this line
		// and keeps them.
		clearDirty();
		return r;
	}

}
