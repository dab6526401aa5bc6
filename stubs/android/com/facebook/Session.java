/* Stand-in for the Facebook SDK's Session (a sign-in service, not rebuilt): open once logged in. */
package com.facebook;

public class Session {
    private boolean opened;

    public boolean isOpened() { return opened; }

    public void setOpened(boolean opened) { this.opened = opened; }
}
