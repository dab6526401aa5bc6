package com.velverel.VivaMoambique.Pooling;

import android.app.IntentService;
import android.content.Intent;

/**
 * Servico iniciado pelo alarme de pooling: checa se ha novas edicoes
 */
public class PoolingService extends IntentService {

	public PoolingService() {
		super("Pooling Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PoolingUtils.init(this);
		PoolingUtils.checarNovasEdicoesIfPeriodo();
	}
}
