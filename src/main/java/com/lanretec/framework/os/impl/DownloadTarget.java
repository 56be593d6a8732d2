package com.lanretec.framework.os.impl;

import java.io.OutputStream;

/**
 * Where NativeServices.pickImage writes the picked image.
 */
public interface DownloadTarget {
	OutputStream openStream();

	void onComplete(String uri, byte[] localData);

	void onFailed();
}
