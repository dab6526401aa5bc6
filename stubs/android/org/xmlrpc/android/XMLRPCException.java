/* Replacement for android-xmlrpc's XMLRPCException: wraps what Apache xmlrpc-client throws. */
package org.xmlrpc.android;

public class XMLRPCException extends Exception {
    public XMLRPCException(Throwable cause) { super(cause); }
}
