/*
 * Result holder that FNHttp fills and passes to its listener.
 */
package com.lanvelor.fnsdk.core.http;

public class FNHttpResponse {
    /** The response body, null when the request failed. */
    public String data;
}
