/*
 * Builds one action record and renders it as a single delimited line. A record takes its time when
 * it is created and is then filled by the setters or copied from an AddLogParam. The device, app
 * and user values are not held by the record but read when toString runs, from PreInfo, AppInfo
 * and DeviceInfo, so a setting changed between creation and rendering shows in the line.
 */
package com.velvalix.frame.bigdata.ums;

import android.content.Context;
import android.text.TextUtils;

/**
 * One action. Its line, {@link #toString()}, is what is stored and uploaded: the device and user
 * values, then the action's own, joined by {@link UmsConstants#fileSep}; a value nobody gave is "".
 */
public class Action {

	private Context context;
	private long time;

	private String action_title;
	private String passive_object;
	private String request;
	private String request_param;
	private String result_flag;
	private String result;
	private String frome_pos;
	private String start_time;
	private String end_time;
	private String action_type;

	public Action(Context context) {
		this.context = context;
		// The line carries this moment of construction, at index 13, not the moment it is
		// rendered.
		time = System.currentTimeMillis();
	}

	/**
	 * AddLogParam has no from position, so a record built this way leaves frome_pos null, which
	 * toString writes as an empty field.
	 */
	public Action(Context context, AddLogParam param) {
		this(context);
		action_title = param.getAction_id();
		passive_object = param.getPassive_object();
		request = param.getRequest();
		request_param = param.getParams();
		result_flag = param.getRetCode();
		result = param.getRetInfo();
		start_time = param.getStart_time();
		end_time = param.getEnd_time();
		action_type = param.getAction_type();
	}

	public void setAction_title(String action_title) {
		this.action_title = action_title;
	}

	public void setPassive_object(String passive_object) {
		this.passive_object = passive_object;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public void setRequest_param(String request_param) {
		this.request_param = request_param;
	}

	public void setResult_flag(String result_flag) {
		this.result_flag = result_flag;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setFrome_pos(String frome_pos) {
		this.frome_pos = frome_pos;
	}

	@Override
	public String toString() {
		PreInfo info = PreInfo.getInstance(context);
		// With automatic location on, the device's last known fix replaces the stored
		// DEVICELOCATION; if the device has none, getLocation gives "" and the field is empty
		// rather than falling back.
		String location = UmsConstants.mProvideGPSData ? DeviceInfo.getLocation() : info.getDEVICELOCATION();
		// This order fixes each field's index in the line: 0 log version, 1 location, 2 product, 9
		// key, 11 app version, 13 time, 14 title, then passive object, request, request param,
		// result flag, result, from position, start time, end time, and action type at 23.
		Object[] values = { info.getLogVersion(), location, info.getPRODUCT(), AppInfo.getHardWareInfo(context),
				AppInfo.getSysInfo(context), AppInfo.getSoftInfo(context), info.getUSERID(), info.getUSERFROM(),
				info.getFROM(), info.getKEY(), info.getGROUP(), AppInfo.getAppVersion(context),
				AppInfo.getDeviceInfo(context), time, action_title, passive_object, request, request_param,
				result_flag, result, frome_pos, start_time, end_time, action_type };
		// Nulls become "" so join writes an empty field instead of the text "null"; every line
		// thus has 24 fields and 23 separators.
		for (int i = 0; i < values.length; i++)
			if (values[i] == null)
				values[i] = "";
		// Values are not escaped, so a value that contains fileSep adds fields for whoever splits
		// the line.
		return TextUtils.join(UmsConstants.fileSep, values);
	}
}
