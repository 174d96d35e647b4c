/*
 * Small working replacement for xUtils3's KeyValue (not served here): a column and its new value.
 */
package org.xutils.common.util;

public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
