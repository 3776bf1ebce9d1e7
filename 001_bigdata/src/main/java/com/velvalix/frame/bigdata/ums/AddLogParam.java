/*
 * Holds the nine string values of one log entry with plain getters and setters and no checks. The
 * Action constructor copies them across, with action_id becoming the title, params the request
 * parameter, retCode the result flag and retInfo the result. Unset values stay null, and the
 * Action line writes them as empty fields.
 */
package com.velvalix.frame.bigdata.ums;

/**
 * The values of one user log, as onSysEvent and onRetEvent hand them to an Action.
 */
public class AddLogParam {

	/**
	 * Each field lands at a fixed index of the Action line: action_id 14, passive_object 15,
	 * request 16, params 17, retCode 18, retInfo 19, start_time 21, end_time 22, action_type 23.
	 */
	private String action_id;
	private String start_time;
	private String end_time;
	private String action_type;
	private String request;
	private String params;
	private String retCode;
	private String retInfo;
	private String passive_object;

	public String getAction_id() {
		return action_id;
	}

	public void setAction_id(String action_id) {
		this.action_id = action_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getAction_type() {
		return action_type;
	}

	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetInfo() {
		return retInfo;
	}

	public void setRetInfo(String retInfo) {
		this.retInfo = retInfo;
	}

	public String getPassive_object() {
		return passive_object;
	}

	public void setPassive_object(String passive_object) {
		this.passive_object = passive_object;
	}
}
