/*
 * Lazily caches fetch()'s result; get fetches again when the value is null or older than ttl,
 * under the object's lock.
 */
package cn.m4399.operate.support.data;

import android.os.SystemClock;

/** A value cached for ttl milliseconds, fetched again when older. */
public abstract class TimedDataSync<T> {
    private final long ttl;
    private long fetchedAt;
    private T value;

    protected TimedDataSync(long ttl) {
        this.ttl = ttl;
    }

    protected abstract T fetch();

    public synchronized T get() {
        long now = SystemClock.elapsedRealtime();
        // Example with ttl 60000: a value fetched at 1000 is reused by a call at 61000 and fetched
        // again at 61001.
        if (value == null || now - fetchedAt > ttl) {
            value = fetch();
            fetchedAt = now;
        }
        return value;
    }
}
