/*
 * A plain HashMap subtype that adds no members of its own.
 */
package cn.m4399.operate.support;

import java.util.HashMap;

public class ChainedMap<K, V> extends HashMap<K, V> {
}
