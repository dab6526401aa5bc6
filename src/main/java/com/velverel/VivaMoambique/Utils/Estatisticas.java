package com.velverel.VivaMoambique.Utils;

import amazon.SQS;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.amazonaws.services.sqs.model.SendMessageResult;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Encarte;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Estatisticas
 * Implementacao de envio de estatisticas via SQS
 */

public class Estatisticas extends IntentService{
	private static final int TEMPO_MINIMO_LEITURA_PAGINA = 1000; // 1k milisegundos, 1 segundo

	private static final String NOME_BUFFER = "buffer_json_estatisticas";
	private static final String NOME_BUFFER_ERR = "buffer_json_erros";

	private static JSONArray messageBuffer = null;
	private static JSONArray messageBufferError = null;

	private static JSONObject infoEdicao;

	// Inicio da leitura da edicao
	private static long timestampInicioLeitura;

	// Cache do token salvo nas preferencias
	private static String tokenStored = null;

	/**
	 * Android creates the IntentService through the public constructor itself, so the service that
	 * handles intents is a different object from this field.
	 */
	static Estatisticas instance = null; // Para fazer o singleton

	private static boolean threadPausaSqs = false; // Estatisticas esta jogando para o SQS?

	// Checagem se pode parar o servidor do alarme
	private static boolean emptyLOG = true;
	private static boolean emptySQS = true;

	private static long timeLeituraEncarte;

	static {
		// Loads both buffers when the class is first used, so MyApplication.getAppContext() must
		// already return a context by then.
		buildInstance();
	}

	/**
	 * Mantem somente uma instancia da classe como singleton
	 */
	private static synchronized void buildInstance() {
		if (instance == null) 
			instance = new Estatisticas();

		touchBufferFile(NOME_BUFFER);
		touchBufferFile(NOME_BUFFER_ERR);

		readBuffer(NOME_BUFFER);
		readBuffer(NOME_BUFFER_ERR);
	}

	/**
	 * Retorna o buffer compartilhado, carregando do arquivo se ainda nao foi lido
	 */
	private static synchronized JSONArray getMessageBuffer(boolean ib){
		// ib true selects the statistics buffer (NOME_BUFFER), false the error buffer
		// (NOME_BUFFER_ERR). The same convention holds in putMessageBuffer and setMessageBuffer.
		if (ib){
			if (messageBuffer == null){
				touchBufferFile(NOME_BUFFER);
				readBuffer(NOME_BUFFER);
			}
			return messageBuffer;
		}else{
			if (messageBufferError == null){
				touchBufferFile(NOME_BUFFER_ERR);
				readBuffer(NOME_BUFFER_ERR);
			}
			return messageBufferError;
		}
	}

	/**
	 * Coloca a mensagem no buffer compartilhado
	 * @param msg
	 */
	private static synchronized void putMessageBuffer(JSONObject msg, boolean ib){
		// Expects the buffer already loaded. Callers run readBuffer first.
		if (ib)
			messageBuffer.put(msg);
		else
			messageBufferError.put(msg);
	}

	/**
	 * Seta o buffer
	 * 
	 * @param array
	 */
	private static synchronized void setMessageBuffer(JSONArray array, boolean ib){
		if (ib)
			messageBuffer = array;
		else
			messageBufferError = array;
	}

	/**
	 * Le o arquivo de buffer e faz um parse para JSON
	 */
	private static synchronized void readBuffer(String nome){
		try{
			StringBuilder builder = new StringBuilder();
			
			try{
				FileInputStream fis = MyApplication.getAppContext().openFileInput(nome);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String leitura = "";

				// Lines are joined without separators. This is fine for JSON, which needs no
				// newlines between tokens.
				while ((leitura = br.readLine()) != null){
					builder.append(leitura);
				}
				br.close();
			}catch(Exception fnfe){
				LogTab.e(Constants.getLoggerName(), "Falha ao abrir arquivo", fnfe);
			}

			// Se o JSON for vazio significa que tem que gerar um novo
			if (builder.toString().equals(""))
				builder.append("[]");

			// Seta o buffer com o conteudo lido
			setMessageBuffer(new JSONArray(builder.toString()), nome.equalsIgnoreCase(NOME_BUFFER));
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Falha ao criar builder - Buffer", e);
		}
	}

