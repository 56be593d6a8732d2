/*
 * Keeps numbered binary records as files named prefix-id.amr in the app's internal files folder,
 * with ids handed out by nextStreamId. getWriter removes the old record and returns a
 * RecordOutputStream. With temp files on, it writes prefix-id.tmp.amr and renames it on close, so
 * a half-written record never carries the final name. Readers get a RecordInputStream.
 * Construction deletes leftover temp files and raises maxIndex to the highest id on disk.
 */
package com.lanretec.framework.os.impl;

import android.content.Context;

import com.lanretec.framework.os.ResponseInputStream;
import com.lanretec.framework.os.StreamPool;
import com.lanretec.framework.os.StreamWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Record storage kept as files in the application's files directory.
 */
public class RecordStore extends StreamPool {

	/**
	 * Bit 2 of fsFlag turns temp files on. AppContextHolder must already hold a context, since
	 * cleanTempFiles lists its files folder.
	 */
	public RecordStore(String storeName, int fsFlag) {

		// check for tempfiles support
		if ((fsFlag & 2) != 0) {
			useTempFiles = true;
		} else {
			useTempFiles = false;
		}
		
		this.prefix = storeName;
		// remove tempfiles that were not renamed after unclean termination
		cleanTempFiles();
	}

	/**
	 * Highest id seen on disk or issued; nextStreamId returns one more.
	 */
	int maxIndex;
	String prefix;
	boolean useTempFiles;

	/**
	 * Builds name of file for responses store as concatenation of prefix, '-', id and file extension
	 * @param prefix prefix
	 * @param id identifier
	 * @param temp is temp file...
	 * @return stored file name
	 */
	static String buildFileName(String prefix, int id, boolean temp) {
		StringBuilder nameBuilder = new StringBuilder(prefix);
		nameBuilder.append('-');
		nameBuilder.append(id);
		if (temp) {
			nameBuilder.append(".tmp.amr");			
		} else {
			nameBuilder.append(".amr");
		}
		return nameBuilder.toString();
	}
	
	/* clean lost files
	 * 
	 */
	private void cleanTempFiles() {
		// Reset so the filter's side effect below sets it to the largest id on disk, temp files
		// included.
		maxIndex = 0;
		
		Context ctx = AppContextHolder.getContext();
		File dir = ctx.getFilesDir();

		
		File[] tmpFiles = dir.listFiles(new RecordIndexFilter(this));

		for (File f : tmpFiles) {
			String fileName = f.getName();
			
			if(fileName.indexOf(".tmp.amr") > 0) {
				ctx.deleteFile(fileName);
			}
		}
	}

	@Override
	public synchronized int nextStreamId() {
		maxIndex++;
		return maxIndex;
	}

	@Override
	public synchronized int getStreamState(int position) {
		// 0 when the final file for this id opens, else 1; temp files count as missing.
		int rez = 1;
		try {
			String fileName = buildFileName(prefix, position, false);
			InputStream is = AppContextHolder.getContext().openFileInput(fileName);
			is.close();
			rez = 0;
		} catch (Exception ex) {
			// do nothing
		}		
		return rez;
	}

	@Override
	public synchronized boolean putStream(int key, InputStream stream) {

		try {
			StreamWriter writer = getWriter(key);
			if (writer != null) {
				writer.writeFrom(stream);
				writer.close();
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			Logger.getInstance().log("updateRecord exception");
			Logger.getInstance().log(ex);
		} 
		return false;
	}

	@Override
	public synchronized ResponseInputStream getStream(int key) {
		String fileName = buildFileName(prefix, key, false);
		try {
			return new RecordInputStream(this, fileName, key);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public synchronized Vector<Integer> getStreamIds() {
		final Vector<Integer> rez = new Vector<Integer>();
		
		Context ctx = AppContextHolder.getContext();
		File dir = ctx.getFilesDir();

		File[] tmpFiles = dir.listFiles(new RecordListFilter(this));

		for (File f : tmpFiles) {
			String fileName = f.getName();
			
			if(fileName.indexOf(".tmp.amr") > 0) {
				continue;
			} else {
				// The id is the text between 'prefix-' and the first '.', e.g. rec-12.amr gives
				// 12.
				int pos = Integer.parseInt(fileName.substring(prefix.length() + 1, fileName.indexOf(".")));
				rez.addElement(new Integer(pos));
			}
		}

		return rez;
	}

	@Override
	public synchronized void clear() {
			deleteAllFiles();
	}

	@Override
	public synchronized boolean removeStream(int id) {
		Context ctx = AppContextHolder.getContext();
		try {
			// Context.deleteFile reports a missing file only through its return value, which is
			// ignored, so true comes back unless an exception occurs.
			ctx.deleteFile(buildFileName(prefix, id, false));
			return true;
		} catch (Exception e) {
			Logger.getInstance().log(e.getMessage());
			Logger.getInstance().log(e);
			return false;
		}
	}

	@Override
	public synchronized StreamWriter getWriter(int position) {
		Context ctx = AppContextHolder.getContext();
		
		// delete if exists
		try {
			// The final file is removed first, so while a temp write runs, getStreamState reports
			// the id as missing.
			ctx.deleteFile(buildFileName(prefix, position, false));
		} catch (Exception e) {
			//
		}
		// MODE_PRIVATE truncates any existing file of this name; if the open fails, null is
		// returned.
		String fileName = buildFileName(prefix, position, useTempFiles);
		RecordOutputStream strm = null;
		try {
			strm = new RecordOutputStream(this, ctx.openFileOutput(fileName, Context.MODE_PRIVATE), fileName);
		} catch (FileNotFoundException e) {
		}
		return strm;
	}

	/**
	 * Delete all files in storage
	 */
	public void deleteAllFiles() {
		// Removes every file with this prefix, both final and temp records.
		Context ctx = AppContextHolder.getContext();
		File dir = ctx.getFilesDir();

		// delete only mine
		File[] allFiles = dir.listFiles(new RecordDeleteFilter(this));

		for (File f : allFiles) {
			f.delete();
		}
	}

}
