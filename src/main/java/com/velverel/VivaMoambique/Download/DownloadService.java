/*
 * Downloads one edition (Edicao) per intent on the IntentService worker thread. Each run first
 * fetches the edition's inserts (Encarte), then its pages, either one page at a time from
 * CloudFront or as split parts from S3 that are joined and unzipped. onHandleIntent records which
 * edition is running and calls baixarRevista. onDestroy then sets the edition's ready or
 * incomplete flags, tells the listener and calls DownloadFIFO.chamarFila. Static state is shared
 * with other screens: listeners keyed by edition id, the paused and timeout flags, the current and
 * priority page guarded by locks, and a list of failed inserts mirrored into the "encarteFalho"
 * preferences.
 */
package com.velverel.VivaMoambique.Download;

import amazon.S3;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Admag;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Encarte;
import com.velverel.VivaMoambique.Dados.MagPreferences;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.Dados.PaginasManager;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;
import com.velverel.VivaMoambique.Utils.Estatisticas;
import com.velverel.VivaMoambique.Utils.EstatisticasGA;
import com.velverel.VivaMoambique.Utils.JsonData;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MD5Utils;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;
import com.velverel.VivaMoambique.Utils.Unzipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Future;

public class DownloadService extends IntentService
{
    /**
     * Name of the SharedPreferences file that stores, under the edition id as a string, the
     * seconds already spent on unfinished downloads.
     */
    private String SETTINGS = "pausadownload";
	/**
	 * Callbacks for the listener registered in listeners under an edition id; only that listener
	 * is called, and only when it is non-null.
	 */
	public interface DownloadListener
	{
		public abstract void onDownloadStarted(int edicaoId);

		/**
		 * publishProgress feeds this: part is a running step count over inserts, thumbnails and
		 * pages, and download_antigo passes -10 as numberPage.
		 */
		public abstract void onDownloadProgress(int part, int edicaoId, int numberPage);

		/**
		 * onDestroy passes the static timeout flag as cancelado.
		 */
		public abstract void onFinishedDownload(int edicaoId, boolean success, boolean cancelado, int paginas_baixadas);

		public abstract void onDownloadedThirdPage(int edicaoId);
		
		public abstract void onDownloadedFinishedService(int edicaoId);
		
		public abstract void onDownloadAuto(int edicaoId);
	}
		
	/**
	 * Non-null only while a restricted edition is being downloaded; cleared in onDestroy.
	 */
	private static Edicao edicaoDownloading;
	/**
	 * Looked up by edition id in onHandleIntent; callers register through getListeners.
	 */
	private static HashMap<Integer, DownloadListener> listeners = new HashMap<Integer, DownloadListener>();
	private DownloadListener currentListener;
	/**
	 * Return value of baixarRevista, read and possibly lowered in onDestroy.
	 */
	private boolean result = false;
	/**
	 * Edition id while baixarRevista runs, -1 otherwise; also passed to the insert statistics
	 * call.
	 */
	private static int edicaoDownloadAtual = -1;
	private Edicao edicao;
	
	public interface PageDownloadListener
	{
		public abstract void onPageDownloaded(Pagina pagina);
	}
	
	/**
	 * Every iteration of the download_novo page loop notifies these, holding the list itself as
	 * the lock.
	 */
	private static ArrayList<PageDownloadListener> pageListeners = new ArrayList<PageDownloadListener>();
	/**
	 * Entries have the form "nomeEncarte;edicaoId" and are persisted by saveEncartesNaoBaixados.
	 */
	private static ArrayList<String> encartesNaoBaixados = new ArrayList<String>();
	/**
	 * Set only in baixarRevista's catch, from MiscUtils.exceptionIsTimeOutProblem, and reset at
	 * the start of each intent.
	 */
	private static boolean timeout = false;
	/**
	 * Static flag set by pausarDownload or setPaginaPrioritaria, cleared at the start of each
	 * intent and at the end of both download methods.
	 */
	private static boolean paused = false;
	private static volatile boolean isRestritoDownloading = false;
	/**
	 * Time in ms of the first failed page fetch in the current run of failures; a page that
	 * completes sets it back to null.
	 */
	private Long timeFirstError = null;
	private boolean showError =  false;
	
	public DownloadService()
	{
		super("Download Service");
	}
	
	/**
	 * Only sets the flag; loops that test paused see it before their next page or step.
	 */
	public static void pausarDownload() {
		paused = true;
	}

