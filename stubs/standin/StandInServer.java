// Stand-in for every server the app talks to (config, sign-in, account, social services, billing, feedback,
// real-name, upgrade, stats): one JDK HttpServer on 127.0.0.1, in-memory state, answers computed from requests.
// start() also sets the setting "server.override" that points the app's HTTP clients at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {
    /** System property read by the app's HTTP clients: when set, it replaces scheme://host of every request URL. */
    public static final String SETTING = "server.override";

    /** What a route answers: a String, a JSONObject or a byte[]; null gives 404. */
    public interface Route {
        Object answer(Map<String, String> params, HttpExchange exchange) throws Exception;
    }

    /** Session token ("state") -> uid, kept by the sign-in routes and read by every route that needs a user. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StandInServer::serve);
            server.start();
            register();
        }
        System.setProperty(SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void register() {
        // each area's routes; keep this list in step with the files in this folder
        AntiApi.register();
        KefuApi.register();
        SocialApi.register();
        BillingApi.register();
        ConfigApi.register();
        AccountApi.register();
    }

    /** Registers a route for a path such as "/openapiv2/conf.html". */
    public static void on(String path, Route route) {
        ROUTES.put(path, route);
    }

    /** The uid of the request's session (param "state"), or null. */
    public static String user(Map<String, String> params) {
        String state = params.get("state");
        return state == null ? null : SESSIONS.get(state);
    }

    private static void serve(HttpExchange exchange) {
        try {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            parse(body.toString("UTF-8"), params);
            Route route = ROUTES.get(exchange.getRequestURI().getPath());
            Object answer = route == null ? null : route.answer(params, exchange);
            byte[] out = answer == null ? new byte[0]
                    : answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static void parse(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }
}
