/*
 * Holds a rectangle's bounds plus its width and height; toString prints only the four bounds, in
 * xMin, yMin, xMax, yMax order.
 */
package com.alterio.font.common;

public class UV {
	public float xMin;
	public float yMin;
	public float xMax;
	public float yMax;
	public float width;
	public float height;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UV:");
		builder.append(xMin);
		builder.append(",");
		builder.append(yMin);
		builder.append(",");
		builder.append(xMax);
		builder.append(",");
		builder.append(yMax);
		return builder.toString();
	}

}
