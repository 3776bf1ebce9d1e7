/*
 * Runs one upload pass on a background thread. On its first run it forces a new token and signals
 * the handler. It then takes the oldest batch from ActionHelper and posts key, token and data to
 * the upload url stored in PreInfo. The batch is deleted when the reply's errcode is 500110 or
 * acks is 0; otherwise the rows stay in the table for a later pass. hasGetToken starts false for
 * each instance, so every new Uploader forces a token request.
 */
package com.velvalix.frame.bigdata.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velvalix.frame.bigdata.db.ActionHelper;
import com.velvalix.frame.bigdata.ums.PreInfo;
import com.velvalix.frame.bigdata.upload.HttpPoster;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploader extends Thread {

	private Context context;

	/**
	 * Set to false when PreInfo cannot be obtained; run then does nothing.
	 */
	private boolean state = true;// 状态发生error的时候，停止上传
	private boolean hasGetToken = false;
	private TokenBean tokenBean;
	private PreInfo preInfo;

	private boolean postNow;// 立即上传

	private Handler handler;

	public Uploader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		try {
			preInfo = PreInfo.getInstance(context);
		} catch (Exception e) {
			e.printStackTrace();
			state = false;
		}

	}

	@Override
	public void run() {
		if (state) {
			try {
				if (!hasGetToken) {
					// force true skips any cached token; the returned bean is not kept here, and
					// only the settings written to PreInfo by the call are used later.
					TokenTools.getInstance().getToken(context, true);
					hasGetToken = true;
					Message msg = new Message();
					// The handler gets a message with what 1 and then an empty Message whose what
					// is 0, once per instance.
					handler.sendEmptyMessage(1);
					handler.sendMessage(msg);
				}

				String params = "";
				String data = ActionHelper.getInstance(context).getActions(postNow);
				// The flag is cleared after each read.
				postNow = false;
				
				if (!data.equalsIgnoreCase("")) {
					tokenBean = TokenTools.getInstance().getToken(context, false);
					try {
						// If encoding fails, the catch leaves params empty and the empty request is
						// still posted. A null tokenBean throws to the outer catch: nothing is posted
						// and the batch stays for the next run.
						params = "key=" + URLEncoder.encode(preInfo.getKEY(), "UTF-8")
								+ "&token=" + URLEncoder.encode(tokenBean.getResult().getAccess_token(), "UTF-8")
								+ "&data=" + URLEncoder.encode(data, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					boolean hasDelete = false;

					String message = HttpPoster.getInstance().postForm(preInfo.getUploadUrl(), params,
							preInfo.getTimeout());
					try {
						JSONObject jsonObject = new JSONObject(message);
						String errcode = jsonObject.getString("errcode");
						
						// The value is unused, but a reply without errmsg throws JSONException
						// here and goes to the catch below.
						jsonObject.getString("errmsg");
						
						// With acks 0 the batch is removed whatever the reply says; with any other
						// acks only errcode 500110 removes it.
						if (errcode.equalsIgnoreCase("500110") || preInfo.getAcks() == 0) {
							// 从第一条开始删除
							hasDelete = true;
							ActionHelper.getInstance(context).deleteActions();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (!hasDelete && preInfo.getAcks() == 0) {
							// No readable reply (a network error, say): only acks 0 deletes the batch
							ActionHelper.getInstance(context).deleteActions();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void setPostNow(boolean postNow) {
		this.postNow = postNow;
	}

}
