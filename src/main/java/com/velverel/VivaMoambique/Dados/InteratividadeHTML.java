/*
 * Locates the files of an HTML element under the page's files directory: the zip it arrives in,
 * the folder it is unpacked into, and the index.html to show.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.Context;

import java.io.File;

public class InteratividadeHTML extends Interatividade {

	private static final long serialVersionUID = 2060090499238197536L;
	
	private String ear = "UVRaR1JUWTJPRFZCUVVRMFJrVUsK";

	private String zipHTML;
    private String pathHTML;
    
		
	/**
	 * The page and its edition must already be attached. The HTML path is built from them at this
	 * moment and is never recomputed.
	 */
	public void setNome(String zipName, String dirName, Context ctx) {
		this.zipHTML = zipName;
		this.pathHTML = getInteratividadePagina().getEdicao().pathDirectory(ctx)+"/"+getInteratividadePagina().getPrefixoArquivo()+"/files/" + dirName + "/index.html";
	}
	
	public String base_path(Context ctx) {
		return getInteratividadePagina().getEdicao().pathDirectory(ctx)+"/"+getInteratividadePagina().getPrefixoArquivo()+"/files/";
	}

	public File file_zip(Context ctx){
		return new File(getInteratividadePagina().getEdicao().pathDirectory(ctx)+"/"+getInteratividadePagina().getPrefixoArquivo()+"/files/" + zipHTML);
	}
	
	public String getPathHTML() {
		return pathHTML;
	}

	public String getEar() {
		return ear;
	}
		
}
