/*
 * Models one issue of a publication: its catalog metadata, where its files sit on external
 * storage, the remote key prefix for its cover and parts, and the per-issue state the app
 * persists. Most state getters read the "Edicoes" preferences file once, using keys suffixed with
 * the id, and cache the value in a nullable field; the matching setters write both the field and
 * the preference. Covers are downloaded through CloudFront and Downloader into a local "capas"
 * cache and then decoded. pausarDownload and cancelarDownload notify the download queue and
 * services; setBaixando clears those flags, and arquivarEdicao removes files, page state and the
 * page JSON.
 */
package com.velverel.VivaMoambique.Dados;

import amazon.S3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Download.CloudFront;
import com.velverel.VivaMoambique.Download.DownloadFIFO;
import com.velverel.VivaMoambique.Download.DownloadService;
import com.velverel.VivaMoambique.Download.Downloader;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Future;

/**
 * Every non-static field is part of the serialized form, including the preference values cached in
 * the nullable fields.
 */
public class Edicao implements Serializable {


	/**
	 * Se mudar a classe muito essa versão variavel tb
	 */
	private static final long serialVersionUID = 2565472400176849717L;
	/**
	 * The id is the suffix of every preference key and the last segment of both the local
	 * directory and the remote prefix.
	 */
	private int id;
	private String titulo;
	private String descricaoTitulo;
	private String descricao;
	private String nomeCapa;
	private String nomeDescricaoCapa;
	private String valor;
	private int ordem;
	private boolean restrita = false;
	/**
	 * Null means not yet read; getUltimaPaginaLida reloads both orientations from preferences when
	 * either one is null.
	 */
	private Integer ultimaPaginaLida = null;
	private Integer ultimaPaginaLidaLand = null;
	private Integer numEncartes = null;
	/**
	 * These Booleans are null until their getter first reads preferences; after that the cached
	 * value is returned.
	 */
	private Boolean jaBaixado;
	private Boolean jaComprado;

	// DOWNLOAD
	private boolean baixando;
	/**
	 * Chooses whose external storage pathDirectory uses, but only until pathDirectory first caches
	 * a result.
	 */
	private boolean baixadoNoVivaMoambique = false;
	private boolean recursoInteratividade = false;
	private boolean recursoRedesSociais = false;
	private Date primeiraPublicacao = null;

	/**
	 * Filled by the first successful pathDirectory call; later changes to id or
	 * baixadoNoVivaMoambique do not change it.
	 */
	private String cache_path_directory = null;
	
	/**
	 * Null until downloadPorPagina(Context) reads it; an absent preference counts as true.
	 */
	private Boolean downloadPorPagina = null;
	
	private int progressoDownload;
	
	/**
	 * Preferences return null when the key is absent, so in that case each call to getValorlocale
	 * reads them again.
	 */
	private String valorlocale;
	
	/**
	 * Zero means unknown, which makes getNumPartes derive the count from the page manager.
	 */
	private int numPartes = 0;

	/**
	 * pausarDownload and cancelarDownload set these flags under the object lock; setBaixando(true)
	 * clears both.
	 */
	private boolean paused = false, canceled = false;

	/**
	 * One shared preferences file holds the keys of every issue, told apart by the id suffix.
	 */
	public static final String PREFS_NAME = "Edicoes";

	/**
	 * Joins the title ID and this id with a dot; title 12 and issue 345 give "12.345".
	 */
	public String productID() {
		return Integer.toString(Constants.getTitleID()) + "."
				+ Integer.toString(id);
	}

	/**
	 * Deletes the older "<external files>/edicao<id>" layout, then marks the issue as not ready if
	 * the current directory is missing, so jaBaixado does not report files that are gone.
	 */
	public void apagarAntigo(Context c) {

		String path = c.getExternalFilesDir(null).getAbsolutePath() + "/edicao"
				+ Integer.toString(id);
		File dirantigo = new File(path);

		if (dirantigo.exists()) {
			DeleteRecursive(dirantigo);
		}

		File dir = new File(pathDirectory(c));
		if (!dir.exists()) {
			setEdicaoPronta(c, false);
		}
	}

