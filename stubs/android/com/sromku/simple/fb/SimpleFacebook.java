/*
 * Stand-in for simple-fb (Facebook sign-in and publishing, not rebuilt). Login succeeds where an app id
 * is configured and grants the configured permissions; publish keeps the photo and answers with its id.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacebook {
    private static SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();
    private static SimpleFacebook instance;
    private final Session session = new Session();
    private final List<String> granted = new ArrayList<String>();
    private final List<Photo> published = new ArrayList<Photo>();

    public static void setConfiguration(SimpleFacebookConfiguration conf) { configuration = conf; }

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        if (instance == null) instance = new SimpleFacebook();
        return instance;
    }

    /**
     * Succeeds at once, with no Facebook dialog, and grants every configured permission; simple-fb
     * asks the user.
     */
    public void login(OnLoginListener listener) {
        if (configuration.appId == null || configuration.appId.isEmpty()) {
            listener.onFail("no app id");
            return;
        }
        session.setOpened(true);
        for (Permission p : configuration.permissions) granted.add(p.getValue());
        listener.onLogin();
    }

    public void publish(Photo photo, OnPublishListener listener) {
        if (!session.isOpened()) {
            listener.onFail("not logged in");
            return;
        }
        published.add(photo);
        listener.onComplete("photo_" + published.size());
    }

    /**
     * Ignores its arguments and returns false, whereas simple-fb passes the result to the Facebook
     * session.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { return false; }

    public Session getSession() { return session; }

    public List<String> getGrantedPermissions() { return granted; }

    public List<Photo> getPublished() { return published; }
}
