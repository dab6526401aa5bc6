/*
 * Shows the launch screen while the app gets ready, then opens the newsstand screen. onCreate
 * starts the cover download service, clears a pending download notification, and reads any edition
 * or print request passed in the Intent. It then picks a splash image, sets up the Analytics
 * trackers, and records the install store and the viewer zoom. onResume either waits the splash
 * duration or runs Downloader to refresh the publication list. Downloader shows an error dialog or
 * schedules BancaActivity so the splash stays up at least Splash.getDuracao() milliseconds. The
 * static trackers and flags are shared with other screens through the public static accessors.
 */
package com.velverel.VivaMoambique.Telas.Splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.amazonaws.AmazonClientException;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.PreferenciasTema;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Download.GetCapas;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Visualizador.TouchImageView;
import com.velverel.VivaMoambique.Utils.EstatisticasGA;
import com.velverel.VivaMoambique.Utils.Geo;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.LoginManager;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;
import com.velverel.VivaMoambique.Utils.RobustBitmap;
import com.velverel.VivaMoambique.Utils.Root;

import java.io.File;
import java.io.FileInputStream;

public class SplashActivity extends Activity {

	/**
	 * Static so other screens can read it through getTodownload() after this activity has moved
	 * on.
	 */
	private static Edicao todownload;
	ImageView img, bar;
	AlertDialog dialog;
	private static Tracker myTracker;
	private static Tracker editorTracker;
	/**
	 * Set only when the launching Intent carries a "print" extra, and nothing in this class resets
	 * it to false.
	 */
	public static boolean isToPrintScreen=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// These three calls run before setContentView, so the cover service is already started
		// when the layout appears.
		Crashlytics.start(this);
		getCapas(); //Baixa Capas antes de qualquer outra coisa
		cancelNotification(); //Cancela possivel notificacao de download em background
		getEdicaoDownload(); //Obtem edicao para download, se passada via Intent
		
		setContentView(R.layout.splash);
		
		setPrintScreen();
		
