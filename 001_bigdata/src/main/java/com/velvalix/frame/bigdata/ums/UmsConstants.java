/*
 * Holds the module's shared settings as public statics: fixed endpoint path strings and a log tag
 * as constants, plus mutable switches and limits that other code reassigns at runtime, such as
 * DebugEnabled from UmsAgent.setDebugEnabled and mProvideGPSData from UmsAgent.setAutoLocation.
 * The session gap 30 * 1000 is 30000 ms and the cache file size 1024 * 1024 is 1048576 bytes.
 */
package com.velvalix.frame.bigdata.ums;

/**
 * <b>警告:请先不要修改常量值.</b><br/>
 * <b>所有常量只用于约定之间的字段一致</b><br/>
 * 
 * 本类主要是用来存取常量信息
 * 
 */
public class UmsConstants {
	// ***************需要用户设置的参数值 start********************

	/**
	 * 网络请求BASE_URL,数据推送需要网络地址URL。
	 */
	public static String BASE_URL = "";

	// ***************需要用户设置的参数值 end********************

	public static final String CLIENTDATA_URL = "/clientdata";

	/**
	 * Only these path strings and LOG_TAG are final; every other field here can be reassigned, and
	 * BASE_URL starts empty.
	 */
	public static final String ERROR_URL = "/errorlog";

	public static final String EVENT_URL = "/eventlog";

	public static final String TAG_URL = "/tag";

	public static final String USINGLOG_URL = "/usinglog";

	public static final String UPDATE_URL = "/appupdate";

	public static final String CONFIG_URL = "/pushpolicyquery";

	public static final String PARAMETER_URL = "/getAllparameters";

	// 当前模块的log标记名
	public static final String LOG_TAG = "UMSAgent";

	/**
	 * 默认是false,不开启debug模式
	 */
	public static boolean DebugEnabled = false;

	/**
	 * 默认的日志等级,debug
	 */
	public static UmsAgent.LogLevel DebugLevel = UmsAgent.LogLevel.Debug;

	/**
	 * 在一次会话中上一个统计事件和当前发生的统计事件之间可以有的最大间隔,超过这个间隔则称为一个新的会话.
	 */
	public static long kContinueSessionMillis = 30 * 1000;

	/**
	 * 是否提供GPS位置数据,默认是false
	 */
	public static boolean mProvideGPSData = false;

	/**
	 * 是否只在WIFI下传输数据,默认只在wifi下才发送数据
	 */
	public static boolean mUpdateOnlyWifi = true;

	/**
	 * 报告策略,默认是POST_NOW
	 */
	public static UmsAgent.SendPolicy mReportPolicy = UmsAgent.SendPolicy.POST_NOW;

	/************** 数据文件配置 **************/
	/** 缓存文件大小 Bytes **/
	public static long defaultFileSize = 1024 * 1024;

	/** 埋点数据的标识分隔符 **/
	public static String fileSep = "@_@";

	// *************** apk参数**********************
	/***
	 * sdk当前版本号,上传数据时,标识当前版本号
	 */
	public static String SDK_VERSION = "${sdk.version}";

	/***
	 * sdk安全级别
	 */
	public static String SDK_SECURITY_LEVEL = "0";

	/**
	 * Non-final like the version fields, so code can replace these at runtime.
	 */
	public static String SDK_POS_NAME = "${sdk.pos.name}";

	public static String SDK_CSR_ALIAS = "${sdk.csr.alias}";

	public static String SDK_HTTPS_DN = "${sdk.https.dn}";

	/****
	 * 当前模块版本号
	 */
	public static String LIB_VERSION = "1.0";
}
