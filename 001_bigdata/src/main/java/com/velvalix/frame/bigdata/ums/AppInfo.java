/*
 * Gathers app and device strings: the app key, the app version, system and software info from
 * SharedPrefUtil with DeviceInfo fallbacks, and device and hardware summaries. The version, device
 * and hardware strings are cached in static fields after they are first built. Later calls then
 * return the same text, even when they pass a different Context.
 */
package com.velvalix.frame.bigdata.ums;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

class AppInfo {
	/**
	 * "" means not yet read, so the package lookup repeats on each call until it yields a
	 * non-empty name.
	 */
	private static String versionName = "";
	private static String hardWare;
	private static String dev;

	/**
	 * A new SharedPrefUtil is made for each call; a missing key gives "".
	 */
	static String getAppKey(Context context) {
		SharedPrefUtil sp = new SharedPrefUtil(context);
		return sp.getValue("app_key", "");
	}

	static String getAppVersion(Context context) {
		if (versionName.equals("")) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				if (pi != null)
					versionName = pi.versionName;
			} catch (Exception e) {
				CobubLog.e("UMSAgent", AppInfo.class, e.toString());
			}
		}

		return versionName;
	}

	/**
	 * 获取系统版本
	 */
	static String getSysInfo(Context context) {
		String ret = "";

		SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);
		ret = sharedPrefUtil.getValue(PreInfo.SYS, "");
		// A stored value wins; only a missing or empty one falls back to
		// DeviceInfo.getOsVersion().
		if (ret == null || ret.equalsIgnoreCase("")) {
			ret = DeviceInfo.getOsVersion();
		}
		return ret;
	}

	/**
	 * 获取软件信息，未设置时取IMSI
	 */
	static String getSoftInfo(Context context) {
		String ret = "";

		SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);
		ret = sharedPrefUtil.getValue(PreInfo.SOFTWARE, "");
		if (ret == null || ret.equalsIgnoreCase("")) {
			// Same rule as getSysInfo, with DeviceInfo.getIMSI() as the fallback.
			ret = DeviceInfo.getIMSI();
		}
		return ret;
	}

	public static String getDeviceInfo(Context context) {
		if (TextUtils.isEmpty(dev)) {
			StringBuilder sb = new StringBuilder();
			// e.g. "m-type:<brand> <product>,dpi:1080*1920" for a screen 1080 pixels wide and 1920
			// high.
			sb.append("m-type:" + Build.BRAND + " " + Build.PRODUCT);
			sb.append(",dpi:" + getScreenWidthPixels(context) + "*"
					+ getScreenHeightPixels(context));
			dev = sb.toString();
		}
		return dev;
	}

	static String getHardWareInfo(Context context) {
		if (TextUtils.isEmpty(hardWare)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			StringBuilder sb = new StringBuilder();
			sb.append("os:Android");
			// A failing step keeps the parts appended before it, and that partial string is
			// cached; e.g. a null TelephonyManager leaves "os:Android,version:<release>".
			try {
				sb.append(",version:" + Build.VERSION.RELEASE);
				sb.append(",c-type:" + tm.getSimOperatorName());
				// getNetworkType returns an int code, which is appended as a number.
				sb.append(",c-net-type:" + tm.getNetworkType());
				sb.append(",deviceId:" + DeviceInfo.getDeviceId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			hardWare = sb.toString();
		}
		return hardWare;
	}

	public static DisplayMetrics getScreenMetrics(Context mActivity) {
		WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Each width or height call builds fresh metrics, so getDeviceInfo measures the display twice.
	 */
	public static int getScreenWidthPixels(Context mActivity) {
		return getScreenMetrics(mActivity).widthPixels;
	}

	public static int getScreenHeightPixels(Context mActivity) {
		return getScreenMetrics(mActivity).heightPixels;
	}

	/**
	 * Ignores its argument and returns "".
	 */
	public static String getNetType(int netWorkType) {
		String str = "";
		return str;
	}
}
