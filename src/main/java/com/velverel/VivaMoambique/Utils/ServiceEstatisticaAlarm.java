package com.velverel.VivaMoambique.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Classe para instalar o alarme que envia as estatisticas
 */
public class ServiceEstatisticaAlarm {

	public static void setup(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device. An alarm due while it sleeps fires when the
		// device next wakes.
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 60000L,		// Envia depois de 1min
				900000L,	// e a cada 15 minutos enquanto houver estatisticas
				pendingIntent(context));
	}

	public static void CancelAlarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent(context));
	}

	private static PendingIntent pendingIntent(Context context) {
		// setup and CancelAlarm must build the same PendingIntent, with request code 0 and the
		// same target class. Otherwise cancel would not find the alarm that setup installed.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, EstatisticasAlarm.class), 0);
	}
}
