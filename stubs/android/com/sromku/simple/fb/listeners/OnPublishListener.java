/* Stand-in for simple-fb's publish listener. */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {
    public void onComplete(String response) { }

    public void onFail(String reason) { }

    public void onException(Throwable throwable) { }

    public void onThinking() { }
}
