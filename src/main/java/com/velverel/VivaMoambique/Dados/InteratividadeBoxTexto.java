/*
 * Holds a text box element: its HTML content, typeface, background colour and font size. The
 * colour and the typeface are parsed from text.
 */
package com.velverel.VivaMoambique.Dados;

import android.graphics.Color;
import android.graphics.Typeface;

public class InteratividadeBoxTexto extends Interatividade {

	private static final long serialVersionUID = 7582991052374841106L;
	
	private String html;
	private Typeface fonte;
	private int corFundo;
	private int fontSize;
	private String pathImagemFundo;
	
	private String thumb = "TWtZMU1qbERNalJCUkRFek9ESkVDZz09Cg==";
    
	/**
	 * Expects four comma-separated integers in the order red,green,blue,alpha, so "255,0,0,128"
	 * gives half-transparent red. Fewer parts throw ArrayIndexOutOfBoundsException, and
	 * non-numbers throw NumberFormatException.
	 */
	public void setColor(String color) {
		this.corFundo = Color.argb(Integer.parseInt(color.split(",")[3]), Integer.parseInt(color.split(",")[0]), 
				Integer.parseInt(color.split(",")[1]), Integer.parseInt(color.split(",")[2]));
		
	}
	
	/**
	 * Only the exact names sans-serif, serif and monospace are recognised. Any other value leaves
	 * the current typeface unchanged, which is null if none was set.
	 */
	public void setFonte(String _fonte) {
		if(_fonte.equals("sans-serif"))
			this.fonte = Typeface.SANS_SERIF;
		else if(_fonte.equals("serif"))
			this.fonte = Typeface.SERIF;
		else if(_fonte.equals("monospace"))
			this.fonte = Typeface.MONOSPACE;
			
	}
	
	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
	
	public int getCorFundo() {
		return corFundo;
	}

	public Typeface getFonte() {
		return fonte;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getThumb() {
		return thumb;
	}


	
}
