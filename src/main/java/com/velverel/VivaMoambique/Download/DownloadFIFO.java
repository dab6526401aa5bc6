package com.velverel.VivaMoambique.Download;

import android.content.Intent;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Gerencia a fila de downloads
 *
 */
public class DownloadFIFO {
	private static DownloadFIFO instance;		// Singleton
	private Queue<Edicao> fila = new LinkedList<Edicao>();
	private boolean fazendoDownload = false;	// Evita múltiplos downloads
	
	public static DownloadFIFO getInstance() {
		if (instance==null) {
			instance = new DownloadFIFO();
		}
		return instance;
	}
	
	/**
	 * Recebe a ordem para fazer o download do objeto. O download será feito assim que
	 * possível, podendo estar na fila de downloads ou sendo feito imediatamente.
	 * Chama o serviço de download
	 * @param e edição a ser baixada
	 */
	public void fazerDownload(Edicao e) {
		if (fila.isEmpty() && !fazendoDownload) {
			Intent i = new Intent(MyApplication.getAppContext(), DownloadService.class);
			i.putExtra("edicao", e);
			MyApplication.getAppContext().startService(i);
			e.setBaixando(true);
		} else {
			fila.add(e);
		}
	}
	
	/**
	 * Chamado quando um download termina, verifica se há alguma edição na fila
	 * que necessite de download e dá o comando para baixar o próximo
	 */
	public void chamarFila(DownloadService.DownloadListener currentlistener, int id) {
		if (currentlistener!=null) {
			currentlistener.onDownloadedFinishedService(id);
		}
		// Pausa antes de iniciar o proximo download
		new Thread();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException ee) {
			LogTab.e(Constants.getLoggerName(), "Erro ao pausar", ee);
		}
		if (!fila.isEmpty()) {
			Edicao e = fila.poll();
			Intent i = new Intent(MyApplication.getAppContext(), DownloadService.class);
			i.putExtra("edicao", e);
			MyApplication.getAppContext().startService(i);
			e.setBaixando(true);
		}
	}
	
	public void setFazendoDownload(boolean b) {
		fazendoDownload = b;
	}
	
	/**
	 * Cancela o download de um objeto que está na fila
	 * @param e edicao que não deve mais ser baixada (cancelar o download)
	 */
	public void cancelDownload(Edicao e) {
		if (fila.contains(e)) {
			fila.remove(e);
		}
	}
	
	/**
	 * Pausa o download de uma edição
	 * @param e edição para a qual o download deve ser pausado
	 */
	public void pausarDownload(Edicao e) {
		Intent i = new Intent(MyApplication.getAppContext(), DownloadService.class);
		i.putExtra("edicao", e);
		MyApplication.getAppContext().stopService(i);
		e.setBaixando(false);
	}
	

	public Queue<Edicao> getFila() {
		return fila;
	}
}
