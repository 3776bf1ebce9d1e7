/*
 * Supplies the access token for uploads and caches the last accepted token reply in PreInfo.
 * getToken returns the cached reply while its active_time is later than now, unless newToken asks
 * for a fresh one; otherwise it posts the stored app key to tokenUrl through HttpPoster. Every
 * reply that parses also rewrites the upload settings in PreInfo, and only a reply with errcode
 * 500110 and a future active_time replaces the cached token.
 */
package com.velvalix.frame.bigdata.upload;

import android.content.Context;

import com.velvalix.frame.bigdata.ums.PreInfo;

import java.net.URLEncoder;

public class TokenManager {
    /**
     * Created lazily under the class lock in getInstance.
     */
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
     * Returns null when the request fails or the reply cannot be parsed. An empty reply still
     * builds a TokenResponse, but its result is null, so the setters below throw and it becomes
     * null too.
     */
    public TokenResponse getToken(Context context, boolean newToken) {
        PreInfo storeInstance = PreInfo.getInstance(context);
        String token = storeInstance.getTOKEN();
        String params = "";
        if(token!=null&&!token.equalsIgnoreCase("")){
            try {
                TokenResponse tokenResponse = new TokenResponse(token);
                // active_time is compared with System.currentTimeMillis, so it is read as epoch
                // milliseconds.
                if(tokenResponse.getResult().getActiveTime()>System.currentTimeMillis()&&!newToken){
                    return tokenResponse;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        try {
            // If the key is null, encode throws, the catch prints it and params stays empty, so
            // the request goes out with no key.
            params += "key=" + URLEncoder.encode(storeInstance.getKEY(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String response = HttpPoster.getInstance().postForm(tokenUrl, params, PreInfo.getInstance(context).getTimeout());
        TokenResponse tokenResponse = null;
        try {
            tokenResponse = new TokenResponse(response);
            // The server gives seconds and PreInfo stores milliseconds, e.g. 30 becomes 30000.
            // These settings are written whenever parsing succeeds, even when errcode is not
            // 500110.
            PreInfo.getInstance(context).setUploadInterval(tokenResponse.getResult().getUploadInterval() * 1000);
            PreInfo.getInstance(context).setAcks(tokenResponse.getResult().getAcks());
            PreInfo.getInstance(context).setBatchCount(tokenResponse.getResult().getBatchCount());
            PreInfo.getInstance(context).setTimeout(tokenResponse.getResult().getTimeout() * 1000);
            PreInfo.getInstance(context).setUploadUrl(tokenResponse.getResult().getUrl());
        } catch (Exception e) {
            e.printStackTrace();
            tokenResponse = null;
        }
        if(tokenResponse!=null) {
            if(tokenResponse.getErrCode().equalsIgnoreCase("500110")){
                if(tokenResponse.getResult().getActiveTime()>System.currentTimeMillis()) {
                    // The raw reply string is stored, and the cache check above parses it again
                    // with TokenResponse.
                    storeInstance.setTOKEN(response);
                }
            }
        }
        return tokenResponse;
    }

}
