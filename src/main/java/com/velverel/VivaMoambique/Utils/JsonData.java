/*
 * Holds one mutable key and value pair, with no checks on either.
 */
package com.velverel.VivaMoambique.Utils;

public class JsonData {
    public String key;
    public Object value;

    public JsonData(String k, Object v) {
        key = k;
        value = v;
    }

}