	/**
	 * Expects a Serializable Edicao under the "edicao" extra. If PaginasManager is not ready,
	 * baixarRevista is skipped and result keeps its earlier value.
	 */
	protected void onHandleIntent(Intent intent)
	{			
		// Marks the queue as busy; onDestroy clears the mark before calling chamarFila.
		DownloadFIFO.getInstance().setFazendoDownload(true);
		timeout = false;
		paused = false;

		edicao = (Edicao) intent.getExtras().getSerializable("edicao");
		
		currentListener = listeners.get(edicao.getId());
		
		if ( SplashActivity.getTodownload() != null && edicao.getId() == SplashActivity.getTodownload().getId() && currentListener != null ) {
			currentListener.onDownloadAuto(edicao.getId());
		}
		
		// Restricted editions are published through getIsRestritoDownloading and
		// getEdicaoDownloading until onDestroy resets them.
		if (edicao.getRestrita())
		{
			setIsRestritoDownloading(true);
			setEdicaoDownloading(edicao);
		}

		if (PaginasManager.getInstance(edicao).isReady())
		{			
			if (currentListener != null)
				currentListener.onDownloadStarted(edicao.getId());

			result = this.baixarRevista(edicao);
		}

	}

	/**
	 * A successful result is lowered to false when the edition has a non-zero page total and the
	 * downloaded count differs from it, for example 38 downloaded of 40. A total of 0 skips that
	 * check.
	 */
	public void onDestroy() {
		super.onDestroy();
		
		if ( result && edicao.getNumPaginasTotal(MyApplication.getAppContext()) != 0 && edicao.getNumPaginasBaixadas(MyApplication.getAppContext()) != edicao.getNumPaginasTotal(MyApplication.getAppContext()) )
			result = false;
		
		if ( result ) {
			edicao.setEdicaoPronta(this, true);
			edicao.setDownloadIncompleto(this, false);
		} else {
			edicao.setDownloadIncompleto(this, true);
			edicao.setEdicaoPronta(this, false);
		}

		setIsRestritoDownloading(false);
		setEdicaoDownloading(null);

		BancaActivity.setIsDownloadAuto(false);
		DownloadFIFO.getInstance().setFazendoDownload(false);
		
		
		if (currentListener != null) {
			currentListener.onFinishedDownload(edicao.getId(), result, timeout, edicao.getNumPaginasBaixadas(MyApplication.getAppContext()));
		}
		
		// Runs last, after the busy flag is cleared and the listener is told, so the next queued
		// edition can start.
		DownloadFIFO.getInstance().chamarFila(currentListener, edicao.getId());
	}


	public static boolean getIsRestritoDownloading()
	{
		return isRestritoDownloading;
	}

	private void setIsRestritoDownloading(boolean simounao)
	{
		isRestritoDownloading = simounao;
	}


	public static Edicao getEdicaoDownloading()
	{
		return edicaoDownloading;
	}

