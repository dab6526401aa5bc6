/* Stand-in for simple-fb's Permission (Facebook sign-in, not rebuilt). */
package com.sromku.simple.fb;

public enum Permission {
    PUBLISH_STREAM("publish_stream", Type.PUBLISH);

    public enum Type { READ, PUBLISH }

    private final String value;

    Permission(String value, Type type) { this.value = value; }

    public String getValue() { return value; }
}