	/**
	 * Files are deleted first and the issue is marked not ready, which also clears the
	 * started-not-finished flag; then the pause and cancel flags are reset without notifying the
	 * download services.
	 */
	public void arquivarEdicao(Context c) {

		// Remove Files
		File dirantigo = new File(pathDirectory(c));
		DeleteRecursive(dirantigo);
		setEdicaoPronta(c, false);
		pausarDownload(false);
		cancelarDownload(false);

		// Remove The SharedPreference Control for each page
		// Criar Paginas Manager
		try {

			// If the page manager or any later step throws, the catch only logs, and the cleanup
			// steps after the failure are skipped.
			PaginasManager paginas = PaginasManager.getInstance(this, true);

			// When the loop ends, lastpaginaid holds the last page's id and falhosanteriores holds
			// the value from the last insert page found.
			int lastpaginaid = 0;
			int falhosanteriores = 0;
			for (Pagina pg : paginas.getPaginas()) {

				pg.setPaginaPronta(c, false);
				lastpaginaid = pg.getId();
				if (pg.isEncarte()) {
					Encarte e = (Encarte) pg;
					falhosanteriores = e.getEncartesFalhosAnteriores();
				}
			}

			SharedPreferences sharedPref =
					MyApplication.getAppContext().
							getSharedPreferences(Pagina.PREFS_NAME,
									Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();

			// Removes consecutive page keys starting at the last page id; with lastpaginaid 40 and
			// falhosanteriores 2 it removes "edicao_<id>_pagina40" and "edicao_<id>_pagina41" from
			// the Pagina preferences.
			for (int i = 0; i < falhosanteriores; i++) {
				editor.remove("edicao_" + Integer.toString(id)
								+ "_pagina"
								+ Integer.toString(lastpaginaid));
				editor.commit();
				lastpaginaid++;
			}

			// The page JSON and the MagPreferences entry keyed by the id string are removed last.
			paginas.deleteJson(this);

			MagPreferences.deleteData(
					PaginasManager.getSettingsMagPreferences(),
					String.valueOf(this.getId()));

		} catch (Exception excp) {
			LogTab.w(Constants.getLoggerName(),
					"Nao Tem Json - Arquivar Edicao");
		}

	}

	/**
	 * Deletes depth-first, because File.delete only removes an empty directory; the boolean
	 * results of delete are not checked.
	 */
	private void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Uses the cached file "<external files>/capas/<id>" and downloads it when absent; returns
	 * null when the file cannot be fetched or decoded, because decodeFile returns null for
	 * unreadable images.
	 */
	public Bitmap pegarCapa() {

		Bitmap b = null;
		File file = null;

		try {

			// The directory must exist before the downloader writes the file into it.
			new File(MyApplication.getAppContext().getExternalFilesDir(null)
					.getAbsolutePath() + "/capas").mkdirs();

			file = new File(MyApplication.getAppContext()
					.getExternalFilesDir(null).getAbsolutePath()
					+ "/capas/"
					+ String.valueOf(getId()));

			// Baixa a capa se ainda nao estiver em disco
			if (!file.exists()) {
				try {
					String url = CloudFront.getCloudFrontURL(urlCapa());

					// get() blocks the calling thread until the download finishes; if it fails,
					// the error is logged and decoding is still attempted on the original path.
					Future<File> audio = Downloader.download(file, url);
					file = audio.get();

				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(),
							"Erro ao baixar capa");
				}

			}

			try {
				b = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (Exception e) {
				LogTab.e(Constants.getLoggerName(),
						"Erro ao pegar capa ed. "+this.getId(),e);
			}

		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(),
					"Erro ao pegar capa",e);
		}
		return b;
	}

