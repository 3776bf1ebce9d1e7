/*
 * Keeps one static analytics agent whose work runs in order on a single background HandlerThread.
 * init stores the app key, optional upload and token URLs, a start time and a group stamp in
 * preferences, then posts an Uploader to that thread. Event methods wrap their arguments in an
 * ActionTask and post it to the same handler, so events and uploads run one after another.
 * Messages 1 and 2 rebuild a Timer that posts the uploader every interval. Event and lifecycle
 * methods return early until init has set INIT; the profile setters rely on mContext being set by
 * init.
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
 * Has only static state and methods, so one agent serves the whole process.
 */
public class UmsAgent {
    private static Context mContext;

    /**
     * Used as both the first delay and the period of the upload Timer; update reloads it from
     * PreInfo each time, so a value set elsewhere lasts only until the next update.
     */
    private static long interval;
    private static boolean isFirst = true;
    private static Uploader uploader;
    private static Timer timer;

    /**
     * The escaped literal holds the four characters backslash, r, backslash, n rather than a real
     * line break; setSPLIT can replace it at any time.
     */
    public static String SPLIT = "\\r\\n";
    /**
     * Set to true only inside init, and only after a non-empty appkey; it gates the event and
     * lifecycle methods.
     */
    private static boolean INIT = false;

    private final static String EVENT_DEFAULT = "default_maadmin_event";

    public enum SendPolicy {
        POST_ONSTART,
        POST_NOW,
        POST_INTERVAL
    }

    public enum LogLevel {
        Info,
        Debug,
        Warn,
        Error,
        Verbose
    }

    private static HandlerThread localHandlerThread;
    private static Handler handler;

