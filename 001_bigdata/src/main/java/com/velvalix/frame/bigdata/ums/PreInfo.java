/*
 * Keeps upload and identity settings in one process-wide instance whose getters and setters
 * forward to a SharedPrefUtil under fixed keys, returning a default when nothing is stored.
 * Identity fields such as the app key, user id and token are plain string pass-throughs. The
 * upload interval, batch count and timeout setters skip non-positive or repeated values, and two
 * getters raise low stored values to a floor. Generic setValue/getValue overloads reach the same
 * store with any key, and release drops the store so later calls fail.
 */
package com.velvalix.frame.bigdata.ums;

import android.content.Context;

public class PreInfo {

	/**
	 * These key names are public and non-final, so any code can reassign them; UmsAgent writes KEY
	 * and GROUP through setValue with them, and a renamed key no longer finds values stored under
	 * the old one.
	 */
	public static String LOG_VERSION="pre_info_log_version";
	public static String DEVICELOCATION="pre_info_devicelocation";
	public static String PRODUCT="pre_info_product";
	public static String HARDWARE="pre_info_hardware";
	public static String SYS="pre_info_sys";
	public static String SOFTWARE="pre_info_software";
	public static String USERID="pre_info_userid";
	public static String USERFROM="pre_info_userfrom";
	public static String FROM="pre_info_from";
	public static String KEY="pre_info_key";
	public static String GROUP="pre_info_group";

	private SharedPrefUtil sharedPrefUtil;
	private Context mContext;

	private static PreInfo info;

	private PreInfo(Context context){
		mContext = context;
		sharedPrefUtil = new SharedPrefUtil(context);
	}

	/**
	 * Double-checked creation: the Context from the first call is kept and every later argument is
	 * ignored, so a null passed first stays for the life of the process.
	 */
	public static PreInfo getInstance(Context context){
		if(info == null){
			synchronized (PreInfo.class) {
				if(info == null){
					info = new PreInfo(context);
				}
			}
		}
		return info;
	}

	public String getLogVersion(){
		// Falls back to "2" when no log version has been stored; the other identity getters below
		// fall back to an empty string.
		return sharedPrefUtil.getValue(LOG_VERSION, "2");
	}

	public void setLogVersion(String logVersion){
		sharedPrefUtil.setValue(LOG_VERSION, logVersion);
	}

	public String getDEVICELOCATION(){
		return sharedPrefUtil.getValue(DEVICELOCATION, "");
	}
	public String getPRODUCT(){
		return sharedPrefUtil.getValue(PRODUCT, "");
	}
	public String getHARDWARE(){
		return sharedPrefUtil.getValue(HARDWARE, "");
	}
	public String getSYS(){
		return sharedPrefUtil.getValue(SYS, "");
	}
	public String getSOFTWARE(){
		return sharedPrefUtil.getValue(SOFTWARE, "");
	}
	public String getUSERID(){
		return sharedPrefUtil.getValue(USERID, "");
	}
	public String getUSERFROM(){
		return sharedPrefUtil.getValue(USERFROM, "");
	}
	public String getFROM(){
		return sharedPrefUtil.getValue(FROM, "");
	}
	public String getKEY(){
		return sharedPrefUtil.getValue(KEY, "");
	}
	public String getGROUP(){
		return sharedPrefUtil.getValue(GROUP, "");
	}


	public void setDEVICELOCATION(String devicelocation){
		sharedPrefUtil.setValue(DEVICELOCATION, devicelocation);
	}

	public void setPRODUCT(String product){
		sharedPrefUtil.setValue(PRODUCT, product);
	}

	public void setHARDWARE(String hardware){
		sharedPrefUtil.setValue(HARDWARE, hardware);
	}

	public void setSYS(String sys){
		sharedPrefUtil.setValue(SYS, sys);
	}

	public void setSOFTWARE(String software){
		sharedPrefUtil.setValue(SOFTWARE, software);
	}

	public void setUSERID(String userid){
		sharedPrefUtil.setValue(USERID, userid);
	}

	public void setUSERFROM(String userfrom){
		sharedPrefUtil.setValue(USERFROM, userfrom);
	}

	public void setFROM(String from){
		sharedPrefUtil.setValue(FROM, from);
	}

	public void setKEY(String key){
		sharedPrefUtil.setValue(KEY, key);
	}
	public void setGROUP(String group){
		sharedPrefUtil.setValue(GROUP, group);
	}


	public static String TOKEN="pre_info_token";

	public String getTOKEN(){
		return sharedPrefUtil.getValue(TOKEN, "");
	}
	public void setTOKEN(String token){
		sharedPrefUtil.setValue(TOKEN, token);
	}

