/*
 * Encodes bytes to Base64 text and decodes it back, using the standard 64-character alphabet with
 * '=' padding and optional CRLF breaks after every 76 characters. Encoding reads three-byte groups
 * from an InputStream into buffer, splits each group into four sextets and writes alphabet bytes
 * into an array the caller has sized. Decoding passes chunks of characters to decodeChunk, which
 * gathers four sextet values in quad and writes the rebuilt bytes to an OutputStream. The static
 * helpers build a new instance for each call.
 */
package com.lanretec.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64 {

	/**
	 * Index 0 to 63 gives the character for a sextet value, and index 64 holds the '=' pad.
	 */
	private static byte[] ALPHABET =
			//   0   1   2   3   4   5   6   7
			{ (byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F',(byte)'G',(byte)'H',
			//   8   9  10  11  12  13  14  15
					(byte)'I',(byte)'J',(byte)'K',(byte)'L',(byte)'M',(byte)'N',(byte)'O',(byte)'P',
			//  16  17  18  19  20  21  22  23
					(byte)'Q',(byte)'R',(byte)'S',(byte)'T',(byte)'U',(byte)'V',(byte)'W',(byte)'X',
			//  24  25  26  27  28  29  30  31
					(byte)'Y',(byte)'Z',(byte)'a',(byte)'b',(byte)'c',(byte)'d',(byte)'e',(byte)'f',
			//  32  33  34  35  36  37  38  39
					(byte)'g',(byte)'h',(byte)'i',(byte)'j',(byte)'k',(byte)'l',(byte)'m',(byte)'n',
			//  40  41  42  43  44  45  46  47
					(byte)'o',(byte)'p',(byte)'q',(byte)'r',(byte)'s',(byte)'t',(byte)'u',(byte)'v',
			//  48  49  50  51  52  53  54  55
					(byte)'w',(byte)'x',(byte)'y',(byte)'z',(byte)'0',(byte)'1',(byte)'2',(byte)'3',
			//  56  57  58  59  60  61  62  63
					(byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',(byte)'+',(byte)'/',
			//  pad  = 64
					(byte)'='
			};

	/**
	 * Maps one character back to its sextet value. '=' gives 65 so decodeChunk can spot padding,
	 * and -1 marks any other character, such as CR or LF, which decodeChunk skips.
	 */
	private final static int   decodeChar(int c) {
		if (c >= 'A' && c <= 'Z') return c - 'A';
		if (c >= 'a' && c <= 'z') return c - 'a' + 26;
		if (c >= '0' && c <= '9') return c - '0' + 52;
		if (c == '+') return 62;
		if (c == '/') return 63;
		// padding is marked with 65
		if (c == '=') return 65;
		return -1;
	}

	/**
	 * The four sextet helpers split the three bytes at i0 into 6-bit values; for "Man" (0x4D 0x61
	 * 0x6E) they give 19, 22, 5 and 46, which ALPHABET turns into "TWFu".
	 */
	private final static int   firstSextet(byte[] data, int i0) {
		return (data[i0+0] & 0xFC) >> 2;
	}

	/**
	 * The three join helpers work the other way, over four sextet values at i0; for 19, 22, 5, 46
	 * this one gives (19 << 2) | (22 >>> 4) = 77, which is 0x4D.
	 */
	private final static int   joinFirstByte(byte[] data, int i0) {
		return (((data[i0+0] & 0x3F) << 2) | ((data[i0+1] & 0x30) >>> 4));
	}

	private final static int   joinSecondByte(byte[] data, int i0) {
		return (((data[i0+1] & 0x0F) << 4) | ((data[i0+2] & 0x3C) >>> 2));
	}

	private final static int   joinThirdByte(byte[] data, int i0) {
		return (((data[i0+2] & 0x03) << 6) | ((data[i0+3] & 0x3F)));
	}

	private final static int   secondSextet(byte[] data, int i0) {
		return ((data[i0+0] & 0x03) << 4) |
				((data[i0+1] & 0xF0) >>> 4);
	}

	private final static int   thirdSextet(byte[] data, int i0) {
		return ((data[i0+1] & 0x0F) << 2) |
				((data[i0+2] & 0xC0) >>> 6);
	}

	private final static int   fourthSextet(byte[] data, int i0) {
		return data[i0+2] & 0x3F;
	}

	/**
	 * quad and quadCount survive between decodeChunk calls, so a group split across two chunks is
	 * finished in the next call.
	 */
	private byte[] quad;
	private int    quadCount;

	private byte[] buffer;

	public Base64()  {
		buffer = new byte[1024];
		quad = new byte[4];
		quadCount = 0;
	}

	/**
	 * Four output chars per started three-byte group; for example 10 bytes give 16 chars, and with
	 * line breaks 2 more per 76 chars of full groups (the tail group is never followed by one).
	 */
	public int encodedLength(int n, boolean lineBreaks) {
		int tail = n % 3;
		int len  = 4*(n / 3);
		if (tail > 0) {
			len += 4;
		}
		if (lineBreaks) {
			// Four characters per full group, divided by 76, counts the completed lines; 57 bytes
			// give 76 characters and one CRLF, so 78.
			int l2 = 4*(n / 3)/76;
			len += 2*l2;
		}
		return len;
	}

	/**
	 * Returns how many bytes it wrote into buf, starting at index 0. bi marks where the current
	 * line starts in buf and linePos the position within that line, so bi + linePos is the next
	 * write index.
	 */
	public int encodeStream(InputStream in, byte[] buf, boolean lineBreaks) throws IOException {
		int linePos = 0;
		int n    = 0;
		int bi   = 0;
		for (linePos = 0; (n = in.read(buffer, 0, 3)) == 3; ) {
			int s1 = firstSextet(buffer, 0);
			int s2 = secondSextet(buffer, 0);
			int s3 = thirdSextet(buffer, 0);
			int s4 = fourthSextet(buffer, 0);
			buf[bi+linePos] = ALPHABET[s1];
			linePos++;
			buf[bi+linePos] = ALPHABET[s2];
			linePos++;
			buf[bi+linePos] = ALPHABET[s3];
			linePos++;
			buf[bi+linePos] = ALPHABET[s4];
			linePos++;
			if (linePos == 76 && lineBreaks) {
				buf[bi+linePos++] = (byte)'\r';
				buf[bi+linePos++] = (byte)'\n';
				bi = bi + linePos;
				linePos = 0;
				if (buf.length - bi < 78) {
					if (in.available() > 76) {
						break;
					}
				}
			}
			if (bi + linePos + 3 > buf.length) {
				break;
			}
		}
		// n is the count from the last read. For a tail of one or two bytes, the unread slots are
		// set to zero so the sextet helpers see zero bits there; -1 at end of input skips this.
		for (int i = n; i<3 && i > 0; i ++) {
			buffer[i] = 0;
		}
		// A two-byte tail gives three characters and one '=', so "Ma" becomes "TWE="; a one-byte
		// tail gives two characters and "==", so "M" becomes "TQ==".
		switch(n) {
		case 2:
			buf[bi+linePos] = ALPHABET[firstSextet(buffer, 0)];
			linePos++;
			buf[bi+linePos] = ALPHABET[secondSextet(buffer, 0)];
			linePos++;
			buf[bi+linePos] = ALPHABET[thirdSextet(buffer, 0)];
			linePos++;
			buf[bi+linePos] = (byte)'=';
			linePos++;
			return bi + linePos;
		case 1:
			buf[bi+linePos] = ALPHABET[firstSextet(buffer, 0)];
			linePos++;
			buf[bi+linePos] = ALPHABET[secondSextet(buffer, 0)];
			linePos++;
			buf[bi+linePos] = (byte)'=';
			linePos++;
			buf[bi+linePos] = (byte)'=';
			linePos++;
			return bi + linePos;
		}
		return bi + linePos;
	}

	public void decodeStream(InputStream in, OutputStream out) throws IOException {
		for (;;) {
			int n = in.read(buffer);
			if (n <= 0) {
				return;
			}
			decodeChunk(buffer, 0, n, out);
		}
	}

	public void decodeChunk(byte[] src, int start, int len, OutputStream out) throws IOException {
		int i = 0;
		while(i < len) {
			// If not converting an incomplete Quad of chars, try to
			// convert the next quad of bytes.
			while(quadCount < 4) {
				if (i >= len) {
					return;
				}
				int b = decodeChar(src[i + start]);
				i++;
				if (b >= 0) {
					quad[quadCount++] = (byte)b;
				}
			}
			// Quad of bytes available, convert to four sextets,
			// and write out bytes.
			if (quad[2] == 65) {   /*  "XY==" */
				// A padded group ends this call at once, so characters after it in the same chunk
				// are not read, although decodeStream still goes on to the next chunk.
				out.write(joinFirstByte(quad, 0));
				quadCount = 0;
				return;
			} else if (quad[3] == 65) { /* "XYZ=" */
				out.write(joinFirstByte(quad, 0));
				out.write(joinSecondByte(quad, 0));
				quadCount = 0;
				return;
			} else {
				out.write(joinFirstByte(quad, 0));
				out.write(joinSecondByte(quad, 0));
				out.write(joinThirdByte(quad, 0));
				quadCount = 0;
			}
		}
	}

	public byte[] decode(byte[] src) throws IOException {
		return decodeRange(src, 0, src.length);
	}

	public byte[] decodeRange(byte[] src, int offset, int length) throws IOException {
		ByteArrayInputStream  in  = new ByteArrayInputStream(src, offset, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decodeStream(in, out);
		return out.toByteArray();
	}

	public byte[] encode(byte[] src, boolean lineBreaks) {
		return encodeRange(src, 0, src.length, lineBreaks);
	}

	/**
	 * buf is sized beforehand by encodedLength and the count from encodeStream is not used, so the
	 * array always has that size; any exception while encoding is dropped.
	 */
	public byte[] encodeRange(byte[] src, int offset, int length, boolean lineBreaks) {
		int resultLen = encodedLength(length, lineBreaks);
		byte[] buf = new byte[resultLen];
		ByteArrayInputStream in = new ByteArrayInputStream(src, offset, length);
		try
		{
			encodeStream(in, buf, lineBreaks);
		}
		catch (Exception e){}
		return buf;
	}

	public static byte[] decodeString(String s)
	{
		return decodeBytes(s.getBytes());
	}

	public static byte[] decodeBytes(byte[] src)
	{
		Base64 b = new Base64();
		byte[] res = null;
		// An IOException leaves res null, so the caller gets null instead of an exception.
		try{res = b.decode(src);}
		catch(IOException e) {}

		return res;
	}

	public static byte[] encodeBytes(byte[] src, int offset, int length)
	{
		return new Base64().encodeRange(src, offset, length, false);
	}

	public static byte[] encodeBytes(byte[] src)
	{
		return encodeBytes(src, 0, src.length);
	}

	/**
	 * The form the purchase code calls: the whole array, as encodeBytes.
	 */
	public static byte[] encodeAll(byte[] src)
	{
		return encodeBytes(src);
	}


}
