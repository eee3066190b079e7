package unnamed;

/**
 * Encodes and decodes to and from Base64 notation.
 */
public class Base64Codec {
    /** The equals sign (=) as a byte. */
    private final static byte EQUALS_SIGN = (byte) '=';
    /** Carriage return bytes. */
    static final byte[] CRLF = "\r\n".getBytes();
	
    /**
	 * Checks whether a byte is the padding sign or belongs to the Base64
	 * alphabet.
	 * 
	 * @param charByte
	 *            The byte to check
	 * @return true if the byte is Base64 character data
	 */
	private static boolean isBase64Char(byte charByte) {
		// The sign check comes first because bytes above 127 are negative and would index the
		// table below zero.
		if (charByte == EQUALS_SIGN || (charByte >= 0 && DECODE_TABLE[charByte] != -1)) {
			return true;
		}
		return false;
		
	}
    /**
     * This must stay above the static block, since static initializers run in textual order. An
     * entry of -1 marks a byte outside the alphabet.
     */
    private static byte[] DECODE_TABLE = new byte[255];
    private static byte[] ENCODE_TABLE = new byte[64];
	static {
        for( int i = 0; i < 255; i++ ) {
            DECODE_TABLE[i] = -1;
        }
        // A-Z
        for( int i = 'Z'; i >= 'A'; i-- ) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        // a-z
        for( int i = 'z'; i >= 'a'; i-- ) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }
        // 0-9
        for( int i = '9'; i >= '0'; i-- ) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }
        // Plus sign (+)
        DECODE_TABLE['+'] = 62;
        // Slash sign (/)
        DECODE_TABLE['/'] = 63;
        // These loops build the inverse of the decode table: 0-25 map to 'A'-'Z', 26-51 to
        // 'a'-'z', 52-61 to '0'-'9'.
        for( byte i = 0; i <= 25; i++ ) {
            ENCODE_TABLE[i] = (byte) ('A' + i);
        }
        for( int i = 26, j = 0; i <= 51; i++, j++ ) {
            ENCODE_TABLE[i] = (byte) ('a' + j);
        }
        for( int i = 52, j = 0; i <= 61; i++, j++ ) {
            ENCODE_TABLE[i] = (byte) ('0' + j);
        }
        ENCODE_TABLE[62] = (byte) '+';
        ENCODE_TABLE[63] = (byte) '/';
    }
	
    public byte[] decodeWith(byte[] bytes) {
        return decode(bytes);
    }

    public byte[] encodeWith(byte[] bytes) {
            return encodeWithBreaks(bytes, false);
    }


    /**
	 * Encodes bytes as Base64 without line breaks.
	 * 
	 * @param binaryToEncode
	 *            byte array to encode to Base64 notation.
	 */
	public static byte[] encode(byte[] binaryToEncode) {
		return encodeWithBreaks(binaryToEncode, false);
	}
	
	/**
	 * Encodes a byte array into Base64 notation, optionally inserting CRLF
	 * line breaks every 76 characters.
	 * 
	 * @param binaryToEncode
	 *            byte array to encode
	 * @param bodyBreaks
	 *            Option for whether to break lines at 76 characters
	 * @return Base64-encoded bytes
	 */
	public static byte[] encodeWithBreaks(byte[] binaryToEncode, boolean bodyBreaks) {
		// Number of bits
		int totalBits = 8 * binaryToEncode.length;
		
		// Number of bits that don't make a 24-bit set
		int bitsOverage = totalBits % 24;

		// Number of full 24-bit groups
		int valueSetCount = (totalBits / 24);

		// Add data for any final remainder
		int encodedLength = bitsOverage != 0 ? 4 * (valueSetCount + 1) : valueSetCount * 4;
		
		// There is one break per started line, so even the last line ends in CRLF. For example,
		// 100 encoded chars need 2 breaks, giving 104 bytes.
		int lineBreakCount = 0;
		if (bodyBreaks) {
			// Number of lines of encoded data
			if (CRLF.length == 0) {
				lineBreakCount = 0;
			} else {
				lineBreakCount = (int) Math.ceil(encodedLength / 76.0F);
			}
			// Room required for the line breaks
			encodedLength += lineBreakCount * CRLF.length;
		}

		byte[] encodedData = new byte[encodedLength];

		// Output position at which the next line break is inserted
		int lineCharCount = 76;
		// Number of line breaks written so far
		int breaksWritten = 0;
		int s = 0;
		int i = 0;

		byte byteA;
		byte byteB;
		byte byteC;

		for (; s < valueSetCount; s++) {
			int s3 = s * 3;
			byteA = binaryToEncode[s3];
			byteB = binaryToEncode[s3 + 1];
			byteC = binaryToEncode[s3 + 2];

			byte lowB = (byte) (byteB & 0xF);
			byte lowA = (byte) (byteA & 3);

			// Shifted values of negative bytes are masked so they stay unsigned
			byte b1 = (byteA & ~0x7F) == 0 ? (byte) (byteA >> 2) : (byte) (0xC0 ^ byteA >> 2);
			byte b2 = (byteB & ~0x7F) == 0 ? (byte) (byteB >> 4) : (byte) (0xF0 ^ byteB >> 4);
			byte b3 = (byteC & ~0x7F) == 0 ? (byte) (byteC >> 6) : (byte) (0xFC ^ byteC >> 6);

			encodedData[i] = ENCODE_TABLE[b1];
			encodedData[i + 1] = ENCODE_TABLE[b2 | lowA << 4];
			encodedData[i + 2] = ENCODE_TABLE[b3 | lowB << 2];
			encodedData[i + 3] = ENCODE_TABLE[byteC & 0x3F];
			i += 4;
			
			if (bodyBreaks && (i == lineCharCount)) {
				System.arraycopy(CRLF, 0, encodedData, i, CRLF.length);
				breaksWritten++;
				// The next break position counts the CRLF bytes already written: after the first
				// at 76 comes 76*2 + 2 = 154.
				lineCharCount = 76 * (breaksWritten + 1) + breaksWritten * CRLF.length;
				i += CRLF.length;
			}
		}
		
		// This turns the group count into the input index of the leftover bytes.
		s *= 3;
		
		if (bitsOverage == 8) {
			// One byte left, two equals signs
			byteA = binaryToEncode[s];
			byte lowA = (byte) (byteA & 3);
			byte b1 = (byteA & ~0x7F) == 0 ? (byte) (byteA >> 2) : (byte) (0xC0 ^ byteA >> 2);

			encodedData[i] = ENCODE_TABLE[b1];
			encodedData[i + 1] = ENCODE_TABLE[lowA << 4];
			encodedData[i + 2] = EQUALS_SIGN;
			encodedData[i + 3] = EQUALS_SIGN;
		} else if (bitsOverage == 16) {
			// Two bytes left, one equals sign
			byteA = binaryToEncode[s];
			byteB = binaryToEncode[s + 1];
			byte lowB = (byte) (byteB & 0xF);
			byte lowA = (byte) (byteA & 3);
			byte b1 = (byteA & ~0x7F) == 0 ? (byte) (byteA >> 2) : (byte) (0xC0 ^ byteA >> 2);
			byte b2 = (byteB & ~0x7F) == 0 ? (byte) (byteB >> 4) : (byte) (0xF0 ^ byteB >> 4);

			encodedData[i] = ENCODE_TABLE[b1];
			encodedData[i + 1] = ENCODE_TABLE[b2 | lowA << 4];
			encodedData[i + 2] = ENCODE_TABLE[lowB << 2];
			encodedData[i + 3] = EQUALS_SIGN;
		} 
		
		// This writes the final break when the last line is short or holds the padded tail, which
		// the loop never reaches.
		if (bodyBreaks && breaksWritten < lineBreakCount) {
			System.arraycopy(CRLF, 0, encodedData, encodedLength - CRLF.length, CRLF.length);
		}
		return encodedData;
	}
	
 /**
	 * Decodes Base64 data.
	 * 
	 * @param encoded
	 *            the encoded data to decode
	 */
	public static byte[] decode(byte[] encoded) {
		byte[] dst;

		// Bytes outside the alphabet, including CR and LF, are dropped, so line-broken input
		// decodes.
		byte[] validData = stripInvalid(encoded);

		if (validData.length == 0) {
			dst = new byte[0];
		} else {
			// Only whole 4-char chunks are read; leftover characters are ignored.
			int dataChunkCount = validData.length / 4;
			int numValidChars = validData.length;
			// Drop the trailing padding
			while (validData[numValidChars - 1] == EQUALS_SIGN) {
				// Input made only of '=' decodes to an empty array.
				if (--numValidChars == 0) {
					return new byte[0];
				}
			}
			// Each chunk yields one byte fewer than its non-padding chars. For example, "TWE=" has
			// 3 chars in 1 chunk, giving 2 bytes.
			dst = new byte[numValidChars - dataChunkCount];

			int dstOffset = 0;

			for (int s = 0; s < dataChunkCount; s++) {
				int s4 = s * 4;
				byte thirdEncodedByte = validData[s4 + 2];
				byte fourthEncodedByte = validData[s4 + 3];

				byte firstByte = DECODE_TABLE[validData[s4]];
				byte secondByte = DECODE_TABLE[validData[s4 + 1]];

				if (thirdEncodedByte != EQUALS_SIGN && fourthEncodedByte != EQUALS_SIGN) {
					byte thirdByte = DECODE_TABLE[thirdEncodedByte];
					byte fourthByte = DECODE_TABLE[fourthEncodedByte];

					dst[dstOffset] = (byte) ((firstByte << 2) | (secondByte >> 4));
					dst[dstOffset + 1] = (byte) (((secondByte & 0xF) << 4) | ((thirdByte >> 2) & 0xF));
					// The cast keeps thirdByte's low 2 bits as the top of the byte.
					dst[dstOffset + 2] = (byte) (fourthByte | (thirdByte << 6));
				} else if (thirdEncodedByte == EQUALS_SIGN) {
					// Two equals signs
					dst[dstOffset] = (byte) ((firstByte << 2) | (secondByte >> 4));
				} else if (fourthEncodedByte == EQUALS_SIGN) {
					// Only one equals sign
					byte thirdByte = DECODE_TABLE[thirdEncodedByte];
					dst[dstOffset] = (byte) ((firstByte << 2) | (secondByte >> 4));
					dst[dstOffset + 1] = (byte) (((secondByte & 0x0F) << 4) | ((thirdByte >> 2) & 0xF));
				}

				// This advances by 3 even for a padded chunk, which can only be the last one.
				dstOffset += 3;
			}
		}
		return dst;
	}
	  /**
	 * Strips out invalid Base64 characters from the input array
	 * 
	 * @param source
	 *            Array of possible Base64 chars to strip invalid ones out of
	 * @return A new array containing only valid Base64 characters
	 */
	static byte[] stripInvalid(byte[] source) {
		// The array is sized for the case where every byte is valid, then trimmed.
		byte[] dst = new byte[source.length];
		int dstIndex = 0;
		for (int i = 0; i < source.length; i++) {
			if (isBase64Char(source[i])) {
				dst[dstIndex] = source[i];
				dstIndex++;
			}
		}
		// Trim to the number of valid characters
		byte[] valid = new byte[dstIndex];
		System.arraycopy(dst, 0, valid, 0, dstIndex);
		return valid;
	}
}
