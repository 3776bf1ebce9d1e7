/*
 * Gets an access token from the token service and caches the reply string in PreInfo. getToken
 * reuses the cached reply while its active_time is still ahead of the clock and force is false.
 * Otherwise it posts the stored key, copies the reply's upload settings into PreInfo and caches
 * the reply only when errcode is 500110 and it has not expired. A reply that cannot be parsed
 * returns null.
 */
package com.velvalix.frame.bigdata.net;

import android.content.Context;

import com.velvalix.frame.bigdata.ums.PreInfo;
import com.velvalix.frame.bigdata.upload.HttpPoster;

import java.net.URLEncoder;

public class TokenTools {

	private static TokenTools instance;
	/**
	 * Default token endpoint; setUrl replaces it for every later call on the shared instance.
	 */
	private String url = "https://collect.example/data_collect/collect/service/token.json";

	private TokenTools() {

	}

	public static synchronized TokenTools getInstance() {
		if (instance == null) {
			instance = new TokenTools();
		}
		return instance;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 获取token
	 */
	public TokenBean getToken(Context context, boolean force) {
		TokenBean tokenBean = null;
		//看是否有保存 token值 ，可以直接用
		PreInfo preInfo = PreInfo.getInstance(context);

		String pre_token = preInfo.getTOKEN();

		if (pre_token != null && !pre_token.equalsIgnoreCase("")) {
			try {
				tokenBean = new TokenBean(pre_token);
				// A cached reply without a result throws here, and the catch falls through to a
				// fresh request.
				if (tokenBean.getResult().getActive_time() > System.currentTimeMillis() && !force) {
					
					return tokenBean;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String params = "";
		try {
			// If encoding fails, params stays "" and the request is sent without a key.
			params = "key=" + URLEncoder.encode(preInfo.getKEY(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String message = HttpPoster.getInstance().postForm(url, params, PreInfo.getInstance(context).getTimeout());
		try {
			tokenBean = new TokenBean(message);
			// The service gives uploadInterval and timeout in seconds; multiplying by 1000 stores
			// milliseconds, e.g. 30 becomes 30000.
			PreInfo.getInstance(context).setUploadInterval(tokenBean.getResult().getUploadInterval() * 1000);
			PreInfo.getInstance(context).setAcks(tokenBean.getResult().getAcks());
			PreInfo.getInstance(context).setBatchCount(tokenBean.getResult().getBatchCount());
			PreInfo.getInstance(context).setTimeout(tokenBean.getResult().getTimeout() * 1000);
			PreInfo.getInstance(context).setUploadUrl(tokenBean.getResult().getUrl());

		} catch (Exception e) {
			e.printStackTrace();
			tokenBean = null;
		}
		// 保存一次token
		if (tokenBean != null && tokenBean.getErrcode().equalsIgnoreCase("500110")
				&& tokenBean.getResult().getActive_time() > System.currentTimeMillis()) {
			preInfo.setTOKEN(message);
		}
		return tokenBean;

	}
}
