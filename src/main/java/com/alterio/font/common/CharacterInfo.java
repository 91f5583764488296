/*
 * Holds one glyph's metrics together with its UV and Vert rectangles, and packs thirteen of those
 * floats into a byte array for a consumer that reads them by fixed offset. getBytes fills the
 * array on its first call and returns that same array on every later call, so the bytes show the
 * field values as they were at that first call.
 */
package com.alterio.font.common;

public class CharacterInfo {
	public char symbol;
	public int size;
	public float width;
	public float height;
	public UV uv;
	public Vert vert;
	public int index;
	public float drawX;
	public float drawY;

	/**
	 * Thirteen floats at four bytes each, so 52 bytes: width, then six UV values, then six Vert
	 * values; symbol, size, height, index, drawX and drawY are not packed.
	 */
	private byte[] buffer = new byte[13 * 4];
	private boolean isBufferReady = false;

	public byte[] getBytes() {
		// uv and vert must be set before the first call, or dereferencing them throws
		// NullPointerException; each Convert.getBytes result must hold at least four bytes, since
		// four are copied.
		if (!isBufferReady) {
			// 0-3
			byte[] swapBytes = Convert.getBytes(width);
			System.arraycopy(swapBytes, 0, buffer, 0, 4);
			// 4-7
			swapBytes = Convert.getBytes(uv.xMin);
			System.arraycopy(swapBytes, 0, buffer, 4, 4);
			// 8-11
			swapBytes = Convert.getBytes(uv.xMax);
			System.arraycopy(swapBytes, 0, buffer, 8, 4);
			// 12-15
			swapBytes = Convert.getBytes(uv.yMin);
			System.arraycopy(swapBytes, 0, buffer, 12, 4);
			// 16-19
			swapBytes = Convert.getBytes(uv.yMax);
			System.arraycopy(swapBytes, 0, buffer, 16, 4);
			// 20-23
			swapBytes = Convert.getBytes(uv.width);
			System.arraycopy(swapBytes, 0, buffer, 20, 4);
			// 24-27
			swapBytes = Convert.getBytes(uv.height);
			System.arraycopy(swapBytes, 0, buffer, 24, 4);
			// 28-31
			swapBytes = Convert.getBytes(vert.xMin);
			System.arraycopy(swapBytes, 0, buffer, 28, 4);
			// 32-35
			swapBytes = Convert.getBytes(vert.xMax);
			System.arraycopy(swapBytes, 0, buffer, 32, 4);
			// 36-39
			swapBytes = Convert.getBytes(vert.yMin);
			System.arraycopy(swapBytes, 0, buffer, 36, 4);
			// 40-43
			swapBytes = Convert.getBytes(vert.yMax);
			System.arraycopy(swapBytes, 0, buffer, 40, 4);
			// 44-47
			swapBytes = Convert.getBytes(vert.width);
			System.arraycopy(swapBytes, 0, buffer, 44, 4);
			// 48-51
			swapBytes = Convert.getBytes(vert.height);
			System.arraycopy(swapBytes, 0, buffer, 48, 4);

			// Because the flag is set only here, a call that throws partway leaves it false, and
			// the next call rebuilds the whole array.
			isBufferReady = true;
		}
		return buffer;
	}

	@Override
	public String toString() {
		return symbol + ":size=" + size + ",width=" + width + ",height="
				+ height;
	}


}
