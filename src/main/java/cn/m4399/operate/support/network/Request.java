/*
 * Sends a form-encoded POST and turns the JSON answer into an AlResult holding a ResponseModel.
 * Callers chain post(), api() and body() to fill the url and form, then call execute. The blocking
 * form does the I/O and parsing, and the listener form runs it on AlContext's executor. The form
 * map persists across calls, so the same Request can be executed again, and a later body() with an
 * existing key replaces its value.
 */
package cn.m4399.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.persist.SdkFileIO;

/** The SDK's HTTP client: a form POST answered with JSON, parsed into a ResponseModel. Repeatable. */
public class Request {
    /** When set, replaces scheme://host of every request URL. */
    public static final String SETTING = "server.override";
    private final Map<String, String> form = new HashMap<>();
    private String url;

    public static Request post() {
        return new Request();
    }

    public Request api(String url) {
        this.url = url;
        return this;
    }

    public Request body(String key, String value) {
        form.put(key, value);
        return this;
    }

    public Request body(Map<String, String> params) {
        form.putAll(params);
        return this;
    }

    /** Runs on the executor and delivers the result on the main thread. */
    public <T extends ResponseModel> void execute(final Class<T> cls, final AlListener<T> listener) {
        // The listener runs on the main looper, so it may touch views.
        AlContext.executor().submit(() -> {
            AlResult<T> result = execute(cls);
            new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(result));
        });
    }

    /** Blocking; call it off the main thread. */
    public <T extends ResponseModel> AlResult<T> execute(Class<T> cls) {
        int status;
        JSONObject data;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(target(url)).openConnection();
            // Connect and read each give up after 15 seconds with an IOException.
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(encode().getBytes(StandardCharsets.UTF_8));
            }
            status = c.getResponseCode();
            // Status 400 and above reads the error stream, which can be null; an empty body then
            // parses to null data.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            String text = in == null ? "" : SdkFileIO.read(in);
            c.disconnect();
            data = json(text);
        } catch (IOException e) {
            // Connect, write or read failures end here with a copy of NETWORK_ERROR: code -2, not
            // successful, no data.
            AlContext.supportLog.e("request {0} failed: {1}", url, e);
            return new AlResult<>(AlResult.NETWORK_ERROR);
        }
        T model;
        try {
            // The model class needs a no-argument constructor, and setAccessible lets it be
            // private. A failure here is thrown, not returned.
            java.lang.reflect.Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            model = ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // code prefers the body's "code" field and falls back to the HTTP status. Example with
        // JSONModel: status 200 and body {"code":100,"msg":"m"} fail isSuccess, so the result has
        // code 100, success false and message m.
        int code = data == null ? status : data.optInt("code", status);
        if (model.isSuccess(status, data)) {
            model.parse(data);
            return new AlResult<>(code, true, "OK", model);
        }
        // message is tried first, then msg; when both are empty the fallback text carries the
        // code.
        String message = data == null ? "" : data.optString("message", data.optString("msg"));
        return new AlResult<>(code, false, message.isEmpty() ? "请求失败 (" + code + ")" : message, null);
    }

    private String encode() throws IOException {
        StringBuilder sb = new StringBuilder();
        // The form is a HashMap, so pairs go out in no fixed order.
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as key=.
            String v = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(v, "UTF-8"));
        }
        return sb.toString();
    }

    private static JSONObject json(String text) {
        try {
            // An empty or non-JSON body gives null, not an exception.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The URL with scheme://host replaced by the setting's value, when it is set. */
    public static String target(String url) {
        String base = System.getProperty(SETTING);
        // The pattern drops scheme and host and keeps path and query: with the setting B, a url
        // whose path is /pay?id=1 becomes B/pay?id=1.
        return base == null ? url : base + url.replaceFirst("^\\w+://[^/?]+", "");
    }
}
