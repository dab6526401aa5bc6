/*
 * On each broadcast it receives, checks whether a wifi or mobile network is available. If one is,
 * it starts the statistics alarm, unless EstatisticasAlarm reports the alarm is already running.
 */
package com.velverel.VivaMoambique.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velverel.VivaMoambique.Constants;

/**
 * Starts the statistics alarm when a wifi or mobile network is available.
 */
public class EstatisticasListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = null;
        NetworkInfo wifi = null;
        NetworkInfo mobile = null;
        boolean w;
        boolean m;
        // Each lookup has its own try, so one failure doesn't skip the rest. If connMgr stays
        // null, the next two calls throw and are logged, leaving wifi and mobile null, which count
        // as unavailable.
        try {
            connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            LogTab.w(Constants.getLoggerName(), "Erro gerando ConnectivityManager Listener");
        }
        try {
            wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            LogTab.w(Constants.getLoggerName(), "Erro gerando ConnectivityManager - wifi -  Listener");
        }
        try {
            mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        } catch (Exception e) {
            LogTab.w(Constants.getLoggerName(), "Erro gerando ConnectivityManager - mobile - Listener");
        }
        if (wifi != null) {
            w = wifi.isAvailable();
        } else {
            w = false;
        }
        if (mobile != null) {
            m = mobile.isAvailable();
        } else {
            m = false;
        }
        if (w || m) {
            // The running check keeps repeated broadcasts from starting the alarm again. The log
            // line below is written even when the alarm was already running.
            if (!EstatisticasAlarm.isAlarmRunning()) {
                EstatisticasAlarm.initAlarm();
            }
            LogTab.d(Constants.getLoggerName(), "Iniciando estatistica por conexao");
        }

    }
}
