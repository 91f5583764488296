package com.velrito.efunfunplatformbasesdk.dto;

/**
 * One customer-service phone line; area is the name shown beside the number.
 */
public class VelritoCsPhoneInfo {
	/**
	 * The phone adapter shows an empty number as the area alone; that is how the cancel row looks.
	 */
	private String phoneNumner;
	private String area;

	public String getPhoneNumner() {
		return phoneNumner;
	}

	public void setPhoneNumner(String phoneNumner) {
		this.phoneNumner = phoneNumner;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
