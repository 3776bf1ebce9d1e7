/*
 * Parses the JSON reply of the token endpoint into an error code and a TokenInfo. errcode, errmsg,
 * result, access_token and active_time are required, and a missing one makes the constructor throw
 * JSONException. The other settings use the opt getters and default to 0 or an empty string. A
 * null or empty input returns early and leaves both fields null.
 */
package com.velvalix.frame.bigdata.upload;

import org.json.JSONObject;

public class TokenResponse {
    private String errCode;
    private TokenInfo result;

    public TokenResponse(String json) throws Exception {
        if (json == null || json.equalsIgnoreCase("")) return;
        JSONObject jsonObject = new JSONObject(json);
        errCode = jsonObject.getString("errcode");
        // errmsg is read only so that its absence throws; the value is discarded.
        jsonObject.getString("errmsg");
        jsonObject = jsonObject.getJSONObject("result");
        if (jsonObject != null) {
            result = new TokenInfo();
            result.accessToken = jsonObject.getString("access_token");
            result.activeTime = jsonObject.getLong("active_time");
            result.uploadInterval = jsonObject.optLong("uploadInterval");
            result.acks = jsonObject.optInt("acks");
            result.batchSize = jsonObject.optInt("batchSize");
            result.batchCount = jsonObject.optInt("batchCount");
            result.url = jsonObject.optString("url");
            result.timeout = jsonObject.optInt("timeout");
        }
    }

    public TokenInfo getResult() {
        return result;
    }

    public String getErrCode() {
        return errCode;
    }

    /**
     * Holds the values of the result object in the units the server sends; TokenManager multiplies
     * uploadInterval and timeout by 1000 before storing them.
     */
    public static class TokenInfo {
        private String accessToken;
        private long activeTime;
        private String url;
        private long uploadInterval;
        private int acks;
        private int batchSize;
        private int batchCount;
        private int timeout;

        public long getActiveTime() {
            return activeTime;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getUrl() {
            return url;
        }

        public long getUploadInterval() {
            return uploadInterval;
        }


        public int getAcks() {
            return acks;
        }

        public int getBatchCount() {
            return batchCount;
        }

        public int getTimeout() {
            return timeout;
        }
    }
}