	private void setEdicaoDownloading(Edicao e)
	{
		edicaoDownloading = e;
	}

	
	/**
	 * Retries by calling itself with cont+1 on any exception or failed unzip. Calls with cont 0, 1
	 * and 2 make three attempts; at cont 3 the insert goes into the failed list. It unzips into
	 * <external>/<id>/anuncios/<nome> through a temporary zip in dir_temp.
	 */
	private void baixarEncarte(Edicao e, Encarte encarte, File dir_temp, ArrayList<JsonData> data, int cont) {
		
		// An insert whose "nome;id" key is already in the failed list goes straight to the else
		// branch and is not fetched again.
		if ( cont < 3 && !containEncartesNaoBaixados(encarte.getNomeEncarte()+";"+e.getId()) ) {
			
			try {
				
				String path_final = getExternalFilesDir(null).getAbsolutePath() + "/" + Integer.toString(e.getId()) + "/anuncios/" + encarte.getNomeEncarte();		
				File final_encarte = new File(path_final);
				final_encarte.mkdirs();
				
				File zip = new File(dir_temp.getAbsolutePath() + "/" + encarte.getNomeEncarte());
				String url = CloudFront.getCloudFrontURLAdmag(encarte.getChaveEncarte());
				
				Future<File> ad = Downloader.download(zip, url);
                // Blocks until the transfer ends; a failure is thrown here and handled by the
                // catch retry.
                zip = ad.get();
            	boolean result = Unzipper.unzip(zip, path_final);
 	            // The temporary zip is deleted before the unzip result is checked, so each retry
 	            // downloads it again.
 	            zip.delete();
            	
 	            if ( !result ) {
 	            	
            		LogTab.e(Constants.getLoggerName(), "Erro ao descompactar Encarte - Tentativa: " + Integer.toString(cont+1));            		
            		baixarEncarte(e, encarte, dir_temp, data, cont+1);
            		return;
            	}
 	            
			} catch (Exception exp) {
				
				LogTab.e(Constants.getLoggerName(), "Erro ao pegar Encarte - Tentativa: " + Integer.toString(cont+1), exp);
				
				baixarEncarte(e, encarte, dir_temp, data, cont+1);
				return;
			}
			
			
			// Reached once per insert, because each retry branch returns early. The data argument
			// is replaced here, so the caller's list is not changed.
			data = Estatisticas.prepareJsonData("anuncio_embarcado", e.getId());
			data.add(new JsonData("anuncio_id",                Integer.toString(encarte.getEncarteID())));
			data.add(new JsonData("ip_address",                encarte.getIpAddressEncarte()));
			data.add(new JsonData("message_id",          	   encarte.getMessageIDEncarte()));
			Estatisticas.saveMessage(data);
	
			EstatisticasGA.anuncioembarcadoGA( 
					Constants.getTitleID(), 
				    DownloadService.getEdicaoDownloadAtual(),
				    encarte.getCampanhaEncarte(),
					encarte.getEncarteID(),
					encarte.getNomeEncarte(),
					e.getTitulo(),
					Constants.getIdAdvertising(),
					encarte.getMessageIDEncarte()
					);
		
			delEncartesNaoBaixados(encarte.getNomeEncarte()+";"+e.getId());
			saveEncartesNaoBaixados();
			
				
		} else {
			
			LogTab.e(Constants.getLoggerName(), "Nao conseguiu baixar encarte");
			
			// addEncartesNaoBaixados ignores duplicates, so repeated failures keep a single entry.
			addEncartesNaoBaixados(encarte.getNomeEncarte()+";"+e.getId());
			saveEncartesNaoBaixados();
			
		}
		
		
	}
	
	
	/**
	 * Looks the edition up again in PublicacaoManager so the pause and cancel flags are current.
	 * Time is added up across runs. With 12.5 s stored and a run of 7500 ms, the finish event
	 * reports 20.0 and the key is removed. A paused or cancelled run stores 20.0 instead. It
	 * returns true only when the edition is neither paused nor cancelled, and false after any
	 * exception.
	 */
	private boolean baixarRevista(Edicao edicao)
	{		
		Edicao e = PublicacaoManager.getInstance(true).findEdicao(edicao.getId());
		
		Long tempo_inicio = System.currentTimeMillis();
		SharedPreferences edit = MyApplication.getAppContext().getSharedPreferences(SETTINGS, 0);
		SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences(SETTINGS, 0).edit();
		 
		ArrayList<JsonData> data = null;
		// A stored 0, which is also the default, means no earlier partial run, so only the first
		// start logs the download-start event.
		if ( edit.getFloat( Integer.toString(e.getId()) ,0) == 0 ) {
			data = Estatisticas.prepareJsonData("inicio_download_edicao", e.getId());	
			Estatisticas.saveMessage(data);
			EstatisticasGA.iniciodownloadGA(Constants.getTitleID() , e.getId(), e.getTitulo(), Constants.getIdAdvertising());
		}	
		
		boolean hasEncarteAlready = false;
		// Admag is asked for inserts only when no page is already an insert.
		for (Pagina p : PaginasManager.getInstance(e).getPaginas()) {
			if (p.isEncarte()) {
				hasEncarteAlready = true;
				break;
			}
		}
		
		if (!hasEncarteAlready)
			Admag.getEncartes(MyApplication.getAppContext(), e, PaginasManager.getInstance(e));

		
		edicaoDownloadAtual = e.getId();

		// Per-edition temporary folder for zips and parts; both download modes write into it.
		File dir_temp = new File(getExternalFilesDir(null).getAbsolutePath() + "/tmp/" + Integer.toString(e.getId()));
		dir_temp.mkdirs();

		try
		{						
			
			int cont = 1;
			
			e = PublicacaoManager.getInstance(true).findEdicao(edicao.getId());
			
			if (!e.foiPausado() && !e.foiCancelado() && !paused) {
		
				for  (Encarte encarte : PaginasManager.getInstance(e).getEncartes() ) {
					
					File admag = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + Integer.toString(e.getId()) + "/anuncios/" + encarte.getNomeEncarte());
		            File[] files = admag.listFiles();
					// A non-empty insert folder counts as already downloaded.
					boolean jaBaixouEncarte = (files != null && files.length != 0);
						               
		            
		            if (encarte.getNomeEncarte() != null && !jaBaixouEncarte) {
		            	
		            	// Inserts take progress steps 1..n; the page steps in download_novo start
		            	// after e.getNumEncartes().
		            	publishProgress(cont, edicaoDownloadAtual, 0);
		            	
		            	baixarEncarte(e, encarte, dir_temp, data, 0);
		            	
		            }
		            
		            cont++;
		            
		            // File.delete removes only an empty directory, so a folder holding unpacked
		            // insert files is kept.
		            admag.delete();
		
				}
				
			   // Per-page mode uses CloudFront and PaginasManager pages; the other mode joins S3
			   // parts listed by the edition.
			   if ( e.downloadPorPagina(getBaseContext()) ) 
					download_novo(e, dir_temp);
				else
					download_antigo(e, dir_temp);
				   
			
				e = PublicacaoManager.getInstance(true).findEdicao(edicao.getId());
								        										
				if ( !e.foiPausado() && !e.foiCancelado() ) {
				
					data = Estatisticas.prepareJsonData("termino_download_edicao", e.getId());	
					
					data.add(new JsonData("tempo_download", Float.toString( ( (System.currentTimeMillis() - tempo_inicio)/(float)1000) + edit.getFloat(Integer.toString(e.getId()), 0))) );
					Estatisticas.saveMessage(data);
					EstatisticasGA.fimdownloadGA(Constants.getTitleID() , e.getId(), e.getTitulo(), Constants.getIdAdvertising());
					 
					editor.remove( Integer.toString(e.getId()) );
					editor.commit();
					
				}
				else {
	
					// Paused or cancelled: the time of this run is added to the stored total so it
					// carries into the next run.
					editor.putFloat( Integer.toString(e.getId() ), (((System.currentTimeMillis() - tempo_inicio)/(float)1000) + edit.getFloat(Integer.toString(e.getId()), 0)) );
					editor.commit();
				
				}
					
			}
			
		    edicaoDownloadAtual = -1;
		    
		    if ( e.foiPausado() || e.foiCancelado() )
		    	return false;
		    else
		    	return true;
			
		}
		catch (Exception exp)
		{
			LogTab.e(Constants.getLoggerName(),	"Erro ao Baixar a revista", exp);
			// Tells the listener, as the cancelado argument, whether the failure was a timeout.
			timeout = MiscUtils.exceptionIsTimeOutProblem(exp);

			edicaoDownloadAtual = -1;
			
			editor.putFloat( Integer.toString(e.getId() ), (((System.currentTimeMillis() - tempo_inicio)/(float)1000) + edit.getFloat(Integer.toString(e.getId()), 0)) );
			editor.commit();
		}

