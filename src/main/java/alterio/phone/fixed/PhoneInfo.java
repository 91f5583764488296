/*
 * Holds an ID string and a title string for one list entry; PhoneFixed.getData fills one with ID
 * "1".
 */
package alterio.phone.fixed;

public class PhoneInfo {

	private String phoneID;// 唯一ID
	private String phoneTitle;// 标题

	public String getPhoneID() {
		return phoneID;
	}

	public String getPhoneTitle() {
		return phoneTitle;
	}

	public void setPhoneID(String phoneID) {
		this.phoneID = phoneID;
	}

	public void setPhoneTitle(String phoneTitle) {
		this.phoneTitle = phoneTitle;
	}

}
