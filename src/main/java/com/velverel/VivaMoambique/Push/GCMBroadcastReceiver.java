package com.velverel.VivaMoambique.Push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Recebe o push do GCM e passa para o GCMIntentService mantendo o aparelho acordado
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
		// Aiming the intent at GCMIntentService makes it explicit. startWakefulService holds a
		// wake lock so the device stays awake while the push is handed over.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
