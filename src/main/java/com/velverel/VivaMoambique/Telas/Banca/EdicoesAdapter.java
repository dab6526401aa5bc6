/*
 * Backs a grid of magazine editions (Edicao) whose list is read live from the PublicacaoManager
 * singleton. Each cell shows a title, a cover and buttons whose labels and visibility depend on
 * whether the edition is downloaded, free or owned, queued in DownloadFIFO, downloading, paused or
 * canceled. A click on the main button either opens the viewer through lerRevista, starts a store
 * purchase, or loads page data in GetEdicaoInfoTask and then calls baixarRevista. baixarRevista
 * registers a DownloadService listener that finds the visible cell through the edicao_id kept in
 * each ViewHolder and updates it on the grid's thread via post. setMainLayout must be called
 * before any read or storage-error path, since those use mainLayout directly.
 */
package com.velverel.VivaMoambique.Telas.Banca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazonaws.AmazonClientException;
import com.velverel.VivaMoambique.Billing.IabHelper;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.Dados.PaginasManager;
import com.velverel.VivaMoambique.Dados.PreferenciasTema;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Download.DownloadFIFO;
import com.velverel.VivaMoambique.Download.DownloadService;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Visualizador.ViewerActivity;
import com.velverel.VivaMoambique.Utils.ExternalStorage;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.LoginManager;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;
import com.velverel.VivaMoambique.Utils.Root;

public class EdicoesAdapter extends BaseAdapter {
	private LoginManager loginManager;
	private LayoutInflater mInflater;
	/**
	 * Static, so it is shared by every adapter instance: only the first cover load in the process
	 * schedules the delayed "Catalog Loaded" log line.
	 */
	private static boolean msgCatalogLoadedPrint = false;
	/**
	 * Used as the host for the Google purchase flow, the root dialog and the download-timeout
	 * dialog.
	 */
	Activity activity;
	/**
	 * Scanned by the download listener to find the visible row of an edition; only needed for live
	 * progress updates.
	 */
	private GridView gridview;
	private DrawerLayout mainLayout;
	/**
	 * Static and set from outside through setmBillingHelper; only read when the Google store
	 * branch starts a purchase.
	 */
	private static IabHelper mBillingHelper;
	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

	public EdicoesAdapter(Activity context) {
        mInflater = context.getLayoutInflater();
        this.loginManager = LoginManager.getInstance();
        this.activity = context;
    }
	
	public void setMainLayout(final DrawerLayout l){
		this.mainLayout = l;
	}
	
	public void setGridview(GridView g){
		this.gridview = g;
	}

	@Override
	public int getCount() {
		// Reads the manager's list on every call, so changes appear once notifyDataSetChanged is
		// called.
		return 	PublicacaoManager.getInstance(true).edicoes().size();
	}

