/*
 * Models one page of an edition: its size, orientation lock, layout indexes, interactive elements
 * and download state. The download flag is cached in memory and persisted in the Paginas shared
 * preferences, under a key built from the edition and page ids. Tile image names are derived from
 * the page size. Neighbouring pages and the orientation-dependent index come from the
 * PaginasManager of the same edition, and HTML elements are unzipped into the page's files folder.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.Context;
import android.content.SharedPreferences;

import com.velverel.VivaMoambique.Utils.Unzipper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Pagina implements Serializable{

    private static final long serialVersionUID = -3283545677768195726L;

    private Edicao edicao;
	private int id;
	private int largura;
	private int altura;
	private int travaOrientacao;
	private boolean single;
	private int indexPortrait;
	private int indexLandscape;
	private int numPagina;
	private boolean isEncarte;
	private String prefixoArquivo;
	private int paginaID;
    private boolean baixando = false;
    private boolean baixouPelaMetade = false;
	
	private String beer = "UlVGQk1VTkVOemRFTXpNNU56UkVDZz09Cg==";
	
	
	private ArrayList<Interatividade> interatividades = new ArrayList<Interatividade>();
	
	/**
	 * Boxed so that null can mean the value has not yet been read from preferences. jaBaixada
	 * fills it on demand.
	 */
	private Boolean baixado;
	public final static String PREFS_NAME = "Paginas";
	
	public static final int TRAVA_NADA = 0x0000;
	public static final int TRAVA_LANDSCAPE = 0x0001;
	public static final int TRAVA_PORTRAIT = 0x0002;
	
	/**
	 * Builds the preference key for the download flag; for example, edition 12, page 3 gives
	 * edicao_12_pagina3.
	 */
	private String identificador_pagina_edicao (){
		return "edicao_"+Integer.toString(edicao.getId())+"_pagina"+Integer.toString(id);
	}
	
	/**
	 * Limpa o estado de download da página em memória, para forçar uma nova leitura nas preferências
	 */
	public void setPaginaNull(){
		baixado = null;
	}
	
	/**
	 * Verifica se a página foi baixada
	 */
	public boolean jaBaixada(Context ctx){

        // Inserts count as downloaded without any look at preferences.
        if(this.isEncarte) return true;

		// Preferences are read only on the first call after creation or after setPaginaNull. A
		// missing key counts as not downloaded.
		if(baixado == null){
			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
			baixado = settings.getBoolean(identificador_pagina_edicao(), false);
		}
        return baixado;
	}

    /**
     * Verifica se a página tem interatividade do tipo html
     */
    public boolean temInterHtml(){
        // Compares the type case-insensitively and stops at the first match. An empty list gives
        // false.
        boolean temInterHtml = false;
        Iterator<Interatividade> it = interatividades.iterator();
        while (it.hasNext()) {
            Interatividade inter = it.next();
            if(inter.getTipo().equalsIgnoreCase("html")) {
                temInterHtml = true;
                break;
            }
        }
        return temInterHtml;
    }
	
	/**
	 * Updates the cache and the stored flag together. commit writes synchronously, so the flag is
	 * saved before this method returns.
	 */
	public void setPaginaPronta(Context ctx, boolean s){
		baixado = s;
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(identificador_pagina_edicao(), baixado);
	    editor.commit();
	}
	
	/**
	 * Uses id+1 as an index into the edition's PaginasManager. What comes back past the last page
	 * depends on getPaginaByIndex.
	 */
	public Pagina nextPage(){
		return (PaginasManager.getInstance(edicao).getPaginaByIndex(id+1));
	}
	
	public Pagina prevPage(){
		return (PaginasManager.getInstance(edicao).getPaginaByIndex(id-1));
	}
	
	/**
	 * Returns the landscape or portrait position, according to the orientation the manager
	 * currently reports.
	 */
	public int getIndice(){
		return (PaginasManager.getInstance(edicao).isLandscape() ? indexLandscape : indexPortrait);
	}

	public String[] getPathTiles(){
		String path = "";
		// Per-page editions keep tiles in a folder named by the prefix, so each name gets that
		// folder in front.
		if(edicao.downloadPorPagina(null))
			path = prefixoArquivo+"/";

		// Counts 414-pixel tiles by ceiling division. A 1000x1300 page gives 3 columns and 4 rows,
		// and its 500x650 half size gives 2 and 2, for 16 names in all.
		int tamanho_tile = 414;
		int num_cols = largura/tamanho_tile+(largura%tamanho_tile == 0? 0:1);
		int num_rols = altura/tamanho_tile+(altura%tamanho_tile == 0 ? 0:1);

		int num_cols_50 = (largura/2)/tamanho_tile+((largura/2)%tamanho_tile == 0? 0:1);
		int num_rols_50 = (altura/2)/tamanho_tile+((altura/2)%tamanho_tile == 0 ? 0:1);

		String[] _tiles = new String[(num_cols*num_rols)+(num_cols_50*num_rols_50)];

		// Half-size (_50_) names come first, then full-size (_100_). i is the 1-based column and j
		// the 1-based row, and the row varies fastest.
		int k = 0;
		for(int i=1; i<=num_cols_50; i++){
			for(int j=1; j<=num_rols_50; j++){
				_tiles[k] = path+Integer.toString(edicao.getId())+"_"+prefixoArquivo+"_50_"+Integer.toString(i)+"_"+Integer.toString(j)+".jpg";
				k++;
			}
		}

		for(int i=1; i<=num_cols; i++){
			for(int j=1; j<=num_rols; j++){
				_tiles[k] = path+Integer.toString(edicao.getId())+"_"+prefixoArquivo+"_100_"+Integer.toString(i)+"_"+Integer.toString(j)+".jpg";
				k++;
			}
		}

		return _tiles;
	}
	
	public String toString() {
		return "Pagina"+Integer.toString(id);
	}
	
	/**
	 * Matches the type exactly as lowercase html and casts it, so every such element must be an
	 * InteratividadeHTML. Each zip is extracted into the page's files directory.
	 */
	public void unzip_htmls(Context ctx) {
    	for(Interatividade ix : interatividades){
    		if(ix.getTipo().equals("html")){
    			InteratividadeHTML ix_html = (InteratividadeHTML)ix; 
    			Unzipper.unzip(ix_html.file_zip(ctx), ix_html.base_path(ctx));	
    		}
    	}
	}
    
    /* SIMPLE SETTERS AND GETTERS */
    public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public Edicao getEdicao() {
		return edicao;
	}
	public void setEdicao(Edicao edicao) {
		this.edicao = edicao;
	}
	public int getLargura() {
		return largura;
	}
	public void setLargura(int largura) {
		this.largura = largura;
	}
	public int getAltura() {
		return altura;
	}
	public void setAltura(int altura) {
		this.altura = altura;
	}
	public int getTravaOrientacao() {
		return travaOrientacao;
	}
	public void setTravaOrientacao(int travaOrientacao) {
		this.travaOrientacao = travaOrientacao;
	}
	public boolean isSingle() {
		return single;
	}
	public void setSingle(boolean single) {
		this.single = single;
	}
	public int getIndexPortrait() {
		return indexPortrait;
	}
	public void setIndexPortrait(int indexPortrait) {
		this.indexPortrait = indexPortrait;
	}
	public int getIndexLandscape() {
		return indexLandscape;
	}
	public void setIndexLandscape(int indexLandscape) {
		this.indexLandscape = indexLandscape;
	}
	public int getNumPagina() {
		return numPagina;
	}
	public void setNumPagina(int numPagina) {
		this.numPagina = numPagina;
	}
	public boolean isEncarte() {
		return isEncarte;
	}
	public void setEncarte(boolean isEncarte) {
		this.isEncarte = isEncarte;
	}
	public String getPrefixoArquivo() {
		return prefixoArquivo;
	}
	public void setPrefixoArquivo(String prefixoArquivo) {
		this.prefixoArquivo = prefixoArquivo;
	}
	public void setBaixando(boolean baixando){
        this.baixando = baixando;
    }

	public int getPaginaID() {
		return paginaID;
	}
	public void setPaginaID(int paginaID) {
		this.paginaID = paginaID;
	}
    public boolean isBaixouPelaMetade() {
        return baixouPelaMetade;
    }
    public void setBaixouPelaMetade(boolean baixouPelaMetade) {
        this.baixouPelaMetade = baixouPelaMetade;
    }
	/**
	 * Returns the list itself, so callers add and remove elements on this page directly.
	 */
	public ArrayList<Interatividade> getInteratividades() {
		return interatividades;
	}

	public String getBeer() {
		return beer;
	}
}