	/**
	 * Works like pegarCapa but uses nomeDescricaoCapa and caches the file under "capas/desc/<id>".
	 */
	public Bitmap pegarDescricaoCapa() {

		Bitmap b = null;
		File file = null;

		try {

			new File(MyApplication.getAppContext().getExternalFilesDir(null)
					.getAbsolutePath() + "/capas/desc").mkdirs();

			file = new File(MyApplication.getAppContext()
					.getExternalFilesDir(null).getAbsolutePath()
					+ "/capas/desc/"
					+ String.valueOf(getId()));
			// Baixa a capa se ainda nao estiver em disco
			if (!file.exists()) {
				try {
					String url = CloudFront.getCloudFrontURL(urlDescricaoCapa());

					Future<File> audio = Downloader.download(file, url);
					file = audio.get();

				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(),
							"Erro ao baixar capa");
				}

			}

			try {
				b = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (Exception e) {
				LogTab.e(Constants.getLoggerName(),
						"Erro ao pegar capa ed. "+this.getId(),e);
			}

		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(),
					"Erro ao pegar capa",e);
		}
		return b;
	}

	/**
	 * With directory "/ext/345" and imgPath "p1" the result is "/ext/345/thumb/p1.jpg".
	 */
	public String pathThumb(Context c, String imgPath) {
		return pathDirectory(c) + "/" + "thumb" + "/" + imgPath + ".jpg";

	}

	/**
	 * With publisher 7, title 12 and issue 345 the result is "7/12/345/"; cover names and part
	 * names are appended to this prefix.
	 */
	public String baseNameRevista() {
		return Integer.toString(Constants.getPublisherID()) + "/" + 
			   Integer.toString(Constants.getTitleID())     + "/" +
			   Integer.toString(id) + "/";
	}

	private String urlCapa() {

		return baseNameRevista() + nomeCapa;
	}

	private String urlDescricaoCapa() {

		return baseNameRevista() + nomeDescricaoCapa;
	}

	/**
	 * When baixadoNoVivaMoambique is set, the path is built from the external files directory of
	 * the package named by Constants.getLoggerName(). If that package is not found, the error is
	 * logged, null is returned and the lookup is tried again on the next call.
	 */
	public String pathDirectory(Context c) {
		
		if (cache_path_directory == null) {
			if (baixadoNoVivaMoambique) {
				try {

					Context mainActivityContext = c.createPackageContext(
							Constants.getLoggerName(), Context.CONTEXT_RESTRICTED);
					cache_path_directory = mainActivityContext
							.getExternalFilesDir(null).getAbsolutePath() + "/"
							+ Integer.toString(id);
				} catch (PackageManager.NameNotFoundException e) {
					LogTab.e(Constants.getLoggerName(),
							"Name not found edicao", e);
				}
			} else {
				cache_path_directory = c.getExternalFilesDir(null).getAbsolutePath()
						+ "/" + Integer.toString(id);
			}

		}
		return cache_path_directory;
	}
	public boolean downloadPorPagina(Context c) {
		
		if (downloadPorPagina == null) {
			SharedPreferences settings =
					c.getSharedPreferences(PREFS_NAME,
							Context.MODE_PRIVATE);
			
			// An absent key defaults to true.
			downloadPorPagina = settings.getBoolean("download_por_pagina_"+Integer.toString(id), true);
		}
		
		return downloadPorPagina;
		
	}

	/**
	 * With prefix "7/12/345/" and parte "p01.zip" the result is "7/12/345/p01.zip".
	 */
	public String getUrlParte(String parte) {

		return baseNameRevista()+parte;

	}

	/**
	 * The value is written to the cache and to preferences, so later reads never go back to the
	 * file.
	 */
	public void setDownloadPorPagina(Context c, boolean simounao) {
		
		downloadPorPagina = simounao;
		SharedPreferences settings =
				c.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);	
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("download_por_pagina_"+Integer.toString(id), downloadPorPagina);

		editor.commit();
		
	}
	public void setNumPartes(int partes) {
		numPartes = partes;
		 
	}

	/**
	 * An example count is 52 pages with 4 inserts, giving 48 parts. If the page manager throws,
	 * the error is logged and 0 is returned, and the count is tried again on the next call.
	 */
	public int getNumPartes() {
		/* Caso nao tenha sido preenchido, calcula pelas paginas */
		if (numPartes==0) {
			try {
				numPartes = PaginasManager.getInstance(this).getPaginas().size() - PaginasManager.getInstance(this).getEncartes().size();
			} catch (Exception e) {

				LogTab.e(Constants.getLoggerName(),"Erro ao pegar tamanho da revista", e);
			}
		}
		 return numPartes; 
	}

	/**
	 * @return the serialVersionUID
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public void setValorlocale(String v, Context c) {
		valorlocale = v;
		SharedPreferences settings =
				c.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);	
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("valor_locale_"+Integer.toString(id), valorlocale);

		editor.commit();
	}

	public String getValorlocale(Context c) {
		if (valorlocale == null) {
			SharedPreferences settings =
					c.getSharedPreferences(PREFS_NAME,
							Context.MODE_PRIVATE);	
			valorlocale = settings.getString("valor_locale_"+Integer.toString(id),null);
		}
		return valorlocale;
	}
	
	/**
	 * No method clears this flag once it is set.
	 */
	public void setRestrita() {
		this.restrita = true;
	}

	public boolean getRestrita() {
		return restrita;
	}

	/**
	 * Uses the application context rather than a caller's context, so it can be called without
	 * one.
	 */
	public void setNumEncartes(int encartes) {
		numEncartes = encartes;
		SharedPreferences settings = 
				MyApplication.getAppContext().getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("num_encartes_" + Integer.toString(id), numEncartes);
		editor.commit();
	}

	/**
	 * Defaults to 0 when the key has never been written.
	 */
	public int getNumEncartes() {

		if (numEncartes == null) {	
			SharedPreferences settings = 
					MyApplication.getAppContext()
							.getSharedPreferences(Edicao.PREFS_NAME,
									Context.MODE_PRIVATE);
			numEncartes = settings.getInt("num_encartes_"
							+ Integer.toString(id), 0);
		}
		return numEncartes;
	}

	/**
	 * A portrait page above 1 is stored together with the landscape page and the current time in
	 * seconds. A value of 1 or less removes all three keys, which acts as a reset. Either way the
	 * cache is cleared so the next read comes from preferences.
	 */
	public void setUltimaPaginaLida(
			Context c, int id_ultima_pagina_lida, int id_ultima_pagina_lida_land) {

		if (id_ultima_pagina_lida > 1) {
			SharedPreferences settings =
					c.getSharedPreferences(PREFS_NAME,
							Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("ultima_pagina_lida_"+Integer.toString(id), id_ultima_pagina_lida);
			editor.putInt("ultima_pagina_lida_landscape"+Integer.toString(id), id_ultima_pagina_lida_land);
			editor.putLong("ultima_pagina_lida_timestamp"+Integer.toString(id), (System.currentTimeMillis()/1000L));
	
			editor.commit();
		} else { /* RESET */
			
			SharedPreferences settings =
					c.getSharedPreferences(PREFS_NAME,
							Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("ultima_pagina_lida_"+Integer.toString(id));
			editor.remove("ultima_pagina_lida_landscape"+Integer.toString(id));
			editor.remove("ultima_pagina_lida_timestamp"+Integer.toString(id));
			editor.commit();
			
		}
			ultimaPaginaLida =null;
			ultimaPaginaLidaLand = null;
	
	}

	/* Isl = Landscape/Horizontal or Portrait */
	public int getUltimaPaginaLida(Context c, boolean isl) {
		// A missing timestamp defaults to now, giving an age of 0. 15552000 seconds is 180 days,
		// so a position saved 200 days ago (17280000 s) is removed and 0 is returned.
		if (ultimaPaginaLida== null || ultimaPaginaLidaLand== null) {	
			SharedPreferences settings = 
					c.getSharedPreferences(PREFS_NAME,
							Context.MODE_PRIVATE);
			
			/* Reset */
			long timediff = ( ((System.currentTimeMillis()/1000L)) - settings.getLong("ultima_pagina_lida_timestamp"+Integer.toString(id),
					(System.currentTimeMillis()/1000L)));
			long timelimit = 15552000;// 60*60*24*180;	
			
			if (timelimit < timediff){//alters the preference if it is more 180 days
			
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("ultima_pagina_lida_"+Integer.toString(id));
				editor.remove("ultima_pagina_lida_landscape"+Integer.toString(id));
				editor.remove("ultima_pagina_lida_timestamp"+Integer.toString(id));		
				editor.commit();
			}/* Fim Reset*/
			ultimaPaginaLida = settings.getInt("ultima_pagina_lida_"+Integer.toString(id), 0);
			ultimaPaginaLidaLand = settings.getInt("ultima_pagina_lida_landscape"+Integer.toString(id), 0);
			
		}

		// isl true selects the landscape position, false the portrait one.
		return isl ? ultimaPaginaLidaLand : ultimaPaginaLida;
	}

	/**
	 * The value is written to the cache and to preferences; the getter defaults to false when the
	 * key is absent.
	 */
	public void setDownloadIncompleto(Context c, boolean incompleto) {
		downloadIncompleto = incompleto;
		SharedPreferences settings =
				c.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("edicao_download_incompleto_"+Integer.toString(id), downloadIncompleto);
		editor.commit();
	}

	public boolean getDownloadIncompleto(Context c) {
		if (downloadIncompleto == null) {	
			SharedPreferences settings =
					c.getSharedPreferences(PREFS_NAME,
							Context.MODE_PRIVATE);
			downloadIncompleto = settings.getBoolean("edicao_download_incompleto_"
							+ Integer.toString(id), false);
		}
		return downloadIncompleto;
	}

	public void setNumPaginasBaixadas(Context c, int num) {
		numPaginasBaixadas = num;
		SharedPreferences settings =
				c.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("edicao_num_paginasbaixadas_"+Integer.toString(id), numPaginasBaixadas);
		editor.commit();
	}

	/**
	 * Unlike the other getters, this reads preferences on every call and overwrites the cached
	 * field.
	 */
	public int getNumPaginasBaixadas(Context c) {

		SharedPreferences settings =
				c.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
		numPaginasBaixadas = settings.getInt("edicao_num_paginasbaixadas_"
						+ Integer.toString(id), 0);
		return numPaginasBaixadas;
	}

	public void setNumPaginasTotal(Context c, int num) {
		numPaginasTotal = num;
		SharedPreferences settings =
				c.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("edicao_num_paginastotal_"+Integer.toString(id), numPaginasTotal);
		editor.commit();
	}

	/**
	 * A stored value of 0 during an unfinished download is replaced by the page manager's total
	 * minus its inserts; this derived value is cached but never written back to preferences.
	 */
	public int getNumPaginasTotal(Context c) {
		if (numPaginasTotal == null) {
			SharedPreferences settings =
					c.getSharedPreferences(PREFS_NAME,
							Context.MODE_PRIVATE);
			numPaginasTotal = settings.getInt("edicao_num_paginastotal_"
							+ Integer.toString(id), 0);
		}
		
		if (numPaginasTotal == 0 && JaComecouDownloadNaoTerminado()) {
			numPaginasTotal = PaginasManager.getInstance(this, false).getNumTotal()
					- PaginasManager.getInstance(this, false).getEncartes().size();
			
		}

			
		return numPaginasTotal;
	}

	public synchronized boolean foiPausado() {
		return paused;
	}

	public synchronized boolean foiCancelado() {
		return canceled;
	}

	/**
	 * true sets the flag and then notifies S3, DownloadService and the FIFO queue in that order;
	 * false only clears the flag.
	 */
	public synchronized void pausarDownload(boolean simounao) {
		paused = simounao;
		if (paused) {
			S3.pauseDownload();
			DownloadService.pausarDownload();
			DownloadFIFO.getInstance().pausarDownload(this);
		}
	}

	/**
	 * Only true reaches the queue; false just clears the flag.
	 */
	public synchronized void cancelarDownload(boolean simounao) {
		canceled = simounao;
		if (canceled) {
			DownloadFIFO.getInstance().cancelDownload(this);
		}
	}

	/**
	 * The key is "pagina_pronta_<id>", the same key setEdicaoPronta writes.
	 */
	public boolean jaBaixado(Context c) {
		if (jaBaixado == null) {
			SharedPreferences settings =
					c.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
			jaBaixado = settings.getBoolean("pagina_pronta_"
							+ Integer.toString(id), false);
		}

		return jaBaixado;
	}
	
	/**
	 * The started-not-finished flag is cleared only in memory, because that flag is never
	 * persisted.
	 */
	public void setEdicaoPronta(Context c, boolean simounao) {
		
		jaBaixado = simounao;
		setJaComecouDownloadNaoTerminado(false);
		
		SharedPreferences settings =
				c.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("pagina_pronta_"+Integer.toString(id), jaBaixado);
		editor.commit();
		
	}

	/**
	 * Defaults to false when no purchase has been recorded for this id.
	 */
	public boolean jaComprado(Context c) {
		if (jaComprado == null) {
			SharedPreferences settings =
					c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			jaComprado = settings.getBoolean("comprada_edicao_"
					+ Integer.toString(id), false);
		}
		return jaComprado;
	}
	
	public void setEdicaoComprada(Context c, boolean simounao) {
		
		jaComprado = simounao;
		SharedPreferences settings =
				c.getSharedPreferences(PREFS_NAME,
						Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("comprada_edicao_"+Integer.toString(id), jaComprado);
		editor.commit();
		
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescricaoTitulo() {
		return descricaoTitulo;
	}

	public void setDescricaoTitulo(String descricaoTitulo) {
		this.descricaoTitulo = descricaoTitulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public int getOrdem() {
		return ordem;
	}

	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}

	public void setNomeCapa(String capa) {
		this.nomeCapa = capa;
	}

	public void setNomeDescricaoCapa(String desc) {
		this.nomeDescricaoCapa = desc;
	}

	public boolean isBaixando() {
		return baixando;
	}

	/**
	 * Marks the download as started and unfinished for either argument; true also clears the pause
	 * and cancel flags, so a new download does not start out paused or canceled.
	 */
	public void setBaixando(boolean baixando) {
		this.baixando = baixando;
		setJaComecouDownloadNaoTerminado(true);
		if (baixando) {
			canceled = false;
			paused = false;
		}
	}

	public int getProgressoDownload() {
		return progressoDownload;
	}

	public void setProgressoDownload(int progressoDownload) {
		this.progressoDownload = progressoDownload;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public void setBaixadoNoVivaMoambique(boolean baixadoNoVivaMoambique) {
		this.baixadoNoVivaMoambique = baixadoNoVivaMoambique;
	}

	public void setRecursoInteratividade(boolean recursoInteratividade) {
		this.recursoInteratividade = recursoInteratividade;
	}

	public boolean isRecursoRedesSociais() {
		return recursoRedesSociais;
	}

	public void setRecursoRedesSociais(boolean recursoRedesSociais) {
		this.recursoRedesSociais = recursoRedesSociais;
	}

	public Date getPrimeiraPublicacao() {
		return primeiraPublicacao;
	}

	public void setPrimeiraPublicacao(Date primeiraPublicacao) {
		this.primeiraPublicacao = primeiraPublicacao;
	}

	/**
	 * Null means not yet read from preferences; getNumPaginasTotal treats a loaded 0 specially.
	 */
	private Integer numPaginasBaixadas = null;
	private Integer numPaginasTotal = null;

	private Boolean downloadIncompleto = null;



	public boolean isPaused() {
		return paused;
	}

	public boolean isCanceled() {
		return canceled;
	}

	private boolean baixada3 = false;
	public boolean isBaixada3() {
		return baixada3;
	}

	public void setBaixada3(boolean baixada3) {
		this.baixada3 = baixada3;
	}

	public ArrayList<String> getPartes() {
		return partes;
	}

	/**
	 * getPartes returns this list itself, so callers that change it change this object.
	 */
	private ArrayList<String> partes = new ArrayList<String>();

	public ArrayList<String> getHashes() {
		return hashes;
	}

	private ArrayList<String> hashes = new ArrayList<String>();
	private int versao = 0;
	public int getVersao() {
		return versao;
	}

	public void setVersao(int versao) {
		this.versao = versao;
	}

	/**
	 * Kept only in memory: setBaixando sets it, setEdicaoPronta clears it, and getNumPaginasTotal
	 * reads it.
	 */
	private boolean jaComecouDownloadNaoTerminado = false;
	public boolean JaComecouDownloadNaoTerminado() {
		return jaComecouDownloadNaoTerminado;
	}

	public void setJaComecouDownloadNaoTerminado(boolean b) {
		this.jaComecouDownloadNaoTerminado = b;

	}
}
