/*
 * Reads one record file from the app's private files, counting consumed bytes in mPosition. mark
 * saves that count, and reset reopens the file and skips back to the saved offset.
 */
package com.lanretec.framework.os.impl;

import com.lanretec.framework.os.ResponseInputStream;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RecordInputStream extends ResponseInputStream {
	private int markPosition;
	private int recordIndex;
	private BufferedInputStream mInputStream;
	private int mPosition;
	private String mFileName;
	final RecordStore owner;
	
	public RecordInputStream(RecordStore parent, String filename, int recIndex)
	    throws FileNotFoundException {
		super();
		owner = parent;
		mFileName = filename;
		mInputStream = new BufferedInputStream(AppContextHolder.getContext().openFileInput(filename));
		recordIndex = recIndex;
		mPosition = 0;
	}

	public String getFileName() {
		return mFileName;
	}

	/**
	 * Reopens the file under the final name built from recordIndex and skips pos bytes, setting
	 * mPosition to pos.
	 */
	public void seekTo(int pos) throws IOException {
		mInputStream.close();
		mInputStream = new BufferedInputStream(AppContextHolder.getContext().openFileInput(
		    RecordStore.buildFileName(owner.prefix, recordIndex, false)));
		mInputStream.skip(pos);
		mPosition = pos;
	}

	@Override
	public int available() throws IOException {
		return mInputStream.available();
	}

	public int getPosition() {
		return mPosition;
	}

	@Override
	public void close() throws IOException {
		if (mInputStream != null) {
			mInputStream.close();
			mInputStream = null;
		}
		super.close();
	}

	/**
	 * readLimit is ignored because reset reopens the file instead of buffering.
	 */
	@Override
	public void mark(int readLimit) {
		markPosition = getPosition();
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public int read() throws IOException {
		int i = mInputStream.read();
		if (i != -1)
			mPosition++;
		return i;
	}

	@Override
	public int read(byte[] xBytes) throws IOException {
		// the position is advanced by read(byte[], int, int)
		return read(xBytes, 0, xBytes.length);
	}

	@Override
	public int read(byte[] xBytes, int offset, int length) throws IOException {
		int i = mInputStream.read(xBytes, offset, length);
		if (i > 0)
			mPosition += i;
		return i;
	}

	@Override
	public void reset() throws IOException {
		if (markPosition < 0)
			seekTo(0);
		seekTo(markPosition);
	}

	@Override
	public long skip(long pos) throws IOException {
		long p = mInputStream.skip(pos);
		mPosition += p;
		return p;
	}
}
