package com.lanretec.framework.util;

/**
 * Md5Digest under the name the repository uses; finish writes the 16-byte digest.
 */
public class HashAccumulator extends Md5Digest {
	public int finish(byte[] out, int outOff) {
		// Returns what digest returns. out needs 16 bytes of room from outOff.
		return digest(out, outOff);
	}
}
