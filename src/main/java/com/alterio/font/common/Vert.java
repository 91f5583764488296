/*
 * Holds a rectangle's bounds plus its width and height, which CharacterInfo packs into its byte
 * buffer.
 */
package com.alterio.font.common;

public class Vert {
	public float xMin;
	public float yMin;
	public float xMax;
	public float yMax;
	public float width;
	public float height;

	public Vert() {

	}

	/**
	 * xMax and yMax stay 0 here unless set afterwards, and toString also leaves them out.
	 */
	public Vert(float xMin, float yMin, float width, float height) {
		this.xMin = xMin;
		this.yMin = yMin;
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Vert:");
		builder.append("xMin=").append(xMin);
		builder.append(",").append("yMin=").append(yMin);
		builder.append(",").append("width=").append(width);
		builder.append(",").append("height=").append(height);
		return builder.toString();
	}

}
