package com.velverel.VivaMoambique.Pooling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velverel.VivaMoambique.Dados.Edicao;

/**
 * Receiver chamado a cada vez que o Android inicializa, apenas para instalar o alarme
 *
 */
public class PoolingBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences(Edicao.PREFS_NAME, 0);
		boolean notificacoesPermitidas = settings.getBoolean("notificacoes_permitidas", false);
		if (notificacoesPermitidas)
			ServicePoolingAlarm.setup(context);
	}

}
