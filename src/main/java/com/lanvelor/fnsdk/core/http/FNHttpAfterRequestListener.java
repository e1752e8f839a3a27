/*
 * Callback that FNHttp runs on its worker thread once a request ends; exec does not use the
 * returned value.
 */
package com.lanvelor.fnsdk.core.http;

public interface FNHttpAfterRequestListener {
    FNHttpResponse afterRequest(FNHttpResponse response);
}
