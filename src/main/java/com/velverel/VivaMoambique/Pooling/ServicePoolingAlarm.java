package com.velverel.VivaMoambique.Pooling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Classe para instalar o alarme de pooling para checar novas edicoes
 * 
 */
class ServicePoolingAlarm {
	/**
	 * ELAPSED_REALTIME does not wake the device; the alarm fires on the next wake. Calling this
	 * again replaces the earlier alarm, because the PendingIntent is the same.
	 */
	public static void setup(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, PoolingAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,	// Usar o tempo desde o boot, contando tambem o tempo em espera
				SystemClock.elapsedRealtime() + 120000L, 				// Verificar as edicoes depois de 2min da instalacao
				21600000L, 						// A cada 6 horas (4 vezes por dia)
				pendingIntent);
	}

}