	@Override
	public Edicao getItem(int position) {
		return PublicacaoManager.getInstance(true).edicoes().get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;
		// Looks the edition up by id in the manager, so the flags read below come from the same
		// object that the download listener updates through findEdicao.
		final Edicao edicao = PublicacaoManager.getInstance(true).findEdicao(getItem(position).getId());
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_grid_revista, parent, false);
			holder = new ViewHolder();
			holder.titulo = (TextView) convertView.findViewById(R.id.titulo);
			holder.capa = (ImageView) convertView.findViewById(R.id.capa);
			holder.separador = (ImageView) convertView.findViewById(R.id.separador);
			holder.botao = (Button) convertView.findViewById(R.id.botao);
			holder.arquivar = (Button) convertView.findViewById(R.id.arquivar);
			holder.pausar = (Button) convertView.findViewById(R.id.pausar);
			holder.progresso = (ProgressBar) convertView.findViewById(R.id.progresso);
			holder.fazendo_download = (TextView) convertView.findViewById(R.id.fazendo_download);
			convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}
		
		// Marks which edition this possibly recycled row now shows; the cover thread and
		// findHolder compare against it.
		holder.edicao_id = edicao.getId();

		holder.titulo.setText(getItem(position).getTitulo());
		holder.progresso.setTag(edicao.getId());
		// Re-enabled on every bind because onFinishedDownload leaves the button disabled and the
		// view may be recycled.
		holder.botao.setEnabled(true);

		// Label choice: downloaded shows Read plus archive; free, bought, subscribed, free single
		// issue or Samsung store shows Download; otherwise the price. For example, a value of 2.99
		// with no localized price shows "$2.99".
		if (edicao.jaBaixado(parent.getContext())) {
			holder.botao.setText(R.string.botao_ler);
			holder.arquivar.setVisibility(View.VISIBLE);
		} else {
			if (edicao.getValor() == null || edicao.jaComprado(convertView.getContext()) || 
                    PublicacaoManager.getInstance(true).getJaAssinadoSubscription() || 
                    loginManager.isEdicaoAvulsaFree(edicao) || Constants.isSamsungStore()) {
				holder.botao.setText(R.string.botao_baixar);
			} else {
			    if(edicao.getValorlocale(MyApplication.getAppContext()) == null){
	                holder.botao.setText("$" + edicao.getValor());
			    }else{
	                holder.botao.setText(edicao.getValorlocale(MyApplication.getAppContext()));
			    }
			}

			holder.arquivar.setVisibility(View.GONE);
			holder.pausar.setVisibility(View.GONE);
		}

		// While downloading, an edition not in the FIFO queue shows the download message with no
		// pause button, while one still in the queue shows the waiting message with a cancel
		// button.
		if (edicao.isBaixando()) {
			holder.botao.setVisibility(View.GONE);
			holder.progresso.setVisibility(View.VISIBLE);
			holder.fazendo_download.setVisibility(View.VISIBLE);
			holder.pausar.setVisibility(View.VISIBLE);

		    if (!DownloadFIFO.getInstance().getFila().contains(edicao)) {
				holder.progresso.setVisibility(View.GONE);
				holder.fazendo_download.setText(R.string.msg_download);
				holder.pausar.setText(R.string.botao_pausar);
				holder.pausar.setVisibility(View.GONE);
			} else {
				holder.progresso.setVisibility(View.GONE);
				holder.fazendo_download.setText(R.string.msg_aguardando);
				holder.pausar.setText(R.string.botao_cancelar);
			}
		    
		    holder.progresso.setMax(edicao.getNumPartes());
		    holder.progresso.setProgress(edicao.getProgressoDownload());
		    
		    // An edition being downloaded with more than 3 pages already stored becomes readable.
		    // With 4 pages, the Read button, pause and progress bar are all shown.
		    if(edicao.getNumPaginasBaixadas(MyApplication.getAppContext()) > 3 && !DownloadFIFO.getInstance().getFila().contains(edicao)) {
				holder.botao.setVisibility(View.VISIBLE);
				holder.pausar.setVisibility(View.VISIBLE);
				holder.progresso.setVisibility(View.VISIBLE);
				holder.botao.setText(R.string.botao_ler);
				holder.fazendo_download.setText("");
			}
        }
		else {
			// Not downloading: the default is the plain button. If the edition is queued anyway,
			// the row switches to the waiting state with cancel.
			holder.botao.setVisibility(View.VISIBLE);
			holder.progresso.setVisibility(View.GONE);
			holder.fazendo_download.setVisibility(View.GONE);
			holder.pausar.setVisibility(View.GONE);
			
			if (DownloadFIFO.getInstance().getFila().contains(edicao)) {
				holder.progresso.setVisibility(View.GONE);
				holder.fazendo_download.setText(R.string.msg_aguardando);
				holder.pausar.setText(R.string.botao_cancelar);
				holder.pausar.setVisibility(View.VISIBLE);
				holder.botao.setVisibility(View.GONE);
				holder.arquivar.setVisibility(View.GONE);
				holder.fazendo_download.setVisibility(View.VISIBLE);
			}
		}
		
		int pt = edicao.getNumPaginasTotal(holder.botao.getContext());
		int dli = edicao.getNumPaginasBaixadas(holder.botao.getContext());
		
		// A paused download with some pages stored offers resume (Download when online, Read when
		// offline) and archive. For dli 5 and pt 20, the message is formatted with 4 and 20.
		if (edicao.getDownloadIncompleto(holder.botao.getContext()) && !edicao.isBaixando() && dli != 0 && !DownloadFIFO.getInstance().getFila().contains(edicao))  {
			String msg = MyApplication.getAppContext().getResources().getString(R.string.msg_download_pause,dli - 1, pt);
			holder.botao.setVisibility(View.VISIBLE);
			
			if(MiscUtils.isConnected()){
			    holder.botao.setText(R.string.botao_baixar);
			}else{
			    holder.botao.setText(R.string.botao_ler);
			}
			
			holder.arquivar.setVisibility(View.VISIBLE);
			holder.arquivar.setText(R.string.botao_arquivar);
			holder.fazendo_download.setVisibility(View.VISIBLE);
			holder.fazendo_download.setText(msg);
		}
		
		// A canceled edition still present in the queue overrides all earlier states and shows
		// only the Download button.
		for(Edicao ed : DownloadFIFO.getInstance().getFila()){
		    if(ed.getId()==edicao.getId() && edicao.isCanceled()){
	            holder.pausar.setVisibility(View.GONE);
	            holder.fazendo_download.setVisibility(View.GONE);
	            holder.arquivar.setVisibility(View.GONE);
	            holder.botao.setVisibility(View.VISIBLE);
	            holder.botao.setText(R.string.botao_baixar);
		    }
		}
		
		holder.pausar.setTextColor(PreferenciasTema.getArchiveTextColor());
		holder.arquivar.setTextColor(PreferenciasTema.getArchiveTextColor());
		holder.botao.setTextColor(PreferenciasTema.getBuyTextColor());
		
		holder.titulo.setTypeface(PreferenciasTema.getSelectorFont());
		holder.titulo.setTextColor(PreferenciasTema.getSelectorTextColor());
		holder.titulo.setTextSize(PreferenciasTema.getSelectorFontSize());
		
		holder.fazendo_download.setTypeface(PreferenciasTema.getSelectorFont());
		holder.fazendo_download.setTextColor(PreferenciasTema.getSelectorTextColor());

		// The separator shows on even positions only: positions 0 and 2 show it, 1 and 3 hide it.
		if (position % 2 == 1) {
			holder.separador.setVisibility(View.GONE);
		} else {
			holder.separador.setVisibility(View.VISIBLE);
		}

		holder.capa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label is compared with the literal "ler", so this only matches when
				// R.string.botao_ler renders as that word.
				if (edicao.jaBaixado(MyApplication.getAppContext()) || (holder.botao.getText().toString().equalsIgnoreCase("ler") && holder.botao.getVisibility() == View.VISIBLE)) {
					lerRevista(parent, edicao);
				}
			}
		});
		
		// The placeholder is set first so a recycled row does not keep the previous edition's
		// cover while the new one loads off the UI thread.
		holder.capa.setImageResource(R.drawable.capa_vazia);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Bitmap bm = edicao.pegarCapa();
				holder.capa.post(new Runnable() {
					
					@Override
					public void run() {
						// Skips the bitmap if the row was rebound to another edition while the
						// cover was loading.
						if (holder.edicao_id == edicao.getId())
							holder.capa.setImageBitmap(bm);
					}
				});
				// Only the first thread in the process passes this check; it sleeps 5 seconds on
				// its own background thread before logging.
				if (!msgCatalogLoadedPrint) {
					msgCatalogLoadedPrint = true;
					try {
						Thread.sleep(5000);
						LogTab.i(Constants.getLoggerName(), "Catalog Loaded");
					} catch (Exception ex) {
						LogTab.e(Constants.getLoggerName(), "Erro ao pausar thread msg catalog loaded");
					}
				}

			}
		}).start();

		holder.botao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps do nothing until the posted runnable
				// re-enables it at its end.
				holder.botao.setEnabled(false);

				// The Handler is created inside a click, which runs on the UI thread, so the
				// delayed runnable also runs there.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						// Offline reading applies when the edition is fully downloaded, or partly
						// downloaded and showing Read. The page manager is reset first so the
						// viewer reloads its pages.
						if (edicao.jaBaixado(MyApplication.getAppContext())
								|| (holder.botao.getText().toString().equalsIgnoreCase("ler") && edicao.isBaixando())) {
						    
								// Leitura Offline
						        
                                PaginasManager.resetInstance(edicao);
								lerRevista(parent, edicao);
						}else {
	
	                        if(holder.botao.getText().toString().equalsIgnoreCase("Ler")){
	                            lerRevista(parent, edicao);
                                holder.botao.setVisibility(View.VISIBLE);
	                        }
	                        
	                        if (holder.botao.getText().toString().equalsIgnoreCase("Baixar")){
                                holder.arquivar.setVisibility(View.GONE);
	                        }
	
	                        // Without writable external storage, nothing is downloaded or bought
	                        // and a toast is shown.
	                        if (ExternalStorage.canWrite()) {
	                            // Offline with a Download label only shows the offline toast.
	                            // Offline with a Read label falls through to the access checks.
	                            if (!MiscUtils.isConnected() && holder.botao.getText().toString().equalsIgnoreCase("Baixar")) {
	                                Toast.makeText(MyApplication.getAppContext(), R.string.offline, Toast.LENGTH_LONG).show();
	                            } else {
                                    // Unlike the label logic in getView, restricted access through
                                    // loginManager also counts as free here.
                                    if (edicao.getValor() == null ||
                                            edicao.jaComprado(v.getContext()) ||
                                            PublicacaoManager.getInstance(true).getJaAssinadoSubscription() ||
                                            loginManager.temAcessoRestrito() ||
                                            loginManager.isEdicaoAvulsaFree(edicao) ||
                                            Constants.isSamsungStore()) {

                                        holder.botao.setVisibility(View.GONE);
                                        holder.progresso.setVisibility(View.GONE);
                                        holder.fazendo_download.setVisibility(View.VISIBLE);
                                        holder.fazendo_download.setText(R.string.msg_aguardando);
                                        holder.pausar.setVisibility(View.VISIBLE);
                                        holder.pausar.setText(R.string.botao_cancelar);

                                        // The label is still the one set before this click, so a
                                        // row labelled Read keeps its button visible beside the
                                        // waiting state.
                                        if (holder.botao.getText().toString().equalsIgnoreCase("LER")) {
                                            holder.botao.setVisibility(View.VISIBLE);
                                        }

                                        // Page data is loaded in the background; the download
                                        // starts from onPostExecute only when it succeeds.
                                        new GetEdicaoInfoTask().execute(new GetInfoEdicaoParams(edicao, holder.progresso));

                                    }else{
                                       // Store dispatch. On a Google build with a rooted device
                                       // this test fails, the next two do not match, and control
                                       // reaches the final else, which shows the root dialog.
                                       if(Constants.getStore().equals("google") && !Root.isDeviceRooted()){
                                            if (mBillingHelper.inAppBillingSupported()) {
                                                String payload = "";
                                                // Purchase result arrives at the static listener.
                                                // Request code 1001 and an empty payload are passed,
                                                // and the flow starts only if in-app billing is
                                                // supported.
                                                mBillingHelper.launchPurchaseFlow(activity, edicao.productID(), 1001, mPurchaseFinishedListener, payload);
                                            }
                                        } else if(Constants.getStore().equals("amazon")){
                                            PurchasingManager.initiatePurchaseRequest(edicao.productID());
                                        }
                                        else if(Constants.getStore().equals("")){
                                            LogTab.w(Constants.getLoggerName(), "Sem loja configurada");

                                        }else{
                                            if(Root.isDeviceRooted()){
                             	               Root.callDialog(activity);
                                            }
                                        }
                                    }
	                            }
	                        } else {
	                            Toast.makeText(mainLayout.getContext(), R.string.erro_sd_banca, Toast.LENGTH_SHORT).show();
	                        }
						}
					    // Runs after every branch; the async task and purchase flow continue after
					    // the button is re-enabled.
					    holder.botao.setEnabled(true);
					}
				}, 10);
			}
		});
		
		holder.arquivar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.arquivar.setEnabled(false);
				holder.botao.setEnabled(false);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						String titulo = holder.arquivar.getContext().getString(R.string.titulo_arquivar);
						// The title resource is expected to hold "__", which is replaced with the
						// edition title.
						titulo = titulo.replace("__", edicao.getTitulo());
						
						AlertDialog.Builder builder = new AlertDialog.Builder(holder.arquivar.getContext());
						builder.setTitle(titulo).setMessage(R.string.msg_arquivar).setCancelable(false).setPositiveButton(R.string.arquivar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (ExternalStorage.canWrite()) {
									edicao.arquivarEdicao(holder.arquivar.getContext());
								    holder.botao.setEnabled(true);
								    edicao.setDownloadIncompleto(MyApplication.getAppContext(), false);
								    edicao.setUltimaPaginaLida(MyApplication.getAppContext(), 0, 0);
	                                edicao.setNumPaginasBaixadas(MyApplication.getAppContext(), 0);

									// Removes this edition's id key from the "admag" preferences;
									// commit writes it synchronously.
									SharedPreferences settings = MyApplication.getAppContext().getSharedPreferences("admag", 0);
								    SharedPreferences.Editor editor = settings.edit();
								    editor.remove(Integer.toString(edicao.getId()));
								    editor.commit();
	                                // Drops pending inserts of this edition and saves the
	                                // remaining list so they are not fetched later.
	                                DownloadService.delEncartesNaoBaixadosEd(edicao.getId());
	                                DownloadService.saveEncartesNaoBaixados();
								} else {
									Toast.makeText(mainLayout.getContext(), R.string.erro_sd_banca, Toast.LENGTH_SHORT).show();
								}

								// Called in both branches, so every row is rebound from the
								// edition's updated state.
								notifyDataSetChanged();
							}
						}).setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
						
						// show() does not block, so both buttons are re-enabled as soon as the
						// dialog appears, before the user answers.
						holder.arquivar.setEnabled(true);
						holder.botao.setEnabled(true);
					}
				}, 10);
			}
		});
		
		holder.pausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.pausar.setEnabled(false);
				holder.botao.setEnabled(false);
				// Marked incomplete before either action, so getView later shows the resume state
				// for this edition.
				edicao.setDownloadIncompleto(holder.botao.getContext(), true);
				
				// The button's current label decides the action: "cancelar" cancels and resets the
				// stored page count to 0, "pausar" only pauses.
				if (holder.pausar.getText().toString().equalsIgnoreCase("cancelar")) {
					edicao.cancelarDownload(true);
    				edicao.setNumPaginasBaixadas(MyApplication.getAppContext(), 0);
				}

				if (holder.pausar.getText().toString().equalsIgnoreCase("pausar")) {
					edicao.pausarDownload(true);
				}
				
				holder.pausar.setVisibility(View.GONE);
				holder.fazendo_download.setVisibility(View.GONE);
				holder.progresso.setVisibility(View.GONE);
				holder.botao.setVisibility(View.VISIBLE);
				holder.botao.setText(R.string.botao_baixar);

				// After cancel the archive button stays hidden; after pause it is shown so the
				// partial copy can be removed.
				if(edicao.foiCancelado()) {
					holder.arquivar.setVisibility(View.GONE);
				} else if (edicao.foiPausado()) {
					holder.arquivar.setVisibility(View.VISIBLE);
				}				

				holder.pausar.setEnabled(true);
				holder.botao.setEnabled(true);
			}
		});

		return convertView;
	}

	/**
	 * Opens the viewer at once when the edition's page data loads; otherwise it loads and marks
	 * the pages in GetEdicaoJsonTask first.
	 */
	private void lerRevista(View parent, Edicao edicao) {
		if (isEdicaoJsonOk(edicao)) {
			abrirVisualizador(edicao);
		} else {
			new GetEdicaoJsonTask().execute(edicao);
		}
	}
	
	private void abrirVisualizador(Edicao edicao) {
		Intent i = new Intent(mainLayout.getContext(), ViewerActivity.class);
		i.putExtra("edicao", edicao);
		// The mainLayout tag must be an Integer or null, or this cast throws.
		i.putExtra("diff", (Integer) mainLayout.getTag());
		mainLayout.getContext().startActivity(i);
	}

	private boolean isEdicaoJsonOk(Edicao edicao) {
		boolean b = true;
		try {
			// Any exception or a null manager counts as not ready, which routes reading through
			// GetEdicaoJsonTask.
			PaginasManager pm = PaginasManager.getInstance(edicao, true);
			if (pm == null)
				b = false;
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Json Edicao not ok");
			b = false;
		}

		return b;
	}

	/**
	 * Shows the activity's loading dialog, builds the page manager off the UI thread and marks
	 * every page ready, then dismisses the dialog and opens the viewer. The mainLayout context
	 * must be an Activity that handles BancaActivity.DIALOG_LOADING.
	 */
	private class GetEdicaoJsonTask extends AsyncTask<Edicao, Void, Void> {
		Edicao edicao;

		protected void onPreExecute() {
    		((Activity) mainLayout.getContext()).showDialog(BancaActivity.DIALOG_LOADING);
		}

		@Override
		protected Void doInBackground(Edicao... e) {
			edicao = e[0];

			Context ctx = mainLayout.getContext();
			for (Pagina pagina : PaginasManager.getInstance(edicao, false).getPaginas()) {
				pagina.setPaginaPronta(ctx, true);
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			((Activity) mainLayout.getContext()).dismissDialog(BancaActivity.DIALOG_LOADING);
			abrirVisualizador(edicao);
		}
	}

	/**
	 * Bundles the edition and its row's progress bar, since AsyncTask takes a single parameter
	 * type.
	 */
	public class GetInfoEdicaoParams {
		public Edicao e;
		public ProgressBar p;
		
		public GetInfoEdicaoParams(Edicao e, ProgressBar p) {
			this.e = e;
			this.p = p;
		}
	}

	/**
	 * Loads the edition's page data in the background. Only AmazonClientException is caught: it
	 * sets other_error and sets skewed_error when MiscUtils judges it a date problem.
	 */
	public class GetEdicaoInfoTask extends AsyncTask<GetInfoEdicaoParams, Void, Void> {
		Edicao e;
		ProgressBar p;
		boolean skewed_error = false;
		boolean other_error = false;

		@Override
		protected Void doInBackground(GetInfoEdicaoParams... params) {
			e = params[0].e;
			p = params[0].p;
			
			try {
				PaginasManager.getInstance(e, false);
			} catch (AmazonClientException ex) {
				LogTab.e(Constants.getLoggerName(), "", ex);
				skewed_error = MiscUtils.exceptionIsDateProblema(ex);
				other_error = true;
			}
			
			return null;
		}

		protected void onPostExecute(Void result) {
			if (other_error) {
                // The error dialog is told whether the failure was date-related so it can show the
                // matching message.
                Dialog dialog = MiscUtils.internetErrorDialog(skewed_error, p.getContext());
				dialog.show();
			} else if (PaginasManager.getInstance(e).isReady()) {
				// The bar's maximum is the page count when the edition downloads page by page,
				// otherwise its number of parts.
				int i = e.downloadPorPagina(p.getContext()) ? PaginasManager.getInstance(e).getPaginas().size() : e.getPartes().size();
				p.setMax(i);
				baixarRevista(e);
			}
		}
	}

	/**
	 * Registers a listener under the edition id before queueing the download so it is in place
	 * when the download begins. put replaces any earlier listener for the same edition.
	 */
	public void baixarRevista(Edicao e) {
	    
	    DownloadService.getListeners().put(e.getId(), new DownloadService.DownloadListener() {
	        
	        private ViewHolder findHolder(int edicao_id) {
	            // Find holder
	            
	            
	            try {
	                // Only rows currently on screen are scanned, so editions scrolled out of view
	                // get null and no UI update. Any exception, such as a null grid, is logged and
	                // also yields null.
	                for (int i = 0; i < gridview.getChildCount(); i++) {
	                    ViewHolder _holder = (ViewHolder) gridview.getChildAt(i).getTag();
	                    
	                    if (_holder.edicao_id == edicao_id) {
	                        return _holder;
	                    }
	                }

	            }catch(Exception e){
	                LogTab.e(Constants.getLoggerName(), "Nao achou holder");
	            }
	            return null;
	        }
	        
	        @Override
	        public void onDownloadAuto(int edicao_id) {
                // Queued automatically: shows the same waiting state with cancel that a button
                // click sets.
                final ViewHolder _holder = findHolder(edicao_id);
                
	            if (_holder != null) {
	                gridview.post(new Runnable() {
	                    @Override
	                    public void run() {
	                        _holder.botao.setVisibility(View.GONE);
	                        _holder.progresso.setVisibility(View.GONE);
	                        _holder.fazendo_download.setVisibility(View.VISIBLE);
	                        _holder.fazendo_download.setText(R.string.msg_aguardando);
	                        _holder.pausar.setVisibility(View.VISIBLE);
	                        _holder.pausar.setText(R.string.botao_cancelar);
	                    }
	                });
	            }
	        }
	        
	        @Override
	        public void onDownloadStarted(int edicao_id) {
                final ViewHolder _holder = findHolder(edicao_id);
                final Edicao edicao = PublicacaoManager.getInstance(true).findEdicao(edicao_id);

	                
	                // Stores the part count as the edition's total pages; getView and the pause
	                // message read it back.
	                edicao.setNumPaginasTotal(MyApplication.getAppContext(), edicao.getNumPartes());
	                
                    if (_holder != null) {
                        gridview.post(new Runnable() {
                            @Override
                            public void run() {
                                _holder.progresso.setVisibility(View.GONE);
                                _holder.fazendo_download.setText(R.string.msg_download);
                                _holder.pausar.setVisibility(View.GONE);
                            }
                        });
                    }
	        }
	        
	        @Override
	        public void onDownloadProgress(final int progress, int edicao_id, final int paginabaixando) {
                final ViewHolder _holder = findHolder(edicao_id);
                
                final Edicao edicao = PublicacaoManager.getInstance(true).findEdicao(edicao_id);
                // Edition state is updated even when no row is visible, so the next getView shows
                // the current progress.
                edicao.setProgressoDownload(progress);
                int pt = edicao.getNumPartes();
                edicao.setNumPaginasTotal(MyApplication.getAppContext(), pt);

	            if (_holder != null) {
	                // For any value other than -10, the maximum is pt + 1 + inserts; with pt 20
	                // and 2 inserts the maximum is 23.
	                if (paginabaixando != -10) {
	                    _holder.progresso.setMax(pt + 1 + edicao.getNumEncartes());
	                }
	            }
	            
                String msg;
                // A value of 0 shows msg_download when progress is 0 and the inserts message
                // otherwise; -10 shows msg_download_antigo with a maximum of pt + 3; any other
                // value shows the page being downloaded out of pt.
                if (paginabaixando == 0) {
                    if (progress == 0) {
                        msg = MyApplication.getAppContext().getResources().getString(R.string.msg_download);
                    } else {
                        msg = MyApplication.getAppContext().getResources().getString(R.string.msg_download_encartes);
                    }
                } else if (paginabaixando == -10) {
                    msg = MyApplication.getAppContext().getResources().getString(R.string.msg_download_antigo);
                    pt = edicao.getNumPartes();
                    if (_holder != null) {
                        _holder.progresso.setMax(pt + 3);
                    }
                } else {
                    msg = MyApplication.getAppContext().getResources().getString(R.string.msg_download_baixando, paginabaixando, pt);
                }

	            if (_holder != null) {
    	            final String s = msg;
    	            gridview.post(new Runnable() {
    	                @Override
    	                public void run() {
    	                    // The bar is hidden only when the message text equals this literal, so
    	                    // it depends on how msg_download renders.
    	                    if (s.equalsIgnoreCase("Iniciando Download")) {
    	                        _holder.progresso.setVisibility(View.GONE);
    	                    } else {
                                _holder.progresso.setVisibility(View.VISIBLE);
    	                    }
    	                    _holder.fazendo_download.setText(s);
    	                    _holder.progresso.setProgress(progress);
    	                    // The pause button is hidden while the value is 0 and shown for every
    	                    // other value, always labelled as pause.
    	                    if (paginabaixando == 0) {
    	                        _holder.pausar.setVisibility(View.GONE);
    	                    } else {
    	                        _holder.pausar.setVisibility(View.VISIBLE);
    	                    }
    	                    _holder.pausar.setText(R.string.botao_pausar);
    	                }
    	            });
	            }
	        }

	        @Override
	        public void onFinishedDownload(int edicao_id, final boolean result, final boolean timeout, final int dli) {
	            final ViewHolder _holder = findHolder(edicao_id);
	                
                final Edicao edicao = PublicacaoManager.getInstance(true).findEdicao(edicao_id);
                
                // Persisted before the UI update, so edition state is correct even when the row is
                // off screen.
                edicao.setBaixando(false);
                edicao.setEdicaoPronta(MyApplication.getAppContext(), result);
                edicao.setDownloadIncompleto(MyApplication.getAppContext(), !result);
                
                final int pt = edicao.getNumPartes();
                final String msg = MyApplication.getAppContext().getResources().getString(R.string.msg_download_pause, dli, pt);

                if (_holder != null) {
                    gridview.post(new Runnable() {
                        @Override
                        public void run() {
                            // Left disabled until onDownloadedFinishedService re-enables it.
                            _holder.botao.setEnabled(false);
                            _holder.botao.setVisibility(View.VISIBLE);
                            _holder.progresso.setVisibility(View.GONE);
                            _holder.fazendo_download.setVisibility(View.GONE);
                            _holder.pausar.setVisibility(View.GONE);
                            // A failure after some pages shows the paused message with dli pages
                            // of pt.
                            if (!result &&  dli != 0) {
                                _holder.fazendo_download.setVisibility(View.VISIBLE);
                                _holder.fazendo_download.setText(msg);
                            }
                            // Read and archive appear only on success that was neither canceled
                            // nor paused; every other outcome falls back to Download.
                            if (result && !edicao.foiCancelado() && !edicao.foiPausado()) {
                                _holder.botao.setText(R.string.botao_ler);
                                _holder.arquivar.setVisibility(View.VISIBLE);
                            } else {
                                _holder.botao.setText(R.string.botao_baixar);
                                _holder.botao.setVisibility(View.VISIBLE);
                                // A real failure, not a pause, cancel or timeout, shows a toast.
                                // When offline, it also offers Read and archive for the pages
                                // already stored.
                                if (!edicao.foiPausado() && !edicao.foiCancelado() && !timeout) {
                                    Toast.makeText(_holder.botao.getContext(), R.string.falha_download, Toast.LENGTH_LONG).show();
                                    _holder.botao.setVisibility(View.VISIBLE);
                                    _holder.pausar.setVisibility(View.GONE);
                                    if(!MiscUtils.isConnected()){
                                        _holder.botao.setText(R.string.botao_ler);
                                        _holder.arquivar.setVisibility(View.VISIBLE);
                                        _holder.fazendo_download.setVisibility(View.VISIBLE);
                                    }
                                } else if (timeout) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(R.string.falha_download_timeout_titulo);
                                    builder.setMessage(R.string.falha_download_timeout);
                                    builder.setNegativeButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                    builder.create();
                                    builder.show();
                                    _holder.botao.setVisibility(View.VISIBLE);
                                    _holder.pausar.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
	        }
	        
	        @Override
	        public void onDownloadedFinishedService(int edicao_id) {
	            final ViewHolder _holder = findHolder(edicao_id);
	            
	            if (_holder != null) {
	                gridview.post(new Runnable() {
	                    @Override
	                    public void run() {
	                        _holder.botao.setEnabled(true);
	                    }
	                });
	            }
	        }
	        
	        @Override
	        public void onDownloadedThirdPage(int edicao_id) {
	            final ViewHolder _holder = findHolder(edicao_id);
	            final Edicao edicao = PublicacaoManager.getInstance(true).findEdicao(edicao_id);
	            if (_holder != null) {
	                gridview.post(new Runnable() {
	                    @Override
	                    public void run() {
	                        // Turns the row readable early in the download, unless the edition was
	                        // paused or canceled in the meantime.
	                        if(!edicao.isPaused() && !edicao.isCanceled()) {
	                            _holder.botao.setText(R.string.botao_ler);
	                            _holder.botao.setVisibility(View.VISIBLE);
	                        }
	                    }
	                });
	            }
	        }
	    });

		DownloadFIFO.getInstance().fazerDownload(e);
	}
	
	/**
	 * Caches a row's views; edicao_id links a recycled row to the edition it currently shows.
	 */
	static class ViewHolder {
		TextView titulo;
		ImageView capa;
		ImageView separador;
		Button botao;
		Button arquivar;
		Button pausar;
		ProgressBar progresso;
		TextView fazendo_download;
		int edicao_id;
	}

	/**
	 * Static, so one helper serves all adapter instances; it must be set before a Google-store
	 * purchase click.
	 */
	public static void setmBillingHelper(IabHelper mBillingHelper) {
		EdicoesAdapter.mBillingHelper = mBillingHelper;
	}

	public static void setmPurchaseFinishedListener(IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener) {
		EdicoesAdapter.mPurchaseFinishedListener = mPurchaseFinishedListener;
	}
}
