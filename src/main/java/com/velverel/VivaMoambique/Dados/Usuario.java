/*
 * Holds a user's login, password, name, session key, a list of strings in tipos, a list of
 * integers in edicoesAvulsas and the restrito and logado flags, and converts them to and from
 * Base64-wrapped JSON. getSerializedString writes every field except the password and logado, and
 * newFromSerialized reads the same keys back, so a restored instance has an empty password and
 * logado false.
 */
package com.velverel.VivaMoambique.Dados;

import android.util.Base64;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Utils.LogTab;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Usuario implements Serializable {

	private static final long serialVersionUID = 4366586793055205378L;

	private String login;
	private String senha;

	private String nome = "";
	private String chaveSessao = "";
	
	private ArrayList<String> tipos = new ArrayList<String>();		
	private ArrayList<Integer> edicoesAvulsas = new ArrayList<Integer>();
	
	private boolean restrito = false;
	
	private boolean logado = false;

	public Usuario(String login, String senha) {
		super();
		this.login = login;
		this.senha = senha;
	}

	public String getLogin() {
		return this.login;
	}

	public String getSenha() {
		return this.senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getChaveSessao() {
		return chaveSessao;
	}

	public void setChaveSessao(String chaveSessao) {
		this.chaveSessao = chaveSessao;
	}
	
	public ArrayList<String> getTipos() {
		return tipos;
	}

	public boolean isRestrito() {
		return restrito;
	}

	public void setRestrito(boolean restrito) {
		this.restrito = restrito;
	}
	
	public ArrayList<Integer> getEdicoesAvulsas() {
		return edicoesAvulsas;
	}
	
	public boolean isLogado() {
		return logado;
	}

	public void setLogado(boolean logado) {
		this.logado = logado;
	}

	public static Usuario newFromSerialized(String serial)
	{
		// Decoding happens outside the try, so malformed Base64 throws to the caller instead of
		// returning null.
		byte[] data = Base64.decode(serial, Base64.DEFAULT);
		String json;

		json = new String(data);

		Usuario u = new Usuario("", "");
		try {
			JSONObject obj = new JSONObject(json);
			u.login = obj.optString("login");
			// A missing key or a non-string value throws and ends in the catch, while a missing
			// login just yields an empty string.
			u.nome = (String) obj.get("nome");
			u.chaveSessao = (String) obj.get("chave_sessao");
			// An absent, null or empty-string value leaves restrito at false.
			if (!obj.isNull("acesso_restrito") && !obj.get("acesso_restrito").equals("")) 
				u.restrito = obj.getBoolean("acesso_restrito");
			
			u.tipos = new ArrayList<String>();
			// The tipos key is required; without it the whole result is null.
			JSONArray arr = obj.getJSONArray("tipos");
			for (int i = 0; i < arr.length(); i++) {
				u.tipos.add(arr.getString(i));
			}
			
			// Without this key the default empty list stays; repeated numbers are kept once, so
			// [3, 3, 5] becomes [3, 5].
			if (!obj.isNull("edicoes_avulsas") && !obj.get("edicoes_avulsas").equals("")) {
				u.edicoesAvulsas = new ArrayList<Integer>();
				JSONArray arrAvulsas = obj.getJSONArray("edicoes_avulsas");
				for (int i = 0; i < arrAvulsas.length(); i++) {
					if (!u.getEdicoesAvulsas().contains(arrAvulsas.getInt(i))) {
						u.edicoesAvulsas.add(arrAvulsas.getInt(i));
					}
				}
			}
			
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Exception Usuario", e);
			// Any parse failure returns null, so callers must check for it.
			u = null;
		}

		return u;
	}
	
	public String getSerializedString() {
		String s;
		try {
			JSONObject obj = new JSONObject();
			obj.put("login", login);
			obj.put("nome", nome);
			obj.put("chave_sessao", chaveSessao);
			obj.put("acesso_restrito", restrito);
			JSONArray jarr = new JSONArray(this.tipos);
			obj.put("tipos", jarr);
			JSONArray jarrAvulsas = new JSONArray(this.edicoesAvulsas);
			obj.put("edicoes_avulsas", jarrAvulsas);

			// Uses the same DEFAULT flag and default charset that newFromSerialized decodes with.
			s = Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT);

		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Exception getSerializedString", e);
			s = null;
		}
		
		return s;
	}

}
