/*
 * Describes a video element: its source (a local file, YouTube or streaming), its playback flags
 * and, for files, where the file is stored on the device. Storage follows the same rule as audio:
 * a per-page folder or a shared video folder.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.Context;

import java.io.File;

public class InteratividadeVideo extends Interatividade {
	private static final long serialVersionUID = 5298850710730760686L;

	/**
	 * These are the values that setOrigem stores in origem and getOrigem returns.
	 */
	public static final int ARQUIVO = 0x0000;
	public static final int YOUTUBE = 0x0001;
	public static final int STREAMING = 0x0002;
	
    private String pathOrUrlVideo;
    
    private String belly = "UVRKQ09EVXlRamMxUmtWRVJFVUsK";
    
    private boolean fullScreenVideo;
    private boolean mostrarControlesVideo;
    private boolean loopVideo;
    private boolean autoPlayVideo;
    private int origem;
    private String pathPreviewVideo;
        
    /**
     * Maps the exact lowercase names arquivo, youtube and streaming to the constants. Any other
     * text leaves origem as it was, which is ARQUIVO if it was never set, because an int field
     * starts at 0.
     */
    public void setOrigem(String origem) {
        if(origem.equals("arquivo"))
        	this.origem = ARQUIVO;
        else if(origem.equals("youtube"))
        	this.origem = YOUTUBE;
        else if(origem.equals("streaming"))
        	this.origem = STREAMING;
    	
    }
    /**
     * Per-page editions keep the video in <dir>/<prefix>/files/ and others in the shared
     * <dir>/video/ folder. In both cases pathOrUrlVideo is appended unchanged.
     */
    public File file_video(Context ctx){
    	if(getInteratividadePagina().getEdicao().downloadPorPagina(ctx))
    		return new File(getInteratividadePagina().getEdicao().pathDirectory(ctx)+"/"+getInteratividadePagina().getPrefixoArquivo() + "/files/" + pathOrUrlVideo);
    	else
    		return new File(getInteratividadePagina().getEdicao().pathDirectory(ctx) + "/video/" + pathOrUrlVideo);
    }

	public int getOrigem() {
		return origem;
	}
	public void setPathOrUrlVideo(String pathOrUrlVideo) {
		this.pathOrUrlVideo = pathOrUrlVideo;
	}
	public boolean isFullScreenVideo() {
		return fullScreenVideo;
	}
	public void setFullScreenVideo(boolean fullScreenVideo) {
		this.fullScreenVideo = fullScreenVideo;
	}
	public boolean isMostrarControlesVideo() {
		return mostrarControlesVideo;
	}
	public void setMostrarControlesVideo(boolean mostrarControlesVideo) {
		this.mostrarControlesVideo = mostrarControlesVideo;
	}
	public void setLoopVideo(boolean loopVideo) {
		this.loopVideo = loopVideo;
	}
	public boolean isAutoPlayVideo() {
		return autoPlayVideo;
	}
	public void setAutoPlayVideo(boolean autoPlayVideo) {
		this.autoPlayVideo = autoPlayVideo;
	}	
	
	public void setPathPreviewVideo(String pathPreviewVideo) {
		this.pathPreviewVideo = pathPreviewVideo;
	}
	
	public String getBelly() {
		return belly;
	}

	
}
