/* Replacement for the old AWS SDK's copy of Apache's URIBuilder: hands on to httpclient's. */
package com.amazonaws.org.apache.http.client.utils;

import com.amazonaws.org.apache.http.NameValuePair;
import com.amazonaws.org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers only some of the setters of Apache's URIBuilder, and no build().
 */
public class URIBuilder {
    private final org.apache.http.client.utils.URIBuilder builder = new org.apache.http.client.utils.URIBuilder();

    public URIBuilder setScheme(String scheme) { builder.setScheme(scheme); return this; }

    public URIBuilder setHost(String host) { builder.setHost(host); return this; }

    public URIBuilder setPath(String path) { builder.setPath(path); return this; }

    public URIBuilder setFragment(String fragment) { builder.setFragment(fragment); return this; }

    @SuppressWarnings("deprecation")
    public URIBuilder setQuery(String query) { builder.setQuery(query); return this; }

    public URIBuilder removeQuery() { builder.removeQuery(); return this; }

    public URIBuilder addParameter(String name, String value) { builder.addParameter(name, value); return this; }

    public List<NameValuePair> getQueryParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (org.apache.http.NameValuePair p : builder.getQueryParams())
            params.add(new BasicNameValuePair(p.getName(), p.getValue()));
        return params;
    }

    @Override
    public String toString() { return builder.toString(); }
}
