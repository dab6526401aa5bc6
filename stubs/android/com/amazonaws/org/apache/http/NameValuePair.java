/* Replacement for the old AWS SDK's copy of Apache's NameValuePair. */
package com.amazonaws.org.apache.http;

public interface NameValuePair {
    String getName();
    String getValue();
}
