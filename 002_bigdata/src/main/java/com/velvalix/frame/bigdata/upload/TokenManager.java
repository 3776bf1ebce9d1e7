package com.velvalix.frame.bigdata.upload;

import android.content.Context;

import com.velvalix.frame.bigdata.ums.ConfigStore;

import java.net.URLEncoder;

public class TokenManager {
    private static TokenManager instance;
    private String tokenUrl = "https://collector.example/data_collect/collect/service/token.json";

    private TokenManager() {

    }

    public synchronized static TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    /**
     * Returns the cached token if it has not expired and newToken is false. Otherwise it posts the
     * app key to tokenUrl. Returns null if the request or parsing fails.
     */
    public TokenResponse getToken(Context context, boolean newToken) {
        ConfigStore storeInstance = ConfigStore.get(context);
        String token = storeInstance.getTokenJson();
        String params = "";
        if(token!=null&&!token.equalsIgnoreCase("")){
            try {
                TokenResponse tokenResponse = new TokenResponse(token);
                // A cached JSON that cannot be parsed or has no result falls through to a fresh
                // request.
                if(tokenResponse.getResult().getActiveTime()>System.currentTimeMillis()&&!newToken){
                    return tokenResponse;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            // If encoding fails, params stays "" and the request is still sent.
            params += "key=" + URLEncoder.encode(storeInstance.getAppKey(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = HttpPoster.getInstance().postForm(tokenUrl, params, ConfigStore.get(context).getTimeout());
        TokenResponse tokenResponse = null;
        try {
            tokenResponse = new TokenResponse(response);
            // The server gives seconds and ConfigStore stores milliseconds, e.g. 30 becomes 30000.
            // These settings are written whenever parsing succeeds, even when errcode is not
            // 500110.
            ConfigStore.get(context).setUploadInterval(tokenResponse.getResult().getUploadInterval() * 1000);
            ConfigStore.get(context).setAcks(tokenResponse.getResult().getAcks());
            ConfigStore.get(context).setBatchCount(tokenResponse.getResult().getBatchCount());
            ConfigStore.get(context).setRetryInterval(tokenResponse.getResult().getRetryCount() * 1000);
            ConfigStore.get(context).setUrl(tokenResponse.getResult().getUrl());
        } catch (Exception e) {
            e.printStackTrace();
            tokenResponse = null;
        }
        if(tokenResponse!=null) {
            // Only a 500110 response with a future active_time is cached, so the next call can
            // reuse it.
            if(tokenResponse.getErrCode().equalsIgnoreCase("500110")){
                if(tokenResponse.getResult().getActiveTime()>System.currentTimeMillis()) {
                    storeInstance.setTokenJson(response);
                }
            }
        }
        return tokenResponse;
    }

}
