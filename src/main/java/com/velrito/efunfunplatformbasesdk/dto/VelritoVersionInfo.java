package com.velrito.efunfunplatformbasesdk.dto;

/**
 * The newest app version as the version check returns it.
 */
public class VelritoVersionInfo {
	private String code;
	private String updateContent;
	private String addContent;
	private long updateTime;
	private String version;
	private String isForce;
	private String message;
	private String realVersion;
	private String gameParkage;

	public void setCode(String code) {
		this.code = code;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public void setAddContent(String addContent) {
		this.addContent = addContent;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRealVersion(String realVersion) {
		this.realVersion = realVersion;
	}

	public void setGameParkage(String gameParkage) {
		this.gameParkage = gameParkage;
	}
}
