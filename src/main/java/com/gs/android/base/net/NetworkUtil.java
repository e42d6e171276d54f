/*
 * Sends form-encoded POST requests to the SDK's servers and turns the JSON answer into a callback
 * on the main thread. Each call starts its own thread, builds the body, reads the whole answer
 * with Gson into a Map, splits out code, message and data, and posts the outcome through a Handler
 * on the main looper. Any exception along the way, such as a connection error, an HTTP error
 * status making getInputStream throw, malformed JSON or a missing code, becomes a failure with
 * code -1 and null data.
 */
package com.gs.android.base.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests to the SDK's servers, which answer {"code":int,"message":string,"data":{...}}.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * POSTs params as a form to host + path on a background thread, and answers on the main
     * thread: onRequestSuccess for code 0, else onRequestFailed. JSON numbers arrive as Doubles.
     *
     * @param flag its meaning isn't shown by the one caller, which passes false; it is not read
     */
    public static void execute(String host, String path, Map<String, String> params, boolean flag,
                               BasicHttpCallback callback) {
        // Made on the calling thread before the worker starts, and bound to the main looper
        // whichever thread calls.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                // {a=1, b=x y} gives "a=1&b=x+y", in the map's iteration order; a null key or
                // value makes encode throw, which ends as the -1 failure.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written and the stream closed before the answer is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                Map<?, ?> answer;
                try (InputStream in = connection.getInputStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    answer = new Gson().fromJson(reader, Map.class);
                }
                // Gson reads every JSON number as a Double, so code 0 arrives as 0.0; a missing
                // code throws here and lands in the catch.
                int code = ((Double) answer.get("code")).intValue();
                String message = (String) answer.get("message");
                @SuppressWarnings("unchecked")
                Map<String, Object> data = (Map<String, Object>) answer.get("data");
                LogUtils.d(TAG, path + ",code=" + code + ",message=" + message);
                mainHandler.post(() -> {
                    if (code == 0) {
                        callback.onRequestSuccess(data);
                    } else {
                        callback.onRequestFailed(code, message, data);
                    }
                });
            } catch (Exception e) {
                LogUtils.d(TAG, path + ",error=" + e);
                // e.getMessage() may be null, so the failure's message can be null.
                mainHandler.post(() -> callback.onRequestFailed(-1, e.getMessage(), null));
            }
        }).start();
    }
}
