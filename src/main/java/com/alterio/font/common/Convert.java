package com.alterio.font.common;

public class Convert {

	/** The float's IEEE-754 bits, least significant byte first, as C#'s BitConverter reads them. */
	public static byte[] getBytes(float value) {
		// Example: 1.0f has bits 0x3F800000, giving bytes 00 00 80 3F.
		int bits = Float.floatToIntBits(value);
		return new byte[] { (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24) };
	}
}
