/*
 * Holds one interactive region of a Pagina: its type, anchor, jump target, icon visibility and a
 * rectangle on the page. Callers call setFrame before the no-argument setBox(), which parses the
 * frame text into the Rect returned by getBox. irPara() reads the stored target as a page number
 * and falls back to 0. nomeIcone() builds an icon file name from the type.
 */
package com.velverel.VivaMoambique.Dados;

import android.graphics.Rect;

import java.io.Serializable;

public class Interatividade implements Serializable {

	private static final long serialVersionUID = -936255554978920970L;
	private int InteratividadeID;
	private String tipo;
	private String ancora;
	private String frame;
	private String irPara;
	private boolean esconderIcone;
	private Pagina InteratividadePagina;
	private Rect box = null;
	
	/**
	 * Integer.parseInt also throws NumberFormatException on null, so a null string gives false
	 * here.
	 */
	private boolean isInt(String s) {
	    boolean is;
	    
		try {  
			Integer.parseInt(s);  
			is = true;
		} catch(NumberFormatException e) {  
			is = false;
		}
		
		return is;
	}
	
	/**
	 * For example, "12" gives 12, while "abc" or null gives 0.
	 */
	public int irPara() {
		boolean isint = isInt(irPara);
		int b = 0;

		if (isint) {
			b = Integer.parseInt(irPara);
		}
		return b;
	}
	
	/* frame: x, y, largura, altura entre chaves */
	public void setBox() {
		// Requires setFrame first. With "{10,20,30,40}", the braces are removed and the values
		// split to x=10, y=20, width=30, height=40. That gives Rect(10, 20, 40, 60) as left, top,
		// right and bottom. Fewer than four parts throw an index error, spaces around numbers make
		// parseInt fail, and extra parts are ignored.
		frame = frame.replace("{", "").replace("}", "");
		String[] arr = frame.split(",");
		Integer numbers[] = new Integer[4];
		for (int i = 0; i < 4; i++) {
			numbers[i] = Integer.parseInt(arr[i]);
		}
		box = new Rect(numbers[0], numbers[1],
				numbers[0] + numbers[2], numbers[1]
						+ numbers[3]);
	}

	
	/**
	 * A type of "video" gives "ix_video_small.png".
	 */
	public String nomeIcone() {
		return "ix_"+tipo+"_small.png";
	}
	public int getInteratividadeID() {
		return InteratividadeID;
	}

	public void setInteratividadeID(int interatividadeID) {
		InteratividadeID = interatividadeID;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Pagina getInteratividadePagina() {
		return InteratividadePagina;
	}

	public void setInteratividadePagina(Pagina interatividadePagina) {
		InteratividadePagina = interatividadePagina;
	}

	public Rect getBox() {
		return box;
	}

	/**
	 * Sets the rectangle directly, without parsing or changing frame.
	 */
	public void setBox(Rect box) {
		this.box = box;
	}

	public String getAncora() {
		return ancora;
	}

	public void setAncora(String ancora) {
		this.ancora = ancora;
	}

	public void setFrame(String string) {
		this.frame = string;
	}

	public boolean isEsconderIcone() {
		return esconderIcone;
	}

	public void setEsconderIcone(boolean esconderIcone) {
		this.esconderIcone = esconderIcone;
	}

	public String getIrPara() {
		return irPara;
	}

	public void setIrPara(String IrPara) {
		this.irPara = IrPara;
	}



}
