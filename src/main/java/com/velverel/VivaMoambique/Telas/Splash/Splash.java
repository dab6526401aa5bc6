/*
 * Keeps the splash screen's duration, version and brand flag in static fields, loaded from the
 * "splash" SharedPreferences by init. setDuracaoAndURLAndMarca takes new settings and reads the
 * version from the URL's "v" query parameter. When that version differs, it downloads the image in
 * a background thread and then saves the settings. init must run first, since the background
 * thread writes through the preferences object that init assigns.
 */
package com.velverel.VivaMoambique.Telas.Splash;

import android.content.Context;
import android.content.SharedPreferences;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Download.Downloader;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/*
 * Local de armazenar as informacoes do splash, seja default ou a mais recente
 * 
 */
public class Splash {
	public static String SETTINGS="splash";
	private static int duracao;
	private static int versao;
	private static String splash_url;
	private static boolean marcamagtab;
	private static SharedPreferences shared;
	public static void init(){
		
		// Mode 0 opens private preferences; each getter's second argument is used when nothing has
		// been saved yet.
		shared= MyApplication.getAppContext().getSharedPreferences(SETTINGS, 0);
		duracao=shared.getInt("duracao", 4000);
		versao=shared.getInt("versao",Constants.getVersaoSplash());
		marcamagtab=shared.getBoolean("marcamagtab", Constants.isVelverelBrand());
		splash_url=shared.getString("splash_url", "");
	}
	public static void setDuracaoAndURLAndMarca(int d, String url, boolean marca){
		
		duracao=d;
		Constants.setUrlSplash(url);
		// Falls back to the current version when parsing fails, e.g. "...?v=7" gives 7, but a URL
		// without "v" makes get return null, parseInt throws, and no download happens.
		int v=versao;
		try {
			v=Integer.parseInt(extractParamsFromURL(url).get("v"));
		} catch (URISyntaxException | NumberFormatException e) {
			e.printStackTrace();
		}
		// An equal version skips both the download and the preference write.
		if(versao!=v){
			versao=v;
			Thread t= new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Context context = MyApplication.getAppContext();
						File splashfolder = new File(context.getExternalFilesDir(null),"splash");
						File splash = new File(context.getExternalFilesDir(null),"splash"+File.separator+"splash.png");
						if (!splashfolder.exists()) {
							splashfolder.mkdirs();
						}
						Downloader.download(splash, Constants.getUrlSplash());
						// The preferences are written only after the download returns without an
						// exception; on failure the error is logged and nothing is saved.
						SharedPreferences.Editor edit = shared.edit();
						edit.putInt("duracao", duracao);
						edit.putInt("versao", versao);
						edit.putBoolean("marcamagtab", marca);
						edit.commit();
						
					} catch (Exception e) {
						LogTab.e(Constants.getLoggerName(), "", e);
						return;
					}
				}});
			t.start();
		}
		
		
	}
	public static int getDuracao() {
		return duracao;
	}
	public static boolean isMarcamagtab() {
		return marcamagtab;
	}
	
	/**
	 * Builds a map from the URL's query parameters; if a name repeats, the later value replaces
	 * the earlier one.
	 */
	public static Map<String, String> extractParamsFromURL(String url) throws URISyntaxException {
		 return new HashMap<String, String>() {{
            for (NameValuePair param : URLEncodedUtils.parse(new URI(url), "UTF-8")) {
                put(param.getName(), param.getValue());
            }
        }};
	}
}
