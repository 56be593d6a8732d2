package com.lanretec.framework.util;

/**
 * Implementation of the MD5 message digest algorithm
 */
public class Md5Digest
{
	private int hashA;  // Hash integers
	private int hashB;
	private int hashC;
	private int hashD;
	
	/**
	 * The next free slot in words, 0 to 16. Reaching 16 runs transform, which resets it to 0.
	 */
	private int wordIndex;  // current word being processed
	/**
	 * Counts message bytes. padAndProcess multiplies it by 8 to get the bit length.
	 */
	private long byteCount;
	
	/**
	 * 16 Integers are loaded with message data and the Md5 functions process the contents
	 * as data blocks.
	 */
	private int[] words=new int[16];
	
	/**
	 * Single-byte updates to the data hash will 
	 * be stored here in case less than 4 bytes are provided initially
	 */
	private byte[] pending=new byte[4];
	
	/**
	 * Current length of the pending byte array
	 */
	private int pendingLength=0;
	
	/**
	 * Starts in the same state reset() leaves.
	 */
	public Md5Digest()
    {
        reset();
    }
	
	/**
	 * The distance must be 1 to 31; the rounds use 4 to 23.
	 */
	private int rotateLeft(int i, int distance) 
	{ 
		return (i << distance) | (i >>> (32 - distance));
	}
	
	private int funcF(int x, int y, int z) 
	{ 
		// Takes each bit of y where x has a 1 and of z where x has a 0.
		return (x & y) | ((~x) & z);
	}

	/**
	 * Lowest byte first, which is the byte order of the MD5 output.
	 */
	private void writeLittleEndian(int val, byte[] out, int offset)
	{
	    out[offset] = (byte)val;
	    out[offset + 1] = (byte)(val >>> 8);
	    out[offset + 2] = (byte)(val >>> 16);
	    out[offset + 3] = (byte)(val >>> 24);
	} 
	private int funcG(int x, int y, int z) 
	{
		return (x & z) | (y & (~z));
	}
	
	private int funcH(int x, int y, int z) 
	{ 
		return x ^ y ^ z;
	}

	private int funcI(int x, int y, int z) 
	{
		return y ^ (x | ~z);
	}

	/**
	 * This method will be called at the end when processing the length. It will pad the message out
	 * so that it is a multiple of 512 bits
	 */
	public void padAndProcess()
	{
		// Taken before padding, since the padding bytes also raise byteCount. Example: 3 bytes
		// gives 24 bits.
		long bitCount=byteCount<<3;
		
		// A single 0x80 byte, then zero bytes up to the next word boundary
		byte b = (byte)128;
		update(b);
			
		// Zero bytes are added until the last partial word is complete, so every byte reaches
		// words. If 0x80 completed a word, none are added.
		while (pendingLength != 0)
		{
			b = (byte)0;
			update(b);
		}
		// The length fills words 14 and 15, and this block is then processed.
		setLength(bitCount);
		transform();
	}
	
	
    public void update(byte input)
    {
        // Bytes are gathered four at a time and packed into one word.
        pending[pendingLength++] = input;
        
        if (pendingLength == pending.length)
        {
        	// Once the buffer is filled it needs to be processed
            processWord(pending, 0);
            pendingLength = 0;
        }
        byteCount++;
    }
    
    /**
     * Store the 64-bit bit count as two 32-bit words, the lower 32 bits first
     * and the upper 32 bits second
     */
    protected void setLength(long bitLength)
    {
       // If data already reaches words 14 or 15, that block is processed first and the length goes
       // into a fresh, zeroed block.
       if (wordIndex > 14)
       {
           transform();
       }
       
       // Example: 24 bits gives words[14]=24 and words[15]=0.
       words[14] = (int)(bitLength & 0xffffffff);
       words[15] = (int)(bitLength >>> 32);
    }
        
    protected void processWord(byte[] in, int inOff)
    {
        // Little-endian, e.g. bytes 01 02 03 04 give the word 0x04030201.
        words[wordIndex++] = (in[inOff] & 0xff) | ((in[inOff + 1] & 0xff) << 8)
                | ((in[inOff + 2] & 0xff) << 16) | ((in[inOff + 3] & 0xff) << 24);
        
        if (wordIndex == 16)
        {
            transform();
        }
    }
       	

