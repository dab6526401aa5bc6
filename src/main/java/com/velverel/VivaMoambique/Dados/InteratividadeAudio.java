/*
 * Describes an audio element of a page and works out where its file is stored on the device. The
 * location depends on whether the edition downloads per page.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.Context;

import java.io.File;

public class InteratividadeAudio extends Interatividade {

	private static final long serialVersionUID = -2428889166139146568L;
		
	private String pathOrUrl;
	private boolean autoPlay;
	
	private String home = "UXpnM056YzNPRFJFTlRrMFFVRTRDZz09Cg==";
	
	/**
	 * Per-page editions keep the file in <dir>/<prefix>/files/ and others in the shared
	 * <dir>/audio/ folder. For example, prefix p3 and name a.mp3 give <dir>/p3/files/a.mp3.
	 */
	public File file_audio(Context ctx){
		if(getInteratividadePagina().getEdicao().downloadPorPagina(ctx))
			return new File(getInteratividadePagina().getEdicao().pathDirectory(ctx)+"/"+getInteratividadePagina().getPrefixoArquivo()+"/files/" + pathOrUrl);
		else
			return new File(getInteratividadePagina().getEdicao().pathDirectory(ctx) + "/audio/" + pathOrUrl);
	}
	

	public void setPathOrUrl(String pathOrUrl) {
		this.pathOrUrl = pathOrUrl;
	}


	public boolean isAutoPlay() {
		return autoPlay;
	}
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}



	public String getHome() {
		return home;
	}
}
