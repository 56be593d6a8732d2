/*
 * Encodes 300 bytes and checks the ADTS frame length. Robolectric's codec passes the bytes
 * through, so the frame is a 7-byte header plus 300 bytes, 307. The 13-bit length field spans the
 * low 2 bits of byte 3, all of byte 4 and the top 3 bits of byte 5.
 */
package com.lanretec.framework.ui.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdtsAacEncoderTest {
	@Test
	public void anEncodedFrameCountsItsHeaderInTheAdtsFrameLength() throws Exception {
		// Robolectric's codec passes the 300 input bytes through as one encoded payload
		AdtsAacEncoder encoder = new AdtsAacEncoder(64000);
		encoder.queueInput(new byte[300], 0, 300, 0L);
		int size = 0;
		// Polls at most three times while the size is still 0.
		for (int i = 0; i < 3 && size == 0; i++) {
			size = encoder.pollOutputSize(false);
		}
		assertEquals(307, size);
		byte[] frame = new byte[size];
		encoder.readOutput(frame);
		encoder.releaseOutput();
		encoder.release();
		assertEquals(307, ((frame[3] & 0x03) << 11) | ((frame[4] & 0xFF) << 3) | ((frame[5] & 0xFF) >> 5));
	}
}
