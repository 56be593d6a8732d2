package com.lanretec.framework.util;

/**
 * Md5Digest under the name HttpConnector uses; doFinal is digest.
 */
public class MD5Digest extends Md5Digest {
	public int doFinal(byte[] out, int outOff) {
		return digest(out, outOff);
	}
}
