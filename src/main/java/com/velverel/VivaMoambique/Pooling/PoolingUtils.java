package com.velverel.VivaMoambique.Pooling;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.util.HashMap;
import java.util.Iterator;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class PoolingUtils {
	private static SharedPreferences settings;
	private static Context context;
	public static String PREFS_NAME = "edicoes";
	public static HashMap<String, String> edicoes = new HashMap<String, String>();

	
	public static void init(Context c) {
		context = c;
		settings = context.getSharedPreferences(PREFS_NAME, 0);
	}
	
	/**
	 * Busca a lista atualizada de edicoes no servidor e popula a variavel [edicoes]
	 * @return true em caso de sucesso
	 */
	public static boolean updateEdicoesDoServidor(){
		XMLRPCClient client = new XMLRPCClient(Constants.getRpcURL());

		boolean baixou=false;
		try {
			Object[] arr;
			arr = (Object[]) client.call("magweb.lista_edicoes_titulo",
					Constants.getTitleID());
			for (int i = 0; i < arr.length; i++) {
				String id=((String) arr[i]).split("_")[0];
				String ts=((String) arr[i]).split("_")[1];
				edicoes.put(id, ts);			
			}
			baixou=true;
		} catch (XMLRPCException e) {
			LogTab.e(Constants.getLoggerName(), "XMLRPC", e);
		}
		return baixou;
	}
	
	public static void salvarEdicoes() {
		// Se init nao foi chamado, obtem o settings pelo contexto da aplicacao
		if (settings==null)
			settings = MyApplication.getAppContext().getSharedPreferences("edicoes", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Registra o timestamp dessa checagem
		editor.putLong("ultimaChecagem", System.currentTimeMillis());
		// Grava edições
		Iterator<String> it= edicoes.keySet().iterator();
		while (it.hasNext()) {
			String ed = it.next();
			editor.putString(ed, edicoes.get(ed));				
		}
		editor.commit();
	}	
	
	public static String getTimestampEdicao(String ed_id) {
		return settings.getString(ed_id, null);
	}
	
	public static void instalarAlarme() {
		new AlarmeInstaller().execute();
	}
	
	public static void checarNovasEdicoesIfPeriodo() {
		long ultima_checagem=settings.getLong("ultimaChecagem", 0);
		// Checa no maximo a cada 6 horas
		if ((System.currentTimeMillis()-ultima_checagem)>21600000L)
			checarNovasEdicoes();
	}
	
	public static void checarNovasEdicoes() {
		boolean baixou = PoolingUtils.updateEdicoesDoServidor();
		HashMap<String, String> edicoes = PoolingUtils.edicoes;
		Iterator<String> it = edicoes.keySet().iterator();
		boolean tem_notificacao=false;
		boolean ts_novo=false;
		LogTab.i(Constants.getLoggerName(),
				"Verificando novas edicoes para a revista "+Integer.toString(Constants.getTitleID()));
		while (it.hasNext()) {
			// para cada edicao do servidor
			String ed = it.next();
			String timestamp_local_str = PoolingUtils.getTimestampEdicao(ed);
			if (timestamp_local_str==null) {
				tem_notificacao=true;
				break;
			}
			float timestamp_server = Float.parseFloat(edicoes.get(ed));
			float timestamp_local = Float.parseFloat(timestamp_local_str);
			if (timestamp_server>timestamp_local) {
				ts_novo=true;
			}
			if (ts_novo) {
				tem_notificacao=true;
				break;
			}
		}
		// atualiza os timestamps novos
		if (baixou) 
			salvarEdicoes();

		// se existem novas edições, gera a notificacao. 
		if (tem_notificacao) {
			sendNotification(context);
			PublicacaoManager.getInstance(false);
		}
	}

	
	private static void sendNotification(Context context) {
		// Iniciar a BancaActivity quando a notificacao é selecionada
		Intent notificationIntent = new Intent(context, BancaActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		// Obtem o manager
		NotificationManager notificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Configurar o icone, titulo e hora
		Notification notification = new Notification(R.drawable.icon,
				context.getString(R.string.nova_edicao),
				System.currentTimeMillis());

		// Some ao ser selecionada
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		String titulo = context.getString(R.string.app_name);
		String texto =context.getString(R.string.nova_edicao);
		// Mensagem e Intent
		notification.setLatestEventInfo(context, titulo,
				texto, contentIntent);

		// Usar ID 0 já que apenas existe uma notificacao
		notificationMgr.notify(0, notification);
	}
	
	/**
	 * Tarefa para instalar o alarme de pooling.
	 * Baixa as edicoes do servidor em background e depois instala o alarme
	 */
	static class AlarmeInstaller extends AsyncTask<Void, Void, Void> {			
		@Override
		protected Void doInBackground(Void... params) {
			// Busca e salva as edicoes atuais antes de instalar o alarme
			PoolingUtils.updateEdicoesDoServidor();
			PoolingUtils.salvarEdicoes();
			return null;
		} 

		@Override
		protected void onPostExecute(Void result) {
			LogTab.i(Constants.getLoggerName(), 
					"Instalando o alarme para a revista "+Integer.toString(Constants.getTitleID()));

			if (context==null)
				context=MyApplication.getAppContext();
			SharedPreferences settings=context.getSharedPreferences("edicoes", 0);
			
			// Instala o alarme
			ServicePoolingAlarm.setup(context);

			// Registra que soh instala uma vez
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("ja_instalado", true);
			editor.commit();
		}			
	}
	
}
