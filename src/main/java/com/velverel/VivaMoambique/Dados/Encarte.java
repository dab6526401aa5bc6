/*
 * Turns one JSON object into a Pagina that represents an encarte. The constructor copies eight
 * fields from the object, reusing the "tela" value as the page id, and sets the base page's flags:
 * encarte, single, and orientation lock 2. The remaining state is a count of earlier failed
 * encartes, which callers read and update through its getter and setter.
 */
package com.velverel.VivaMoambique.Dados;

import org.json.JSONException;
import org.json.JSONObject;

public class Encarte extends Pagina {

	private static final long serialVersionUID = 6724856496932154662L;

	private String nomeEncarte;
	private int paginaEncarte;
	private String chaveEncarte;
	private int agenciaEncarte;
	private int campanhaEncarte;
	private int encarteID;
	private String ipAddressEncarte;
	private String messageIDEncarte;
	private String urlEncarte;
	private int pecaEncarte;
	
	/**
	 * Starts at zero for every new instance and changes only through the setter.
	 */
	private int encartesFalhosAnteriores = 0;
	
	
	/**
	 * getString and getInt throw JSONException when a key is absent or cannot be converted, so an
	 * instance exists only if all eight keys are usable.
	 */
	public Encarte(JSONObject pagina) throws JSONException {

		nomeEncarte = pagina.getString("nome");
		chaveEncarte = pagina.getString("chave");
		paginaEncarte = pagina.getInt("pagina");
		agenciaEncarte = pagina.getInt("agencia");
		campanhaEncarte = pagina.getInt("campanha");
		encarteID = pagina.getInt("tela");
		ipAddressEncarte = pagina.getString("ip_address");
		messageIDEncarte = pagina.getString("message_id");
		
		setId(encarteID);
		setEncarte(true);
		setSingle(true);
		setTravaOrientacao(2);

	}

	public int getEncarteID() {
		return encarteID;
	}

	public String getUrlEncarte() {
		return urlEncarte;
	}

	public String getNomeEncarte() {
		return nomeEncarte;
	}

	public int getPaginaEncarte() {
		return paginaEncarte;
	}

	public int getCampanhaEncarte() {
		return campanhaEncarte;
	}

	public String getChaveEncarte() {
		return chaveEncarte;
	}

	public String getIpAddressEncarte() {
		return ipAddressEncarte;
	}

	public String getMessageIDEncarte() {
		return messageIDEncarte;
	}

	public int getEncartesFalhosAnteriores() {
		return encartesFalhosAnteriores;
	}
	
	public void setEncartesFalhosAnteriores(int encartesAnteriores) {
		encartesFalhosAnteriores = encartesAnteriores;
	}
}
