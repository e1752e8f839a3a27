/*
 * Singleton that records update events by logging the event name and value through LogUtil;
 * EventName holds the known event name constants.
 */
package com.lanvelor.fnsdk.core.update;

import android.content.Context;

import com.lanvelor.fnsdk.core.LogUtil;

public class FNUpdateEventMgr {

    private static final FNUpdateEventMgr INSTANCE = new FNUpdateEventMgr();

    public static FNUpdateEventMgr getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, String value) {
        LogUtil.i("update event " + eventName + ": " + value);
    }

    public static final class EventName {
        public static final String UI_ACTION = "ui_action";
    }
}
