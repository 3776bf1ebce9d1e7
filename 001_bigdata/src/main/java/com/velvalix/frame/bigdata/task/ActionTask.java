/*
 * Builds one Action record and stores it through ActionHelper as a Runnable task. Each string
 * constructor chains into the seven-argument form, filling the missing fields with empty strings.
 * The AddLogParam form skips those fields and hands the param to Action instead. run reads the
 * context from UmsAgent and stores the action only when that context is non-null; an exception is
 * printed and the action is dropped.
 */
package com.velvalix.frame.bigdata.task;

import com.velvalix.frame.bigdata.db.ActionHelper;
import com.velvalix.frame.bigdata.ums.Action;
import com.velvalix.frame.bigdata.ums.AddLogParam;
import com.velvalix.frame.bigdata.ums.UmsAgent;

public class ActionTask implements Runnable {

	private String action_id;
	private String object;
	private String request;
	private String params;
	private String retCode;
	private String retInfo;
	private String fromPos;

	Action action;
	boolean isRet;
	
	AddLogParam param;

	/**
	 * 普通事件上传
	 */
	public ActionTask(String action_id) {
		// e.g. ActionTask("x") gives action_id "x" with object, request, params, retCode, retInfo
		// and fromPos all "".
		this(action_id, "");
	}

	public ActionTask(String action_id, String object) {
		this(action_id, object, "", "");
	}

	public ActionTask(String action_id, String object, String request, String params) {
		this(action_id, object, request, params, "", "", "");
	}

	/**
	 * 回传返回值
	 */
	public ActionTask(String action_id, String object, String retCode, String retInfo, boolean isRet) {
		// The isRet argument only selects this overload; request, params and fromPos become "".
		this(action_id, object, "", "", retCode, retInfo, "");
	}

	public ActionTask(String action_id, String object, String request, String params, String retCode, String retInfo,
			String fromPos) {
		super();
		// Every chained constructor sets isRet to true; the AddLogParam constructor leaves it
		// false.
		isRet = true;
		this.action_id = action_id;
		this.object = object;
		this.request = request;
		this.params = params;
		this.retCode = retCode;
		this.retInfo = retInfo;
		this.fromPos = fromPos;
	}

	
	public ActionTask(AddLogParam param){
		// Only param is set; the string fields stay null, and run does not read them on this path.
		this.param = param;
	}
	
	@Override
	public void run() {
		try {
			// This local shadows the field of the same name, which stays null.
			Action action = null;
			if(param != null){
				action = new Action(UmsAgent.getContext(), param);
			}else{
				action = new Action(UmsAgent.getContext());
				action.setAction_title(action_id);

				action.setPassive_object(object);

				action.setRequest(request);
				action.setRequest_param(params);

				action.setResult_flag(retCode);
				action.setResult(retInfo);
				action.setFrome_pos(fromPos);
			}
			 
			if (UmsAgent.getContext() != null) {
				ActionHelper.getInstance(UmsAgent.getContext()).addAction(action);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
