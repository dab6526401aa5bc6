package com.velverel.VivaMoambique.Pooling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver chamado a cada vez que o alarme de pooling executa
 *
 */
public class PoolingAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PoolingUtils.init(context);
    	Intent i = new Intent(context, PoolingService.class);
        context.startService(i);
	}

}
