/*
 * Background service that walks the editions listed by PublicacaoManager and has each one fetch
 * its cover, logging every success; the first exception ends the loop.
 */
package com.velverel.VivaMoambique.Download;

import android.app.IntentService;
import android.content.Intent;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Utils.LogTab;

/**
 * Baixa as capas das edicoes que estao disponiveis
 *
 */

public class GetCapas extends IntentService {

	public GetCapas() {
		// IntentService uses this name for its worker thread.
		super("Get Capas");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			for (Edicao e : PublicacaoManager.getInstance(false).edicoes()) {
				e.pegarCapa();
				LogTab.d("TESTE","Peguei capa ed. "+e.getDescricao());
			}
		} catch (Exception e) {
			// The try wraps the whole loop, so editions after a failing one get no cover on this
			// run.
			LogTab.e(Constants.getLoggerName(), "Erro ao pegar capas em background",e);
		}
	}
}
