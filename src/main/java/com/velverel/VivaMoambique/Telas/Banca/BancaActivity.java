/*
 * Shows the catalog of editions as a grid plus a paged header, with a side drawer for subscriber
 * login or logout, buying the subscription, reloading the catalog and emailing support. onCreate
 * builds the views and the theme, starts the store's billing (the Google in-app billing helper or
 * the Amazon purchasing observer), asks once about notifications and starts GCM registration.
 * Inventory and purchase callbacks write prices and purchased flags into the editions held by the
 * PublicacaoManager singleton and then refresh the adapters. AsyncTasks reload that singleton or
 * log in or out behind progress dialogs created from the DIALOG_ ids. Drawer entries are found by
 * the int positions recorded as items are added, and removeID keeps those positions in step when
 * an item is removed.
 */
package com.velverel.VivaMoambique.Telas.Banca;

import amazon.InAppObserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazonaws.AmazonClientException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velverel.VivaMoambique.Billing.IabHelper;
import com.velverel.VivaMoambique.Billing.IabResult;
import com.velverel.VivaMoambique.Billing.Inventory;
import com.velverel.VivaMoambique.Billing.Purchase;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.PaginasManager;
import com.velverel.VivaMoambique.Dados.PreferenciasTema;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Dados.Usuario;
import com.velverel.VivaMoambique.Download.DownloadService;
import com.velverel.VivaMoambique.Pooling.PoolingUtils;
import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Splash.Splash;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;
import com.velverel.VivaMoambique.Utils.Appirater;
import com.velverel.VivaMoambique.Utils.Estatisticas;
import com.velverel.VivaMoambique.Utils.EstatisticasGA;
import com.velverel.VivaMoambique.Utils.Geo;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.LoginManager;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;
import com.velverel.VivaMoambique.Utils.Root;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BancaActivity extends FragmentActivity {

	/**
	 * Request code for the Google Play Services error dialog; results arrive in onActivityResult,
	 * which offers them to the billing helper first.
	 */
	private static final int	PLAY_SERVICES_RESOLUTION_REQUEST	= 9000;
	/**
	 * Preferences key for the versionCode at which the registration id was saved;
	 * getRegistrationId compares it with the running versionCode so that an app update forces a
	 * new registration.
	 */
	private static final String	PROPERTY_APP_VERSION				= "appVersion";
	/**
	 * Static flag set by initGCM. setJaPergunteiNotificacoes reads it to choose between reporting
	 * the push token and installing the polling alarm.
	 */
	private static boolean		temGooglePlayService;
	/**
	 * Request code given to launchPurchaseFlow; the purchase result comes back through
	 * onActivityResult and handleActivityResult.
	 */
	public final static int		RC_REQUEST							= 10001;
	private static boolean		restored							= false;
	/**
	 * Ids of the managed dialogs built in onCreateDialog: DIALOG_INSTALAR_NOTIFICACOES is 0 and
	 * the others run from 1 to 6, so no two dialogs share an id.
	 */
	public final static int		DIALOG_LOGIN						= 1;
	public final static int		DIALOG_LOGANDO						= 2;
	public final static int		DIALOG_ERRO_LOGIN					= 3;
	public final static int		DIALOG_INSTALAR_NOTIFICACOES		= 0;
	public final static int		DIALOG_SUCESSO_LOGIN				= 4;
	public final static int		DIALOG_DESLOGANDO					= 5;
	public final static int		DIALOG_LOADING						= 6;
	/**
	 * Key for the GCM registration id in the preferences file from getGcmPreferences.
	 */
	public final static String	PROPERTY_REG_ID						= "registration_id";
	/**
	 * Static so it is shared by every instance; initGCM fills it from preferences and
	 * registerInBackground overwrites it after a new registration.
	 */
	static String				regid;
	public final static String	DB_INITIALIZED						= "db_initialized";
	public static String		HAS_SUBSCRIPTION;
	private String				currentUser;
	/**
	 * Kept as fields so their titles can be changed later and so the same object can be found and
	 * removed from navDrawerItems.
	 */
	private NavDrawerItem		subscription;
	private NavDrawerItem		login;
	private NavDrawerItem		refresh;
	private NavDrawerItem		suporte;
	/**
	 * Each of these four ids holds its item's index in navDrawerItems, or -1 when the item is not
	 * in the list; selectItem compares the clicked position against them.
	 */
	private int					refreshID							= -1;
	private int					loginID								= -1;
	private int					subscriptionID						= -1;
	private int					suportID							= -1;
	private DrawerLayout		mDrawerLayout;
	private ListView			mDrawerList;

	/**
	 * Created empty in onCreate and handed out only through getRequestIds.
	 */
	private Map<String, String>	requestIds;
	static GoogleCloudMessaging	gcm;

	private CatalogGridView		grid;
	private EdicoesAdapter		edicoesAdapter;
	/**
	 * Built in onCreate with a listener that runs JsonRefresh on click.
	 */
	private static Button		refreshScreen;
	private EdicoesHeaderAdapter	headerAdapter;
	private ViewPager			pager;
	private HeaderPageControl	header_page_control;
	/**
	 * Opened on Edicao.PREFS_NAME, the file that holds the flags for whether the notification
	 * question was asked and whether notifications are allowed.
	 */
	private static SharedPreferences			notificacaoSettings;
	/**
	 * Static and read through its accessors; LogoutTask resets it to false.
	 */
	private static boolean							hasRestritoandLoged	= false;
	/**
	 * onResume sets it to true when it starts the automatic download of the edition handed over by
	 * SplashActivity.
	 */
	private static boolean							isDownloadAuto		= false;
	private ActionBarDrawerToggle	mDrawerToggle;
	/**
	 * True from onResume until onPause and read through isVisible; it is static, so it reflects
	 * the most recent instance to resume or pause.
	 */
	private static boolean							visible;
	private ArrayList<NavDrawerItem>	navDrawerItems;
	private NavDrawerListAdapter	adapter;
	/**
	 * Bound to the main looper, so runOnUI can post work to the UI thread from any thread without
	 * a reference to the activity.
	 */
	public static Handler	UIHandler	= new Handler(Looper.getMainLooper());
	/**
	 * Runs only after billing setup succeeds. It sets the localized subscription price on the
	 * drawer title, drops the subscription item when it is already owned, then gives each edition
	 * its localized price and purchased flag.
	 */
	IabHelper.QueryInventoryFinishedListener	mGotInventoryListener	= new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			// update the UI
			if (result.isFailure())
			{
				complain("Failed to query inventory: " + result);
			}
			else
			{
				Purchase sub = inventory.getPurchase(PublicacaoManager.getInstance(true).getSubId());
				// verifyDeveloperPayload accepts every purchase, so a non-null purchase is enough
				// to count the subscription as owned.
				boolean compradasub = ((sub != null) && verifyDeveloperPayload(sub));
				String pricesub = null;
				try
				{
					pricesub = mBillingHelper.getPrices(PublicacaoManager.getInstance(true).getSubId(), false);
				}
				catch (Exception e)
				{

				}
				if (pricesub != null)
				{
					PublicacaoManager.getInstance(true).setValorSubscriptionLocale(pricesub);
					subscription.setTitle(MyApplication.getAppContext().getResources().getString(R.string.subscriptionLocale) + " "
							+ PublicacaoManager.getInstance(true).getValorSubscriptionLocale());
					adapter.notifyDataSetChanged();
				}
				if (compradasub)
				{
					PublicacaoManager.getInstance(true).setJaAssinadoSubscription(true);
					// The contains check means the item is removed at most once. removeID then
					// shifts the later positions: with login 0, subscription 1, refresh 2 and
					// support 3, removing 1 leaves refresh at 1 and support at 2.
					if (navDrawerItems.contains(subscription))
					{
						navDrawerItems.remove(subscription);
						BancaActivity.this.removeID(subscriptionID);
						subscriptionID = -1;
					}
				}
				else
				{
					PublicacaoManager.getInstance(true).setJaAssinadoSubscription(false);
				}
				// Only editions with a non-null valor get a localized price, but every edition has
				// its purchased flag set to true or false, so a purchase no longer in the
				// inventory clears the flag.
				for (Edicao edicao : PublicacaoManager.getInstance(true).edicoes())
				{
					if (edicao.getValor() != null)
					{
						String price = null;
						try
						{
							price = mBillingHelper.getPrices(edicao.productID(), true);
						}
						catch (Exception e)
						{

						}
						if (price != null)
						{
							edicao.setValorlocale(price, MyApplication.getAppContext());
						}
					}
					Purchase edicaoPurchase = inventory.getPurchase(edicao.productID());
					boolean comprada = (edicaoPurchase != null && verifyDeveloperPayload(edicaoPurchase));
					if (comprada)
					{
						edicao.setEdicaoComprada(MyApplication.getAppContext(), true);
					}
					else
					{
						edicao.setEdicaoComprada(MyApplication.getAppContext(), false);
					}
					// Runs inside the loop, so the grid is notified once per edition.
					edicoesAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	private LoginManager			loginManager;
	/**
	 * String resource id used as the title of the login error dialog; LoginTask replaces it with
	 * the failing login result.
	 */
	private int						erro								= R.string.erro_login_generico;
	private IabHelper mBillingHelper;
	/**
	 * On failure or a failed payload check it logs and stops. Otherwise a matching edition is
	 * marked purchased and its download begins through updateEdComprada(e, true). A subscription
	 * SKU, matched ignoring case, marks the subscription owned, removes its drawer item and
	 * reloads the catalog with JsonRefresh.
	 */
	IabHelper.OnIabPurchaseFinishedListener	mPurchaseFinishedListener	= new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (result.isFailure())
			{
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase))
			{
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}
			// Both the edition lookup and the subscription comparison run; a SKU that is not an
			// edition gives null here and only the subscription branch can apply.
			Edicao e = PublicacaoManager.getInstance(true).findEdicao(purchase.getSku());
			if (e != null)
			{
				updateEdComprada(e, true);
			}
			if (purchase.getSku().equalsIgnoreCase(PublicacaoManager.getInstance(true).getSubId()))
			{
				PublicacaoManager.getInstance(true).setJaAssinadoSubscription(true);
				if (navDrawerItems.contains(subscription))
				{
					navDrawerItems.remove(subscription);
					BancaActivity.this.removeID(subscriptionID);
					subscriptionID = -1;
				}
				new JsonRefresh().execute();
			}

		}
	};

	public static void setIsDownloadAuto(boolean isDownloadAuto)
	{
		BancaActivity.isDownloadAuto = isDownloadAuto;
	}

	/**
	 * Opens the drawer that holds mDrawerList; it takes a View, which is the signature used by
	 * layout click handlers.
	 */
	public void onClickMenu(View v)
	{
		mDrawerLayout.openDrawer(mDrawerList);
	}

	/**
	 * LoginManager and PreferenciasTema are initialized before LoginManager.getInstance and the
	 * theme getters below are called.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.banca);
		LoginManager.init(this);
		PreferenciasTema.init(this);

		Splash.init();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		navDrawerItems = new ArrayList<NavDrawerItem>();

		try
		{
			// A failure in Appirater is logged and does not stop the screen from being created.
			Appirater.appLaunched(this);
		}
		catch (Exception e)
		{
			LogTab.e(Constants.getLoggerName(), "Erro App iRater", e);
		}
		requestIds = new HashMap<String, String>();

		RelativeLayout header = (RelativeLayout) BancaActivity.this.findViewById(R.id.header);
		Geo.init();
		// Estatisticas.reportaGeo runs 4000 ms after Geo.init, posted on the header view's queue.
		header.postDelayed(new Runnable()
		{
			@Override public void run()
			{

				Estatisticas.reportaGeo();
			}
		}, 4000);

		loginManager = LoginManager.getInstance();
		grid = (CatalogGridView) this.findViewById(R.id.grid);
		pager = (ViewPager) this.findViewById(R.id.pager);
		header_page_control = (HeaderPageControl) this.findViewById(R.id.header_page_control);
		// The login entry's title follows the logged-in state at creation time; LoginTask and
		// LogoutTask switch it afterwards.
		refresh = new NavDrawerItem(MyApplication.getAppContext().getResources().getString(R.string.refresh),
				R.drawable.arrow);
		if (loginManager.logado())
		{
			login = new NavDrawerItem(MyApplication.getAppContext().getResources().getString(R.string.logout2), R.drawable.menu_login);
		}
		else
		{
			login = new NavDrawerItem(MyApplication.getAppContext().getResources().getString(R.string.assinante), R.drawable.menu_login);
		}
		subscription = new NavDrawerItem(MyApplication.getAppContext().getResources().getString(R.string.subscription), R.drawable.menu_assinatura);
		suporte = new NavDrawerItem(MyApplication.getAppContext().getString(R.string.suporte), R.drawable.suporte);

		// Theme version 1 replaces the backgrounds. The header gets the nine-patch from assets
		// only on normal-size screens when a custom phone background is set; an IOException leaves
		// catalog_header in place.
		if (PreferenciasTema.getThemeVersion() == 1)
		{
			mDrawerLayout.setBackgroundResource(0);
			grid.setBackgroundResource(R.drawable.catalog_background_grid);
			header.setBackgroundResource(R.drawable.catalog_header);
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
			{
				if (PreferenciasTema.isCatalogPhoneHasCustomBackground())
				{
					try
					{
						Bitmap bitmap = BitmapFactory.decodeStream(BancaActivity.this.getAssets().open("catalog_header_phone.9.png"));
						// The chunk decoded with the asset is what lets NinePatchDrawable stretch
						// the image as a nine-patch instead of scaling it whole.
						byte[] chunk = bitmap.getNinePatchChunk();
						NinePatchDrawable drawable = new NinePatchDrawable(BancaActivity.this.getResources(), bitmap, chunk, new Rect(), null);
						header.setBackgroundDrawable(drawable);
					}
					catch (IOException e)
					{
						LogTab.e(Constants.getLoggerName(), "IOException Banca", e);
					}

				}
			}
		}
		// Applied after the theme block, so the repeating background overrides the
		// setBackgroundResource(0) done for theme version 1.
		if (PreferenciasTema.isRepeat())
		{
			mDrawerLayout.setBackgroundResource(R.drawable.background_rpt);
		}
		edicoesAdapter = new EdicoesAdapter(BancaActivity.this);
		edicoesAdapter.setMainLayout(mDrawerLayout);
		grid.setAdapter(edicoesAdapter);
		// The page control shows one dot per edition in the catalog.
		header_page_control.setSize(PublicacaoManager.getInstance(false).edicoes().size());
		headerAdapter = new EdicoesHeaderAdapter(getSupportFragmentManager());
		headerAdapter.setMainLayout(mDrawerLayout);

		pager.setAdapter(headerAdapter);

		// Only page selection matters here: the page control follows the pager's current page.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override public void onPageSelected(int position)
			{
				header_page_control.setSelected(position);
			}

			@Override public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		// Billing is chosen by store name, and rooted devices get no billing setup. For Google,
		// the inventory query runs only from the setup callback, after setup succeeds.
		if (Constants.getStore().equals("google") && !Root.isDeviceRooted())
		{
			String base64EncodedPublicKey = Constants.getLicenseKey();

			// Create the helper, passing it our context and the public key to
			// verify signatures with
			mBillingHelper = new IabHelper(this, base64EncodedPublicKey);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					if (!result.isSuccess())
					{
						LogTab.e(Constants.getLoggerName(), "Problem setting up in-app billing: " + result);
						return;
					}

					// IAB is set up; query the inventory of owned items.
					mBillingHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
			// Handing the helper and purchase listener to EdicoesAdapter and PublicacaoManager
			// lets purchases started from the grid report back to mPurchaseFinishedListener.
			EdicoesAdapter.setmBillingHelper(mBillingHelper);
			PublicacaoManager.setmBillingHelper(mBillingHelper);
			EdicoesAdapter.setmPurchaseFinishedListener(mPurchaseFinishedListener);

		}
		else if (Constants.getStore().equals("amazon") && !Root.isDeviceRooted())
		{
			// The observer is registered before any request so it receives the replies. Purchase
			// updates are requested from the beginning, and item data only when a subscription
			// name is set.
			PurchasingManager.registerObserver(new InAppObserver(this));
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
			if (!PublicacaoManager.getInstance(true).getSubscriptionName().equals(""))
			{
				Set<String> sku = new HashSet<String>();
				sku.add(PublicacaoManager.getInstance(true).getSubscriptionName());
				PurchasingManager.initiateItemDataRequest(sku);
			}

		}
		notificacaoSettings = getSharedPreferences(Edicao.PREFS_NAME, Context.MODE_PRIVATE);
		// The question is asked only until it has been answered, because either answer sets
		// ja_perguntei_notificacoes; it is also skipped when SplashActivity.isToPrintScreen is
		// set.
		if (!notificacaoSettings.getBoolean("ja_perguntei_notificacoes", false) && !SplashActivity.isToPrintScreen)
			showDialog(DIALOG_INSTALAR_NOTIFICACOES);
		// GCM starts for the Google store and for any store in development builds.
		if (Constants.getStore().equalsIgnoreCase("google") || Constants.getIsDev())
		{
			initGCM(this, false);
		}
		refreshScreen = new Button(MyApplication.getAppContext());
		refreshScreen.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				new JsonRefresh().execute();
			}
		});
		TextView nome = (TextView) this.findViewById(R.id.slug);
		nome.setText(PublicacaoManager.getInstance(true).getNome());
		nome.setTypeface(PreferenciasTema.getNavFont());
		nome.setTextColor(PreferenciasTema.getNavTextColor());
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
		mDrawerList.setAdapter(adapter);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_action_download, R.string.app_name, R.string.app_name)
		{
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view)
			{
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView)
			{
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// i counts the items as they are added, so each recorded id equals its item's index.
		// Without external subscribers but with the subscription shown: subscription 0, refresh 1,
		// support 2, and loginID stays -1.
		int i = 0;
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		if (PublicacaoManager.getInstance(true).isContemAssinantesExternos())
		{
			navDrawerItems.add(login);
			loginID = i++;
		}
		if (PublicacaoManager.getInstance(true).isContemSubscription()
				&& !PublicacaoManager.getInstance(true).getJaAssinadoSubscription()
				&& !Constants.isSamsungStore())
		{
			navDrawerItems.add(subscription);
			subscriptionID = i++;
			// Without a localized price, the title is formatted from getValorSubscription into the
			// subscription string; otherwise the localized price is appended to
			// subscriptionLocale.
			if (PublicacaoManager.getInstance(true).getValorSubscriptionLocale() == null)
			{
				subscription.setTitle(MyApplication.getAppContext().getResources().getString(R.string.subscription, PublicacaoManager.getInstance(true).getValorSubscription()));
			}
			else
			{
				subscription.setTitle(MyApplication.getAppContext().getResources().getString(R.string.subscriptionLocale) + " "
						+ PublicacaoManager.getInstance(true).getValorSubscriptionLocale());
			}
		}
		navDrawerItems.add(refresh);
		refreshID = i++;
		navDrawerItems.add(suporte);
		suportID = i;
		// On rooted devices the root dialog appears after the rest of the screen has been set up.
		if (Root.isDeviceRooted())
		{
			Root.callDialog(this);
		}
	}

	/**
	 * Only logs the message; nothing is shown to the user.
	 */
	void complain(String message)
	{
		LogTab.e(Constants.getLoggerName(), "**** Error: " + message);
	}

	/**
	 * Loads the stored registration id and registers in the background when it is empty; the flag
	 * becomes true even while that registration is still running. Any exception sets the flag to
	 * false and initializes polling instead.
	 */
	public static void initGCM(Context context, boolean is_upgrade)
	{
		try
		{
			if (checkPlayServices(context))
			{
				gcm = GoogleCloudMessaging.getInstance(MyApplication.getAppContext());
				regid = getRegistrationId(MyApplication.getAppContext());

				if (regid.isEmpty())
				{
					registerInBackground(context, is_upgrade);
				}
				setGooglePlayService(true);
			}
			else
			{
				LogTab.i(Constants.getLoggerName(), "No valid Google Play Services APK found.");
				setGooglePlayService(false);
			}
		}
		catch (Exception e)
		{
			LogTab.e(Constants.getLoggerName(), "No valid Google Play Services APK found.", e);
			setGooglePlayService(false);
			PoolingUtils.init(MyApplication.getAppContext());
		}
	}

	/**
	 * Returns true only on SUCCESS. A recoverable error also shows the Play Services dialog, which
	 * needs an Activity context; in every other case it returns false.
	 */
	private static boolean checkPlayServices(Context context)
	{
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
			{
				GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Log.i(Constants.getLoggerName(), "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Stores the id together with the current versionCode so getRegistrationId treats it as stale
	 * after an update; commit writes synchronously.
	 */
	private static void storeRegistrationId(Context context, String regId)
	{
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(Constants.getLoggerName(), "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Returns an empty string when no id is stored or when it was stored under a different app
	 * version, which makes initGCM register again.
	 */
	private static String getRegistrationId(Context context)
	{
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty())
		{
			Log.i(Constants.getLoggerName(), "Registration not found.");
			return "";
		}
		// A registration stored by a different app version is discarded.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion)
		{
			Log.i(Constants.getLoggerName(), "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * gcm.register does network I/O, so it runs on an AsyncTask thread. An IOException stores
	 * nothing, so the next initGCM call finds no id and retries.
	 */
	private static void registerInBackground(final Context ctx, final boolean is_upgrade)
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override protected String doInBackground(Void... params)
			{
				String msg = "";
				try
				{
					if (gcm == null)
					{
						gcm = GoogleCloudMessaging.getInstance(MyApplication.getAppContext());
					}

					regid = gcm.register(Constants.getGcmSenderID());
					msg = "Device registered, registration ID=" + regid;
					// The id is sent to the backend before it is stored, and each step is skipped
					// if register throws.
					sendRegistrationIdToBackend(regid, ctx, is_upgrade);

					// Salva o regid nas preferências do app.
					storeRegistrationId(MyApplication.getAppContext(), regid);
				}
				catch (IOException ex)
				{
					msg = "Error :" + ex.getMessage();
				}
				LogTab.d(Constants.getLoggerName(), msg);
				return msg;
			}
		}.execute(null, null, null);
	}

	/**
	 * Returns the installed versionCode; a NameNotFoundException for the app's own package is
	 * rethrown unchecked.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * The registration data lives in a file named after SplashActivity's simple class name,
	 * separate from Edicao.PREFS_NAME.
	 */
	private static SharedPreferences getGcmPreferences(Context context)
	{
		// A identificação de registro é persistida em shared preferences.
		return context.getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Reports the token only when it is non-empty and differs from the stored one, and only if
	 * notifications were allowed or this is an upgrade. Example: allowed, stored token differs
	 * from regid → relataNovoToken(regid); same token → nothing is sent.
	 */
	private static void sendRegistrationIdToBackend(final String regid, final Context ctx, boolean is_upgrade)
	{
		if ((jaPergunteiNotificacoes(ctx) || is_upgrade) && !Estatisticas.getTokenStored().equals(regid) && !regid.equals(""))
		{
			Estatisticas.relataNovoToken(regid);

		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if (mBillingHelper == null || !mBillingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled by the billing helper
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * If inflation returns null, an empty LinearLayout is used, the two fields are null and both
	 * buttons do nothing. The positive button runs LoginTask with the typed login and password,
	 * and the negative button clears them.
	 */
	private Dialog createLoginDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.login_assinantes);
		LinearLayout layoutLogin = (LinearLayout) ((LayoutInflater) MyApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.login, null);

		if (layoutLogin == null)
			layoutLogin = new LinearLayout(MyApplication.getAppContext());
		builder.setView(layoutLogin);
		final EditText inputLogin = (EditText) layoutLogin.findViewById(R.id.input_login);
		final EditText inputSenha = (EditText) layoutLogin.findViewById(R.id.input_senha);
		builder.setPositiveButton(R.string.logar, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				if (inputLogin != null && inputSenha != null)
				{
					new LoginTask().execute(new Usuario(inputLogin.getText().toString(), inputSenha.getText().toString()));
				}
			}
		});

		builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener()
		{
			@Override public void onClick(DialogInterface dialog, int which)
			{
				if (inputLogin != null && inputSenha != null)
				{
					inputLogin.setText("");
					inputSenha.setText("");
				}
			}
		});

		return builder.create();

	}

	/**
	 * Reports the "Catalog" screen on every start, including returns to it from other screens.
	 */
	@Override public void onStart()
	{
		super.onStart();

		EstatisticasGA.relataTelaGA("Catalog");

	}

	/**
	 * Managed dialogs are created once and reused, so the error title is reapplied here each time
	 * to show the current erro.
	 */
	@Override protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		switch (id)
		{
			case DIALOG_ERRO_LOGIN:
				dialog.setTitle(erro);
				break;

			default:
				break;
		}
	}

	/**
	 * Ids not in the switch return null.
	 */
	@Override protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{

			case DIALOG_LOGIN:
				dialog = createLoginDialog();
				break;

			case DIALOG_LOGANDO:
				dialog = new ProgressDialog(this);
				dialog.setTitle(R.string.efetuando_login);
				break;
			case DIALOG_LOADING:
				dialog = new ProgressDialog(this);
				dialog.setTitle(R.string.loading_message);
				break;
			case DIALOG_DESLOGANDO:
				dialog = new ProgressDialog(this);
				dialog.setTitle(R.string.efetuando_logout);
				break;

			case DIALOG_ERRO_LOGIN: {
				AlertDialog.Builder builderErro = new AlertDialog.Builder(this);
				builderErro.setTitle(erro);
				builderErro.setPositiveButton(R.string.tentar_novamente, new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						BancaActivity.this.showDialog(DIALOG_LOGIN);
					}
				});
				// A null listener makes the cancel button only close the dialog.
				builderErro.setNegativeButton(R.string.cancelar, (DialogInterface.OnClickListener) null);
				dialog = builderErro.create();
			}
				break;

			case DIALOG_SUCESSO_LOGIN: {
				AlertDialog.Builder builderErro = new AlertDialog.Builder(this);
				builderErro.setTitle(R.string.login_sucesso);
				builderErro.setPositiveButton(R.string.ok, null);
				dialog = builderErro.create();
			}
				break;

			// Both answers mark the question as asked; only the allowed flag differs.
			case DIALOG_INSTALAR_NOTIFICACOES:
				AlertDialog.Builder builderNotificacoes = new AlertDialog.Builder(this);
				builderNotificacoes.setTitle(R.string.notificacoes_titulo_permitir);
				builderNotificacoes.setMessage(R.string.notificacoes_descricao_permitir);
				builderNotificacoes.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						BancaActivity.this.setJaPergunteiNotificacoes(true);
					}
				});
				builderNotificacoes.setNegativeButton(R.string.nao, new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int which)
					{
						BancaActivity.this.setJaPergunteiNotificacoes(false);
					}
				});
				dialog = builderNotificacoes.create();
				break;

		}
		return dialog;
	}

	/**
	 * After saving the answer, an allowed answer reports the stored token when one exists and Play
	 * Services are present. Without Play Services, the polling alarm is installed whatever the
	 * answer.
	 */
	private void setJaPergunteiNotificacoes(boolean permitidas)
	{
		SharedPreferences.Editor editor = this.getSharedPreferences(Edicao.PREFS_NAME, MODE_PRIVATE).edit();
		editor.putBoolean("ja_perguntei_notificacoes", true);
		editor.putBoolean("notificacoes_permitidas", permitidas);
		editor.commit();
		if (permitidas)
		{
			if (!getRegistrationId(MyApplication.getAppContext()).equals("") && temGooglePlayService())
			{
				Estatisticas.relataNovoToken(getRegistrationId(MyApplication.getAppContext()));
			}
		}
		if (!temGooglePlayService())
		{
			PoolingUtils.instalarAlarme();
		}
	}

	/**
	 * True only if the question was asked and notifications were allowed. Example: never asked
	 * gives false, even if notificacoes_permitidas happens to be true.
	 */
	public static boolean jaPergunteiNotificacoes(Context ctx)
	{
		boolean result = false;
		SharedPreferences preferences = ctx.getSharedPreferences(Edicao.PREFS_NAME, MODE_PRIVATE);
		if (preferences.getBoolean("ja_perguntei_notificacoes", false))
		{
			result = preferences.getBoolean("notificacoes_permitidas", false);
		}
		return result;
	}

	private void restoreDatabase()
	{
		this.getPreferences(MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
	}

	/**
	 * Hides the grid, pager and page control while paused and sets the transition animation;
	 * onResume shows them again.
	 */
	@Override protected void onPause()
	{
		visible = false;
		grid.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		header_page_control.setVisibility(View.GONE);
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		super.onPause();
	}

	/**
	 * Rebinds the grid, refreshes both adapters and restores pending insert downloads. For Amazon
	 * it requests the user id. It then starts the automatic download of SplashActivity's edition
	 * unless that edition is already downloading or downloaded.
	 */
	@Override protected void onResume()
	{
		visible = true;
		edicoesAdapter.setGridview(grid);
		grid.setVisibility(View.VISIBLE);
		pager.setVisibility(View.VISIBLE);
		header_page_control.setVisibility(View.VISIBLE);
		headerAdapter.notifyDataSetChanged();
		edicoesAdapter.notifyDataSetChanged();
		DownloadService.restoreEncartesNaoBaixados();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
		if (Constants.getStore().equals("amazon"))
		{
			PurchasingManager.initiateGetUserIdRequest();
		}
		if ((SplashActivity.getTodownload() != null))
		{
			if (!SplashActivity.getTodownload().isBaixando() && !SplashActivity.getTodownload().jaBaixado(MyApplication.getAppContext()))
			{
				isDownloadAuto = true;
				// Marking it as downloading first means later resumes skip it while the task runs.
				SplashActivity.getTodownload().setBaixando(true);
				SplashActivity.getTodownload().setEdicaoPronta(getApplicationContext(), false);
				new GetEdicaoInfoBancaTask().execute(new GetInfoEdicaoBancaParams(SplashActivity.getTodownload(), this, edicoesAdapter));
			}
		}
		super.onResume();
	}

	/**
	 * Shows the loading dialog, clears the PublicacaoManager singleton and rebuilds it with
	 * getInstance(false), and preloads pages for downloaded editions. The new grid adapter is
	 * created in the background but attached only in onPostExecute.
	 */
	private class JsonDownloader extends AsyncTask<Void, Void, Void>
	{
		boolean	skewed_error	= false;
		boolean	other_error		= false;

		@Override protected void onPreExecute()
		{

			showDialog(BancaActivity.DIALOG_LOADING);

		}

		@Override protected Void doInBackground(Void... params)
		{
			PublicacaoManager.clearInstance();

			try
			{
				PublicacaoManager.getInstance(false);
				edicoesAdapter = new EdicoesAdapter(BancaActivity.this);
				edicoesAdapter.setGridview(grid);
				for (Edicao edicao : PublicacaoManager.getInstance(true).edicoes())
				{
					if (edicao.jaBaixado(BancaActivity.this))
					{
						PaginasManager.getInstance(edicao, false);
					}
				}
			}
			catch (AmazonClientException amazonexception)
			{
				LogTab.e(Constants.getLoggerName(), "", amazonexception);
				// An AmazonClientException flags an error, and skewed_error records whether
				// MiscUtils judges it a date problem; both choose the dialog shown in
				// onPostExecute.
				skewed_error = MiscUtils.exceptionIsDateProblema(amazonexception);
				other_error = true;
			}
			return null;
		}

		@Override protected void onPostExecute(Void result)
		{
			try
			{
				if (other_error)
				{
					Dialog dialog = MiscUtils.internetErrorDialog(skewed_error, BancaActivity.this);
					dialog.show();
				}
				else
				{

					edicoesAdapter.setMainLayout(mDrawerLayout);
					grid.setAdapter(edicoesAdapter);
					header_page_control.setSize(PublicacaoManager.getInstance(true).edicoes().size());
					headerAdapter = new EdicoesHeaderAdapter(getSupportFragmentManager());
					headerAdapter.setMainLayout(mDrawerLayout);
					pager.setAdapter(headerAdapter);
				}
				// The dialog is removed as well as dismissed, so the next showDialog for it builds
				// a fresh one.
				dismissDialog(BancaActivity.DIALOG_LOADING);
				BancaActivity.this.removeDialog(BancaActivity.DIALOG_LOADING);
			}
			catch (Exception e)
			{
				LogTab.e(Constants.getLoggerName(), "", e);
			}
		}

	}

	/**
	 * Reloads the catalog the same way, using getInstance(true) for the publication and pages,
	 * with no loading dialog shown first. All adapters are built and attached in onPostExecute, on
	 * the UI thread.
	 */
	private class JsonRefresh extends AsyncTask<Void, Void, Void>
	{
		boolean	skewed_error	= false;
		boolean	other_error		= false;

		@Override protected Void doInBackground(Void... params)
		{
			PublicacaoManager.clearInstance();
			try
			{
				PublicacaoManager.getInstance(true);
				for (Edicao edicao : PublicacaoManager.getInstance(true).edicoes())
				{
					if (edicao.jaBaixado(BancaActivity.this))
					{
						PaginasManager.getInstance(edicao, true);
					}
				}
			}
			catch (AmazonClientException amazonexception)
			{
				LogTab.e(Constants.getLoggerName(), "", amazonexception);
				skewed_error = MiscUtils.exceptionIsDateProblema(amazonexception);
				other_error = true;
			}
			return null;
		}

		@Override protected void onPostExecute(Void result)
		{
			try
			{
				if (other_error)
				{
					Dialog dialog = MiscUtils.internetErrorDialog(skewed_error, BancaActivity.this);
					dialog.show();
				}
				else
				{
					edicoesAdapter = new EdicoesAdapter(BancaActivity.this);
					edicoesAdapter.setGridview(grid);
					edicoesAdapter.setMainLayout(mDrawerLayout);
					grid.setAdapter(edicoesAdapter);
					header_page_control.setSize(PublicacaoManager.getInstance(true).edicoes().size());
					headerAdapter = new EdicoesHeaderAdapter(getSupportFragmentManager());
					headerAdapter.setMainLayout(mDrawerLayout);
					pager.setAdapter(headerAdapter);
				}
				dismissDialog(BancaActivity.DIALOG_LOADING);
				BancaActivity.this.removeDialog(BancaActivity.DIALOG_LOADING);
			}
			catch (Exception e)
			{
				LogTab.e(Constants.getLoggerName(), "", e);
			}
		}

	}

	/**
	 * Logs out in the background. If a restricted download is running, it pauses it and loops
	 * until DownloadService reports it has stopped. Afterwards it resets the login title and the
	 * flag, then reloads the catalog.
	 */
	class LogoutTask extends AsyncTask<Void, Void, Void>
	{

		@Override protected void onPreExecute()
		{
			showDialog(DIALOG_DESLOGANDO);
		}

		@Override protected Void doInBackground(Void... params)
		{
			loginManager.logout();
			if (DownloadService.getIsRestritoDownloading())
			{
				DownloadService.getEdicaoDownloading().pausarDownload(true);
				while (DownloadService.getIsRestritoDownloading())
				{
				}
			}
			return null;
		}

		@Override protected void onPostExecute(final Void result)
		{
			edicoesAdapter.notifyDataSetChanged();
			login.setTitle(MyApplication.getAppContext().getResources().getString(R.string.assinante));
			adapter.notifyDataSetChanged();
			BancaActivity.setHasRestritoandLoged(false);
			new JsonRefresh().execute();
			dismissDialog(DIALOG_DESLOGANDO);
			BancaActivity.this.removeDialog(DIALOG_DESLOGANDO);
		}

	}

	/**
	 * The login result is a string resource id: R.string.login_sucesso means success, and any
	 * other value becomes the title of the error dialog.
	 */
	class LoginTask extends AsyncTask<Usuario, Void, Integer>
	{

		@Override protected void onPreExecute()
		{
			showDialog(DIALOG_LOGANDO);
		}

		@Override protected Integer doInBackground(Usuario... params)
		{
			return loginManager.login(params[0]);
		}

		@Override protected void onPostExecute(final Integer result)
		{
			dismissDialog(DIALOG_LOGANDO);
			edicoesAdapter.notifyDataSetChanged();
			// The Integer result is unboxed for the comparison with the resource id.
			if (result == R.string.login_sucesso)
			{
				showDialog(DIALOG_SUCESSO_LOGIN);
				login.setTitle(MyApplication.getAppContext().getResources().getString(R.string.logout2));
				adapter.notifyDataSetChanged();
				new JsonRefresh().execute();
			}
			else
			{
				erro = result;
				showDialog(DIALOG_ERRO_LOGIN);
			}
		}
	}

	/**
	 * Saves the list of inserts not yet downloaded, which onResume restores with
	 * restoreEncartesNaoBaixados.
	 */
	@Override protected void onDestroy()
	{
		super.onDestroy();
		DownloadService.saveEncartesNaoBaixados();
		this.overridePendingTransition(0, 0);
	}

	/** Reads the developer payload of a purchase; every purchase is accepted. */
	boolean verifyDeveloperPayload(Purchase p)
	{
		p.getDeveloperPayload();

		return true;
	}

	public String getCurrentUser()
	{
		return currentUser;
	}

	public void setCurrentUser(String currentUser)
	{
		this.currentUser = currentUser;
	}

	/**
	 * Always marks the edition purchased, whatever comprouagora is. For a purchase just made it
	 * starts fetching the edition to download; otherwise it refreshes the grid on the UI thread,
	 * so callers may run on any thread.
	 */
	public void updateEdComprada(Edicao e, boolean comprouagora)
	{
		e.setEdicaoComprada(getApplicationContext(), true);
		if (comprouagora)
		{
			e.setBaixando(true);
			e.setEdicaoPronta(getApplicationContext(), false);
			new GetEdicaoInfoBancaTask().execute(new GetInfoEdicaoBancaParams(e, this, edicoesAdapter));
		}
		else
		{

			if (edicoesAdapter != null)
			{
				runOnUiThread(new Runnable()
				{

					@Override public void run()
					{
						edicoesAdapter.notifyDataSetChanged();

					}
				});
			}

		}

	}

	/**
	 * Refreshes the grid on the UI thread only when the subscription is owned.
	 */
	public void update()
	{
		if (PublicacaoManager.getInstance(true).getJaAssinadoSubscription())
		{
			runOnUiThread(new Runnable()
			{

				@Override public void run()
				{
					edicoesAdapter.notifyDataSetChanged();

				}
			});
		}

	}

	public static boolean getHasRestritoandLoged()
	{
		return hasRestritoandLoged;
	}

	public static void setHasRestritoandLoged(boolean set)
	{

		hasRestritoandLoged = set;
	}

	public static boolean isVisible()
	{
		return visible;
	}

	public Map<String, String> getRequestIds()
	{
		return requestIds;
	}

	public static boolean temGooglePlayService()
	{
		return temGooglePlayService;
	}

	public static void setGooglePlayService(boolean temGooglePlayService)
	{
		BancaActivity.temGooglePlayService = temGooglePlayService;
	}

	/**
	 * Forwards drawer clicks to selectItem, then refreshes the drawer's drawable state.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectItem(position);
			mDrawerLayout.refreshDrawableState();
		}

	}

	/**
	 * The position is checked against each recorded id in turn. Ids that are -1 never match, and
	 * the recorded ids are distinct, so at most one action runs. Each action closes the drawer and
	 * clears the check.
	 */
	private void selectItem(int position)
	{
		// Highlight the selected item, run its action and close the drawer
		mDrawerList.setItemChecked(position, true);
		if (position == loginID)
		{
			if (loginManager.logado())
			{
				new LogoutTask().execute();
			}
			else
			{
				showDialog(DIALOG_LOGIN);
			}
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerList.setItemChecked(position, false);
		}
		// The Google path starts the subscription purchase with an empty payload, and an exception
		// during launch is only logged. Amazon sends a purchase request, a missing store logs a
		// warning, and a rooted device shows the root dialog.
		if (position == subscriptionID)
		{
			if (Constants.getStore().equals("google"))
			{
				if (!mBillingHelper.subscriptionsSupported() && Root.isDeviceRooted())
				{
					complain("Subscriptions not supported on your device yet. Sorry!");
					mDrawerLayout.closeDrawer(mDrawerList);
					mDrawerList.setItemChecked(position, false);
					return;
				}

				String payload = "";
				try
				{
					mBillingHelper.launchPurchaseFlow(this, PublicacaoManager.getInstance(true).getSubId(), "subs", RC_REQUEST, mPurchaseFinishedListener, payload);
				}
				catch (Exception e)
				{
					LogTab.e(Constants.getLoggerName(), "OnClickSubscription Error", e);
				}

			}
			else if (Constants.getStore().equals("amazon") && !Root.isDeviceRooted())
			{
				PurchasingManager.initiatePurchaseRequest(PublicacaoManager.getInstance(true).getSubId());
			}
			else if (Constants.getStore().equals(""))
			{
				LogTab.w(Constants.getLoggerName(), "Sem loja configurada");
			}
			else if (Root.isDeviceRooted())
			{
				Root.callDialog(this);
			}
			mDrawerLayout.closeDrawer(mDrawerList);

			mDrawerList.setItemChecked(position, false);
		}
		if (position == refreshID)
		{
			new JsonDownloader().execute();
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerList.setItemChecked(position, false);
		}
		if (position == suportID)
		{
			// The version stays empty if the package lookup throws, and the email is still
			// composed.
			String version = "";
			try
			{
				version = getPackageManager()
						.getPackageInfo(getPackageName(), 0).versionName;
			}
			catch (Exception e)
			{

			}
			Intent email = new Intent(Intent.ACTION_SEND);
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@publisher.example" });
			email.putExtra(Intent.EXTRA_SUBJECT, "[Suporte para App " + PublicacaoManager.getInstance(true).getNome() + "]");
			// The body is filled with the publication name, publication id, app version and
			// Android release.
			email.putExtra(
					Intent.EXTRA_TEXT,
					MyApplication.getAppContext().getResources().getString(R.string.suporte_email, PublicacaoManager.getInstance(true).getNome(),
							PublicacaoManager.getInstance(true).getId(), version, Build.VERSION.RELEASE));
			email.setType("message/rfc822");
			startActivity(Intent.createChooser(email, "Escolher app de email :"));
			mDrawerLayout.closeDrawer(mDrawerList);
			mDrawerList.setItemChecked(position, false);
		}
	}

	/**
	 * Moves back by one every recorded position after the removed one; -1 changes nothing. The
	 * caller must set the removed item's own id to -1. Example: removing 1 turns refresh 2 and
	 * support 3 into 1 and 2.
	 */
	public void removeID(int id)
	{
		if (id != -1 && id < loginID)
		{
			loginID--;
		}
		if (id != -1 && id < subscriptionID)
		{
			subscriptionID--;
		}
		if (id != -1 && id < refreshID)
		{
			refreshID--;
		}
		if (id != -1 && id < suportID)
		{
			suportID--;
		}

		adapter.notifyDataSetChanged();

	}

	/**
	 * Posts to the main-looper handler, so static code can reach the UI thread without an
	 * activity.
	 */
	public static void runOnUI(Runnable runnable)
	{
		UIHandler.post(runnable);
	}
}
