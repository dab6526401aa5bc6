/*
 * Wraps one twitter4j client per instance and loads any stored token and secret from the twitter
 * preferences, so sign-in survives restarts. autenticar fetches a request token off the UI thread,
 * then shows the authorization page in the activity's webview and watches its redirects. The
 * oauth_verifier from the callback URL goes to terminarAutenticacao, which exchanges it for an
 * access token and stores it. post sends a status with an optional image in the background.
 * callbacks must be set before any of these calls, because they report results through it.
 */
package com.velverel.VivaMoambique.Utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.R;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Compartilhamento no Twitter pelo twitter4j: autenticacao OAuth na WebView do visualizador,
 * com o token guardado nas preferencias, e postagem de texto com imagem
 */
public class Twitter {

	public interface TwitterCallbacks {
		void onTerminouAutenticacao(boolean deu_certo);
		void onTerminouPostagem(boolean deu_certo);
	}

	private static final String PREFS = "twitter";
	private static final String CALLBACK = "oauth://vivamocambique";

	public TwitterCallbacks callbacks;
	private Activity activity;
	private twitter4j.Twitter twitter;
	private RequestToken requestToken;

	public Twitter(Activity activity) {
		this.activity = activity;
		twitter = new TwitterFactory().getInstance();
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
		String token = prefs.getString("token", null);
		String secret = prefs.getString("secret", null);
		// The token is loaded only when both values are present; otherwise the client has no
		// access token.
		if (token != null && secret != null)
			twitter.setOAuthAccessToken(new AccessToken(token, secret));
	}

	public boolean autenticado() {
		// Checks only for a stored token, not for the secret or whether the token still works.
		return activity.getSharedPreferences(PREFS, 0).getString("token", null) != null;
	}

	/** Pede o request token e mostra a pagina de autorizacao na WebView */
	public void autenticar() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Kept in a field because the access-token exchange needs this same request
					// token.
					requestToken = twitter.getOAuthRequestToken(CALLBACK);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							WebView webview = (WebView) activity.findViewById(R.id.webview);
							webview.setWebViewClient(new WebViewClient() {
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									// Other URLs, such as the sign-in pages, load normally; the
									// callback URL is intercepted and never loaded.
									if (!url.startsWith(CALLBACK))
										return false;
									terminarAutenticacao(Uri.parse(url).getQueryParameter("oauth_verifier"));
									return true;
								}
							});
							webview.setVisibility(View.VISIBLE);
							webview.loadUrl(requestToken.getAuthorizationURL());
						}
					});
				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(), "Erro request token twitter", e);
					// Authentication results are reported on the worker thread, unlike post, which
					// reports on the UI thread.
					callbacks.onTerminouAutenticacao(false);
				}
			}
		}).start();
	}

	private void terminarAutenticacao(final String verifier) {
		new Thread(new Runnable() {
			public void run() {
				boolean deu_certo = false;
				try {
					if (verifier != null) {
						AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
						activity.getSharedPreferences(PREFS, 0).edit()
								.putString("token", token.getToken())
								.putString("secret", token.getTokenSecret()).commit();
						deu_certo = true;
					}
				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(), "Erro access token twitter", e);
				}
				// A redirect with no verifier, such as a denied authorization, also reports false
				// here.
				callbacks.onTerminouAutenticacao(deu_certo);
			}
		}).start();
	}

	/** Posta o texto com a imagem */
	public void post(final String texto, final File imagem) {
		new Thread(new Runnable() {
			public void run() {
				boolean deu_certo = false;
				try {
					StatusUpdate status = new StatusUpdate(texto);
					if (imagem != null)
						status.setMedia(imagem);
					twitter.updateStatus(status);
					deu_certo = true;
				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(), "Erro ao postar no twitter", e);
				}
				final boolean resultado = deu_certo;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						callbacks.onTerminouPostagem(resultado);
					}
				});
			}
		}).start();
	}
}
