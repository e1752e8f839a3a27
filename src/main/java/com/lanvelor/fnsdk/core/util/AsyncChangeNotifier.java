/*
 * Runnable that calls MnqInfo's asyncChangeListener if one is set, and swallows any throwable it
 * raises so the posting thread is not affected.
 */
package com.lanvelor.fnsdk.core.util;

class AsyncChangeNotifier implements Runnable {

    final MnqInfo info;

    AsyncChangeNotifier(MnqInfo info) {
        super();
        this.info = info;
    }

    public void run() {
        if (info.asyncChangeListener != null) {
            try {
                info.asyncChangeListener.onAsyncChange();
            } catch (Throwable t) {
            }
        }
    }

}
