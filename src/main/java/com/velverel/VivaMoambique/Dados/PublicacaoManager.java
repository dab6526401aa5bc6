/*
 * Builds and holds, as a lazily created singleton, the publication catalogue. The constructor
 * fetches the title's JSON through CloudFront.getJsonAmazon and turns each entry of its "edicoes"
 * array into an Edicao, then filters and sorts the editions. It also copies publication-level
 * settings into fields and into Splash, BancaActivity and SplashActivity. Callers reach it through
 * getInstance, look up editions by product id or numeric id, and ask getSubId for the store
 * subscription id. clearInstance empties the list and drops the instance, so the next getInstance
 * builds it again.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.amazonaws.AmazonClientException;
import com.velverel.VivaMoambique.Billing.IabHelper;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Download.CloudFront;
import com.velverel.VivaMoambique.Download.DownloadService;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Splash.Splash;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;
import com.velverel.VivaMoambique.Utils.DateParser;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.LoginManager;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONObject;

public class PublicacaoManager {

	private static PublicacaoManager instance = null;
	/**
	 * Cache key passed to CloudFront.getJsonAmazon, fixed at class load; title id 12 gives
	 * "cache_json_12".
	 */
	private static String NOME_CACHE = "cache_json_"+Integer.toString(Constants.getTitleID());
	/**
	 * Remote path built from Constants at class load; publisher 5 and title 12 give "5/12/"
	 * followed by the JSON file name.
	 */
	private static String NOME_JSON = Integer.toString(Constants.getPublisherID()) + "/" + Integer.toString(Constants.getTitleID()) + "/" + Constants.getTituloJsonFilename();

	/**
	 * Set from outside via setmBillingHelper; getSubId uses it only for the "google" store, where
	 * any exception from it, including when it was never set, is caught and logged.
	 */
	private static IabHelper mBillingHelper;
	private static boolean hasIDAmazonIAP = false;

	private boolean contemAssinantesExternos = false;
	private boolean contemSubscription = false;
	private String subscriptionName = "";
	private String idSubscription = "subscription";
	private double valorSubscription;
	private String valorSubscriptionLocale;
	/**
	 * Null until one of the synchronized accessors runs; the stored value lives in the "sub"
	 * preferences under "temsub".
	 */
	private Boolean jaAssinadoSubscription = null;

	/**
	 * Set true only as the last step of a constructor run that reached the end, so callers can
	 * tell a parsed catalogue from one left partly filled by a caught failure.
	 */
	private boolean baixadoComSucesso = false;

	private boolean esconderIconesIX = false;

	public boolean isBaixadoComSucesso() {
		return baixadoComSucesso;
	}

	public void setBaixadoComSucesso(boolean baixadoComSucesso) {
		this.baixadoComSucesso = baixadoComSucesso;
	}

	/**
	 * An AmazonClientException is logged and rethrown; any other exception is logged and
	 * swallowed, leaving an instance whose baixadoComSucesso stays false.
	 */
	private PublicacaoManager(boolean offline) throws AmazonClientException {
		SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("mundotri", Context.MODE_PRIVATE);
		// Comma-separated ids of editions unlocked for free, each followed by a comma, e.g.
		// "41,42,43,"; a non-empty value means the unlock was already granted on an earlier run.
		String edicoes_liberadas = sp.getString("edicoes_liberadas", "");
		boolean ja_ativou = false;
		if (!edicoes_liberadas.equals("")) {
			ja_ativou = true;
		}
		// Number of paid editions that a first run on the matching device may unlock for free.
		int contagem_toshiba = 3;

		Context revisteiro_app = null;
		try {
			// Stays null if the package named by Constants.getLoggerName() is not installed, which
			// skips the per-edition file check below.
			revisteiro_app = MyApplication.getAppContext().createPackageContext(Constants.getLoggerName(), Context.CONTEXT_RESTRICTED);
		} catch (PackageManager.NameNotFoundException e1) {
			LogTab.w(Constants.getLoggerName(), "Nome nao encontrado PublicaoManager");
		}

		try {
			LoginManager loginManager = LoginManager.getInstance();

			// Must run before the editions loop, which reads this flag to decide whether
			// restricted editions are kept.
			if (loginManager.logado() && loginManager.temAcessoRestrito()) {
				BancaActivity.setHasRestritoandLoged(true);
			} else {
				BancaActivity.setHasRestritoandLoged(false);
			}

			JSONObject publicacao = new JSONObject(CloudFront.getJsonAmazon(NOME_CACHE, NOME_JSON, String.valueOf(System.currentTimeMillis())));

			if (!publicacao.isNull("ga_tracking_id") && !publicacao.get("ga_tracking_id").equals(""))
				SplashActivity.initGAEditor(publicacao.getString("ga_tracking_id"));

			if (!publicacao.isNull("slug") && !publicacao.get("slug").equals("")) {
				this.slug = publicacao.getString("slug");
			} else {
				this.slug = "";		
			}

			if (!publicacao.isNull("facebook") && !publicacao.get("facebook").equals("")) {
				this.linkFacebook = publicacao.getString("facebook");
			} else {
				this.linkFacebook = "";		
			}
			

			// A missing "edicoes" key throws here, so no editions are added and every setting read
			// after the loop stays unset.
			for (int i = 0; i < publicacao.getJSONArray("edicoes").length(); i++) {
				JSONObject jedicao = publicacao.getJSONArray("edicoes").getJSONObject(i);
				Edicao e = new Edicao();
				// These seven keys are required; a missing one aborts the whole load, not just
				// this edition.
				e.setId(jedicao.getInt("id"));
				e.setTitulo(jedicao.getString("titulo"));
				e.setDescricaoTitulo(jedicao.getString("descricao_titulo"));
				e.setDescricao(jedicao.getString("descricao"));
				e.setNomeCapa(jedicao.getString("capa"));
				e.setNomeDescricaoCapa(jedicao.getString("descricao_capa"));
				e.setOrdem(jedicao.getInt("ordem"));
				if (!jedicao.isNull("versao") && !jedicao.get("versao").equals("")) {
					e.setVersao(jedicao.getInt("versao"));
				}
				if (!jedicao.isNull("primeira_publicacao") && !jedicao.get("primeira_publicacao").equals("")) {
					e.setPrimeiraPublicacao(DateParser.parse(jedicao.getString("primeira_publicacao")));
				}
				if (!jedicao.isNull("restrita") && jedicao.getBoolean("restrita")) {
					e.setRestrita();
				}

				// A price of "" or "0.00" leaves the edition unpriced; any other price is set
				// unless the free-unlock branch exempts it.
				String valor = jedicao.getString("valor");
				if (!valor.equals("") && !valor.equals("0.00")) {
					if (MiscUtils.isToshibaAndMundoTri()) {
						if (ja_ativou) {
							// lista separada por virgulas: compara o id inteiro
							if (!("," + edicoes_liberadas).contains("," + Integer.toString(e.getId()) + ",")) {
								e.setValor(valor);
							}
						} else {
							// On a first run the first three paid editions in JSON order are
							// recorded instead of priced; paid ids 7, 9, 12, 15 give "7,9,12," and
							// only 15 keeps its price.
							if (contagem_toshiba > 0) {
								edicoes_liberadas += Integer.toString(e.getId()) + ",";
								contagem_toshiba--;
							} else {
								e.setValor(valor);
							}
						}						
					} else {
						e.setValor(valor);
					}
				}

				if (revisteiro_app != null) {
					try {
						// getExternalFilesDir can return null, which throws here and is caught, so
						// one failing edition does not stop the loop.
						File edicao_no_revisteiro = new File(revisteiro_app.getExternalFilesDir(null).getAbsolutePath() + "/" +  Integer.toString(e.getId()));
						if (edicao_no_revisteiro.exists()) {
							e.setBaixadoNoVivaMoambique(true);																											
						}
					} catch (Exception e3) {
						LogTab.w(Constants.getLoggerName(), "Edicao no VivaMoambique", e3);
					}
				}

				// Runs before the restricted filter, so an edition later dropped as restricted
				// still has its old files removed.
				if (!jedicao.isNull("apagar_antiga") && jedicao.getBoolean("apagar_antiga")) {
					//A edicao mandou que apaguemos as antigas
					e.apagarAntigo(MyApplication.getAppContext());
				}

				// Marks the edition DownloadService reports as in progress, so a rebuilt list
				// still shows that download.
				if (DownloadService.getEdicaoDownloadAtual() == e.getId()) {
					e.setBaixando(true);		
				}

				// Restricted editions are kept only for a logged-in user with restricted access,
				// as set on BancaActivity above.
				if (!e.getRestrita()) {
					this.edicoes.add(e);
				} else {
					if (BancaActivity.getHasRestritoandLoged()) {
						this.edicoes.add(e);
					}
				}

			}

			// Saved on each load on the matching device; once any id is stored, later runs take
			// the ja_ativou branch and grant no new unlocks.
			if (MiscUtils.isToshibaAndMundoTri()) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("edicoes_liberadas", edicoes_liberadas);
				editor.commit();
			}

			// Sorts by ordem descending, so ordem 5 comes before ordem 2; equal ordem keeps JSON
			// order because Collections.sort is stable.
			Collections.sort(this.edicoes, new Comparator<Edicao>() {
				@Override
				public int compare(Edicao e1, Edicao e2) {
					if (e2.getOrdem() < e1.getOrdem()) return -1;
					if (e2.getOrdem() > e1.getOrdem()) return 1;

					return 0;
				}
			});

			// Both keys are required; a missing one leaves the editions filled but skips every
			// setting below and baixadoComSucesso.
			this.id = publicacao.getInt("id");
			this.nome = publicacao.getString("nome");

			// Splash settings are applied only when all three keys are present and non-empty.
			if (!publicacao.isNull("duracao_splash") && 
					!publicacao.isNull("splash_titulo_url") &&
					!publicacao.isNull("marca_velverel") &&
					!publicacao.get("duracao_splash").equals("") && 
					!publicacao.get("splash_titulo_url").equals("") &&
					!publicacao.get("marca_velverel").equals("")) {
				Splash.setDuracaoAndURLAndMarca(publicacao.getInt("duracao_splash"), publicacao.getString("splash_titulo_url"), publicacao.getBoolean("marca_velverel"));
			}

			if (!publicacao.isNull("contem_assinantes_externos") && !publicacao.get("contem_assinantes_externos").equals("")) 
				this.setContemAssinantesExternos(publicacao.getBoolean("contem_assinantes_externos"));

			// A non-zero price turns subscriptions on; zero leaves contemSubscription at its
			// default false.
			if (!publicacao.isNull("valor_assinatura") && !publicacao.get("valor_assinatura").equals("")) {
				this.setValorSubscription(publicacao.getDouble("valor_assinatura")); 
				if (this.getValorSubscription() != 0) {
					this.setContemSubscription(true);
				}
			}

			if (!publicacao.isNull("esconder_icones_ix") && !publicacao.get("esconder_icones_ix").equals("")) 
				this.setEsconderIconesIX(publicacao.getBoolean("esconder_icones_ix"));

			if (!publicacao.isNull("subscription_name") && !publicacao.get("subscription_name").equals("")) 
				this.subscriptionName = publicacao.getString("subscription_name");

			this.setBaixadoComSucesso(true);

		} catch (AmazonClientException e) {
			LogTab.e(Constants.getLoggerName(), "Amazon json", e);
			throw(e);
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Nao consegui baixar o arquivo json");
			if (MiscUtils.isConnected()) {
				LogTab.e(Constants.getLoggerName(), PublicacaoManager.NOME_JSON, e);
			} else {
				LogTab.i(Constants.getLoggerName(), "Sem conexao");
			}
		}
	}

	/**
	 * The argument reaches the constructor only when no instance exists yet; later calls return
	 * the cached one.
	 */
	public static PublicacaoManager getInstance(boolean offline) throws AmazonClientException {
		if (PublicacaoManager.instance == null) {
			PublicacaoManager.instance = new PublicacaoManager(offline);
		}
		return PublicacaoManager.instance;
	}

	/**
	 * Clears the old list before dropping the reference, so holders of the list from edicoes()
	 * also see it empty.
	 */
	public static void clearInstance() {
		if (PublicacaoManager.instance != null && PublicacaoManager.instance.edicoes != null) {
			PublicacaoManager.instance.edicoes.clear();
		}
		PublicacaoManager.instance = null;		
	}

	public static boolean hasInstance() {
		return PublicacaoManager.instance != null;
	}


	private int id;
	private String nome;
	private String slug;
	private String linkFacebook;

	private ArrayList<Edicao> edicoes = new ArrayList<Edicao>();

	/**
	 * Linear search by Edicao.productID(); returns the first match or null.
	 */
	public Edicao findEdicao(String itemID) {
		Iterator<Edicao> iterator = this.edicoes.iterator();
		while (iterator.hasNext()) {
			Edicao edicao = iterator.next();
			if (edicao.productID().equals(itemID))
				return edicao;
		}

		return null;
	}

	public Edicao findEdicao(int id) {
		Iterator<Edicao> iterator = this.edicoes.iterator();
		while (iterator.hasNext()) {
			Edicao edicao = iterator.next();
			if (edicao.getId() == id)
				return edicao;
		}

		return null;
	}

	/**
	 * Returns the live list, not a copy, so callers' changes affect lookups and clearInstance
	 * empties it for them.
	 */
	public ArrayList<Edicao> edicoes() {
		return this.edicoes;
	}

	public static void setmBillingHelper(IabHelper mBillingHelper) {
		PublicacaoManager.mBillingHelper = mBillingHelper;
	}

	public static boolean isHasIDamazonIAP() {
		return hasIDAmazonIAP;
	}

	public static void setHasIDamazonIAP(boolean hasIDamazonIAP) {
		PublicacaoManager.hasIDAmazonIAP = hasIDamazonIAP;
	}

	/**
	 * Defaults to title id, a dot and idSubscription, e.g. "12.subscription"; "google" swaps in
	 * subscriptionName when the billing helper reports it exists, "amazon" when hasIDAmazonIAP is
	 * set.
	 */
	public String getSubId() {
		String sub = Integer.toString(Constants.getTitleID()) + "." + this.getIdSubscription();

		if (Constants.getStore().equals("google")) {
			try {
				if (mBillingHelper.getSubExist(this.getSubscriptionName())) {
					sub = this.getSubscriptionName();
				}

			} catch (Exception e) {
				LogTab.w(Constants.getLoggerName(), "Erro billing nome subscription");
			}

		} else if  (Constants.getStore().equals("amazon")) {
			if (isHasIDamazonIAP()) {
				sub = this.getSubscriptionName();
			}
		}

		LogTab.i(Constants.getLoggerName(), "Loaded: " + sub);

		return sub;
	}

	public static void setInstance(PublicacaoManager instance) {
		PublicacaoManager.instance = instance;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public boolean isContemAssinantesExternos() {
		return contemAssinantesExternos;
	}

	public void setContemAssinantesExternos(boolean contemAssinantesExternos) {
		this.contemAssinantesExternos = contemAssinantesExternos;
	}

	public boolean isContemSubscription() {
		return contemSubscription;
	}

	public void setContemSubscription(boolean contemSubscription) {
		this.contemSubscription = contemSubscription;
	}

	public double getValorSubscription() {
		return valorSubscription;
	}

	public void setValorSubscription(double valorSubscription) {
		this.valorSubscription = valorSubscription;
	}

	public String getValorSubscriptionLocale() {
		return valorSubscriptionLocale;
	}

	public void setValorSubscriptionLocale(String valorSubscriptionLocale) {
		this.valorSubscriptionLocale = valorSubscriptionLocale;
	}

	public String getSubscriptionName() {
		return subscriptionName;
	}

	public String getIdSubscription() {
		return idSubscription;
	}

	/**
	 * Writes the flag to the field and, with a synchronous commit, to the "sub" preferences so it
	 * survives restarts.
	 */
	public synchronized void setJaAssinadoSubscription(boolean simounao) {
		jaAssinadoSubscription = simounao;
		SharedPreferences settings = 
				MyApplication.getAppContext().getSharedPreferences("sub", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("temsub", jaAssinadoSubscription);
		editor.commit();

	}

	/**
	 * Re-reads preferences on each call, defaulting to false, and overwrites the field with the
	 * stored value.
	 */
	public synchronized boolean getJaAssinadoSubscription() {
		SharedPreferences settings = 
				MyApplication.getAppContext().getSharedPreferences("sub", Context.MODE_PRIVATE);

		jaAssinadoSubscription = settings.getBoolean("temsub", false);
		return jaAssinadoSubscription;
	}

	public void setEsconderIconesIX(boolean esconderIconesIX) {
		this.esconderIconesIX = esconderIconesIX;
	}

	public String getSlug() {
		return slug;
	}

	public String getLinkFacebook() {
		return linkFacebook;
	}

}
