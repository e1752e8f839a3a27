/*
 * record either posts an event at once with the device params and the user's state or, before
 * start, keeps its id and data in a list; start sets the flag and replays that list in recorded
 * order. Both are synchronized on the class, so an event recorded from another thread during the
 * replay cannot land in the list after it is cleared.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.ProviderCenter;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Statistics events; those recorded before the tracker starts (no device params yet) wait for it. */
public class Stats {
    static final String URL = "https://api.operate.example/openapiv2/stats.html";
    static final int SDK_START = 2, CONFIG_LOADED = 3, INIT_DONE = 4;
    private static final List<Object[]> pending = new ArrayList<>();
    private static boolean started;

    public static void record(int eventId) {
        record(eventId, "");
    }

    public static synchronized void record(int eventId, String json) {
        if (started) {
            send(ProviderCenter.getInstance().getParams(), "event", String.valueOf(eventId), json);
        } else {
            pending.add(new Object[]{eventId, json});
        }
    }

    static synchronized void start() {
        // Set before the loop so the replayed record calls send instead of appending to the list
        // being iterated, which would throw ConcurrentModificationException.
        started = true;
        for (Object[] e : pending) {
            record((Integer) e[0], (String) e[1]);
        }
        pending.clear();
    }

    /**
     * The reply is discarded; the empty callback only satisfies execute.
     */
    static void send(Map<String, String> params, String tag, String id, String data) {
        Request.post().api(URL).body(params)
                .body("state", ProviderCenter.getInstance().getUserModel().state)
                .body("tag", tag).body("id", id).body("data", data)
                .execute(JSONModel.class, result -> {
                });
    }
}
