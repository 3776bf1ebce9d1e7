/*
 * Parses the JSON reply of the token service into an error code, an error message and a
 * ResultEntity. The ResultEntity holds the access token, its expiry and the upload settings:
 * interval, acks, batch size and count, url and timeout. A null or empty string leaves every field
 * null, so getResult() then returns null. TokenTools builds one both from a fresh reply and from
 * the reply string it has cached.
 */
package com.velvalix.frame.bigdata.net;

import org.json.JSONObject;

public class TokenBean {

	private ResultEntity result;
	private String errmsg;
	private String errcode;

	/**
	 * errcode, errmsg, result, access_token and active_time are read with getString, getJSONObject
	 * and getLong, which throw JSONException when a key is missing, so the constructor throws. The
	 * other settings use opt* and fall back to 0 or an empty string; e.g. a reply without
	 * batchCount gives batchCount 0.
	 */
	public TokenBean(String json) throws Exception {
		if (json != null && !json.equalsIgnoreCase("")) {
			JSONObject jsonObject = new JSONObject(json);
			errcode = jsonObject.getString("errcode");
			errmsg = jsonObject.getString("errmsg");
			JSONObject rst = jsonObject.getJSONObject("result");
			if (rst != null) {
				result = new ResultEntity();
				result.access_token = rst.getString("access_token");
				result.active_time = rst.getLong("active_time");
				result.uploadInterval = rst.optLong("uploadInterval");
				result.acks = rst.optInt("acks");
				result.batchSize = rst.optInt("batchSize");
				result.batchCount = rst.optInt("batchCount");
				result.url = rst.optString("url");
				result.timeout = rst.optInt("timeout");
			}
		}
	}

	public void setResult(ResultEntity result) {
		this.result = result;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public ResultEntity getResult() {
		return result;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public String getErrcode() {
		return errcode;
	}

	/**
	 * Holder for the result object; the enclosing constructor fills its fields directly, and the
	 * setters serve other code.
	 */
	public static class ResultEntity {
		/**
		 * 密钥
		 */
		private String access_token;
		/**
		 * Expiry that TokenTools compares with System.currentTimeMillis(), so it is read as epoch
		 * milliseconds.
		 */
		private long active_time;
		/**
		 * 上传url
		 */
		private String url;
		/**
		 * 批量上传间隔 单位秒
		 */
		private long uploadInterval;
		/**
		 * 批量上传确认级别
		 */
		private int acks;
		/**
		 * 批量上传缓冲区 单位字节
		 */
		private int batchSize;
		/**
		 * 批量上传 上传条数
		 */
		private int batchCount;
		/**
		 * 超时时间 单位秒
		 */
		private int timeout;

		public void setActive_time(long active_time) {
			this.active_time = active_time;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}

		public long getActive_time() {
			return active_time;
		}

		public String getAccess_token() {
			return access_token;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public long getUploadInterval() {
			return uploadInterval;
		}

		public void setUploadInterval(long uploadInterval) {
			this.uploadInterval = uploadInterval;
		}

		public int getAcks() {
			return acks;
		}

		public void setAcks(int acks) {
			this.acks = acks;
		}

		public int getBatchSize() {
			return batchSize;
		}

		public void setBatchSize(int batchSize) {
			this.batchSize = batchSize;
		}

		public int getBatchCount() {
			return batchCount;
		}

		public void setBatchCount(int batchCount) {
			this.batchCount = batchCount;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
		
	}

}
