/*
 * Collects app events and hands them to a single background HandlerThread named "UmsAgent": each
 * event method wraps its arguments in an ActionTask and posts it, so tasks run one at a time in
 * posting order. init must run first; it records the app key, a group stamp and a start time in
 * PreInfo, optionally overrides the upload and token URLs, sets INIT and posts a first Uploader
 * run. Most event methods return early with an error log while INIT is false. Periodic uploads
 * come from a Timer that only posts the shared Uploader back onto the handler, and handler
 * messages 1 and 2 rebuild that timer.
 */
package com.velvalix.frame.bigdata.ums;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.velvalix.frame.bigdata.net.TokenTools;
import com.velvalix.frame.bigdata.net.Uploader;
import com.velvalix.frame.bigdata.task.ActionTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 数据上传入口类,<br/>
 * 使用时必需初始化{@link #init(Application, String)}函数 <br/>
 * 
 */
public class UmsAgent {

	private static boolean isFirst = true;
	/**
	 * Set by init and passed to every PreInfo lookup; null before init.
	 */
	private static Context mContext;// 全局上下文
	/**
	 * 处理发送数据的定时器
	 */
	private static Timer timer = null;
	private static long interval;
	/**
	 * Becomes true inside init only after the app key check passes; a later failure in init does
	 * not reset it.
	 */
	private static boolean INIT=false;
	private static final String EVENT_DEFAULT="default_maadmin_event";

	/**
	 * The thread and handler are created when the class loads, so they exist before init and every
	 * posted task shares one looper.
	 */
	private static HandlerThread localHandlerThread;
	private static Handler handler;

	private static Uploader uploader;

	static{
		localHandlerThread=new HandlerThread("UmsAgent");
		localHandlerThread.start();
		
		handler=new Handler(localHandlerThread.getLooper()){
			public void handleMessage(Message msg){
				// Message 1 reschedules with a full interval before the first run, message 2 with
				// an immediate first run; other codes are ignored.
				switch(msg.what){
				case 1:
					update(false);
					break;
				case 2:
					update(true);
					break;
				}
			}
		};
	}


	/*************************************************************************/
	/**
	 * 日志的等级
	 */
	public enum LogLevel {
		Info, Debug, Warn, Error, Verbose
	}

	/**
	 * 数据发送策略
	 */
	public enum SendPolicy {
		POST_ONSTART, POST_NOW, POST_INTERVAL
	}

	/**
	 * 按上传间隔重新安排定时上传,isNow为true时立即开始
	 */
	private static void update(boolean isNow) {
		// Cancelling the old Timer first keeps a single schedule active, and the timer thread
		// posts the uploader to the handler, so uploads run on the same thread as queued
		// ActionTasks. With the default 300000 ms, isNow false first fires after 300000 ms and
		// isNow true fires at once, both then repeating every 300000 ms.
		try {
			interval = PreInfo.getInstance(mContext).getUploadInterval();
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			if(uploader==null) uploader=new Uploader(mContext,handler);
			uploader.setPostNow(isNow);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(uploader!=null)
						handler.post(uploader);
				}
			}, isNow?0:interval, interval);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始发送数据
	 */
	private static void startUpload(Context context) {
		try {
			uploader=new Uploader(mContext,handler);
			handler.post(uploader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * In Java source this is four characters, backslash, r, backslash, n, not a line break;
	 * setSPLIT replaces it for the whole process.
	 */
	public static String SPLIT="\\r\\n";
	public static void setSPLIT(String split){
		SPLIT=split;
	}


	/**
	 * 初始化发送日志函数 <br/>
	 * 
	 * @param appkey
	 *            应用标识符
	 */
	public static void init(Application context, String appkey) {
		init(context, appkey, null,false);
	}

	/**
	 * 初始化发送日志函数 <br/>
	 */
	public static void init(Application context, String appkey, boolean useHook) {
		init(context, appkey, null,useHook);
	}
	/**
	 * 设置指定数据上传服务器
	 *
	 */
	public static void init(Application context, String appkey, String url,boolean useHook) {
		init(context, appkey, url, null,useHook);
	}

	/**
	 * 设置指定数据上传服务器，token服务器
	 * @param url
	 */
	public static void init(Application context, String appkey, String url, String tokenUrl,boolean useHook) {
		// DeviceInfo.init runs outside the try, so its exceptions reach the caller. A null appkey
		// throws inside the try and is only printed, leaving INIT false, while an empty one is
		// logged and returns; in both cases mContext is already set.
		DeviceInfo.init(context);
		try {
			mContext = context;
				if (appkey.length() == 0) {
					CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "appkey and baseUrl are required");
					return;
				}
				// A given url replaces PreInfo's static default, which getUploadUrl uses only
				// while no URL is stored.
				if(!TextUtils.isEmpty(url)){
					PreInfo.getInstance(mContext).setDefault_uploadUrl(url);
				}
				if(!TextUtils.isEmpty(tokenUrl)){
					TokenTools.getInstance().setUrl(tokenUrl);
				}

			SharedPrefUtil spu = new SharedPrefUtil(mContext);
			spu.setValue("system_start_time",
					System.currentTimeMillis());
			INIT=true;
			// GROUP is overwritten on every init with the current time in milliseconds as a
			// decimal string.
			PreInfo.getInstance(mContext).setValue(PreInfo.KEY, appkey);
			PreInfo.getInstance(mContext).setValue(PreInfo.GROUP, System.currentTimeMillis()+"");

			// Only an init that finds no uploader posts an immediate upload; once one exists, a
			// later init skips this.
			if(uploader==null) {
				uploader = new Uploader(mContext,handler);
				startUpload(mContext);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**定制标识
     * @param from
     */
    public static void setUserFrom(String from){
        try {
            // Setters like this one do not check INIT; before init they pass a null mContext to
            // PreInfo.getInstance, and a first call with null fixes the singleton's context.
            PreInfo.getInstance(mContext).setUSERFROM(from);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static void setLog_Version(String log_version){
		try {
			PreInfo.getInstance(mContext).setLogVersion(log_version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置用户id
	 * 
	 * @param id
	 *            用户id
	 */
	public static void setUserID(String id) {
		try {
			PreInfo.getInstance(mContext).setUSERID(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**设置产品id
	 * @param productID
	 */
	public static void setProductID(String productID) {
		try {
			PreInfo.getInstance(mContext).setPRODUCT(productID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**软件类型，保存时加上"d-type:"前缀
     * @param software
     */
    public static void setSoft(String software) {
        try {
            // For example "tv" is stored as "d-type:tv", and a null argument as "d-type:null".
            PreInfo.getInstance(mContext).setSOFTWARE("d-type:"+software);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


	/**
	 * 是否自动获取地理位置数据
	 * 
	 * @param isLocation
	 */
	public static void setAutoLocation(boolean isLocation) {
		if(!INIT){
			CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
			return;
		}
		UmsConstants.mProvideGPSData = isLocation;
		CobubLog.i(UmsConstants.LOG_TAG, UmsAgent.class, "setAutoLocation = "	+ String.valueOf(isLocation));
	}

	/**
	 * 恢复记录数据
	 * 
	 * @param context
	 */
	public static void onResume(Context context) {
		if(!INIT){
			CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
			return;
		}
		try {
			addAction(new ActionTask("sys_100002"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停记录数据
	 * 
	 * @param context
	 */
	public static void onPause(Context context) {
		if(!INIT){
			CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
			return;
		}
		try {
			addAction(new ActionTask("sys_100003"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置是否允许debug信息打印出来
	 * 
	 * @param isEnableDebug
	 */
	public static void setDebugEnabled(boolean isEnableDebug) {
		if(!INIT){
			// Unlike the other setters, the flag is still applied when the SDK is not initialised.
			Log.e(UmsConstants.LOG_TAG, "sdk is not init!");
		}
		UmsConstants.DebugEnabled = isEnableDebug;
	}

	/**
	 * 设置上传日志时间间隔(单位:毫秒)
	 * 
	 * @param intervals
	 *            间隔时间,单位为毫秒
	 */
	public static void setPostIntervalMillis(Context context, long intervals) {
		// The in-memory interval changes even when not initialised. The value is saved under
		// "interval_time", the key PreInfo.getUploadInterval reads, so update() schedules with it
		// on its next reschedule.
		interval = intervals;
		// Not range-checked here, but getUploadInterval raises anything at or below 1000 ms to
		// 1000, so 200 ends up as a 1000 ms period.
		if(!INIT){
			CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
			return;
		}
		SharedPrefUtil sp = new SharedPrefUtil(mContext);
		sp.setValue("interval_time", interval);
		CobubLog.i(UmsConstants.LOG_TAG, UmsAgent.class, "interval_time = " + String.valueOf(interval));
	}

	/**
	 * 自定义事件
	 * 
	 * @param action_id 事件缩写
	 * @param object 事件参数
	 */
	public static void onEvent(String action_id, String object) {
		try {
			if(!INIT){
				CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
				return;
			}
			addAction(new ActionTask(action_id,object));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义事件
	 *
	 * @param action_id 事件缩写
	 * @param object 事件参数
	 */
	public static void onEvent(String action_id, String object, String request, String params) {
		try {
			if(!INIT){
				CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
				return;
			}
			addAction(new ActionTask(action_id,object,request,params));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义系统事件,记录后立即触发上传
	 * 
	 * @param action_id 事件缩写
	 */
	public static void onSysEvent(String action_id, String start_time, String end_time, String action_type,
								  String request, String request_param, String retCode, String retInfo, String passive_object) {
		try {
			// The parameter object is filled before the INIT check, so it is discarded when not
			// initialised.
			AddLogParam param = new AddLogParam();
			param.setAction_id(action_id);
			param.setStart_time(start_time);
			param.setEnd_time(end_time);
			param.setAction_type(action_type);
			param.setRequest(request);
			param.setParams(request_param);
			param.setRetCode(retCode);
			param.setRetInfo(retInfo);
			param.setPassive_object(passive_object);

			if(!INIT){
				CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
				return;
			}
			addAction(new ActionTask(param));
			// Message 2 is queued behind the just-posted task on the same looper, so the task runs
			// before update(true) restarts the timer with an immediate upload.
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义事件
	 *
	 * @param action_id 事件缩写
	 * @param object 事件参数
	 */
	public static void onRetEvent(String action_id, String object, String retCode, String retInfo) {
		try {
			if(!INIT){
				CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
				return;
			}
			// The trailing true selects an ActionTask constructor other than the four-string one
			// that onEvent uses with request and params.
			addAction(new ActionTask(action_id,object,retCode,retInfo,true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 用户自定日志
     * @param action_id 日志id，用于区分各个日志
     * @param passive_obj 传递参数
     * @param requestUrl 网络请求地址
     * @param requestParam 请求参数
     * @param retCode 请求返回码
     * @param retInfo 请求返回信息
     * @param retData 附加数据
     */
    public static void onRetEvent(String action_id, String passive_obj, String requestUrl,
                                  String requestParam, String retCode, String retInfo, String retData) {
		try {
			if(!INIT){
				CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
				return;
			}
			addAction(new ActionTask(action_id,passive_obj,requestUrl,requestParam,retCode,retInfo,retData));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * 用户自定日志
	 */
	public static void onRetEvent(AddLogParam param) {
		try {
			if(!INIT){
				CobubLog.e(UmsConstants.LOG_TAG, UmsAgent.class, "sdk is not init!");
				return;
			}
			addAction(new ActionTask(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取上下文
	 */
	public static Context getContext() {
		if (null != mContext) {
			return mContext;
		} else {
			return null;
		}
	}

	private static void addAction(ActionTask task){
		try {
			// checkThread recreates the thread or handler only if one is null; tasks then run in
			// posting order on the handler thread.
			checkThread();
			handler.post(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addActionDelay(ActionTask action,long delayTime){
		try {
			checkThread();
			handler.postDelayed(action,delayTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void clearTask(){
		if(handler!=null){
			// A null token removes every pending task and message, including queued events,
			// uploader posts and reschedule messages 1 and 2; the Timer is not cancelled and keeps
			// posting the uploader.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private static void checkThread(){
		if(localHandlerThread==null){
			synchronized (UmsAgent.class){
				if(localHandlerThread==null){
					localHandlerThread=new HandlerThread("UmsAgent");
					localHandlerThread.start();
				}
			}
		}

		if(handler==null){
			handler=new Handler(localHandlerThread.getLooper());
		}
	}

}
