/*
 * Wraps android.util.Log so each level logs only when Constants.getIsDev() is true; outside dev,
 * warn and debug are dropped, and errors go to Estatisticas.saveMsgError.
 */
package com.velverel.VivaMoambique.Utils;

import android.util.Log;

import com.velverel.VivaMoambique.Constants;

public class LogTab {

    public static void i(String TAG, String msg) {
        // Outside dev, only messages containing the case-sensitive text "Loaded" still log, so
        // "Data Loaded" logs but "data loaded" does not.
        if(Constants.getIsDev() || msg.contains("Loaded")) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if(Constants.getIsDev())
            Log.w(TAG, msg);
    }

    public static void w(String TAG, String msg, Throwable e) {
        if(Constants.getIsDev())
            Log.w(TAG, msg, e);
    }

    public static void d(String TAG, String msg) {
        if(Constants.getIsDev())
            Log.d(TAG, msg);
    }

    public static void d(String TAG, String msg, Throwable e) {
        if(Constants.getIsDev())
            Log.d(TAG, msg, e);
    }

    public static void e(String TAG, String msg) {
        if(Constants.getIsDev()) {
            Log.e(TAG, msg);
        }
        else
        {
            // The caller's TAG is not passed on; each saved error uses the fixed tag "ERROR".
            Estatisticas.saveMsgError("ERROR", msg);
        }
    }

    public static void e(String TAG, String msg, Throwable e) {
        if(Constants.getIsDev()) {
            Log.e(TAG, msg, e);
        }
        else {
            Estatisticas.saveMsgError("ERROR", msg, e);
        }
    }
}
