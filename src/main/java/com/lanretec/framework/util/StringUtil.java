/*
 * Static helpers for strings and numbers: an arctangent, random hex tokens, padding,
 * length-prefixed string I/O, substring replacement, number masks, message templates, escape-aware
 * splitting and a block-cipher pass over bytes. No state is shared. formatMessage relies on
 * formatNumber for {index:mask} fields, split relies on isEscaped, and readString reads back what
 * writeString writes.
 */
package com.lanretec.framework.util;

import com.lanretec.framework.os.impl.AppConfig;
import com.lanretec.resource.Localizer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.security.SecureRandom;
import java.util.Vector;

public class StringUtil {
	
	private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * Folds x into 0..1 using symmetry and pi/2 - arctan(1/x), then shrinks it with arctan(x) =
	 * pi/6 + arctan((x*sqrt3 - 1)/(x + sqrt3)) before a rational approximation. For x = 2 it works
	 * on 0.5; one step gives about -0.06, adding pi/6 gives about 0.4636, and pi/2 minus that
	 * gives about 1.1071.
	 */
	public static double arctan(double x) {
		boolean negative = false, greaterThanOne = false;
		if (x < 0) {
			x = -x;
			negative = true;
		}
		if (x > 1) {
			x = 1 / x;
			greaterThanOne = true;
		}
		int count = 0;
		final double threeSqrt = 1.7320508075688772; // Math.sqrt(3)
		while (x > 0.2617993877991494) {
			++count;
			final double n = (x * threeSqrt) - 1;
			final double d = x + threeSqrt;
			x = n * (1 / d);
		}
		final double a = x * x;
		final double answer = (0.55913709 / (1.4087812 + a) + 0.60310579
				- (a * 0.05160454)) * x;
		// add pi/6 once for every reduction step
		double angle = answer;
		for (; count > 0; count--) {
			angle += 0.5235987755982988;
		}
		double piOverTwo = 1.5707963267948966; //Math.Pi/2
		double result = greaterThanOne ? piOverTwo - angle : angle;
		return negative ? -result : result;
	}

	private static double roundTo(double num, int precision) {
		return AppConfig.round(num, precision);
	}

	/**
	 * Fills the requested number of bytes from SecureRandom and returns their HexCodec encoding in
	 * upper case.
	 */
	public static String randomToken(int bytes) {
		SecureRandom random = new SecureRandom();
		byte[] value = new byte[bytes];
		random.nextBytes(value);
		HexCodec encoder = new HexCodec();
		byte[] encoded = encoder.encode(value);
		return (new String(encoded)).toUpperCase();
	}

	/**
	 * Left-pads the decimal form of i with zeros to p characters, so zeroPad(7, 3) gives "007"; a
	 * longer number is returned unchanged.
	 */
	public static String zeroPad(int i, int p) {
		String s = String.valueOf(i);
		int diff = p - s.length();
		if (diff > 0) {
			StringBuffer buffer = new StringBuffer();
			for (int j = 0; j < diff; j++) {
				buffer.append("0");
			}
			s = buffer.append(s).toString();
		}
		return s;
	}

