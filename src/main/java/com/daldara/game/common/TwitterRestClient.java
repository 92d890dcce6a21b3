/*
 * Sends a form-encoded POST on a pooled background thread and reads the status, the body and the
 * first value of each header. It then hands the outcome to the main thread, where the handler's
 * result callback runs before onFinish.
 */
package com.daldara.game.common;

import android.os.Handler;
import android.os.Looper;

import com.daldara.game.sdk.task.SdkAsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs off the main thread. Every HTTP answer reaches onSuccess with its status code, a
 * request that gets no answer reaches onFailure, and onFinish follows; all on the main thread.
 */
public class TwitterRestClient {

    /**
     * Applies to the connect and to the read, in milliseconds; a stalled server ends in onFailure
     * after 15 s.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Cached pool: idle threads are reused, and a new one is made whenever all are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(String url, Map<String, String> params, SdkAsyncHttpResponseHandler handler) {
        EXECUTOR.execute(() -> {
            Runnable result;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(encode(params).getBytes(StandardCharsets.UTF_8));
                }
                int status = conn.getResponseCode();
                // HttpURLConnection throws on getInputStream for error statuses, so those bodies
                // come from the error stream, which may be null.
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                byte[] body = read(in);
                Map<String, String> headers = new HashMap<>();
                for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                    // The null key holds the status line; a header with several values keeps only
                    // its first.
                    if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                        headers.put(entry.getKey(), entry.getValue().get(0));
                    }
                }
                conn.disconnect();
                result = () -> handler.onSuccess(status, headers, body);
            } catch (IOException e) {
                result = () -> handler.onFailure(0, null, null, e);
            }
            // A copy is needed because result is assigned in two branches and so can't be captured
            // by the lambda.
            Runnable answer = result;
            MAIN.post(() -> {
                try {
                    answer.run();
                } finally {
                    handler.onFinish();
                }
            });
        });
    }

    /**
     * Joins key=value pairs with &, each part URL-encoded. For example, {name: "a b", id: null}
     * gives name=a+b&id=, in the map's own order. A null map gives an empty body.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream, such as an error with no body, gives an empty array rather than null.
        if (in != null) {
            try (InputStream input = in) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
        return out.toByteArray();
    }
}
