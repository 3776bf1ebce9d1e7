/*
 * Static entry point of the collector: init stores the app key and optional URLs and queues an
 * UploadTask, and the event calls wrap their arguments in an EventTask. Every task runs on one
 * background HandlerThread, so event inserts and uploads are serialized on its looper. Messages 1
 * and 2 on that handler call update, which replaces a Timer that repeatedly posts the shared
 * uploader back to the same handler. The event calls, setAutoLocation and setPostIntervalMillis
 * return early with a warning until init has set INIT; the PreInfo setters do not check it.
 */
package com.velvalix.frame.bigdata.ums;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.velvalix.frame.bigdata.event.EventTask;
import com.velvalix.frame.bigdata.upload.TokenManager;
import com.velvalix.frame.bigdata.upload.UploadTask;

import java.util.Timer;
import java.util.TimerTask;

public class UmsAgent {
    /**
     * In Java source "\\r\\n" is the four characters backslash, r, backslash, n, not a line break;
     * setSPLIT replaces it.
     */
    public static String SPLIT = "\\r\\n";

    public static void setSPLIT(String split) {
        SPLIT = split;
    }

    private static boolean isFirst = true;
    /**
     * Upload period in milliseconds, reloaded from PreInfo by update before each reschedule.
     */
    private static long interval;
    private static final String EVENT_DEFAULT = "default_maadmin_event";
    /**
     * Set by init and read by getContext, EventTask and every PreInfo call; it stays null before
     * init.
     */
    private static Context mContext;
    /**
     * Only one Timer is kept; update cancels the previous one before replacing it, so at most one
     * schedule is active.
     */
    private static Timer timer;
    /**
     * One UploadTask reused across runs, so its tokenRequested and forceUpload flags persist
     * between posts.
     */
    private static UploadTask uploader;
    private static HandlerThread localHandlerThread;
    /**
     * Becomes true only after the app key check in init passes.
     */
    private static boolean INIT = false;

    static {
        // Started in the static initializer because the handler field below needs its looper
        // during class initialization, and static initializers run in textual order.
        localHandlerThread = new HandlerThread("UmsAgent");
        localHandlerThread.start();
    }


