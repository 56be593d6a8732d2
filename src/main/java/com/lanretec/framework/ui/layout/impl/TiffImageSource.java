/*
 * Decodes TIFF data with TiffDecoder; getWidth and getHeight read that decoder, so decode must run
 * first.
 */
package com.lanretec.framework.ui.layout.impl;

import com.lanretec.framework.util.TiffDecoder;

import java.io.InputStream;

public class TiffImageSource extends ImageSource {
	TiffDecoder tiffDecoder;

	public TiffImageSource(ImageElement parent, InputStream in) {
		super(parent, in);
	}

	@Override
	public void decode() throws Exception {
		tiffDecoder = new TiffDecoder(stream);
		handle = tiffDecoder.decode();
	}

	@Override
	public int getWidth() {
		return tiffDecoder.getWidth();
	}

	@Override
	public int getHeight() {
		return tiffDecoder.getHeight();
	}

}
