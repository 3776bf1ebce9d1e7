/*
 * Sends stored events to the upload URL, one batch per run. It extends Thread, but UmsAgent posts
 * it to its handler as a Runnable, so run() executes on that looper thread. The first run fetches
 * a fresh token and sends message 1 so that UmsAgent starts the periodic timer. Each run then
 * reads events from ActionHelper and, when there are any, posts the app key, access token and data
 * as a form body through HttpPoster. The reply's errcode and the acks setting decide whether the
 * stored events are deleted.
 */
package com.velvalix.frame.bigdata.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velvalix.frame.bigdata.db.ActionHelper;
import com.velvalix.frame.bigdata.ums.PreInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends Thread {
    private PreInfo store;
    private Context context;
    private Handler handler;
    private TokenResponse token;
    /**
     * Cleared only when PreInfo cannot be obtained; run() then does nothing.
     */
    private boolean enabled = true;
    /**
     * Kept on the instance, so a fresh token is forced only on the first run of each UploadTask.
     */
    private boolean tokenRequested = false;
    private boolean forceUpload;

    public UploadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        try {
            this.store = PreInfo.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            enabled = false;
        }
    }

    @Override
    public void run() {
        if (!enabled) return;
        try {
            if (!tokenRequested) {

                // newToken true bypasses the cache; the result is not kept here, and the
                // getToken(context, false) call below reuses the cached token if this call stored
                // one.
                TokenManager.getInstance().getToken(context, true);
                tokenRequested = true;
                Message message = new Message();
                // Message 1 makes UmsAgent start the timer at the stored interval.
                handler.sendEmptyMessage(1);
                handler.sendMessage(message);
            }
            String data = ActionHelper.getInstance(context).getActions(forceUpload);
            // The force flag applies to one getActions call only.
            forceUpload = false;
            // With no stored events, the run makes no token lookup and no request.
            if (data.equalsIgnoreCase("")) return;
            // If getToken returns null, token.getResult() below throws NullPointerException, which
            // the outer catch prints, and the events stay stored.
            token = TokenManager.getInstance().getToken(context, false);
            String sendData = "";
            try {
                sendData = "key=" + URLEncoder.encode(store.getKEY(), "UTF-8") + "&"
                        + "token=" + URLEncoder.encode(token.getResult().getAccessToken(), "UTF-8") + "&"
                        + "data=" + URLEncoder.encode(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            boolean success = false;
            String reply = HttpPoster.getInstance().postForm(
                    store.getUploadUrl(), sendData,
                    store.getTimeout());
            JSONObject resultObject;
            try {
                // An empty reply, which HttpPoster returns for a non-200 status, is not valid JSON
                // and goes to the catch.
                resultObject = new JSONObject(reply);
                String errcode = resultObject.getString("errcode");
                resultObject.getString("errmsg");
                // Stored events are cleared on 500110, or on any reply (JSON or not, see the
                // catch) when acks is 0. Otherwise they stay for the next run.
                if (errcode.equalsIgnoreCase("500110") || store.getAcks() == 0) {
                    success = true;
                    //delete posted data
                    ActionHelper.getInstance(context).deleteActions();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                //delete posted data only when acks is 0: a failed request keeps it
                if (!success && store.getAcks() == 0) {
                    ActionHelper.getInstance(context).deleteActions();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by UmsAgent.update before the timer posts this task.
     */
    public void setForceUpload(boolean force) {
        forceUpload = force;
    }
}
