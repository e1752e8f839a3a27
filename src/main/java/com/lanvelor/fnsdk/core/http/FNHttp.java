/*
 * Builds a request with chained setters; exec then fetches it on a new thread. The query built by
 * addParam is appended to the URL, the body is read whole as UTF-8 into an FNHttpResponse, and the
 * listener is called on that thread with data set, or null after any error. The builder's fields
 * are read by that thread, so they should be set before exec.
 */
package com.lanvelor.fnsdk.core.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A request built step by step and sent on a worker thread; the listener hears there, also on failure. */
public class FNHttp {

    private String url;
    /**
     * Passed as is to setRequestMethod; no body is ever written, so parameters always travel in
     * the query.
     */
    private String method = "GET";
    private final StringBuilder query = new StringBuilder();
    private FNHttpAfterRequestListener listener;

    public static FNHttp create() {
        return new FNHttp();
    }

    public FNHttp url(String url) {
        this.url = url;
        return this;
    }

    public FNHttp method(String method) {
        this.method = method;
        return this;
    }

    public FNHttp addParam(String key, String value) {
        try {
            // Only the value is URL-encoded, while the key goes in as given, and a null value
            // becomes empty. For example, addParam("a", "x y") followed by addParam("b", null)
            // builds a=x+y&b=.
            query.append(query.length() == 0 ? "" : "&").append(key).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public FNHttp afterRequestAsync(FNHttpAfterRequestListener listener) {
        this.listener = listener;
        return this;
    }

    public void exec(Context context) {
        new Thread(() -> {
            FNHttpResponse response = new FNHttpResponse();
            try {
                // the setting "server.override" replaces scheme://host of the URL
                String base = System.getProperty("server.override");
                String target = base == null ? url : base + url.replaceFirst("^\\w+://[^/?]+", "");
                if (query.length() > 0) {
                    // Joins with & when the target already has a query and with ? otherwise;
                    // continuing the example, a=x+y makes the target B/p?x=1&a=x+y.
                    target += (target.contains("?") ? "&" : "?") + query;
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setRequestMethod(method);
                // A status of 400 or more makes getInputStream throw, so an error body is dropped
                // and data stays null.
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                in.close();
                response.data = out.toString("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the listener is called after success and after failure alike.
            listener.afterRequest(response);
        }).start();
    }
}
