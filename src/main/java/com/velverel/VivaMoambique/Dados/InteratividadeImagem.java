/*
 * Carries the settings of an image gallery element, such as automatic advance, interval, controls
 * and full screen, plus its list of file names. It also gives the directory those images are read
 * from.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.Context;

import java.util.ArrayList;

public class InteratividadeImagem extends Interatividade {

	private static final long serialVersionUID = 8545766028183007359L;
	
	private boolean passarAutomaticamenteImagem;
    private int intervaloSegundosImagem;
    private boolean mostrarControlesImagem;
    private boolean fullScreenImagem;
    /**
     * Starts empty and has no setter. getArquivos returns this same list, so callers that change
     * the returned list change this one.
     */
    private ArrayList<String> arquivos = new ArrayList<String>();
	
	   /**
	    * Returns a directory without a trailing slash. When the edition downloads per page it is
	    * <dir>/<prefix>/files; otherwise it is the shared <dir>/image folder.
	    */
	   public String dir_images(Context ctx)
	    {
	    	if(getInteratividadePagina().getEdicao().downloadPorPagina(ctx))
	    		return getInteratividadePagina().getEdicao().pathDirectory(ctx)+"/"+getInteratividadePagina().getPrefixoArquivo() + "/files";
	    	else
	    		return getInteratividadePagina().getEdicao().pathDirectory(ctx)+"/image";
		}  

   
	public boolean isFullScreenImagem() {
		return fullScreenImagem;
	}
	public void setFullScreenImagem(boolean fullScreenImagem) {
		this.fullScreenImagem = fullScreenImagem;
	}
	public boolean isMostrarControlesImagem() {
		return mostrarControlesImagem;
	}
	public void setMostrarControlesImagem(boolean mostrarControlesImagem) {
		this.mostrarControlesImagem = mostrarControlesImagem;
	}
	public boolean isPassarAutomaticamenteImagem() {
		return passarAutomaticamenteImagem;
	}
	public void setPassarAutomaticamenteImagem(boolean passarAutomaticamenteImagem) {
		this.passarAutomaticamenteImagem = passarAutomaticamenteImagem;
	}
	public int getIntervaloSegundosImagem() {
		return intervaloSegundosImagem;
	}
	public void setIntervaloSegundosImagem(int intervaloSegundosImagem) {
		this.intervaloSegundosImagem = intervaloSegundosImagem;
	}


	public ArrayList<String> getArquivos() {
		return arquivos;
	}

}
