/*
 * Sends one URL-encoded form POST and returns the response body as a single string. postForm wraps
 * the request in a FutureTask, starts it on a new thread and blocks on get(), so the caller still
 * waits for the whole exchange. The body is read only for HTTP 200; any other status, or an
 * exception inside the request, gives an empty string, while an exception out of get() gives null.
 */
package com.velvalix.frame.bigdata.upload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class HttpPoster {
    /**
     * Shared instance returned by getInstance; the class has no other fields, so all per-request
     * state lives in postForm's locals.
     */
    public static HttpPoster instance = new HttpPoster();

    public static HttpPoster getInstance() {
        return instance;
    }

    /**
     * timeout is in milliseconds and applies to both connecting and reading; with 0,
     * HttpURLConnection waits without a limit.
     */
    public String postForm(final String url, final String params, final int timeout) {
        // readLine strips line terminators, so a multi-line body comes back joined with no
        // separator, e.g. "a\nb" becomes "ab".
        final StringBuilder builder = new StringBuilder();
        FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws IOException {
                HttpURLConnection connection = null;
                BufferedReader bf = null;
                try {
                    URL postUrl = new URL(url);
                    connection = (HttpURLConnection) postUrl.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    DataOutputStream out = new DataOutputStream(
                            connection.getOutputStream());
                    // writeBytes keeps only the low byte of each char, so params must already be
                    // URL-encoded ASCII, as TokenManager and UploadTask build it.
                    out.writeBytes(params);
                    out.flush();
                    out.close();
                    int code = connection.getResponseCode();
                    if (code == 200) {
                        InputStream input = connection.getInputStream();
                        bf = new BufferedReader(new InputStreamReader(input));
                        String line;
                        // 读取POST响应
                        while ((line = bf.readLine()) != null) {
                            builder.append(line);
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (bf != null) {
                        bf.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                return builder.toString();
            }
        });
        new Thread(future).start();
        String res = null;
        try {
            // Blocks until call() returns; an interrupt, or an IOException thrown while closing
            // the reader in finally, lands in the catch and leaves res null.
            res = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
