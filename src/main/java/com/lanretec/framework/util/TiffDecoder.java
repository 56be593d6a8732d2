package com.lanretec.framework.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the header and the first image directory of a TIFF stream for the image size. decode
 * returns the offset of that directory as the image's handle.
 */
public class TiffDecoder {
	private final InputStream in;
	private int width, height;

	public TiffDecoder(InputStream in) {
		this.in = in;
	}

	public int decode() throws IOException {
		DataInputStream dis = new DataInputStream(in);
		byte[] data = new byte[dis.available()];
		dis.readFully(data);
		// "II" marks little-endian byte order and "MM" big-endian.
		if (data.length < 8 || data[0] != data[1] || (data[0] != 'I' && data[0] != 'M'))
			throw new IOException("Not a TIFF stream");
		boolean le = data[0] == 'I';
		// Bytes 4..7 of the header hold the offset of the first image directory.
		int ifd = read(data, 4, 4, le);
		// A directory is a 2-byte entry count followed by 12-byte entries: tag 2, type 2, count 4,
		// value 4.
		int count = read(data, ifd, 2, le);
		for (int i = 0; i < count; i++) {
			int e = ifd + 2 + i * 12;
			int tag = read(data, e, 2, le);
			// Type 3 is SHORT, stored in the first two bytes of the value field; type 4 is LONG.
			int value = read(data, e + 8, read(data, e + 2, 2, le) == 3 ? 2 : 4, le);
			// Tags 256 and 257 are ImageWidth and ImageLength. Without them the size stays 0.
			if (tag == 256)
				width = value;
			else if (tag == 257)
				height = value;
		}
		return ifd;
	}

	private static int read(byte[] data, int off, int len, boolean le) throws IOException {
		if (off < 0 || off + len > data.length)
			throw new IOException("Truncated TIFF stream");
		int v = 0;
		for (int i = 0; i < len; i++)
			v |= (data[off + (le ? i : len - 1 - i)] & 0xff) << (8 * i);
		return v;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
