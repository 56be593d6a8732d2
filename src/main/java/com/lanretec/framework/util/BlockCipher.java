package com.lanretec.framework.util;

/**
 * Placeholder only: StringUtil.transform names this cipher, but nothing calls transform, and no
 * working cipher is written for it. Every member throws UnsupportedOperationException.
 */
class BlockCipher {
	public void init(boolean encrypt, byte[] key) {
		throw new UnsupportedOperationException("BlockCipher is a placeholder");
	}

	public static int getBlockSize() {
		throw new UnsupportedOperationException("BlockCipher is a placeholder");
	}

	public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
		throw new UnsupportedOperationException("BlockCipher is a placeholder");
	}
}