	protected void transform()
	{
	    // Work on local copies of the hash state
	    int ta = hashA;
	    int tb = hashB;
	    int tc = hashC;
	    int td = hashD;
	
	    // Round 1 - Table 1 (RFC1321)
	    // Notation [a b c d k s i], shifts 7-12-17-22
	
	    // [A B C D 0 7 1]
	    ta = rotateLeft(ta + funcF(tb, tc, td) + words[0] + 0xd76aa478, 7) + tb;
	    
	    // [D A B C 1 12 2]
	    td = rotateLeft(td + funcF(ta, tb, tc) + words[1] + 0xe8c7b756, 12) + ta;
	
	    // [C D A B 2 17 3]
	    tc = rotateLeft(tc + funcF(td, ta, tb) + words[2] + 0x242070db, 17) + td;
	
	    // [B C D A 3 22 4]
	    tb = rotateLeft(tb + funcF(tc, td, ta) + words[3] + 0xc1bdceee, 22) + tc;
	
	    // [A B C D 4 7 5]
	    ta = rotateLeft(ta + funcF(tb, tc, td) + words[4] + 0xf57c0faf, 7) + tb;
	
	    // [D A B C 5 12 6]
	    td = rotateLeft(td + funcF(ta, tb, tc) + words[5] + 0x4787c62a, 12) + ta;
	    
	    // [C D A B 6 17 7]
	    tc = rotateLeft(tc + funcF(td, ta, tb) + words[6] + 0xa8304613, 17) + td;
	    
	    // [B C D A 7 22 8]
	    tb = rotateLeft(tb + funcF(tc, td, ta) + words[7] + 0xfd469501, 22) + tc;
	    
	    // [A B C D 8 7 9]
	    ta = rotateLeft(ta + funcF(tb, tc, td) + words[8] + 0x698098d8, 7) + tb;
	    
	    //[D A B C 9 12 10]
	    td = rotateLeft(td + funcF(ta, tb, tc) + words[9] + 0x8b44f7af, 12) + ta;
	    
	    // [C D A B 10 17 11]
	    tc = rotateLeft(tc + funcF(td, ta, tb) + words[10] + 0xffff5bb1, 17) + td;
	    
	    // [B C D A 11 22 12]
	    tb = rotateLeft(tb + funcF(tc, td, ta) + words[11] + 0x895cd7be, 22) + tc;
	    
	    // [A B C D 12 7 13]
	    ta = rotateLeft(ta + funcF(tb, tc, td) + words[12] + 0x6b901122, 7) + tb;
	    
	    // [D A B C 13 12 14]
	    td = rotateLeft(td + funcF(ta, tb, tc) + words[13] + 0xfd987193, 12) + ta;
	    
	    // [C D A B 14 17 15]
	    tc = rotateLeft(tc + funcF(td, ta, tb) + words[14] + 0xa679438e, 17) + td;
	    
	    // [B C D A 15 22 16] end of round 1
	    tb = rotateLeft(tb + funcF(tc, td, ta) + words[15] + 0x49b40821, 22) + tc;
	    
	    // Round 2 - Table 2 (RFC1321)
	    // Shifts 5-9-14-20
	    
	    // [A B C D 1 5 17]
	    ta = rotateLeft(ta + funcG(tb, tc, td) + words[1] - 165796510, 5) + tb;
	
	    // [D A B C 6 9 18]
	    td = rotateLeft(td + funcG(ta, tb, tc) + words[6] - 1069501632, 9) + ta; 
	    
	    // [C D A B 11 14 19] 
	    tc = rotateLeft(tc + funcG(td, ta, tb) + words[11] + 643717713, 14) + td; 
	
	    // [B C D A 0 20 20]
	    tb = rotateLeft(tb + funcG(tc, td, ta) + words[0] - 373897302, 20) + tc;
	    
	    // [A B C D 5 5 21]
	    ta = rotateLeft(ta + funcG(tb, tc, td) + words[5] - 701558691, 5) + tb;
	    
	    // [D A B C 10 9 22] 
	    td = rotateLeft(td + funcG(ta, tb, tc) + words[10] + 38016083, 9) + ta;
	    
	    // [C D A B 15 14 23]
	    tc = rotateLeft(tc + funcG(td, ta, tb) + words[15] - 660478335, 14) + td;
	    
	    // [B C D A 4 20 24]
	    tb = rotateLeft(tb + funcG(tc, td, ta) + words[4] - 405537848, 20) + tc;
	    
	    // [A B C D 9 5 25]
	    ta = rotateLeft(ta + funcG(tb, tc, td) + words[9] + 568446438, 5) + tb;
	    
	    // [D A B C 14 9 26]
	    td = rotateLeft(td + funcG(ta, tb, tc) + words[14] - 1019803690, 9) + ta;
	    
	    // [C D A B 3 14 27]
	    tc = rotateLeft(tc + funcG(td, ta, tb) + words[3] - 187363961, 14) + td;
	    
	    // [B C D A 8 20 28]
	    tb = rotateLeft(tb + funcG(tc, td, ta) + words[8] + 1163531501, 20) + tc;
	    
	    // [A B C D 13 5 29]
	    ta = rotateLeft(ta + funcG(tb, tc, td) + words[13] - 1444681467, 5) + tb;
	    
	    // [D A B C 2 9 30]
	    td = rotateLeft(td + funcG(ta, tb, tc) + words[2] - 51403784, 9) + ta;
	    
	    // [C D A B 7 14 31]
	    tc = rotateLeft(tc + funcG(td, ta, tb) + words[7] + 1735328473, 14) + td;
	    
	    // [B C D A 12 20 32] 
	    tb=rotateLeft(tb + funcG(tc, td, ta) + words[12] - 1926607734, 20) + tc;
	    
	    // Round 3 - Table 3 (RFC 1321)
	    // Shifts 4-11-16-23
	    
	    // [A B C D 5 4 33]
	    ta=rotateLeft(ta + funcH(tb, tc, td) + words[5] - 378558, 4) + tb;
	    
	    // [D A B C 8 11 34]
	    td=rotateLeft(td + funcH(ta, tb, tc) + words[8] - 2022574463, 11) + ta;
	    
	    // [C D A B 11 16 35]
	    tc=rotateLeft(tc + funcH(td, ta, tb) + words[11] + 1839030562, 16) + td;
	    
	    // [B C D A 14 23 36]
	    tb=rotateLeft(tb + funcH(tc, td, ta) + words[14] - 35309556, 23) + tc;
	    
	    // [A B C D 1 4 37]
	    ta=rotateLeft(ta + funcH(tb, tc, td) + words[1] - 1530992060, 4) + tb;
	    
	    // [D A B C 4 11 38]
	    td=rotateLeft(td + funcH(ta, tb, tc) + words[4] + 1272893353, 11) + ta;
	    
	    // [C D A B 7 16 39]
	    tc=rotateLeft(tc + funcH(td, ta, tb) + words[7] - 155497632, 16) + td;
	    
	    // [B C D A 10 23 40]
	    tb=rotateLeft(tb + funcH(tc, td, ta) + words[10] - 1094730640, 23) + tc;
	    
	    // [A B C D 13 4 41]
	    ta=rotateLeft(ta + funcH(tb, tc, td) + words[13] + 681279174, 4) + tb;
	    
	    // [D A B C 0 11 42]
	    td=rotateLeft(td + funcH(ta, tb, tc) + words[0] - 358537222, 11) + ta;
	    
	    // [C D A B 3 16 43]
	    tc=rotateLeft(tc + funcH(td, ta, tb) + words[3] - 722521979, 16) + td;
	    
	    // [B C D A 6 23 44]
	    tb=rotateLeft(tb + funcH(tc, td, ta) + words[6] + 76029189, 23) + tc;
	    
	    // [A B C D 9 4 45]
	    ta=rotateLeft(ta + funcH(tb, tc, td) + words[9] - 640364487, 4) + tb;
	    
	    // [D A B C 12 11 46]
	    td=rotateLeft(td + funcH(ta, tb, tc) + words[12] - 421815835, 11) + ta;
	    
	    // [C D A B 15 16 47]
	    tc=rotateLeft(tc + funcH(td, ta, tb) + words[15] + 530742520, 16) + td;
	    
	    // [B C D A 2 23 48]
	    tb=rotateLeft(tb + funcH(tc, td, ta) + words[2] - 995338651, 23) + tc;
	
	    // Round 4 - Table 4 (RFC1321)
	    // Shifts 6-10-15-21
	    
	    // [A B C D 0 6 49] 
	    ta=rotateLeft(ta + funcI(tb, tc, td) + words[0] - 198630844, 6) + tb;
	    
	    // [D A B C 7 10 50]
	    td=rotateLeft(td + funcI(ta, tb, tc) + words[7] + 1126891415, 10) + ta;
	    
	    // [C D A B 14 15 51] 
	    tc=rotateLeft(tc + funcI(td, ta, tb) + words[14] - 1416354905, 15) + td;
	    
	    // [B C D A 5 21 52]
	    tb=rotateLeft(tb + funcI(tc, td, ta) + words[5] - 57434055, 21) + tc; 
	    
	    // [A B C D 12 6 53]
	    ta=rotateLeft(ta + funcI(tb, tc, td) + words[12] + 1700485571, 6) + tb;

	    // [D A B C 3 10 54] 
	    td=rotateLeft(td + funcI(ta, tb, tc) + words[3] - 1894986606, 10) + ta;
	    
	    // [C D A B 10 15 55]
	    tc=rotateLeft(tc + funcI(td, ta, tb) + words[10] - 1051523, 15) + td;
	    
	    // [B C D A 1 21 56] 
	    tb=rotateLeft(tb + funcI(tc, td, ta) + words[1] - 2054922799, 21) + tc;
	    
	    // [A B C D 8 6 57] 
	    ta=rotateLeft(ta + funcI(tb, tc, td) + words[8] + 1873313359, 6) + tb;

	    // [D A B C 15 10 58] 
	    td=rotateLeft(td + funcI(ta, tb, tc) + words[15] - 30611744, 10) + ta; 
	    
	    // [C D A B 6 15 59] 
	    tc=rotateLeft(tc + funcI(td, ta, tb) + words[6] - 1560198380, 15) + td; 
	    
	    // [B C D A 13 21 60]
	    tb=rotateLeft(tb + funcI(tc, td, ta) + words[13] + 1309151649, 21) + tc; 
	    
	    // [A B C D 4 6 61]
	    ta=rotateLeft(ta + funcI(tb, tc, td) + words[4] - 145523070, 6) + tb; 

	    // [D A B C 11 10 62] 
	    td=rotateLeft(td + funcI(ta, tb, tc) + words[11] - 1120210379, 10) + ta; 
	    
	    // [C D A B 2 15 63] 
	    tc=rotateLeft(tc + funcI(td, ta, tb) + words[2] + 718787259, 15) + td; 
	    
	    // [B C D A 9 21 64]
	    tb=rotateLeft(tb + funcI(tc, td, ta) + words[9] - 343485551, 21) + tc;
	    
	    // Adding the block result into the previous state is what chains the blocks together.
	    this.hashA += ta;
	    this.hashB += tb;
	    this.hashC += tc;
	    this.hashD += td;
	    wordIndex = 0;
	    // Cleared so that unused words in the final padded block are zero.
	    for (int i = 0; i != words.length; i++)
	    {
	        words[i] = 0;
	    }
	}
	
