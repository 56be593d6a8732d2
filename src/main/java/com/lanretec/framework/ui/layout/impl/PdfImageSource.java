/*
 * Decodes PDF data with a decoder implementation that is loaded by class name at run time.
 */
package com.lanretec.framework.ui.layout.impl;

import com.lanretec.framework.ui.impl.PdfDecoder;

import java.io.IOException;
import java.io.InputStream;

public class PdfImageSource extends ImageSource {
	PdfDecoder pdfDecoder;
	int width, height;

	public PdfImageSource(ImageElement parent, InputStream in) {
		super(parent, in);
	}

	/**
	 * Loads the PDF decoder implementation by reflection and decodes the stream with it.
	 * @throws IOException
	 */
	@Override
	public void decode() throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
		// The implementation is found by name, so decode throws ClassNotFoundException if it is
		// not present. The stream is closed after loading, and handle holds the value of
		// getLength.
		Class pdfDecoderImpl = Class.forName("com.lanretec.framework.ui.impl.PdfDecoderImpl");
		pdfDecoder = (PdfDecoder) pdfDecoderImpl.newInstance();
		pdfDecoder.load(stream);
		stream.close();
		handle = pdfDecoder.getLength();
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
}
