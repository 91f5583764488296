package com.velrito.efunfunplatformbasesdk.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game server. Two infos are equal when their serverid is, so a copy saved in preferences
 * matches the same server in a freshly parsed list.
 */
public class VelritoServerInfo implements Parcelable {
	private String serverid;
	private String name;
	private String address;
	private String port;
	private String game;
	private String type;
	private String iswalled;
	private String vers;
	private String md5;
	private String status;
	private String info;
	private String noticeAlt;
	/** true when this info was read back from the saved copy */
	private boolean history;

	public VelritoServerInfo() {
	}

	private VelritoServerInfo(Parcel in) {
		// Read in exactly the order writeToParcel writes; a new field needs the same position in
		// both.
		serverid = in.readString();
		name = in.readString();
		address = in.readString();
		port = in.readString();
		game = in.readString();
		type = in.readString();
		iswalled = in.readString();
		vers = in.readString();
		md5 = in.readString();
		status = in.readString();
		info = in.readString();
		noticeAlt = in.readString();
		// history travels as an int, 1 for true and 0 for false.
		history = in.readInt() == 1;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getGame() {
		return game;
	}

	public void setGame(String game) {
		this.game = game;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIswalled() {
		return iswalled;
	}

	public void setIswalled(String iswalled) {
		this.iswalled = iswalled;
	}

	public String getVers() {
		return vers;
	}

	public void setVers(String vers) {
		this.vers = vers;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getNoticeAlt() {
		return noticeAlt;
	}

	public void setNoticeAlt(String noticeAlt) {
		this.noticeAlt = noticeAlt;
	}

	public void setHistory(boolean history) {
		this.history = history;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof VelritoServerInfo)) {
			return false;
		}
		String other = ((VelritoServerInfo) o).serverid;
		// Only serverid counts; two infos with null ids are equal.
		return serverid == null ? other == null : serverid.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes the same single field equals uses.
		return serverid == null ? 0 : serverid.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serverid);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(port);
		dest.writeString(game);
		dest.writeString(type);
		dest.writeString(iswalled);
		dest.writeString(vers);
		dest.writeString(md5);
		dest.writeString(status);
		dest.writeString(info);
		dest.writeString(noticeAlt);
		dest.writeInt(history ? 1 : 0);
	}

	public static final Parcelable.Creator<VelritoServerInfo> CREATOR = new Parcelable.Creator<VelritoServerInfo>() {
		@Override
		public VelritoServerInfo createFromParcel(Parcel in) {
			return new VelritoServerInfo(in);
		}

		@Override
		public VelritoServerInfo[] newArray(int size) {
			return new VelritoServerInfo[size];
		}
	};
}