    /**
     * inOff+len must not exceed in.length. A partial word left by earlier calls is completed
     * first, byte by byte.
     */
    public void update(byte[] in, int inOff, int len)
    {
    	while (pendingLength != 0 && len > 0)
        {
            update(in[inOff]);
            inOff++;
            len--;
        }
    	
		// Reads whole words straight from the input. processWord does not count bytes, so
		// byteCount is advanced here. The strict comparison leaves 1 to 4 bytes for the
		// byte-by-byte loop.
		while (len > pending.length)
		{
			processWord(in, inOff);
			inOff += pending.length;
			len -= pending.length;
			byteCount+=pending.length;
	    }
	
	    // load in the remainder.
	    while (len > 0)
	    {
	        update(in[inOff]);
	        inOff++;
	        len--;
	    }
    }
    
    /**
     * Finish the hash, write the 16-byte digest into the given array at the given offset,
     * reset the state and return the digest length 16
     */
    public int digest(byte[] out, int outOff)
    {
    	// Pad the message out to a multiple of 512 bits to finish the operation
    	padAndProcess();
        // The digest is A, B, C, D, each little-endian, 16 bytes in all. out must have room from
        // outOff.
        writeLittleEndian(hashA, out, outOff);
        writeLittleEndian(hashB, out, outOff + 4);
        writeLittleEndian(hashC, out, outOff + 8);
        writeLittleEndian(hashD, out, outOff + 12);
	    // Resetting lets the same object hash a new message.
	    reset();
	    return 16;
    }

    
    /**
     * Reset the state
     */
    public void reset()
    {
    	byteCount=0;
    	pendingLength=0;
        for (int i = 0; i < pending.length; i++)
        {
            pending[i] = 0;
        }
        // The initial MD5 state from RFC 1321.
        hashA = 0x67452301;
        hashB = 0xefcdab89;
        hashC = 0x98badcfe;
        hashD = 0x10325476;
        wordIndex = 0;
        for (int i = 0; i != words.length; i++)
        {
            words[i] = 0;
        }
    }

}
