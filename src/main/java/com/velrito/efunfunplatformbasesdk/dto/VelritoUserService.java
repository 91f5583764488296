package com.velrito.efunfunplatformbasesdk.dto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server a user last played on, saved per user id in preferences and in a file as the JSON
 * text of toJsonString.
 */
public class VelritoUserService {
	private String userId;
	private VelritoServerInfo serverInfo;

	public VelritoUserService() {
		// Starts with an empty info, so the setters below have an object to write to.
		serverInfo = new VelritoServerInfo();
	}

	public VelritoUserService(String userId, VelritoServerInfo serverInfo) {
		this.userId = userId;
		this.serverInfo = serverInfo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public VelritoServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setPort(String port) {
		serverInfo.setPort(port);
	}

	public void setStatus(String status) {
		serverInfo.setStatus(status);
	}

	public void setGame(String game) {
		serverInfo.setGame(game);
	}

	public void setType(String type) {
		serverInfo.setType(type);
	}

	public void setIswalled(String iswalled) {
		serverInfo.setIswalled(iswalled);
	}

	public void setInfo(String info) {
		serverInfo.setInfo(info);
	}

	public void setName(String name) {
		serverInfo.setName(name);
	}

	public void setServerid(String serverid) {
		serverInfo.setServerid(serverid);
	}

	public void setAddress(String address) {
		serverInfo.setAddress(address);
	}

	public void setMd5(String md5) {
		serverInfo.setMd5(md5);
	}

	public void setVers(String vers) {
		serverInfo.setVers(vers);
	}

	/**
	 * Null fields are left out, and come back as "" from getServerByString.
	 */
	public String toJsonString() {
		// noticeAlt and history are not written, so a round trip brings them back as null and
		// false.
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userId);
			json.put("serverid", serverInfo.getServerid());
			json.put("name", serverInfo.getName());
			json.put("address", serverInfo.getAddress());
			json.put("port", serverInfo.getPort());
			json.put("game", serverInfo.getGame());
			json.put("type", serverInfo.getType());
			json.put("iswalled", serverInfo.getIswalled());
			json.put("vers", serverInfo.getVers());
			json.put("md5", serverInfo.getMd5());
			json.put("status", serverInfo.getStatus());
			json.put("info", serverInfo.getInfo());
		} catch (JSONException e) {
			// On failure the text returned holds only the keys put before the error.
			e.printStackTrace();
		}
		return json.toString();
	}

	public static VelritoUserService getServerByString(String jsonString) throws JSONException {
		// Text that is not a JSON object throws JSONException here.
		JSONObject json = new JSONObject(jsonString);
		VelritoUserService service = new VelritoUserService();
		// optString turns a missing key into "", so nothing read back is null.
		service.setUserId(json.optString("userId"));
		service.setServerid(json.optString("serverid"));
		service.setName(json.optString("name"));
		service.setAddress(json.optString("address"));
		service.setPort(json.optString("port"));
		service.setGame(json.optString("game"));
		service.setType(json.optString("type"));
		service.setIswalled(json.optString("iswalled"));
		service.setVers(json.optString("vers"));
		service.setMd5(json.optString("md5"));
		service.setStatus(json.optString("status"));
		service.setInfo(json.optString("info"));
		return service;
	}
}
