/*
 * Holds string keys for analytics events as constants on an interface, so a class can refer to
 * them as EventCountEnum.NAME or, by implementing it, without a prefix. Each value is the
 * lowercase form of its constant's name, so names and keys stay in step.
 */
package com.alterio.autoupdate;

/**
 * Embrace打点事件枚举
 *
 */
public interface EventCountEnum
{
	public final static String QDYX = "qdyx";
	public final static String QD = "qd";
	/** 开始更新 */
	public final static String GXKS = "gxks";
	/** 更新完成 */
	public final static String GXWC = "gxwc";
	public final static String JYKS = "jyks";
	public final static String JYWC = "jywc";
	public final static String JYSB = "jysb";
	public final static String JYSBKJBZ = "jysbkjbz";
	public final static String AJYKS = "ajyks";
	public final static String AJYWC = "ajywc";
	public final static String AJYSB = "ajysb";
	public final static String AJYSBKJBZ = "ajysbkjbz";
	public final static String SCAZ = "scaz";
	/** 下载完成 */
	public final static String WCXZ = "wcxz";
	/** 开始下载 */
	public final static String KSXZ = "ksxz";
	/** 下载失败 */
	public final static String SBXZ = "sbxz";
	/** 下载进度 */
	public final static String XZJD = "xzjd";
}
