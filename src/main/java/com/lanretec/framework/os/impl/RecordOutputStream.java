/*
 * Writes a record to an open file stream and, on close, gives a temp record its final name by
 * replacing .tmp.amr with .amr.
 */
package com.lanretec.framework.os.impl;

import com.lanretec.framework.os.StreamWriter;
import com.lanretec.framework.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class RecordOutputStream extends StreamWriter {
	private FileOutputStream os;
	private String fileName;
	final RecordStore owner;
	
	public RecordOutputStream(RecordStore parent, FileOutputStream f, String fn) {
		super();
		owner = parent;
		fileName = fn;
		os = f;
	}
	public String getFileName() {
		return fileName;
	}

	@Override
	public void writeFrom(InputStream in) throws IOException {
		// Copies in 20480-byte chunks until read returns 0 or -1; the input stream is left open
		// for the caller.
		byte[] buf = new byte[20480];

		while (true) {
			int c = in.read(buf);
			if (c <= 0)
				break;
			write(buf, 0, c);
		}
	}

	@Override
	public void close() throws IOException {
		if (os != null) {
			os.close();
			os = null;
		}
		super.close();
		
		// E.g. rec-3.tmp.amr becomes rec-3.amr. fileName takes the new name even when the rename
		// fails, which is only logged.
		if(owner.useTempFiles) {
			String dirName = AppContextHolder.getContext().getFilesDir().getAbsolutePath();
			File tmp = new File(dirName, fileName);
			String oldFile = fileName;
			fileName = StringUtil.replace(fileName, ".tmp.amr", ".amr");
			if (tmp.renameTo(new File(dirName, fileName))) {
				Logger.getInstance().log("file renamed from " + dirName + "/" + oldFile + " to " + dirName + "/" + fileName);
			} else {
				Logger.getInstance().log("file not renamed");	
			}
		}
	}

	@Override
	public void write(int oneByte) throws IOException {
		os.write(oneByte);
	}

	@Override
	public void write(byte[] buffer) throws IOException {
		os.write(buffer);
	}

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		os.write(buffer, offset, count);
	}
}
