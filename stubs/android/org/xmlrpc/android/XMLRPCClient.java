/* Replacement for android-xmlrpc's XMLRPCClient: hands each call on to Apache xmlrpc-client. */
package org.xmlrpc.android;

import java.net.URL;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XMLRPCClient {
    private final XmlRpcClient client = new XmlRpcClient();
    private final String url;

    public XMLRPCClient(String url) { this.url = url; }

    public Object call(String method, Object... params) throws XMLRPCException {
        try {
            XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
            config.setServerURL(new URL(url));
            config.setConnectionTimeout(15000);
            config.setReplyTimeout(30000);
            client.setConfig(config);
            return client.execute(method, params);
        } catch (Exception e) {
            throw new XMLRPCException(e);
        }
    }
}