	public void release(){
		// After this every getter and setter throws NullPointerException, and getInstance keeps
		// returning this same released instance because info is never cleared.
		sharedPrefUtil= null;
	}

	/**
	 * A key used here and by a named accessor reaches the same entry, e.g. UmsAgent stores the app
	 * key with setValue(PreInfo.KEY, ...) and getKEY reads it back.
	 */
	public void setValue(String key, long value){
		sharedPrefUtil.setValue(key, value);
	}

	public void removeKey(String key){
		sharedPrefUtil.removeKey(key);
	}

	public void setValue(String key, String value){
		sharedPrefUtil.setValue(key, value);
	}

	public void setValue(String key, Boolean value){
		sharedPrefUtil.setValue(key, value);
	}

	public long getValue(String key, long defaultValue){
		return sharedPrefUtil.getValue(key, defaultValue);
	}

	public String getValue(String key, String defaultValue){
		return sharedPrefUtil.getValue(key, defaultValue);
	}

	public Boolean getValue(String key, Boolean defaultValue){
		return sharedPrefUtil.getValue(key, defaultValue);
	}

	private static String sp_uploadInterval = "interval_time";
	private final long default_uploadInterval = 300000;
	private static long uploadInterval;

	/**
	 * Non-positive values are ignored. The static only remembers the last value set in this
	 * process, so repeating that value skips the write. It starts at 0, so the first value in a
	 * process is always written.
	 */
	public void setUploadInterval(long ui){
		if(ui > 0 && ui != uploadInterval){
			uploadInterval = ui;
			sharedPrefUtil.setValue(sp_uploadInterval, ui);
		}
	}

	public long getUploadInterval(){
		long time = sharedPrefUtil.getValue(sp_uploadInterval, default_uploadInterval);
		// Stored values at or below 1000 ms are raised to 1000: a stored 500 or 0 yields 1000,
		// nothing stored yields the 300000 default, and 60000 passes through.
		return time <= 1000 ? 1000 : time;
	}

	private static String sp_acks="sp_acks";
	private final int default_acks=1;

	private static String sp_batchSize="sp_batchSize";
	private final int default_batchSize=140;
	private static int batchSize;

	private static String sp_batchCount="sp_batchCount";
	private final int default_batchCount = 300;
	private static int batchCount;

	private static String sp_timeout="sp_timeout";
	private final int default_timeout = 15000;
	private static int timeout;

	public int getAcks() {
		return sharedPrefUtil.getValue(sp_acks, default_acks);
	}

	public void setAcks(int ak) {
		// No range check here: any int that differs from the stored value is stored.
		if(ak!=getAcks()){
			sharedPrefUtil.setValue(sp_acks, ak);
		}
	}

	public int getBatchCount() {
		return sharedPrefUtil.getValue(sp_batchCount, default_batchCount);
	}

	public void setBatchCount(int bc) {
		// Same pattern as setUploadInterval: the static cache starts at 0, non-positive values are
		// dropped, and a value equal to the last one set in this process is not written again.
		if(bc>0&&bc!=batchCount){
			batchCount = bc;
			sharedPrefUtil.setValue(sp_batchCount, bc);
		}
	}

	public int getTimeout() {
		int t = sharedPrefUtil.getValue(sp_timeout, default_timeout);
		// A floor of 8000 ms: nothing stored gives 15000, a stored 5000 becomes 8000, and 20000
		// stays 20000.
		return t<8000 ? 8000 : t;
	}

	public void setTimeout(int to) {
		if(to>0&&to!=timeout){
			timeout = to;
			sharedPrefUtil.setValue(sp_timeout, to);
		}
	}

	private static String sp_url="sp_url";
	private static String default_uploadUrl="https://collect.example/data_collect/collect/service/url.json";
	private static String uploadUrl;
	
	public String getUploadUrl() {
		// Returns the stored URL when present, otherwise the current static default, which
		// setDefault_uploadUrl can replace.
		return sharedPrefUtil.getValue(sp_url, default_uploadUrl);
	}

	public void setUploadUrl(String ul) {
		// Null or empty URLs are ignored; any other value is written even if unchanged, and the
		// static field is only assigned, while getUploadUrl reads the stored value.
		if(ul==null || ul.length()==0)
			return;
		
		uploadUrl = ul;
		sharedPrefUtil.setValue(sp_url, ul);
	}
	
	public void setDefault_uploadUrl(String default_uploadUrl) {
		// Though an instance method, this changes the static default for the whole process;
		// nothing stores it, so it is lost when the process ends.
		PreInfo.default_uploadUrl = default_uploadUrl;
	}
}