    /**
     * what 1 reschedules at the stored interval, what 2 reschedules with forceUpload and a zero
     * first delay; other codes are ignored.
     */
    private static Handler handler = new Handler(localHandlerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    update(false);
                    break;
                case 2:
                    update(true);
                    break;

            }
        }
    };

    public static void init(Application application, String productKey) {
        init(application, productKey, null, false);
    }

    public static void init(Application application, String productKey, boolean debug) {
        init(application, productKey, null, debug);
    }

    /**
     * start collector
     *
     * @param application application
     * @param appKey      appKey is required
     * @param baseUrl     optional, set as base url when not empty
     */
    public static void init(Application application, String appKey, String baseUrl, boolean debug) {
        init(application, appKey, baseUrl, null, debug);
    }

    /**
     * All init overloads end here. DeviceInfo.init runs even when the key is rejected, and a null
     * appKey throws at length(), which the catch prints, leaving INIT false.
     */
    public static void init(Application application, String appKey, String baseUrl, String tokenUrl, boolean debug) {
        DeviceInfo.init(application);
        try {
            mContext = application;
            if (debug) UmsConstants.DebugEnabled = true;

            if (appKey.length() == 0) {
                CobubLog.w("UMSAgent", UmsAgent.class, "appkey and baseUrl are required");
                return;
            }

            if (!TextUtils.isEmpty(baseUrl)) {
                PreInfo.getInstance(mContext).setDefault_uploadUrl(baseUrl);
            }
            if (!TextUtils.isEmpty(tokenUrl)) {
                TokenManager.getInstance().setTokenUrl(tokenUrl);
            }

            //save the start time
            SharedPrefUtil prefsWriter = new SharedPrefUtil(mContext);
            prefsWriter.setValue("system_start_time", System.currentTimeMillis());

            INIT = true;
            PreInfo.getInstance(mContext).setValue(PreInfo.KEY, appKey);
            // GROUP gets the init time in milliseconds as a decimal string.
            PreInfo.getInstance(mContext).setValue(PreInfo.GROUP, System.currentTimeMillis() + "");

            // Only the first successful init creates an uploader; later calls update the settings
            // but queue nothing.
            if (uploader == null) {
                uploader = new UploadTask(mContext, handler);
                startUpload(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the uploader just made in init and queues its first run on the handler thread; that
     * run fetches a token and sends message 1, which starts the periodic timer.
     */
    private static void startUpload(Context context) {
        try {
            uploader = new UploadTask(mContext, handler);
            handler.post(uploader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserFrom(String cooperativePartnerId) {
        try {
            PreInfo.getInstance(mContext).setUSERFROM(cooperativePartnerId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLog_Version(String Log_Version) {
        try {
            PreInfo.getInstance(mContext).setLogVersion(Log_Version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserID(String userId) {
        try {
            PreInfo.getInstance(mContext).setUSERID(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setProductID(String productId) {
        try {
            PreInfo.getInstance(mContext).setPRODUCT(productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value is prefixed, e.g. "phone" becomes "d-type:phone".
     */
    public static void setSoft(String soft) {
        try {
            PreInfo.getInstance(mContext).setSOFTWARE("d-type:" + soft);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAutoLocation(boolean autoLocation) {
        if (!INIT) {
            CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
            return;
        }
        UmsConstants.mProvideGPSData = autoLocation;
        CobubLog.i("UMSAgent", UmsAgent.class, "setAutoLocation = " + autoLocation);
    }


    public static void onResume(Context context) {
        if (!INIT) {
            CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
            return;
        }
        try {
            // Resume and pause are recorded as plain events with fixed titles.
            addAction(new EventTask("sys_100002"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onPause(Context context) {
        if (!INIT) {
            CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
            return;
        }
        try {
            addAction(new EventTask("sys_100003"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs without returning, so the flag changes even before init.
     */
    public static void setDebugEnabled(boolean enable) {
        if (!INIT) {
            Log.e("UMSAgent", "sdk is not init!");
        }

        UmsConstants.DebugEnabled = enable;
    }


    /**
     * mode of post
     */
    public enum PostMode {
        POST_ONSTART,
        /**
         * post now
         */
        POST_NOW,
        /**
         * post interval
         */
        POST_INTERVAL
    }

    /**
     * enum code of log level
     */
    public enum LogLevel {
        Info, Debug, Warn, Error, Verbose
    }

    /**
     * context is not used; the mContext saved by init is.
     */
    public static void setPostIntervalMillis(Context context, long milliseconds) {

        // Assigned before the INIT check, so even a rejected call changes the field. update()
        // reloads interval from PreInfo anyway.
        interval = milliseconds;
        if (!INIT) {
            CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
            return;
        }

        //store config
        SharedPrefUtil prefsWriter = new SharedPrefUtil(mContext);
        prefsWriter.setValue("interval_time", interval);
        CobubLog.i("UMSAgent", UmsAgent.class, "interval_time = " + interval);
    }

    public static void onEvent(String ActionTitle, String PassiveObject) {

        try {
            if (!INIT) {
                CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            addAction(new EventTask(ActionTitle, PassiveObject));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onEvent(String ActionTitle, String PassiveObject, String Request,
                               String RequestParam) {
        try {
            if (!INIT) {
                CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            addAction(new EventTask(ActionTitle, PassiveObject, Request, RequestParam));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other event calls it fills an AddLogParam and, after queueing it, sends message 2
     * so the timer restarts with an immediate forced upload.
     */
    public static void onSysEvent(String actionTitle, String startTime,
                                  String endTime, String actionType,
                                  String request, String requestParam, String retCode, String retInfo, String passiveObject) {
        try {


            // The record is built before the INIT check, so it is discarded when the SDK is not
            // initialized.
            AddLogParam record = new AddLogParam();

            record.setAction_id(actionTitle);
            record.setStart_time(startTime);
            record.setEnd_time(endTime);
            record.setAction_type(actionType);
            record.setRequest(request);
            record.setParams(requestParam);
            record.setRetCode(retCode);
            record.setRetInfo(retInfo);
            record.setPassive_object(passiveObject);


            if (!INIT) {
                CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            addAction(new EventTask(record));

            // Message 2 is queued after the EventTask and the looper runs them in order, so the
            // new event is stored before update forces the upload.
            handler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //返回事件
    public static void onRetEvent(String ActionTitle, String PassiveObject,
                                  String ResultFlag, String Result) {
        try {
            if (!INIT) {
                CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            addAction(new EventTask(ActionTitle, PassiveObject, ResultFlag, Result, true));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRetEvent(String ActionTitle, String PassiveObject, String Request,
                                  String RequestParam, String ResultFlag, String Result, String FromPos) {
        try {
            if (!INIT) {
                CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            addAction(new EventTask(ActionTitle, PassiveObject, Request,
                    RequestParam, ResultFlag, Result, FromPos));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onRetEvent(AddLogParam record) {
        try {
            if (!INIT) {
                CobubLog.w("UMSAgent", UmsAgent.class, "sdk is not init!");
                return;
            }
            addAction(new EventTask(record));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //update the timer task
    private static void update(boolean forceUpload) {
        try {
            // Reads the period that TokenManager saved from the token reply, in milliseconds; e.g.
            // uploadInterval 30 from the server gives 30000 here.
            interval = PreInfo.getInstance(mContext).getUploadInterval();

            if (timer != null) {
                timer.cancel(); //cancel older timer before new timer started.
            }

            timer = new Timer();
            if (uploader == null) {
                uploader = new UploadTask(mContext, handler);
            }
            // Sets the flag the next uploader run passes to getActions; UploadTask clears it after
            // that one use.
            uploader.setForceUpload(forceUpload);
            // The first run comes after 0 ms when forced, otherwise after one interval, then every
            // interval; the Timer thread only posts the uploader, so the upload itself runs on the
            // handler thread. Timer.schedule throws IllegalArgumentException for an interval of 0
            // or less, which the catch prints, and the new timer then has nothing scheduled.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (uploader != null) {

                        handler.post(uploader);
                    }
                }
            }, forceUpload ? 0 : interval, interval);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        if (mContext != null) {
            return mContext;
        } else return null;
    }

    /**
     * checkThread recreates the thread and handler if they are null before posting; tasks run in
     * posting order.
     */
    private static void addAction(EventTask task) {
        try {
            checkThread();
            handler.post(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as addAction, but the task runs after delay milliseconds.
     */
    public static void addActionDelay(EventTask task, long delay) {
        try {
            checkThread();
            handler.postDelayed(task, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every pending task and message on the handler, including queued events not yet stored
     * and queued uploads.
     */
    public static void clearTask() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Double-checked creation of the thread; a handler created here has no handleMessage, so it
     * runs posted tasks only.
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