	/**
	 * Cria o arquivo de buffer se ainda nao existir
	 */
	private static synchronized void touchBufferFile(String nome){
		try{
			boolean existe = false;

			for (int i = 0; i < MyApplication.getAppContext().fileList().length; i++) {
				if (MyApplication.getAppContext().fileList()[i].equals(nome)) {
					existe = true;
					break;
				}
			}

			// Se nao existir o arquivo cria com um array vazio
			if (!existe) {
				FileOutputStream fos = MyApplication.getAppContext().openFileOutput(nome, Context.MODE_PRIVATE);
				fos.write((new JSONArray()).toString().getBytes());
				fos.close();
			}
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Erro ao criar arquivo de buffer", e);
		}
	}

	/**
	 * Salva o buffer no arquivo
	 * @throws IOException
	 */
	private static synchronized void writeBuffer(String nome) throws IOException{
		FileOutputStream fos = MyApplication.getAppContext().openFileOutput(nome, Context.MODE_PRIVATE);
		// openFileOutput without MODE_APPEND truncates, so the file always holds the full current
		// array.
		fos.write(getMessageBuffer(nome.equalsIgnoreCase(NOME_BUFFER)).toString().getBytes());
		fos.close();
	}

	/**
	 * Polls every 2 s while a send is in progress. It blocks the calling thread, so it is only
	 * called from background tasks.
	 */
	public static void waitThreadSqs(){
		while (threadPausaSqs){
			new Thread();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				LogTab.e(Constants.getLoggerName(), "Erro ao pausar", e);
			}
		}
	}

	/**
	 * Salva o buffer
	 * 
	 * @param data
	 */
	public static synchronized void saveMessage(final ArrayList<JsonData> data){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				waitThreadSqs();

				JSONObject message = new JSONObject();
				long timestamp = System.currentTimeMillis();

				try{
					// Poe os dados recebidos
					for (JsonData d : data)
						message.put(d.key, d.value);

					// Poe informacoes de param de revisteiro
					message.put("revisteiro", 					false);
					message.put("id_aparelho", 					MiscUtils.getUniqueInstallationID(MyApplication.getAppContext()));
					message.put("tipo_aparelho", 				"Android " + MiscUtils.getScreenCategory(MyApplication.getAppContext()));
					message.put("id_advertising", 				Constants.getIdAdvertising());
					message.put("versao_app", 					MiscUtils.getVersion(MyApplication.getAppContext()));
					message.put("versao_sistema", 				"Android " + Build.VERSION.RELEASE);
					// "online" is added only when "relatar" is present and is neither empty nor
					// "novo_token".
					if (!message.isNull("relatar") && (!message.get("relatar").equals("") && !message.get("relatar").equals("novo_token")) )
						message.put("online",  					MiscUtils.isConnected());
					message.put("timestamp", 					Long.toString(timestamp));

					// Cloca a informacao no buffer a ser enviado ao SQS
					synchronized(message){
						// The buffer is reloaded from its file before appending, so the in-memory
						// array matches the file, e.g. after a send replaced it with an empty one.
						// The whole array is then written back.
						readBuffer(NOME_BUFFER); // Re-reserva a variavel se tivesse dado um flush depois que inicializou
						putMessageBuffer(message, true);
						writeBuffer(NOME_BUFFER);
					}

					emptySQS = false;

					// Loga a mensagem
					if (!message.isNull("relatar") && !message.get("relatar").equals(""))
						LogTab.d(Constants.getLoggerName(), "Relatar: " + message.getString("relatar") + " Add: " + message.toString());
					else
						LogTab.d(Constants.getLoggerName(), "Add: " + message.toString());


					// Da play no alarme
					EstatisticasAlarm.initAlarm();

				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(), "Erro ao salvar msg sqs", e);
				}
				
				return null;
			}
		}.execute();
	}

	/**
	 * Salva mensagem de erro com excecao.
	 * 
	 * @param tipo
	 * @param msg
	 * @param ex
	 */
	public static synchronized void saveMsgError(final String tipo, final String msg, final Throwable ex){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				waitThreadSqs();

				JSONObject message = new JSONObject();
				long timestamp = System.currentTimeMillis();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				// The stack trace is taken before the try, so ex must be non-null or the task
				// fails before anything is stored.
				ex.printStackTrace(pw);

				try{
					JSONArray infos = new JSONArray();
					JSONObject info = new JSONObject();

					info.put("titulo_id", Constants.getTitleID());
					info.put("revisteiro", false);
					info.put("tipo_aparelho", "Android " + MiscUtils.getScreenCategory(MyApplication.getAppContext()));
					info.put("id_advertising", Constants.getIdAdvertising());
					info.put("versao_app", MiscUtils.getVersion(MyApplication.getAppContext()));
					info.put("versao_sistema", "Android " + Build.VERSION.RELEASE);
					infos.put(info);

					message.put("info", infos);
					message.put("timestamp", Long.toString(timestamp));
					message.put("tipo", tipo);
					message.put("msg", msg);
					message.put("descricao", sw.toString());

					// Cloca a informacao no buffer a ser enviado ao SQS
					synchronized(message){
						readBuffer(NOME_BUFFER_ERR); // Re-reserva a variavel se tivesse dado um flush depois que inicializou
						putMessageBuffer(message, false);
						writeBuffer(NOME_BUFFER_ERR);
					}
				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(), "", e);
				}
				
				// Set whether or not the message was stored, so the next send pass checks the
				// error buffer.
				emptyLOG = false;
				
				return null;
			}
		}.execute();
	}

	/**
	 * Salva mensagem de erro sem excecao
	 * 
	 * @param tipo
	 * @param msg
	 */
	public static synchronized void saveMsgError(final String tipo, final String msg){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				waitThreadSqs();

				JSONObject message = new JSONObject();
				long timestamp = System.currentTimeMillis();

				try{
					JSONArray infos = new JSONArray();
					JSONObject info = new JSONObject();
					info.put("titulo_id", Constants.getTitleID());
					info.put("revisteiro", false);
					info.put("tipo_aparelho", "Android " + MiscUtils.getScreenCategory(MyApplication.getAppContext()));
					info.put("id_advertising", Constants.getIdAdvertising());
					info.put("versao_app", MiscUtils.getVersion(MyApplication.getAppContext()));
					info.put("versao_sistema", "Android " + Build.VERSION.RELEASE);
					infos.put(info);
					message.put("info", infos);
					message.put("timestamp", Long.toString(timestamp));
					message.put("tipo", tipo);
					message.put("msg", msg);

					// Cloca a informacao no buffer a ser enviado ao SQS
					synchronized(message){
						readBuffer(NOME_BUFFER_ERR); // Re-reserva a variavel se tivesse dado um flush depois que inicializou
						putMessageBuffer(message, false);
						writeBuffer(NOME_BUFFER_ERR);
					}
				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(), "", e);
				}
				
				emptyLOG = false;
				
				return null;
			}
		}.execute();
	}

	/**
	 * Prepara informacoes de leitura de edicao
	 * @param relatar
	 * @param edicao_id
	 * @return
	 */
	public static ArrayList<JsonData> prepareJsonData(String relatar, int edicao_id){
		ArrayList<JsonData> data = new ArrayList<JsonData>();

		data.add(new JsonData("relatar", relatar));
		data.add(new JsonData("edicao_id", Integer.toString(edicao_id)));

		return data;
	}

	/**
	 * Codifica e retorna o tamanho do base64
	 * @param body
	 * @return
	 */
	private static int base64size(String body){
		return Base64.encodeToString(body.getBytes(), Base64.DEFAULT).getBytes().length;
	}

	////////////////////////////////////////////////////////////////////////////
	// Envio ao SQS
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Envia em async ao SQS
	 */
	private synchronized void sendToSQS(){
		new SendSQS(true).execute();
		
		new Thread();
		try {
			// Gives the first task time to finish and release threadPausaSqs. If it is still
			// sending, the error-buffer task returns without sending, and the error buffer waits
			// for the next intent.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			LogTab.e(Constants.getLoggerName(), "Erro ao pausar", e);
		}
		
		new SendSQS(false).execute();
	}

	public class SendSQS extends AsyncTask<Void, Void, Void>{
		boolean isBuffer;
		public SendSQS(boolean ib){
			isBuffer = ib;
		}

		@Override
		protected synchronized Void doInBackground(Void... paramsS) {
			// threadPausaSqs works as a simple lock across tasks. A task that finds it set returns
			// at once and sends nothing. The synchronized modifier only locks this task object, so
			// it does not serialize separate tasks.
			if (threadPausaSqs)
				return null;

			threadPausaSqs = true; // Bloqueia

			try{
				// An empty buffer only marks itself empty here. The alarm is not cancelled on this
				// path.
				if (getMessageBuffer(isBuffer).length() == 0){
					if (isBuffer)
						emptySQS = true;
					else
						emptyLOG = true;
					
					return null;
				}

				int fila;
				String nome;

				if (isBuffer){
					// Queue index passed to SQS.sendMessage: 0 for statistics, 1 for errors.
					fila = 0;
					nome = NOME_BUFFER;
				}else{
					fila = 1;
					nome = NOME_BUFFER_ERR;
				}
				
				LogTab.w(Constants.getLoggerName(), "Enviando buffer ao SQS fila: " + nome);
				LogTab.w(Constants.getLoggerName(), "Logger size: " + Integer.toString(getMessageBuffer(isBuffer).toString().getBytes().length));
				LogTab.w(Constants.getLoggerName(), "base64 size " + Integer.toString( base64size(getMessageBuffer(isBuffer).toString()) ));

				// Se for grande faz um split e envia em partes menores que 60000
				if (base64size(getMessageBuffer(isBuffer).toString()) >= 64000){

					JSONArray smallerBuffer = new JSONArray();
					int enviadas = 0; // Mensagens ja enviadas, tiradas do buffer se outra parte falhar

					for (int i=0; i<getMessageBuffer(isBuffer).length(); i++){
						JSONObject message = getMessageBuffer(isBuffer).getJSONObject(i); // Pega uma mensagem

						// The sizes of the two separate encodings are added to estimate the
						// combined chunk. A chunk is flushed before the next message would push
						// that estimate to 60000, which keeps every chunk under the single-send
						// threshold.
						if (base64size(smallerBuffer.toString()) + base64size(message.toString()) >= 60000){
							SendMessageResult result = SQS.sendMessage(smallerBuffer.toString(), fila);
							// Partial failure: drop from the front only the messages already
							// accepted in earlier chunks, then persist, so the next pass resends
							// just the rest. The chunk that failed and everything after it stay in
							// the buffer.
							if (result == null) { while (enviadas-- > 0) getMessageBuffer(isBuffer).remove(0); writeBuffer(nome); return null; }
							enviadas += smallerBuffer.length();
							LogTab.w(Constants.getLoggerName(), "Mensagem json: " + smallerBuffer.toString());
							smallerBuffer = new JSONArray(); // Esvazia
						}

						smallerBuffer.put(message); // Enche o buffer menor
					}

					// Envia o que sobrou no buffer menor
					if (smallerBuffer.length() > 0){
						SendMessageResult result = SQS.sendMessage(smallerBuffer.toString(), fila);
						if (result == null) { while (enviadas-- > 0) getMessageBuffer(isBuffer).remove(0); writeBuffer(nome); return null; }
						LogTab.w(Constants.getLoggerName(), "Mensagem json: " + smallerBuffer.toString());
					}
				}else{
					SendMessageResult result = SQS.sendMessage(getMessageBuffer(isBuffer).toString(), fila);
					// On a failed single send the buffer and its file are left untouched, so every
					// message is retried on the next pass.
					if (result == null) return null;
					LogTab.w(Constants.getLoggerName(), "Mensagem json: " + getMessageBuffer(isBuffer).toString());
				}

				// The buffer is cleared only after every chunk was accepted. Senders call
				// waitThreadSqs before appending, so they hold off while threadPausaSqs is set.
				setMessageBuffer(new JSONArray(), isBuffer);
				writeBuffer(nome);

				// Marca o buffer enviado como vazio
				if (isBuffer)
					emptySQS = true;
				else
					emptyLOG = true;

				// The alarm is cancelled only when both buffers have been sent or found empty. Any
				// new save sets its flag back to false and restarts the alarm.
				if (emptyLOG && emptySQS)
					EstatisticasAlarm.cancelAlarm();
				
			}catch(Exception e){
				LogTab.e(Constants.getLoggerName(), "", e);
			}finally{
				// Released in finally so that early returns and exceptions still unblock
				// waitThreadSqs callers and later sends.
				threadPausaSqs = false;
			}

			return null;
		}
	}

	//////////////////////////////////////////////////////////////////////////// 
	// Tempo de leitura de edicao
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Informa o inicio da leitura de uma edicao
	 * @param edicao_id
	 */
	public static void inicioLeituraEdicao(final int edicao_id){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				waitThreadSqs();

				infoEdicao = new JSONObject();
				timestampInicioLeitura = System.currentTimeMillis();

				// Gera um novo objeto de inicio de leitura
				try {
					infoEdicao.put("relatar", 							"leitura_edicao");
					infoEdicao.put("edicao_id", 						Integer.toString(edicao_id));
					infoEdicao.put("revisteiro", 						false);
					infoEdicao.put("id_aparelho", 						MiscUtils.getUniqueInstallationID(MyApplication.getAppContext()));
					infoEdicao.put("tipo_aparelho", 					"Android " + MiscUtils.getScreenCategory(MyApplication.getAppContext()));
					infoEdicao.put("versao_sistema", 					"Android " + Build.VERSION.RELEASE);
					infoEdicao.put("id_advertising", 					Constants.getIdAdvertising());
					infoEdicao.put("versao_app", 						MiscUtils.getVersion(MyApplication.getAppContext()));
					infoEdicao.put("online", 							MiscUtils.isConnected());
					infoEdicao.put("paginas_lidas", 					new JSONArray());
					infoEdicao.put("interatividades_clicadas", 			new JSONArray());
					infoEdicao.put("timestamp", 						Long.toString(timestampInicioLeitura));
				} catch (JSONException e) {
					LogTab.e(Constants.getLoggerName(), "Erro ao gerar inicioleituraedicao", e);
				}
				
				return null;
			}
		}.execute();
	}

	/**
	 * Salva a pagina que o cara leu
	 * 
	 * @param pagina_id
	 * @param tempo_leitura
	 */
	public static void marcaPaginaLida(final int pagina_id, final long tempo_leitura){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				waitThreadSqs();

				// Page id 0 is ignored and never recorded.
				if (pagina_id == 0)
					return null;

				// Pega informacao do estatisticas de inicio da edicao
				try {
					// Nothing is recorded unless inicioLeituraEdicao has filled in the page list.
					if (infoEdicao.isNull("paginas_lidas") || infoEdicao.get("paginas_lidas").equals(""))
						return null;

					JSONArray paginas_lidas = infoEdicao.getJSONArray("paginas_lidas");
					JSONObject infoPagina = new JSONObject();

					infoPagina.put("pagina_id", 						Integer.toString(pagina_id));
					// Milliseconds to seconds as text, e.g. 2500 becomes "2.5".
					infoPagina.put("tempo_leitura", 					Float.toString(((float)tempo_leitura / (float)1000)));
					infoPagina.put("online", 		  					MiscUtils.isConnected());

					paginas_lidas.put(infoPagina);
				} catch (JSONException e) {
					LogTab.e(Constants.getLoggerName(), "Erro marcar pagina lida", e);
				}
				
				return null;
			}
		}.execute();
	}

	/**
	 * Salva a interatividade clicada
	 * @param interatividade_id
	 */
	public static void marcaInteratividadeClicada(final int interatividade_id){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				waitThreadSqs();
				JSONArray ixses;

				try {
					ixses = infoEdicao.getJSONArray("interatividades_clicadas");
					ixses.put(interatividade_id);
				} catch (JSONException e) {
					LogTab.e(Constants.getLoggerName(), "", e);
				}
				
				return null;
			}
		}.execute();
	}

	/**
	 * Coloca o final da leitura de edicao no buffer
	 */
	public static void finalizaLeituraEdicao(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				waitThreadSqs();

				long timestampFim = System.currentTimeMillis();
				// Time since the last inicioLeituraEdicao. For example, a start at 10,000 ms and
				// an end at 73,500 ms gives "63.5".
				long tempo_leitura = timestampFim - timestampInicioLeitura;

				try {
					infoEdicao.put("tempo_leitura", 					Float.toString(((float)tempo_leitura / (float)1000)));

					// Coloca a informacao no buffer a ser enviado ao SQS
					readBuffer(NOME_BUFFER); // Re-reserva a variavel se tivesse dado um flush depois que inicializou
					// infoEdicao is stored by reference. Only the next inicioLeituraEdicao
					// replaces it with a new object, so marks made before that still change the
					// stored record.
					putMessageBuffer(infoEdicao, true);
					writeBuffer(NOME_BUFFER);

					// Loga a mensagem
					if (!infoEdicao.isNull("relatar") && !infoEdicao.get("relatar").equals(""))
						LogTab.d(Constants.getLoggerName(), "Relatar: " + infoEdicao.getString("relatar") + " Add: " + infoEdicao.toString());
					else
						LogTab.d(Constants.getLoggerName(), "Add: " + infoEdicao.toString());

					emptySQS = false;

					// Da play no alarme
					EstatisticasAlarm.initAlarm();

				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(), "Erro ao gerar final de leitura de edicao", e);
				}
				
				return null;
			}
		}.execute();
	}

	////////////////////////////////////////////////////////////////////////////
	/// Encartes
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Marca o inicio da leitura do encarte
	 */
	public static void inicioLeituraEncarte(){
		// Runs on the caller's thread and starts the clock immediately, unlike the asynchronous
		// end.
		timeLeituraEncarte = System.currentTimeMillis();
	}

	/**
	 * Marca o fim da leitura do encarte
	 */
	public static void fimLeituraEncarte(final Edicao e, final Encarte encarte){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				waitThreadSqs();

				// Reads lasting exactly 1000 ms or less are not reported. A 1500 ms read is
				// reported with tempo_leitura 1.5.
				if ((System.currentTimeMillis() - timeLeituraEncarte) > Estatisticas.getTempoMinimoLeituraPagina()){

					ArrayList<JsonData> data = prepareJsonData("anuncio_lido", e.getId());
					data.add(new JsonData("anuncio_id", 		Integer.valueOf(encarte.getEncarteID())));
					data.add(new JsonData("tempo_leitura", 		Float.valueOf(((float) (System.currentTimeMillis() - timeLeituraEncarte) / (float) 1000))));
					// saveMessage starts another task, so the message reaches the buffer after
					// this task returns.
					saveMessage(data);

				}
				
				return null;
			}
		}.execute();
	}

	////////////////////////////////////////////////////////////////////////////
	/// Push notification
	////////////////////////////////////////////////////////////////////////////

	public static void relataNovoToken(final String token){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				waitThreadSqs();

				ArrayList<JsonData> data = new ArrayList<JsonData>();
				data.add(new JsonData("relatar", 						"novo_token"));
				data.add(new JsonData("id_titulo",						Constants.getTitleID()));
				data.add(new JsonData("token_aparelho", 				token));
				saveMessage(data);

				// Pega o token que deveria estar na variavel e seta o valor persistente
				setTokenStored(token);
				
				return null;
			}
		}.execute();
	}

	////////////////////////////////////////////////////////////////////////////
	/// GeoLocation
	////////////////////////////////////////////////////////////////////////////

	public static void reportaGeo(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Nothing is reported, and there is no wait, when no location is available.
				if (Geo.hasGeo){
					waitThreadSqs();

					ArrayList<JsonData> data = new ArrayList<JsonData>();
					data.add(new JsonData("relatar", 						"nova_geolocalizacao"));
					data.add(new JsonData("id_titulo",						Integer.toString(Constants.getTitleID())));

					try {
						JSONObject geo_info = new JSONObject();
						geo_info.put("latitude", 		Geo.latitude); 
						geo_info.put("longitude", 		Geo.longitude);
						geo_info.put("cidade", 			Geo.cidade);
						geo_info.put("estado", 			Geo.estado);
						geo_info.put("lugar", 			Geo.lugar);
						geo_info.put("pais", 			Geo.pais);
						geo_info.put("timestamp", 		Geo.timestamp);

						// Insere a variavel somente se nao gerar erro
						data.add(new JsonData("geo_info", 						geo_info));
						saveMessage(data);

					} catch (Exception e) {
						LogTab.e(Constants.getLoggerName(), "", e);
					}
				}
				
				return null;
			}
		}.execute();
	}

	////////////////////////////////////////////////////////////////////////////
	/// SETTERS E GETTERS
	////////////////////////////////////////////////////////////////////////////

	public static String getTokenStored(){
		if (tokenStored == null){
			SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Token",  Context.MODE_PRIVATE);
			// A token that was never stored reads as an empty string. The value is cached after
			// the first read.
			tokenStored = prefs.getString("token_stored", "");
		}

		return tokenStored;
	}
	public static void setTokenStored(String token){
		SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("Token",  Context.MODE_PRIVATE);
		// commit writes synchronously, which is acceptable here because this runs off the main
		// thread.
		prefs.edit().putString("token_stored", token).commit();
		tokenStored = token;
	}

	public static int getTempoMinimoLeituraPagina() {
		return TEMPO_MINIMO_LEITURA_PAGINA;
	}

	////////////////////////////////////////////////////////////////////////////
	/// INTENTSERVICE
	////////////////////////////////////////////////////////////////////////////

	public Estatisticas() {
		super("Estatisticas");
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		// Without a connection nothing is sent. Both buffers stay on disk for the next intent.
		if (MiscUtils.isConnected())
			sendToSQS();
	}
}