		return false;
	}

	/**
	 * Coloca uma pagina especifica no topo da fila de downloads, caso ela ainda nao tenha sido baixada
	 */
	public static void setPaginaPrioritaria( Pagina pagina ) {
		// Synchronizing on a null paginaPrioritaria throws NullPointerException, and after
		// download_novo takes a request the field is null. The catch does the same work under the
		// page lock alone and also sets paused. Asking for the page already being fetched does
		// nothing. Otherwise the S3 transfer is paused and the current page is marked
		// half-downloaded so download_novo keeps it queued.
		try
	    {
	    	// The monitor held is the object the field pointed to on entry; reassigning the field
	    	// inside does not change that lock.
	    	synchronized ( paginaPrioritaria ) {
	    		synchronized ( lockPaginaBaixandoAgora ) {		    			    			
			    			    		
			    		if ( pagina.getId() != paginaBaixandoAgora.getId() ) {
		               
			    			paginaPrioritaria = pagina;
			    			
			    			S3.pauseDownload();     			
			    			paginaBaixandoAgora.setBaixouPelaMetade(true);
			    		}
		               
	    		}
	           }
	       } catch(NullPointerException e) {
	    	   
	    	   LogTab.e(Constants.getLoggerName(),"", e);
	    	   
	    	   synchronized ( lockPaginaBaixandoAgora ) {
	    		   
	    		   if ( pagina.getId() != paginaBaixandoAgora.getId() ) {
	               
	    			   paginaPrioritaria = pagina;
	    			   
	    			   S3.pauseDownload();     			
	    			   pausarDownload();
	    			   
	    			   paginaBaixandoAgora.setBaixouPelaMetade(true);
	    		   }
	               
	           }
	       }
	}
	
	/**
	 * Sentinel page so paginaBaixandoAgora.getId() can be called while no page is downloading.
	 */
	private static final Pagina emptyPage = new Pagina();
	private static Pagina paginaBaixandoAgora = emptyPage, paginaPrioritaria = null;
	/**
	 * Guards paginaBaixandoAgora between this worker and setPaginaPrioritaria callers.
	 */
	private static final Object lockPaginaBaixandoAgora = new Object();

	/**
	 * Fetches thumbnails unless the thumb folder has files, then works through a queue of all
	 * pages. Each pass may reorder the queue for a priority page, peeks the head, and downloads
	 * and unzips it when needed. The head is removed only when not marked half-downloaded, so a
	 * failed or interrupted page is retried. It returns cont, which is one more than the number of
	 * non-insert pages completed.
	 */
	private int download_novo(Edicao e, File dir_temp) throws Exception, IOException, FileNotFoundException {	
	
		int cont = 1;
		File zip = null;
		

		File[] files = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + Integer.toString(e.getId()) + "/thumb").listFiles();
		boolean jaBaixouThumb = (files != null && files.length != 0);

		File thumbBaixado = new File( dir_temp.getAbsolutePath() + "/thumb");					
		
		if (!jaBaixouThumb && !e.foiPausado() && !paused)
		{
			publishProgress(e.getNumEncartes() + 1, e.getId(), 0);

			// The second argument comes from MagPreferences under the edition id, default 0; page
			// URLs use the same value.
			String url = CloudFront.getCloudFrontURL(e.baseNameRevista() + "thumb", String.valueOf(MagPreferences.restoreDataInt(PaginasManager.getSettingsMagPreferences(), String.valueOf(e.getId()), 0)));
			Future<File> ad = Downloader.download(thumbBaixado, url);		
						
			try {
				
				// A failed thumbnail download is only logged; the unzip below still runs on the
				// local path.
				thumbBaixado = ad.get();
				
			} catch (Exception exp) {
				
				LogTab.e(Constants.getLoggerName(), "Erro thumb", exp);
				
			}
			    
			Unzipper.unzip(thumbBaixado, getExternalFilesDir(null).getAbsolutePath() + "/" + Integer.toString(e.getId()));
			thumbBaixado.delete();		
		}
		
		boolean terceira_pagina = false;
		Queue<Pagina> paginasDownload = new LinkedList<Pagina>();
		paginasDownload.addAll( PaginasManager.getInstance(e).getPaginas() );
		
		while ( !paginasDownload.isEmpty() && !e.foiPausado() && !paused ) {
			
		   try {
			   
	    	// With the queue [p3,p4,p5,p6] and priority p5, the pages from p5 on move first,
	    	// giving [p5,p6,p3,p4]. A priority page that is not in the queue leaves the order
	    	// unchanged.
	    	synchronized ( paginaPrioritaria ) {
	             
		        Queue<Pagina> newOrder = new LinkedList<Pagina>();
		        Queue<Pagina> paginasDownloadCopy = new LinkedList<Pagina>();
		        paginasDownloadCopy.addAll( paginasDownload );
		        boolean achou = false;
		        	            	 
		        for ( Pagina p : paginasDownloadCopy ) {
		        		
		        	if ( p.getId() == paginaPrioritaria.getId() )
		        		achou = true;         			
          		
		        	if ( achou ) {
		        		newOrder.add( p );
		        		paginasDownload.remove(p);
		        	}
		        		
		        }
	    		
		        newOrder.addAll(paginasDownload);    		
		        paginasDownload = newOrder;
		        paginasDownloadCopy.clear();
		        // Cleared so one request reorders the queue once.
		        paginaPrioritaria = null;
	    	}
	    	
	    	} catch ( NullPointerException e1 ) {
	    		
	    		LogTab.i(Constants.getLoggerName(), "Nao mudou ordem de download das paginas");
	    		
	    	}
	    	
		    // peek rather than poll: removal waits until the page finishes without being marked
		    // half-downloaded.
		    Pagina pagina = paginasDownload.peek();
		    
	    	synchronized ( lockPaginaBaixandoAgora ) {
	    		// Published so setPaginaPrioritaria can compare ids and interrupt this page.
	    		paginaBaixandoAgora = pagina;
	    	}
			
			
			// Pages already on disk and insert pages skip the fetch but still go through the
			// completion steps below.
			if (!pagina.jaBaixada(MyApplication.getAppContext()) && !pagina.isEncarte())
			{
									
				String tmp_path = dir_temp.getAbsolutePath() + "/" + pagina.getPrefixoArquivo();
				pagina.setBaixando(true);
	
				publishProgress(e.getNumEncartes() + cont + 1, e.getId(), cont);
				
				String url = CloudFront.getCloudFrontURL(e.baseNameRevista() + pagina.getPrefixoArquivo(), String.valueOf(MagPreferences.restoreDataInt(PaginasManager.getSettingsMagPreferences(), String.valueOf(e.getId()), 0)));
				Future<File> ad = Downloader.download(new File(tmp_path), url);				
		
				try {
					zip = ad.get();			
				} catch (Exception exp) {
					// A failed fetch keeps the page at the head of the queue for retry.
					pagina.setBaixouPelaMetade(true);
					
					Calendar c = Calendar.getInstance();

					if ( timeFirstError == null)
						timeFirstError = c.getTimeInMillis();
					
					// If the first failure is at T, a toast is shown once when failures continue
					// at T+30000 ms or later. A failure after T+60000 ms rethrows to
					// baixarRevista, ending the download.
					if ( c.getTimeInMillis() >= timeFirstError + 30000 && !showError ) {
					
						if ( !showError ) {
							MiscUtils.sendToast(R.string.download_sem_conexao);
							showError = true;
						}			
					}
					
					if (c.getTimeInMillis() > timeFirstError + 60000)
						throw exp;
				}
				
				
				// Unzips only a fetch that completed in this pass; a page interrupted by a
				// priority switch or a pause is left for later.
				if (!pagina.isBaixouPelaMetade() && !paused)
				{
										
					String path_paginas = getExternalFilesDir(null).getAbsolutePath() + "/" + Integer.toString(e.getId());						
						
					Unzipper.unzip(zip, path_paginas);
					zip.delete();						    
						
                    pagina.unzip_htmls( getApplicationContext() );
				}
				
			}					
			
			// The flag is cleared so the next pass retries the same head page.
			if ( pagina.isBaixouPelaMetade() ) {
				
    			pagina.setBaixouPelaMetade(false);
				
			} else {
				
				timeFirstError = null;
				showError = false;
   				paginasDownload.poll();				
   				    				
				// cont starts at 1, so after 5 non-insert pages cont is 6 and the stored count is
				// cont - 1 = 5.
				if(!pagina.isEncarte()) cont++;
				
				
			    if ( !e.foiPausado()  && !e.foiCancelado() && !paused ) {			                                         
			    	pagina.setPaginaPronta(MyApplication.getAppContext(),true); 
			    	e.setNumPaginasBaixadas(MyApplication.getAppContext(), cont - 1);			                                            	
			    } else {                                                
			    	pagina.setPaginaPronta(getApplicationContext(),false);
			    	// When paused or cancelled the page is not marked ready, and cont rather than
			    	// cont - 1 is stored.
			    	e.setNumPaginasBaixadas(MyApplication.getAppContext(), cont);
		    	}
				
			}
			
			pagina.setBaixando(false);
            
            // isBaixada3 lets onDownloadedThirdPage fire once per edition, at the first page
            // numbered above 2.
            if ( pagina.getNumPagina() > 2 ) {
            	
            	if ( !e.isBaixada3() )
            		terceira_pagina = true;
           
            	e.setBaixada3(true);
            }

            synchronized ( lockPaginaBaixandoAgora ) {
            	// Back to the sentinel so a priority request between pages is not compared with a
            	// finished page.
            	paginaBaixandoAgora = emptyPage;
            }
            
			if ( terceira_pagina ) {
				
				if ( currentListener != null ) currentListener.onDownloadedThirdPage( e.getId() );
					
            	terceira_pagina = false;
			}
            
            // Runs on every pass, including passes that left the page queued for retry.
            synchronized( pageListeners ) {
            
            	for ( PageDownloadListener listener : pageListeners ) {
            		listener.onPageDownloaded(pagina);
            	}
            
            }
            
		}
		
		// Clears the pause so it does not stop the next edition's download.
		if ( paused )
			paused = !paused;
				
		return cont;
	}

	
	/***
	 * Faz o download de forma antiga quebrou as edicoes em varias partes. 
	 */
	private int download_antigo(Edicao e, File dir_temp) throws Exception, IOException, FileNotFoundException {		
	
		// cont indexes getHashes() in step with getPartes(), so the lists must match in order and
		// length when hashes are present.
		int cont = 0;
		boolean ja_baixei;


		for (String parte : e.getPartes())
		{
			ja_baixei = false;
			// With an empty hash list nothing is checked and every part is downloaded.
			if (e.getHashes().size() > 0)
			{
				File fparte = new File(dir_temp.getAbsolutePath() + "/" + parte);
				if (fparte.exists())
				{
					String hash = e.getHashes().get(cont);
					String md5 = MD5Utils.getMD5Checksum(fparte.getAbsolutePath());

					// A part left in dir_temp by an earlier run is reused only when its MD5
					// matches.
					if (hash.equals(md5))
					{
						ja_baixei = true;
					}
				}
			}

			if (ja_baixei == false)
			{
				S3.downloadFileContinuavel(dir_temp.getAbsolutePath() + "/" + parte, Constants.getBucket(), e.getUrlParte(parte));
				LogTab.i(Constants.getLoggerName(),"Download da parte " + parte);
				if (e.getHashes().size() > 0)
				{
					String hash = e.getHashes().get(cont);
					String md5 = MD5Utils.getMD5Checksum(dir_temp.getAbsolutePath() + "/" + parte);
					// One more download is tried on a mismatch; a second mismatch throws, which
					// baixarRevista catches.
					if (!hash.equals(md5))
					{
						S3.downloadFileContinuavel(dir_temp.getAbsolutePath() + "/" + parte, Constants.getBucket(), e.getUrlParte(parte));
						md5 = MD5Utils.getMD5Checksum(dir_temp.getAbsolutePath() + "/" + parte);
						if (!hash.equals(md5)) throw new Exception();
					}
				}
			}

			cont++;
			// In this mode the downloaded count counts parts, not pages.
			e.setNumPaginasBaixadas(MyApplication.getAppContext(), cont);
            if ( !e.foiPausado() && !e.foiCancelado() )
            	publishProgress(cont + 1, e.getId(), -10);
		}

		File file = new File(dir_temp.getAbsolutePath() + "/data.zip");
		// The parts are appended in getPartes() order into a new data.zip and each part is deleted
		// once copied.
		file.delete();
		FileOutputStream out = new FileOutputStream(dir_temp.getAbsolutePath() + "/data.zip");
		try {
		for (String parte : e.getPartes())
		{
			FileInputStream in = new FileInputStream(dir_temp.getAbsolutePath() + "/" + parte);
			try {
            byte[] buffer = new byte[1024];
            int len1 = 0;
            // read returns -1 at end of file, which stops the loop.
            while ((len1 = in.read(buffer)) > 0 )
            	out.write(buffer, 0, len1);
			} finally {
            in.close();
			}
            File file1 = new File(dir_temp.getAbsolutePath() + "/" + parte);
            file1.delete();
		}
		} finally {
        out.close();
		}

        cont++;
        publishProgress(cont + 1, e.getId(), -10);
        					
		File zip = new File(dir_temp.getAbsolutePath() + "/data.zip");
		// Unzipped into the external files root, not into the edition folder.
		Unzipper.unzip(zip, getExternalFilesDir(null).getAbsolutePath());
		zip.delete();
		
        // All pages are marked ready at once, since this mode has no per-page progress.
        for (Pagina p : PaginasManager.getInstance(e).getPaginas())
        	p.setPaginaPronta(getApplicationContext(), true);
		
		
		// createNewFile returns false when the file exists. Only the image folder's marker is
		// wrapped, so a missing image folder only logs a warning.
		File file1 = new File(getExternalFilesDir(null).getAbsolutePath() + "/.nomedia");
		file1.createNewFile();
		
		File file2 = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + Integer.toString(e.getId()) + "/.nomedia");
		file2.createNewFile();
		
		File file3 =new File(getExternalFilesDir(null).getAbsolutePath() + "/" + Integer.toString(e.getId()) + "/thumb/.nomedia");
		file3.createNewFile();
		
		try {					
			File file4 = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + Integer.toString(e.getId()) + "/image/.nomedia");
			file4.createNewFile();
			
		} catch ( Exception exp2 ) {
			LogTab.w(Constants.getLoggerName(), "Exception Download Antigo");
		}
		
		if ( paused )
			paused = !paused;
		
		return cont;
	}

	private void publishProgress(int progress, int edicao, int paginaatual)
	{
		if (currentListener != null)
			currentListener.onDownloadProgress(progress, edicao, paginaatual);
	}

	/***
	 * Adiciona o encarte que deu falha no download
	 * @param value
	 */
	public static void addEncartesNaoBaixados(String value) {
		// Keeps entries unique; only the in-memory list changes until saveEncartesNaoBaixados
		// runs.
		if (!encartesNaoBaixados.contains(value))
			encartesNaoBaixados.add(value);
	}
	
	/***
	 * Remove um encarte na lista de encartes nao baixados
	 * @param value
	 */
	public static void delEncartesNaoBaixados(String value) {
		if (encartesNaoBaixados.contains(value))
			encartesNaoBaixados.remove(value);
	}
	
	/***
	 * Remove os encartes da lista de encartes nao baixados desta edicao
	 * @param id
	 */	
	public static void delEncartesNaoBaixadosEd(int id) {
		// Matches the ";id" suffix: for id 5 "a.zip;5" is removed but "a.zip;15" is kept.
		Iterator<String> it = encartesNaoBaixados.iterator();		
		while (it.hasNext() ) {
			String value = it.next();
			
			if ( value.endsWith(";"+Integer.toString(id)) )
				it.remove();
		}
	}	
	
	/***
	 * Salva a lista de encartes nao baixados
	 */
	public static void saveEncartesNaoBaixados() {
		
		// Clearing first drops old higher keys. If 3 entries were saved under 0 to 2 and only 2
		// remain, key 2 would otherwise survive and be restored.
		clearEncartesNaoBaixados();
		
		SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("encarteFalho", 0).edit();
		
		int i = 0;
		for (String encarteFalho : encartesNaoBaixados) {
			// Keys are consecutive from "0" because the restore and clear loops stop at the first
			// missing key.
			editor.putString(Integer.toString(i), encarteFalho);
			editor.commit();
			i++;
		}
		
	}
	
	/**
	 * Reads keys "0", "1" and so on until one is missing, adding values not already in the
	 * in-memory list.
	 */
	public static void restoreEncartesNaoBaixados() {
		
		SharedPreferences editor = MyApplication.getAppContext().getSharedPreferences("encarteFalho", 0);
		
		String buff;
		int i= 0, controle = -1;
		
		while (controle == -1) {
			
			 buff = editor.getString(Integer.toString(i), null);
			 
			 if (buff != null) {
				 if (!encartesNaoBaixados.contains(buff)) {
					 encartesNaoBaixados.add(buff);
					 
				 }
				 i++;
			 } else {
				 controle++;
			 }
			 
		}
		
	}
	
	/***
	 * Limpa a lista de encartes armazenadas
	 */
	public static void clearEncartesNaoBaixados() {		
		
		
		// Removes consecutive keys from "0" up to the first missing one; keys after a gap are
		// left.
		SharedPreferences edito = MyApplication.getAppContext().getSharedPreferences("encarteFalho", 0);
		SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("encarteFalho", 0).edit();
		
		int i= 0, controle = -1;
		String buff;
		
		while ( controle == -1 ) {
			
			buff = edito.getString(Integer.toString(i), null);
			
			 if (buff != null) {
				 editor.remove(Integer.toString(i));
				 editor.commit();
				 i++;
			 } else {
				 controle++;
			 }
			
		}
		
		
		
	}
	
	/**
	 * Linear scan using equals; it keeps scanning after a match.
	 */
	public static boolean containEncartesNaoBaixados(String value) {
		boolean result = false;
		for (String item : encartesNaoBaixados) {
			if ( item.equals(value) )
				result = true;
		}
		return result;
	}
	
	/**
	 * Returns the live static map; changes made by callers take effect at the next onHandleIntent
	 * lookup.
	 */
	public static HashMap<Integer, DownloadListener> getListeners() {
		return listeners;
	}
	
	public static int getEdicaoDownloadAtual() {
		return edicaoDownloadAtual;
	}	
	
	public static ArrayList<PageDownloadListener> getPageListeners() {
		return pageListeners;
	}
}
