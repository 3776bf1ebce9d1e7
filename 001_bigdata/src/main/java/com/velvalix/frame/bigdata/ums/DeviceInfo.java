/*
 * Reads device values through static methods that share one Context, which init must set first.
 * Until then the telephony and location reads fail and come back as "" through their catch blocks;
 * only the OS version needs no Context.
 */
package com.velvalix.frame.bigdata.ums;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device values for the action line. A value the device does not give, or gives only with a
 * permission the app lacks, comes back as "".
 */
public class DeviceInfo {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getIMSI() {
		try {
			// The catch covers a missing permission and an unset context alike.
			return orEmpty(telephony().getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDeviceId() {
		try {
			return orEmpty(telephony().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The last known location as "latitude,longitude", from GPS or else the network.
	 */
	public static String getLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// GPS is asked first, and the network only when GPS has no fix; with neither, the loop
			// ends and "" is returned. A GPS fix at 31.5, 120.25 gives "31.5,120.25".
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null)
					return location.getLatitude() + "," + location.getLongitude();
			}
		} catch (Exception e) {
			// Unlike the telephony reads, a failure here is logged before "" is returned.
			CobubLog.e(UmsConstants.LOG_TAG, e);
		}
		return "";
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
