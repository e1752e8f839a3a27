/*
 * Singleton registry that maps event names to listener lists. The concurrent map and copy-on-write
 * lists let addListener and notifyAll run on different threads; a listener added during a notify
 * pass is not seen by that pass.
 */
package com.lanvelor.fnsdk.core.listener;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Named events to the game: a listener registered under a name hears onCallback(0, eventName, params). */
public class FNEventManager {

    private static final FNEventManager INSTANCE = new FNEventManager();
    private final Map<String, List<SsjjFNListener>> listeners = new ConcurrentHashMap<>();

    public static FNEventManager getInstance() {
        return INSTANCE;
    }

    public void addListener(String eventName, SsjjFNListener listener) {
        // computeIfAbsent creates a name's list only once. Adding the same listener twice makes it
        // hear each event twice.
        listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void notifyAll(String eventName, SsjjFNParams params) {
        List<SsjjFNListener> list = listeners.get(eventName);
        if (list != null) {
            for (SsjjFNListener l : list) {
                // Calls run on the notifier's thread in registration order; a name that has no
                // list is a quiet no-op.
                l.onCallback(0, eventName, params);
            }
        }
    }
}