    static {
        // The thread must be started before getLooper is called, since an unstarted HandlerThread
        // has no looper to hand out.
        localHandlerThread = new HandlerThread("UmsAgent");
        localHandlerThread.start();
        // message 1 schedules interval uploads, message 2 uploads immediately
        handler = new Handler(localHandlerThread.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        UmsAgent.update(false);
                        break;
                    case 2:
                        UmsAgent.update(true);
                        break;
                }
            }
        };
    }

    /**
     * Cancels any earlier Timer first, so only one upload schedule is ever active; a cancelled
     * Timer cannot be reused, hence the new one. With an interval of 30000 and isNow false, the
     * uploader is first posted after 30000 ms and then every 30000 ms; with isNow true the first
     * post happens at once. A non-positive interval makes Timer.schedule throw, and the catch only
     * prints it.
     */
    private static void update(boolean isNow) {
        try {
            interval = PreInfo.getInstance(mContext).getUploadInterval();
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            if (uploader == null) {
                uploader = new Uploader(mContext, handler);
            }
            uploader.setPostNow(isNow);
            // The TimerTask runs on the Timer's own thread; posting to handler moves each upload
            // onto the HandlerThread so it queues behind pending actions.
            timer.schedule(new TimerTask() {
                public void run() {
                    if (uploader != null) {
                        handler.post(uploader);
                    }
                }
            }, isNow ? 0 : interval, interval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context argument is not read; mContext is used. A new Uploader is built only when one
     * already exists.
     */
    private static void startUpload(Context context) {
        try {
            if (uploader != null) {
                uploader = new Uploader(mContext, handler);
            }

            handler.post(uploader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setSPLIT(String sPLIT) {
        SPLIT = sPLIT;
    }

    /**
     * Delegates with no upload URL, no token URL and debug off.
     */
    public static void init(Application context, String appkey) {
        init(context, appkey, null, false);
    }

    public static void init(Application context, String appkey, boolean isDebug) {
        init(context, appkey, null, isDebug);
    }

    public static void init(Application context, String appkey, String url, boolean isDebug) {
        init(context, appkey, url, null, isDebug);
    }

    /**
     * A null appkey throws on length(); the catch prints it and leaves INIT false. An empty
     * appkey only logs the message, and INIT also stays false. DeviceInfo.init runs outside the
     * try, so its exceptions reach the caller.
     */
    public static void init(Application context, String appkey, String url, String tokenURL, boolean isDebug) {
        // Called before mContext is assigned, so device info is gathered even when the appkey is
        // later rejected.
        DeviceInfo.init(context);
        try {
            UmsAgent.mContext = context;
            // Only turns debugging on; passing false leaves an earlier true in place.
            if (isDebug) UmsConstants.DebugEnabled = true;
            if (appkey.length() != 0) {
                // A null or empty URL leaves the stored default upload URL unchanged.
                if (!TextUtils.isEmpty(url)) {
                    PreInfo.getInstance(UmsAgent.mContext).setDefault_uploadUrl(url);
                }
                if (!TextUtils.isEmpty(tokenURL)) {
                    TokenTools.getInstance().setUrl(tokenURL);
                }
                new SharedPrefUtil(UmsAgent.mContext).setValue("system_start_time", System.currentTimeMillis());
                INIT = true;
                PreInfo.getInstance(UmsAgent.mContext).setValue(PreInfo.KEY, appkey);
                // The group value is the current time in milliseconds written as a decimal string,
                // so each init starts a new group.
                PreInfo.getInstance(UmsAgent.mContext).setValue(PreInfo.GROUP, System.currentTimeMillis() + "");
                // A repeated init rewrites the key and group but skips starting an upload because
                // uploader is already set.
                if (uploader == null) {
                    uploader = new Uploader(UmsAgent.mContext, handler);
                    startUpload(UmsAgent.mContext);
                }
            } else {
                CobubLog.e("UMSAgent", UmsAgent.class, "appkey and baseUrl are required");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setUserFrom(String user_from) {
        try {
            // The profile setters skip the INIT check and pass mContext as it is, which is still
            // null before init; any exception is printed and swallowed.
            PreInfo.getInstance(mContext).setUSERFROM(user_from);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLog_Version(String log_version) {
        try {
            PreInfo.getInstance(mContext).setLogVersion(log_version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加用户id
     */
    public static void setUserID(String user_id) {
        try {
            PreInfo.getInstance(mContext).setUSERID(user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加产品id
     */
    public static void setProductID(String product_id) {
        try {
            PreInfo.getInstance(mContext).setPRODUCT(product_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置日志的 d-type 字段
     */
    public static void setSoft(String soft) {
        try {
            // The prefix is added here, so setSoft("x") stores "d-type:x".
            PreInfo.getInstance(mContext).setSOFTWARE("d-type:" + soft);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow init; otherwise the flag is left unchanged and only an error is logged.
     */
    public static void setAutoLocation(boolean isLocation) {
        if (!INIT) {
            CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
            return;
        }
        UmsConstants.mProvideGPSData = isLocation;
        CobubLog.i("UMSAgent", UmsAgent.class, "setAutoLocation = " + isLocation);
    }

    public static void onResume(Context context) {
        if (!INIT) {
            CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
            return;
        }
        try {
            // The context parameter is not used; resume and pause are told apart only by their
            // action ids.
            addAction(new ActionTask("sys_100002"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onPause(Context context) {
        if (!INIT) {
            CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
            return;
        }
        try {
            addAction(new ActionTask("sys_100003"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setDebugEnabled(boolean debug) {
        if (!INIT) {
            // Unlike the other guards, this logs and still applies the flag.
            Log.e("UMSAgent", "sdk is not init!");
        }
        UmsConstants.DebugEnabled = debug;
    }

    public static void setPostIntervalMillis(Context context, long millis) {
        // Assigned before the INIT check, so even a rejected call changes the in-memory interval.
        interval = millis;
        if (!INIT) {
            CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
            return;
        }
        // Persisted under "interval_time"; the running Timer keeps its old period until update
        // runs again.
        new SharedPrefUtil(UmsAgent.mContext).setValue("interval_time", interval);
        CobubLog.i("UMSAgent", UmsAgent.class, "interval_time = " + interval);
    }

    /**
     * 普通事件
     *
     * @param type 事件名称
     */
    public static void onEvent(String type, String busstype) {
        try {
            if (!INIT) {
                CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            addAction(new ActionTask(type, busstype));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通事件
     *
     * @param type :事件名称
     */
    public static void onEvent(String type, String busstype, String request, String params) {
        try {
            if (!INIT) {
                CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }

            addAction(new ActionTask(type, busstype, request, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSysEvent(String action_id, String start_time, String end_time, String action_type,
                                  String request, String request_param, String retCode, String retInfo,
                                  String passive_object) {
        try {
            // The event object is filled in before the INIT check, so the work is discarded when
            // the agent is not initialized.
            AddLogParam event = new AddLogParam();
            event.setAction_id(action_id);
            event.setStart_time(start_time);
            event.setEnd_time(end_time);
            event.setAction_type(action_type);
            event.setRequest(request);
            event.setParams(request_param);
            event.setRetCode(retCode);
            event.setRetInfo(retInfo);
            event.setPassive_object(passive_object);
            if (!INIT) {
                CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }

            addAction(new ActionTask(event));
            // Queued after the action, so the event is handled before update(true) schedules an
            // immediate upload.
            handler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * retEvent
     */
    public static void onRetEvent(String eventName, String busstype, String retCode, String retInfo) {
        try {
            if (!INIT) {
                CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            // The trailing true selects a different ActionTask constructor than the four-string
            // onEvent overload, which has the same parameter types.
            addAction(new ActionTask(eventName, busstype, retCode, retInfo, true));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * retEvent
     */
    public static void onRetEvent(String eventName, String busstype, String request, String params, String retCode, String retInfo, String retData) {
        try {
            if (!INIT) {
                CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            addAction(new ActionTask(eventName, busstype, request, params, retCode, retInfo, retData));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onRetEvent(AddLogParam param) {
        try {
            if (!INIT) {
                CobubLog.e("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            addAction(new ActionTask(param));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns mContext in both branches, null before init.
     */
    public static Context getContext() {
        if (mContext != null) {
            return mContext;
        }
        return null;
    }

    private static void addAction(ActionTask action) {
        try {
            checkThread();
            // Posted actions run one at a time in FIFO order on the agent thread.
            handler.post(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addActionDelay(ActionTask action, long delay) {
        try {
            checkThread();
            // The delay counts in milliseconds from this call; the action still shares the queue
            // with every other task.
            handler.postDelayed(action, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every queued action, uploader post and pending message 1 or 2; a running Timer keeps
     * posting the uploader afterward.
     */
    public static void clearTask() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Double-checked locking recreates the thread only when it is null. A handler rebuilt here has
     * no handleMessage override, so only posted Runnables run on it.
     */
    private static void checkThread() {
        if (localHandlerThread == null) {
            synchronized (UmsAgent.class) {
                if (localHandlerThread == null) {
                    localHandlerThread = new HandlerThread("UmsAgent");
                    localHandlerThread.start();
                }
            }
        }
        if (handler == null) {
            handler = new Handler(localHandlerThread.getLooper());
        }
    }
}
