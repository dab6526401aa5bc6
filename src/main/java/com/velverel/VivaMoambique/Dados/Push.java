/*
 * Reads a push notification's Bundle into the message text and, when a numeric magazine_id is
 * present, the matching edition from PublicacaoManager.
 */
package com.velverel.VivaMoambique.Dados;

import android.os.Bundle;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Utils.LogTab;

public class Push {

	private String message;
	private Edicao edicao;
	private String bear = "TVRZME1VVTVSRVV5UXpJMk5VTTJDZz09Cg==";

	public Push(Bundle extras) {		
		if (extras.containsKey("message")) {
			this.message = extras.getString("message");  				
		}
		
		if (extras.containsKey("magazine_id")) {
			int i = 0;
			try {
				// A missing, non-numeric or zero id leaves edicao null; getInstance(true) may
				// build the catalogue first and may throw AmazonClientException.
				i = Integer.parseInt(extras.getString("magazine_id"));
			} catch (Exception e) {
				LogTab.d(Constants.getLoggerName(), "Erro ao pegar numero de magazine_id do push");  			
			}
			if (i != 0)
				this.edicao = PublicacaoManager.getInstance(true).findEdicao(i);
		}

	}

	public Push() {
	}

	public String getMessage() {
		// Substitutes the literal text "null" when no message was given.
		if (message == null) message = "null";
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Edicao getEdicao() {
		return edicao;
	}

	public void setEdicao(Edicao edicao) {
		this.edicao = edicao;
	}

	public String getBear() {
		return bear;
	}
}
