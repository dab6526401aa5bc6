/*
 * Sets up and cancels an alarm through ServiceEstatisticaAlarm, and starts the Estatisticas
 * service on each broadcast it receives.
 */
package com.velverel.VivaMoambique.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velverel.VivaMoambique.Constants;

public class EstatisticasAlarm extends BroadcastReceiver{

	/**
	 * Static, so it resets to false whenever the process restarts, whatever the alarm's actual
	 * state.
	 */
	private static boolean alarmRunning = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, Estatisticas.class));
	}

	public static void initAlarm(){
		// When offline, nothing is scheduled and the flag keeps its previous value.
		if (MiscUtils.isConnected()){
			ServiceEstatisticaAlarm.setup(MyApplication.getAppContext());
			alarmRunning = true;
			LogTab.d(Constants.getLoggerName(), "Rodando Alarme");
		}
	}

	public static void cancelAlarm(){
		ServiceEstatisticaAlarm.CancelAlarm(MyApplication.getAppContext());
		alarmRunning = false;
	}

	public static boolean isAlarmRunning(){
		return alarmRunning;
	}
}
