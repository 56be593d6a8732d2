package com.lanretec.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A class providing hex encoding and decoding methods
 */
public class HexCodec
{
    /**
     * Lowercase digits; encoding always produces lowercase.
     */
    protected final byte[] hexDigits = {(byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'a', (byte)'b', (byte)'c', (byte)'d', (byte)'e', (byte)'f'};

    /**
     * Indexed by ASCII code; characters that are not hex map to 0.
     */
    protected final byte[] decodeTable = new byte[128];

    public HexCodec()
    {
        buildDecodeTable();
    }
    
    private boolean isWhitespace(char c) {
    	return c == '\n' || c == '\r' || c == '\t' || c == ' '; 
    }

     /**
     * encode the input data producing a Hex encoded byte array.
     *
     * @return a byte array containing the Hex encoded data.
     */
     
    public static byte[] encodeHex(byte[] bytes) 
	{ 
		return new HexCodec().encode(bytes);
	}
	
    /**
     * encode the input data producing a Hex encoded byte stream.
     *
     * @return the number of bytes produced.
     */
    public int encodeTo(
        byte[]  data,
        int     off,
        int     length,
        OutputStream    out)
        throws IOException
    {
        for (int i = off; i < (off + length); i++)
        {
            // Masking with 0xff turns a signed byte into 0..255 so the shift gives a valid index
            // 0..15.
            int v = data[i] & 0xff;

            out.write(hexDigits[(v >>> 4)]);
            out.write(hexDigits[v & 0xf]);
        }

        // Each input byte becomes two output characters, so 3 bytes produce 6.
        return length * 2;
    }

    protected void buildDecodeTable()
    {
        int i;

        for (i = 0; i < hexDigits.length; i++)
        {
            decodeTable[hexDigits[i]] = (byte)i;
        }

        // Uppercase digits decode the same as lowercase ones.
        decodeTable['A'] = decodeTable['a'];
        decodeTable['B'] = decodeTable['b'];
        decodeTable['C'] = decodeTable['c'];
        decodeTable['D'] = decodeTable['d'];
        decodeTable['E'] = decodeTable['e'];
        decodeTable['F'] = decodeTable['f'];
    }

    /**
     * encode the input data producing a Hex encoded byte array.
     *
     * @return a byte array containing the Hex encoded data.
     */
    public byte[] encode(
        byte[]  data)
    {
        return encode(data, 0, data.length);
    }

    /**
     * encode the input data producing a Hex encoded byte array.
     *
     * @return a byte array containing the Hex encoded data.
     */
    public byte[] encode(
        byte[]  data,
        int     off,
        int     length)
    {
        ByteArrayOutputStream   bOut = new ByteArrayOutputStream();

        try
        {
            encodeTo(data, off, length, bOut);
        }
        catch (IOException e)
        {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }

        return bOut.toByteArray();
    }

    /**
     * decode the Hex encoded byte data writing it to the given output stream,
     * whitespace characters will be ignored. It is assumed the input data is valid.
     *
     * @return the number of bytes produced.
     */
    public int decodeTo(
        byte[]          data,
        int             off,
        int             length,
        OutputStream    out)
        throws IOException
    {
        int     outLen = 0;

        // skip tail
        int      end = off + length;
        // Trailing whitespace is cut first so a final pair cannot be followed only by spaces.
        while (end > off && isWhitespace((char)data[end - 1])) 
        	end--;
        
        int     i = off;
        while (i < end)
        {
            while (i < end && isWhitespace((char)data[i]))
            {
                i++;
            }
            
            // Whitespace may also appear between the two digits of a pair; "a b" decodes the same
            // as "ab".
            byte    b1 = decodeTable[data[i++]];

            while (i < end && isWhitespace((char)data[i]))
            {
                i++;
            }

            byte    b2 = decodeTable[data[i]];

            // A high nibble of 0xa and a low nibble of 0xb give 0xab.
            out.write((b1 << 4) | b2);

            outLen++;
            i++;
        }

        return outLen;
    }

    /**
     * decode the Hex encoded input data - whitespace will be ignored.
     *
     * @return a byte array representing the decoded data.
     */
    public byte[] decode(
        byte[]  data)
    {
        return decode(data, 0, data.length);
    }

    /**
     * decode the Hex encoded string data - whitespace will be ignored.
     *
     * @return a byte array representing the decoded data.
     */
    public byte[] decode(
        byte[]  data,
        int     off,
        int     length)
    {
        ByteArrayOutputStream   bOut = new ByteArrayOutputStream();

        try
        {
            decodeTo(data, off, length, bOut);
        }
        catch (IOException e)
        {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }

        return bOut.toByteArray();
    }
}
