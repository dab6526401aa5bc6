/*
 * Fetches insert pages (encartes) for an edition from an ad server and splices them into a
 * PaginasManager's page list. The raw JSON is cached per edition id in shared preferences, and the
 * server is only asked when no cached value exists. Each insert takes the indexes and id of the
 * page at its target slot and is placed before that page. Inserts still marked as not downloaded
 * are dropped and counted. Later pages and navigation targets are then shifted to match. Errors
 * are logged, not thrown.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Download.DownloadService;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class Admag {

	private static final String SETTINGS = "admag";

	/**
	 * Only read through getFinger; nothing else in this class uses it.
	 */
	private String finger = "T0VNMlJFWTFNell5UXpWRE5FUUsK";

	public Admag() {
		super();
	}

	public static void getEncartes(Context context, Edicao edicao,
			PaginasManager pm) {
		// Build parameters
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("titulo", Integer
				.toString(Constants.getTitleID())));
		nameValuePairs.add(new BasicNameValuePair("edicao", Integer
				.toString(edicao.getId())));
		nameValuePairs
				.add(new BasicNameValuePair("tipo", MiscUtils
						.getScreenCategoryAdmag(context)));
		nameValuePairs.add(new BasicNameValuePair("device_id", MiscUtils
				.getUniqueInstallationID(context)));
		nameValuePairs.add(new BasicNameValuePair("versao_sistema", "Android "
				+ Build.VERSION.RELEASE));
		nameValuePairs.add(new BasicNameValuePair("versao_app", MiscUtils
				.getVersion(MyApplication.getAppContext())));
		nameValuePairs.add(new BasicNameValuePair("token",
				"YOUR_ADMAG_TOKEN"));
		nameValuePairs.add(new BasicNameValuePair("tipo_aparelho", "Android "
				+ MiscUtils.getScreenCategory(context)));
		nameValuePairs.add(new BasicNameValuePair("revisteiro", Integer
				.toString(0)));

		try {
			// A cached response wins, so the server is not contacted again for an edition id that
			// already has stored JSON.
			String json =	restore(context, edicao);
			if(json == null){
				json = MiscUtils.getHTTPString(Constants.getAdServer(), nameValuePairs);
				// Only cache a real response so a failed connection is retried later
				if (json != null && json.length() > 0) {
					save(context,edicao, json);
				}
			}

			JSONArray arr;

			if (json.equalsIgnoreCase(""))
				LogTab.i(Constants.getLoggerName(), "Nao conectou admag");
			else {
				
				arr = new JSONArray(json);

				try {
					if (arr.length() == 0) {
						LogTab.i(Constants.getLoggerName(),
								"ADMAG - Nao tem encarte");
					} else {

						int encartesfalhos = 0;

						for (int i = 0; i < arr.length(); i++) {
							Encarte encarte = new Encarte(arr
									.getJSONObject(i));
							encarte.setEdicao(edicao);
							// Page numbers are 1-based, and only inserts numbered below the
							// current page count are used; that count grows as each insert is
							// added.
							if (encarte.getPaginaEncarte()<pm.getPaginas().size()) {
								pm.getEncartes().add(encarte);
								// The slot is the page number minus one minus the inserts dropped
								// so far, e.g. page 5 after one dropped insert lands at index 3.
								Pagina pagina_correspondente = pm.getPaginas()
										.get(encarte.getPaginaEncarte() - 1
												- encartesfalhos);
								encarte.setIndexPortrait(pagina_correspondente
										.getIndexPortrait());
								encarte.setIndexLandscape(pagina_correspondente
										.getIndexLandscape());

								encarte.setId(pagina_correspondente.getId());

								if (!DownloadService
										.containEncartesNaoBaixados(encarte
												.getNomeEncarte()
												+ ";"
												+ edicao.getId())) {

									// Stored so the shift pass below can recompute where this
									// insert actually sits.
									encarte.setEncartesFalhosAnteriores(encartesfalhos);

									pm.getPaginas().add(
											encarte.getPaginaEncarte() - 1
													- encartesfalhos, encarte);

								} else {
									// The DownloadService key is the insert name plus ";" plus the
									// edition id; a match means the insert is skipped and taken
									// back out of the insert list.
									encartesfalhos++;
									pm.getEncartes().remove(encarte);
								}
							}
						}
						int index_encarte = 0;

						// Pages after the first insert move by one; each later insert met in the
						// loop raises the shift, so pages after the second insert move by two.
						int diff = 1;

						// Shift the indexes of every page after the first inserted encarte
						if (!pm.getEncartes().isEmpty())
						for (int i = pm.getEncartes().get(index_encarte)
								.getPaginaEncarte()
								- pm.getEncartes().get(index_encarte)
										.getEncartesFalhosAnteriores(); i < pm
								.getPaginas().size(); i++) {
							Pagina p = pm.getPaginas().get(i);

							Encarte encarte = null;
							if (index_encarte + 1 < pm.getEncartes().size())
								encarte = pm.getEncartes().get(
										index_encarte + 1);

							// The shift grows once the loop reaches the entry just after the next
							// insert's slot, which is its page number minus its earlier dropped
							// count.
							if ((encarte != null)
									&& (i == (encarte.getPaginaEncarte() - encarte
											.getEncartesFalhosAnteriores()))) {
								diff++;
								index_encarte++;
							}

							p.setIndexLandscape(p.getIndexLandscape() + diff);
							p.setIndexPortrait(p.getIndexPortrait() + diff);
							p.setId(p.getId() + diff);
						}

						for (Encarte e : pm.getEncartes()) {
							for (Interatividade ix : pm.getIxsNavegacao()) {
								// Every navigation target beyond an insert's portrait index moves
								// up by one for each such insert.
								if (ix.irPara() > e.getIndexPortrait()) {
									ix.setIrPara(Integer.toString(ix.irPara() + 1));
								}
							}
						}

						// Needs at least two pages; if the last two differ in landscape index, the
						// last one is marked single.
						Pagina p = pm.getPagina(pm.getPaginas().size() - 1);

						Pagina p1 = pm.getPagina(pm.getPaginas().size() - 2);

						if (p.getIndexLandscape() != p1.getIndexLandscape()) {
							p.setSingle(true);
						}
					}
				} catch (Exception e) {
					LogTab.e(Constants.getLoggerName(),
							"Erro Admag - Encartes", e);
				}
			}

		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Erro API Admag - Pegar Json",
					e);
		}
	}

	public String getFinger() {
		return finger;
	}

	/**
	 * The JSON is stored under the edition id as text, and commit writes it synchronously.
	 */
	private static void save(Context context, Edicao edicao, String json) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE).edit();
		editor.putString(Integer.toString(edicao.getId()), json);

		editor.commit();
	}

	/**
	 * Returns null when nothing is cached for this edition id, which makes getEncartes go to the
	 * server.
	 */
	private static String restore(Context context, Edicao edicao) {
		SharedPreferences editor = context.getSharedPreferences(SETTINGS,
				Context.MODE_PRIVATE);
		return editor.getString(Integer.toString(edicao.getId()), null);
	}
}