		// A tracker is built only for a non-empty tracking ID; when both IDs are set, the editor
		// tracker is set second and so becomes the default.
		if (!Constants.getGaiTrackingIDAdmagGeral().equals("")) {
			setMyTracker(googleAnalyticsInstance());
		}
		if (!Constants.getGaiTrackingID().equals("")) {
			setEditorTracker(googleAnalyticsInstance());
		}
		Splash.init();
		Geo.init();
		img = (ImageView) findViewById(R.id.splashimg);
		bar = (ImageView) findViewById(R.id.logobar);
		PreferenciasTema.init(this);
		// Splash image lookup order: an external-files "splash/splash.png" first, then the private
		// internal file, then the bundled asset, and finally the app logo.
		File splash = new File(
				MyApplication.getAppContext().getExternalFilesDir(null),
				"splash"+File.separator+"splash.png");
		if (splash.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeFile(splash.getAbsolutePath(),
						options);
				// The default_portrait background stays visible behind the image and fills any
				// space FIT_CENTER leaves.
				img.setBackgroundResource(R.drawable.default_portrait);
				img.setImageDrawable(new BitmapDrawable(bitmap));
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} catch (Exception e) {
				LogTab.w(Constants.getLoggerName(),
						"Erro ao carregar splash", e);
			}
		} else {
			try {
				Bitmap dr = null;
				try {
					FileInputStream fis;

					// openFileInput throws when the private file is absent; the catch below then
					// falls back to the asset.
					fis = this.openFileInput("splash.png");

					dr=RobustBitmap.decodeStream(fis, 1);
					// A null decode means the internal file could not be read as an image, so the
					// asset is shrunk to fit within 768 by 1024 instead.
					if (dr==null) {
						dr=RobustBitmap.ShrinkBitmap(this.getAssets().open("splash.png"),768,1024);
					}
				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(),
							"Erro splash", e);
					dr = MiscUtils.getBitmapFromAsset(
							MyApplication.getAppContext(), "splash.png");
				}
				img.setBackgroundResource(R.drawable.default_portrait);
				img.setImageDrawable(new BitmapDrawable(dr));
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} catch (Exception ee) {
				// Last resort when even the asset fails: the logo resource, padded by 100 pixels
				// on each side.
				img.setBackgroundResource(R.drawable.default_portrait);
				img.setImageResource(R.drawable.logo);
				img.setPadding(100, 100, 100, 100);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
		// The logo bar only shows when Splash reports the marcamagtab flag.
		if (!Splash.isMarcamagtab()) {
			bar.setVisibility(View.GONE);
		}
			// Inicializa o login do usuário
			LoginManager.init(this);
			LogTab.i(Constants.getLoggerName(), "Splash Loaded");
			
			// The store name is computed once here and kept in Constants for the rest of the app.
			Constants.setStore(witchStore());
			setZoomMax();
			
			EstatisticasGA.relataRoot(Root.isDeviceRooted());
	}
	
	private void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationMgr = (NotificationManager) getSystemService(ns);
		// Cancels the notification whose id is Constants.getTitleID().
		notificationMgr.cancel(Constants.getTitleID());
	}

	/**
	 * Procura por uma intent de download automático.
	 */
	private void getEdicaoDownload() {
		try {
			
			Intent intent = getIntent();
			// When the Intent has no extras, getExtras() yields null and the exception is logged
			// at info level; the field is then not assigned.
			todownload= (Edicao) intent.getExtras().getSerializable("downloadEdicao");
			
		} catch (Exception e) {
			LogTab.i(Constants.getLoggerName(),
					"Sem edicao para download automatico");

		}
	}
	public static Edicao getTodownload() {
		return todownload;
	}
	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from outliving the window when the activity leaves the
		// foreground.
		if (dialog != null)
			dialog.dismiss();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With publications already loaded, the full splash duration is waited with no download;
		// otherwise Downloader refreshes them first.
		if (PublicacaoManager.hasInstance()) {
			img.postDelayed(new Runnable() {
				public void run() {
					startActivity(new Intent(SplashActivity.this,
							BancaActivity.class));
				}
			}, Splash.getDuracao());
		} else {
			new Downloader().execute();
		}

	}

	/*
	 * Task para baixar o json com as publicacoes. PublicacaoManager já faz o
	 * trabalho. Assim, basta inicializar uma instancia pra baixar. Daí ele
	 * calcula o tempo q demorou e agenda a abertura da proxima tela
	 */
	class Downloader extends AsyncTask<Void, Void, Void> {

		/**
		 * Wall-clock start of the background work, used in onPostExecute to shorten the remaining
		 * wait.
		 */
		long timeStarted;
		boolean skewed_error = false;

		@Override
		protected Void doInBackground(Void... params) {
			timeStarted = System.currentTimeMillis();
			// The session is restored before the publication list is rebuilt.
			LoginManager.getInstance().restaurar_sessao();
			try {
				// Um AmazonClientException com RequestTimeTooSkewed indica
				// relógio muito adiantado/atrasado.
				// A gente remove o erro aq e passa adiante
				PublicacaoManager.clearInstance();
				// Clearing first forces this call to build a fresh instance rather than reuse a
				// cached one.
				PublicacaoManager.getInstance(false);

			} catch (AmazonClientException e) {
				// The skew is detected by searching the exception text, so only this Amazon error
				// code sets the flag; other Amazon exceptions are ignored here.
				if (e.toString().indexOf("RequestTimeTooSkewed") != -1)
					skewed_error = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Stores the screen height minus the splash image height in the "misc" preferences as
			// "diff"; for example a 1280 display with a 1184 image saves 96.
			int height = getWindowManager().getDefaultDisplay().getHeight();
			int diff = height - img.getHeight();
			SharedPreferences prefs = getSharedPreferences("misc",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("diff", diff);
			edit.commit();
			// Either clock skew or an unsuccessful list download leads to the dialog; a skew
			// message wins when both apply.
			if (skewed_error
					|| !PublicacaoManager.getInstance(true)
							.isBaixadoComSucesso()) {

				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
						SplashActivity.this);
				if (skewed_error) {
					dialogBuilder.setTitle(R.string.titulo_erro_data_hora);
					dialogBuilder.setMessage(R.string.explicacao_erro_data_hora);
				} else {
					dialogBuilder.setTitle(R.string.nao_baixou_json_title); 
					dialogBuilder
							.setMessage(R.string.nao_baixou_json_descricao); 
				}

				// OK sends a skewed clock to the system date settings; any other failure still
				// opens BancaActivity.
				dialogBuilder.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								if (skewed_error) {

									startActivity(new Intent(
											Settings.ACTION_DATE_SETTINGS));

								} else {

									startActivity(new Intent(SplashActivity.this,
											BancaActivity.class));

								}

							}
						});
				// Kept in the field so onPause can dismiss it.
				dialog = dialogBuilder.create();
				dialog.show();

			} else {
				// assim, a carga dos recursos devem levar um minimo de duracao
				// antes de mover p pra activity principal
				// Se demorar mais, move logo
				long timeElapsed = System.currentTimeMillis() - timeStarted;
				// The delay tops up to the splash duration: with 3000 ms and 1200 ms elapsed it
				// waits 1800 ms; with 4000 ms elapsed, max(0, -1000) gives 0.
				img.postDelayed(new Runnable() {
					public void run() {
						startActivity(new Intent(SplashActivity.this,
								BancaActivity.class));
					}
				}, Math.max(0, Splash.getDuracao() - timeElapsed));
			}
		}
	}

	/**
	 * Relata a tela para o Google Analytics
	 */
	@Override
	public void onStart() {
		super.onStart();

		EstatisticasGA.relataTelaGA("Splash");
	}

	/**
	 * Retorna uma referencia da app para uso no Google Analytics
	 * 
	 * @return uma instancia da app para uso no Google Analytics
	 */
	public synchronized static Tracker getMyTracker() {
		// Lazily created on first request when onCreate skipped it because the ID was empty.
		if (myTracker == null) {
			setMyTracker(googleAnalyticsInstance());
		}
		return myTracker;
	}

	private synchronized static void setMyTracker(GoogleAnalytics mGI) {
		myTracker = mGI.getTracker(Constants.getGaiTrackingIDAdmagGeral());
		// Seta tracker como o default
		mGI.setDefaultTracker(myTracker);
	}

	/**
	 * Retorna uma referencia do editor para uso no Google Analytics
	 * 
	 * @return uma instancia do editor para uso no Google Analytics
	 */
	public synchronized static Tracker getEditorTracker() {
		if (editorTracker == null) {
			setEditorTracker(googleAnalyticsInstance());
		}
		return editorTracker;
	}

	private synchronized static void setEditorTracker(GoogleAnalytics mGI) {
		editorTracker = mGI.getTracker(Constants.getGaiTrackingID());
		// Seta tracker como o default
		mGI.setDefaultTracker(editorTracker);
	}
	/**
	 * Retorna uma instancia default do GA
	 * 
	 * @return uma instancia default do GA
	 */
	private synchronized static GoogleAnalytics googleAnalyticsInstance() {
		// Always uses the application context, so the instance is not tied to this activity.
		return GoogleAnalytics.getInstance(MyApplication.getAppContext());
	}

	public synchronized static void initGAEditor(String tracking) {
		// The tracker is rebuilt only when the ID changes; an empty ID is stored, but no new
		// tracker is created for it.
		if (!Constants.getGaiTrackingID().equals(tracking)) {
			Constants.setGaiTrackingID(tracking);
			if (!Constants.getGaiTrackingID().equals("")) {
				setEditorTracker(googleAnalyticsInstance());
			}
		}
	}
	private String witchStore() {
		PackageManager pm = this.getPackageManager();   
		String s="";
		try{
			// A null installer name throws on equals, and the empty catch leaves s as "".
			if (pm.getInstallerPackageName(this.getPackageName()).equals("com.android.vending")) {
				s="google";
			} else if (pm.getInstallerPackageName(this.getPackageName()).equals("com.amazon.venezia")){
				s="amazon";
			}else{
				s="";
			}
		}catch (Exception e){
		}
		// The Samsung flag overrides whatever the installer check found.
		if (Constants.isSamsungStore()) {
			s="Samsung";
		}
		LogTab.i(
				Constants.getLoggerName(),
				"Loja selecionada: " + s);
		return s;
	}
	private void setZoomMax(){
		
		try {
			DisplayMetrics metrics = new DisplayMetrics();  
		    Display d= getWindowManager().getDefaultDisplay();
		    d.getMetrics(metrics);
		    int col =metrics.heightPixels;
			// On SDK levels above 14, 75 pixels are added to the reported height before the
			// threshold test.
			if (Build.VERSION.SDK_INT>14){
				col+=75;
			}
		    
		    if (col>1280) {
				// Float arithmetic: heightPixels 1920 on SDK 19 gives col 1995, so 1995 * 2 / 1500
				// / 1.137 ≈ 2.34.
				float newzom = ((float)col) * 2 / 1500 / 1.137f;
				TouchImageView.setZoom(newzom);
				LogTab.i(Constants.getLoggerName(), "Zoom set as: "+Float.toString(newzom));
			}else{
				LogTab.i(Constants.getLoggerName(), "Zoom set as default");
			}
		} catch (Exception e) {
			// Mantém o zoom default
			LogTab.e(Constants.getLoggerName(), "Erro Zoom Maximo");
		}
	}

		/**
		 * Pede pra pegar as capas
		 */        
		public void getCapas(){ 
			// Started with the application context so the cover download service does not depend
			// on this activity.
			MyApplication.getAppContext().startService(new Intent(MyApplication.getAppContext(),GetCapas.class));
		}
		
		/**
		 * Checa se foi requerido um "print screen" da edição selecionada
		 */
		private void setPrintScreen(){
			try {
			    Bundle extras = getIntent().getExtras();
			    if (extras != null) {
			        // Only the presence of the key matters; its value is ignored.
			        if(extras.containsKey("print")){
			        	isToPrintScreen=true;
			        }
			    }
			} catch (Exception e) {
				LogTab.e(Constants.getLoggerName(), "Erro ao pegar variavel splash");
			}
		}
	
}
