/*
 * Empty class with no members.
 */
package com.lanvelor.fnsdk.core.support.v4.app;

public class ActivityCompat {
}
