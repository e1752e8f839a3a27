/*
 * Subclass of SsjjFNParams with no added members; FNSDK.invoke takes this type.
 */
package com.lanvelor.fnsdk.lib.sdk;

import com.lanvelor.fnsdk.core.SsjjFNParams;

public class FNParam extends SsjjFNParams {
}
