/* Stand-in for Amazon in-app purchasing v1's Offset. */
package com.amazon.inapp.purchasing;

public class Offset {
    public static final Offset BEGINNING = new Offset();
}
