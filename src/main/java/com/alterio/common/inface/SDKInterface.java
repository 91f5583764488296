/*
 * Contract a channel SDK implements: SDKManager creates it by reflection through a no-argument
 * constructor, calls init once, then routes login, payment and other requests to it.
 */
package com.alterio.common.inface;

import android.content.Context;
import android.os.Bundle;

/**
 * 渠道SDK接口
 */
public interface SDKInterface {

	/**
	 * Extra request codes: SDKManager's handler handles 1, 2, 4, 6 and 0xC9 itself and passes any
	 * other code, including these, to expandMessage.
	 */
	int USERCENTER = 0x03;
	int BINDACCOUNT = 0x05;
	int GOSUSWINDOW = 0x08;
	int EXITSUSWINDOW = 0x09;
	int INVITEFRIENDS= 0x07;
	int SEEKSERVICE = 0x0A;
	int MATCH = 0x0B;
	int ANNOUNCEMENT = 0x0C;
	int INTEGRALWALL = 0x0D;
	int ANTIADDICTION = 0x0E;
	int VIP = 0x0F;

	/**
	 * 初始化方法
	 */
	public void init();

	/**
	 * 登录接口
	 */
	public void login();

	/**
	 * 注销接口
	 */
	public void logout();

	/**
	 * 切换账号
	 */
	public void changeAccount();

	/**
	 * 充值接口
	 */
	public void pay(int pid, Context context);

	/**
	 * 扩展消息接口
	 * @param messageid
	 */
	public void expandMessage(int messageid);
	
	public void facebookInviter(Bundle params); 
}
