/*
 * Carries an operation's outcome: a numeric code, a success flag, a message and optional typed
 * data. The shared OK, BAD and NETWORK_ERROR constants hold only a status. The copy constructors
 * reuse a status with new data, as Request does for network failures.
 */
package cn.m4399.operate.support;

public class AlResult<T> {
    public static final int CODE_OK = 200, CODE_BAD = -1, CODE_NETWORK = -2;
    public static final AlResult<Void> OK = new AlResult<>(CODE_OK, true, "OK", null);
    public static final AlResult<Void> BAD = new AlResult<>(CODE_BAD, false, "失败", null);
    public static final AlResult<Void> NETWORK_ERROR = new AlResult<>(CODE_NETWORK, false, "网络错误", null);

    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    public AlResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /** Copies the status of src, without its data. */
    public AlResult(AlResult<?> src) {
        this(src, null);
    }

    public AlResult(AlResult<?> status, T data) {
        this(status.code, status.success, status.message, data);
    }

    public boolean success() {
        return success;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }

    /**
     * Checks the code alone, so any result copied from NETWORK_ERROR answers true.
     */
    public boolean isNetworkError() {
        return code == CODE_NETWORK;
    }
}