	/**
	 * Reads the format writeString writes: an int count, -1 for null, then two bytes per char with
	 * the high byte first.
	 */
	public static String readString(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0)
			return null;
		byte[] bytes = new byte[length * 2];
		in.readFully(bytes);
		char[] chars = new char[length];
		int index = 0;
		for (int i = 0 ; i < length ; i++) {
			int hi = bytes[index  ] & 0xff;
			int lo = bytes[index+1] & 0xff;
			chars[i] = (char) (hi << 8 | lo);
			index += 2;
		}
		return new String(chars);
	}

	public static String extensionForMime(String mime) {
		return MimeTypes.extensionForMime(mime);
	}

	public static String repeat(String s, int i) {
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < i; j++) {
			buffer.append(s);
		}
		return buffer.toString();
	}

	/**
	 * The mask is an optional leading 0 for zero padding, a minimum total width, and an optional
	 * '.' with a decimal count. For "42" and "07.2" the decimals give "42.00" and zero padding
	 * gives "0042.00"; mask "5" pads "42" with spaces to "   42".
	 */
	public static String formatNumber(String value, String mask) 
	{
		int t = 0;
		// zero padding flag
		boolean zeroPad = false;
		if (mask.startsWith("0")) 
		{
			zeroPad = true;
			t++;
		}
		// fractional part flag, precision
		boolean prec = false; 
		int pl = 0;
		int index = mask.indexOf('.');
		if (index!=-1) 
		{
			pl = Integer.parseInt(mask.substring(index + 1, mask.length()));
			prec = true;
		} 
		else {
			index = mask.length();
		}
		// minimum length integer part
		int minLen = 0;
		if (index!=t) 
		{
			minLen = Integer.parseInt(mask.substring(t, index));
		}
		if (prec) 
		{
			int vp = value.indexOf('.');
			if (vp!=-1) 
			{
				value = String.valueOf(roundTo(Double.parseDouble(value), pl));
				vp = value.indexOf('.');
			} 
			else 
			{
				vp = value.length();
			}
			// have fewer decimals than needed?
			char[] nv = (vp + pl + 1>value.length()) ? new char[vp + pl + 1] : 
				new char[value.length()];
			// nv is long enough for the integer part, the point and pl decimals. It starts as all
			// zeros and the value is copied over its start, so missing decimals stay '0'.
			for (int i = 0, l = nv.length; i < l; i++) 
			{
				nv[i] = '0';
			}
			nv[vp] = '.';
			System.arraycopy(value.toCharArray(), 0, nv, 0, value.length());
			// string
			value = new String(nv);
		}
		if (value.length() < minLen) 
		{
			char[] nv = new char[minLen];
			for (int i = 0; i<minLen; i++) 
			{
				if (zeroPad) 
				{
					nv[i] = '0';
				} else 
				{
					nv[i] = ' ';
				}
			}
			System.arraycopy(value.toCharArray(), 0, nv, minLen - value.length(), 
					value.length());
			// string
			value = new String(nv);
		}
		return value;
	}

	public static String replace(String value, String oldSub, String newSub) {
		StringBuffer newStr = new StringBuffer();
		int c = value.indexOf(oldSub);
		while (c!=-1) {
			newStr.append(value.substring(0, c));
			newStr.append(newSub);
			value = value.substring(c + oldSub.length());
			c = value.indexOf(oldSub);
		}
		newStr.append(value);        
		return newStr.toString();
	}

	public static String replace(String value, String oldSub, char newSub) {
		return replace(value, "" + oldSub, "" + newSub);        
	}

	/**
	 * Applies each pair in turn to the result so far, in the Hashtable's key order, so a later key
	 * can match text that an earlier one inserted.
	 */
	public static String replaceAll(String value, Hashtable replacements) {
		Enumeration e = replacements.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			value = replace(value, key, replacements.get(key).toString());
		}
		return value;
	}

	/**
	 * A pattern that starts with '!' is replaced by Localizer.getString of the rest. Each {n}
	 * inserts arguments[n], and each {n:mask} passes it through formatNumber, so "Total {0:05.2}"
	 * with "3" gives "Total 03.00".
	 */
	public static String formatMessage(String pattern, Object[] arguments) 
	{
		if (pattern.startsWith("!")) 
		{
			pattern = Localizer.getString(pattern.substring(1));
		}
		StringBuffer s = new StringBuffer();
		for (int i = 0;;) 
		{
			int ob = pattern.indexOf('{', i);
			if (ob<0) 
			{
				s.append(pattern.substring(i));
				return s.toString();
			}
			// escaping
			if (ob!=0 && pattern.charAt(ob - 1) == '\\') 
			{
				// first is escape
				if (pattern.charAt(ob - 1) == '\\') 
				{
					// 0..escape-1
					s.append(pattern.substring(i, ob - 1));
					// skip escape
					s.append('{');
				} else 
				{
					// with escape
					s.append(pattern.substring(i, ob+1));
				}
				// After an escaped brace the scan resumes past it, so "\{0}" gives the literal
				// "{0}" with the backslash dropped.
				i = ob + 1;
				continue;
			}
			s.append(pattern.substring(i,ob));
			int cb = pattern.indexOf('}', ob) + 1;
			String ptn = pattern.substring(ob + 1, cb - 1);
			// support {number:format}
			String mask = null;
			int cm = ptn.indexOf(':');
			if (cm >= 0) 
			{
				mask = ptn.substring(cm + 1);
				ptn = ptn.substring(0, cm);
			}
			int x = Integer.parseInt(ptn);
			s.append(mask==null ? arguments[x] : 
				formatNumber(String.valueOf(arguments[x]), mask));
			i = cb;
		}
	}

	public static void writeString(DataOutputStream out, String str) throws IOException {
		if (str == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(str.length());
			out.writeChars(str);
		}
	}

	/**
	 * Counts the run of escape characters just before offset; an odd run means the character there
	 * is escaped, so one backslash before a comma escapes it and two do not.
	 */
	private static boolean isEscaped(String str, int offset, char escape) {
		int count = 0;
		while (--offset >= 0) {
			if (str.charAt(offset) == escape) {
				++count;
			} else {
				break;
			}
		}
		return count % 2 != 0;
	}

	/**
	 * Runs the input through a BlockCipher one block at a time, with the result length rounded up
	 * to a whole block; with a block size of 16, 20 bytes would give 32, the last block padded
	 * with 12 zeros. inOff is both the read position in input and the write position in out.
	 */
	public static byte[] transform(boolean encrypt, byte[] input, byte[] keyBytes) {
		BlockCipher cipher = new BlockCipher();
		cipher.init(encrypt, keyBytes);

		int size = BlockCipher.getBlockSize();
		int resultLen = size * (input.length / size);
		if ((input.length % size) > 0) {
			resultLen += size;
		}

		byte[] in = new byte[size];
		byte[] out = new byte[resultLen];

		int inOff = 0;

		while (inOff < input.length) {

			if ((input.length - inOff) >= size) {
				System.arraycopy(input, inOff, in, 0, size);
			} else {
				int i = (input.length - inOff);
				System.arraycopy(input, inOff, in, 0, i);
				for (; i < size; i++)
					in[i] = 0;
			}
			inOff += cipher.processBlock(in, 0, out, inOff);
		}
		return out;
	}

	public static String[] split(String str, char split) {
		return split(str, split, '\0', false);
	}

	/**
	 * Cuts str at each split character and keeps empty tokens, so "a,,b" gives "a", "", "b"; a
	 * null or empty str gives an empty array. With checkEscape on, an escaped split character does
	 * not cut, and the escape characters stay in the token.
	 */
	public static String[] split(String str, char split, char escape, boolean checkEscape) {
		String[] result;
		if (str == null || str.length() == 0)
			result = new String[0];
		else {
			Vector tokens = new Vector();
			int offset = 0;
			int length = str.length();
			for (int i = 0; i < length; i++) {
				char ch = str.charAt(i);
				if (ch == split) {
					if (!checkEscape
							|| !isEscaped(str, i, escape)) {
						tokens.addElement(str.substring(offset, i));
						offset = i + 1;
					}
				}
			}
			tokens.addElement(str.substring(offset));
			result = new String[tokens.size()];
			tokens.copyInto(result);
		}
		return result;
	}
}
