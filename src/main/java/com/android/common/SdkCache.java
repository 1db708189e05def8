package com.android.common;

import com.support.checkout.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Network requests made off the main thread; their answers come back on the main thread.
 */
public class SdkCache {
    /**
     * Built eagerly; every caller shares this one instance.
     */
    private static final SdkCache instance = new SdkCache();

    public static SdkCache cache() {
        return instance;
    }

    /**
     * Posts the fields as a form (the caller encodes the values) and hands the answer's body to
     * the callback. With cacheSeconds -1 and useCache false, as the library calls it, every call
     * goes to the server and nothing is kept.
     */
    public void requestUrl(int cacheSeconds, final String url, final HashMap<String, String> fields,
                           boolean useCache, final Callback callback) {
        // Each call starts its own thread. There is no pool and no limit.
        new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                // The fields go out in HashMap iteration order, not insertion order, and the
                // values are sent exactly as given.
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(field.getKey()).append('=').append(field.getValue());
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                final int code = conn.getResponseCode();
                // For codes of 400 and above the body isn't read; the callback gets the status
                // line's message.
                if (code >= 400) {
                    final String message = conn.getResponseMessage();
                    SdkEnv.post(() -> callback.onFailure(code, message));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
                }
                final String data = body.toString("UTF-8");
                // Every outcome is posted to the main thread, so callbacks never run on the worker
                // thread.
                SdkEnv.post(() -> callback.onSuccess(data));
            } catch (final IOException e) {
                // Any I/O failure, including an unreachable server, is reported as code -1.
                SdkEnv.post(() -> callback.onFailure(-1, e.getMessage()));
            }
        }).start();
    }
}
