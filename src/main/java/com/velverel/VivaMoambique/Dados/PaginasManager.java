/*
 * Builds the ordered page list of one edition from its JSON description and keeps one manager per
 * edition id. The JSON is read from a local cache file, or fetched through CloudFront when the
 * stored version differs or the edition is not downloaded. The constructor turns each non-encarte
 * page into a Pagina with portrait and landscape indices and attaches its interactivities.
 * Navigation and link interactivities are also collected in a separate list, and the Edicao is
 * updated with its resources, part hashes and download mode. getInstance(e, offline) builds and
 * stores a manager, while getInstance(e) only looks one up. Page lookups then depend on the
 * isLandscape flag.
 */
package com.velverel.VivaMoambique.Dados;

import android.content.SharedPreferences;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Download.CloudFront;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objeto que gerencia o conjuntos de paginas da edicao
 */
public class PaginasManager {

    /**
     * The "xxx" placeholder is replaced by the edition id in the constructor, so id 42 gives
     * cache_json_edicao_42.
     */
    private static String BASE_NOME_CACHE = "cache_json_edicao_xxx";
    /**
     * Remote path publisher/title/<edition id>/<json file name>, computed once when the class
     * loads, with "xxx" replaced per edition like the cache name.
     */
    private static String BASE_NOME_JSON =
            Integer.toString(Constants.getPublisherID()) +"/"+
            Integer.toString(Constants.getTitleID()) + "/xxx/" + Constants.getEdicaoJsonFilename();

    /**
     * Keyed by edition id, so two Edicao objects with the same id share one slot and the later
     * build replaces the earlier one.
     */
    private static HashMap<Integer, PaginasManager> instances = new HashMap<>();

    /**
     * Nome das preferencias que guardam a versao de cada edicao
     */
    private static String settingsMagPreferences = "EdicaoVersao";

    /**
     * Paginas do magazine
     */
    private List<Pagina> paginas = new ArrayList<>();

    /**
     * getEncartes copies this list's size into the edition each time it is called.
     */
    private List<Encarte> encartes = new ArrayList<>();
    /** Navegacoes do magazine */
    private List<Interatividade> ixsNavegacao = new ArrayList<>();

    /** Edição referente */
    private Edicao edicao;

    /**
     * Starts false, so getNumPages and getPagina use portrait indexing until setLandscape(true) is
     * called.
     */
    private boolean isLandscape;
    /**
     * Set only as the last step of a full parse, so it stays false after any early return or
     * JSONException.
     */
    private boolean ready = false;

    private String nomeCache;
    private String nomeJson;
    /**
     * Construtor privado invocado por getInstance
     *
     * @param ed - edicao a ser gerenciada
     * @param offline - se true, le o json somente do cache
     */
    private PaginasManager(Edicao ed, boolean offline) {
        // The id-derived cache and remote names depend on this being assigned first.
        this.edicao = ed;

        nomeCache = BASE_NOME_CACHE.replace("xxx", Integer.toString(edicao.getId()));
        nomeJson = BASE_NOME_JSON.replace("xxx", Integer.toString(edicao.getId()));
        try {
            JSONObject jedicao;
            if(offline) {
                jedicao = new JSONObject(MiscUtils.getJsonCache(MyApplication.getAppContext(),nomeCache));
            } else {
                // -1 is the default when no version has been saved for this edition id.
                int versaoBaixada = MagPreferences.restoreDataInt(settingsMagPreferences, String.valueOf(edicao.getId()), -1);
                // The cache is reused only when the saved version equals the edition's current
                // version and the edition's files are already on disk; otherwise the JSON is
                // downloaded again.
                if (versaoBaixada == edicao.getVersao() && edicao.jaBaixado(MyApplication.getAppContext())) {
                    jedicao = new JSONObject(MiscUtils.getJsonCache(MyApplication.getAppContext(), nomeCache));
                } else {

                    String s = CloudFront.getJsonAmazon(nomeCache, nomeJson, String.valueOf(edicao.getVersao()));
                    // A failed download leaves the manager empty and not ready, yet getInstance
                    // still stores it in the map.
                    if (s == null) return;

                    // Parser
                    try {
                        jedicao = new JSONObject(s);
                    } catch (Exception e) {
                        LogTab.d(Constants.getLoggerName(), "Erro ao gerar objeto json paginas", e);
                        return;
                    }
                }
            }
            // Indice sequencial da pagina no ebook (iniciando com zero)
            int indice = 0;
            // Indice da pagina na horizontal
            int index_land = 0;
            // Numero da pagina.Nesta implementação é o mesmo que {@link #indice} + 1
            int last_num_pagina = 1;
            // Controla se a pagina atual e a primeira de um par na horizontal
            boolean controle_land = false;

            // Salva a versao da edicao baixada
            if (!jedicao.isNull("versao") && !jedicao.get("versao").equals("")) {
                // A null or empty "versao" skips the save, so the version kept from an earlier run
                // stays in place.
                MagPreferences.saveDate(settingsMagPreferences, String.valueOf(edicao.getId()), jedicao.getInt("versao"));
            }

            // Processa todas as ixs de todas as paginas
            for (int i = 0; i < jedicao.getJSONArray("paginas").length(); i++) {

                // Carrega o padrao de pagina
                JSONObject jpagina = jedicao.getJSONArray("paginas").getJSONObject(i);
                // Se encarte, nao coloca a pagina na lista de paginas
                boolean is_encarte = jpagina.getString("tipo").equals("encarte");

                // Encarte pages are skipped entirely, so indice, index_land and page numbers count
                // only regular pages.
                if(!is_encarte){
                    Pagina pagina = new Pagina();
                    pagina.setAltura(jpagina.getInt("altura"));
                    pagina.setLargura(jpagina.getInt("largura"));
                    pagina.setPrefixoArquivo(jpagina.getString("prefixo_arquivo"));
                    pagina.setPaginaID(jpagina.getInt("pagina_id"));
                    pagina.setEncarte(is_encarte);
                    // Orientation lock codes: 2 for portrait, 1 for landscape, 0 for any other
                    // value.
                    if (jpagina.getString("trava_orientacao").equals("portrait")) {
                        pagina.setTravaOrientacao(2);
                    } else if (jpagina.getString("trava_orientacao").equals("landscape")) {
                        pagina.setTravaOrientacao(1);
                    } else {
                        pagina.setTravaOrientacao(0);
                    }
                    // A missing, null or empty "single" means the page can pair with a neighbour
                    // in landscape.
                    if (jpagina.isNull("single") || jpagina.get("single").equals("")) {
                        pagina.setSingle(false);
                    } else {
                        pagina.setSingle(jpagina.getBoolean("single"));
                    }

                    // The first regular page (the cover) is always single, whatever the JSON says.
                    if (indice == 0 || pagina.isEncarte()) { // Encartes e capa ficam como singles
                        pagina.setSingle(true);
                    }

                    pagina.setIndexPortrait(indice);

                    // Singles take a landscape slot of their own, while consecutive non-singles
                    // share a slot in pairs. For example, a cover followed by three non-singles
                    // gets indices 0, 1, 1, 2, because the second page of a pair advances
                    // index_land and clears controle_land.
                    pagina.setIndexLandscape(index_land);
                    if (pagina.isSingle()) {
                        index_land++;
                        controle_land = false;
                    } else {
                        if (controle_land) {
                            index_land++;
                        }
                        if (!controle_land) {
                            controle_land = true;
                        } else {
                            controle_land = false;
                        }
                    }
                    // ID sequencial da pagina (iniciando com zero)
                    pagina.setId(indice);
                    pagina.setEdicao(edicao);
                    // Page numbers are 1-based and track indice, so indice 0 is page 1.
                    pagina.setNumPagina(last_num_pagina);
                    last_num_pagina++;

                    // Procura se pagina tem interatividades
                    if (jpagina.has("interatividades")) {
                        for (int j = 0; j < jpagina.getJSONArray("interatividades").length(); j++) {

                            // Obtem a ix j de JSON
                            JSONObject jinter = jpagina.getJSONArray("interatividades").getJSONObject(j);
                            // An unrecognised tipo leaves inter null, and the continue below drops
                            // that entry.
                            Interatividade inter = null;
                            String tipo = jinter.getString("tipo");
                            // Obtem os detalhes da ix
                            JSONObject jinfo = jinter.getJSONObject("info");

                            if (tipo.equals("image")) {
                                inter = new InteratividadeImagem();
                                InteratividadeImagem ix_image = (InteratividadeImagem) inter;
                                JSONArray jarquivos = jinfo.getJSONArray("arquivos");
                                for (int k = 0; k < jarquivos.length(); k++) {
                                    ix_image.getArquivos().add(jarquivos.getString(k));
                                }
                                ix_image.setFullScreenImagem(jinfo.getString("vizualizacao").equals("tela_cheia"));
                                ix_image.setMostrarControlesImagem(jinfo.getBoolean("mostrar_controles"));
                                ix_image.setPassarAutomaticamenteImagem(jinfo.getBoolean("passar_automaticamente"));
                                if (jinfo.isNull("intervalo") || jinfo.get("intervalo").equals("")) {
                                    // The interval defaults to 4 when missing or empty; otherwise
                                    // it is read as a string and parsed as an int.
                                    ix_image.setIntervaloSegundosImagem(4);
                                } else {
                                    ix_image.setIntervaloSegundosImagem(Integer.parseInt(jinfo.getString("intervalo")));
                                }
                            } else if (tipo.equals("box_texto")) {
                                inter = new InteratividadeBoxTexto();
                                InteratividadeBoxTexto ix_texto = (InteratividadeBoxTexto) inter;
                                ix_texto.setHtml(jinfo.getString("html"));
                                ix_texto.setColor(jinfo.getString("cor_fundo"));
                                ix_texto.setFonte(jinfo.getString("fonte"));
                                ix_texto.setFontSize(jinfo.getInt("tamanho"));
                            } else if (tipo.equals("audio")) {
                                inter = new InteratividadeAudio();
                                InteratividadeAudio ix_audio = (InteratividadeAudio) inter;
                                ix_audio.setPathOrUrl(jinfo.getString("arquivo"));
                                if (jinfo.isNull("autoplay") || jinfo.get("autoplay").equals("")) {
                                    ix_audio.setAutoPlay(false);
                                } else {
                                    ix_audio.setAutoPlay(jinfo.getBoolean("autoplay"));
                                }
                            } else if (tipo.equals("html")) {
                                inter = new InteratividadeHTML();
                                InteratividadeHTML ix_html = (InteratividadeHTML) inter;
                                ix_html.setInteratividadePagina(pagina);
                                ix_html.setNome(jinfo.getString("arquivo"), jinfo.getString("nome"), MyApplication.getAppContext());
                            } else if (tipo.equals("video")) {
                                inter = new InteratividadeVideo();
                                InteratividadeVideo ix_video = (InteratividadeVideo) inter;
                                ix_video.setOrigem(jinfo.getString("origem"));
                                // setOrigem converts the "origem" text; only a local-file origin
                                // reads "arquivo", and any other origin reads "url".
                                if (ix_video.getOrigem() == InteratividadeVideo.ARQUIVO) { // Local
                                    ix_video.setPathOrUrlVideo(jinfo.getString("arquivo"));
                                } else {
                                    ix_video.setPathOrUrlVideo(jinfo.getString("url"));
                                }

                                ix_video.setFullScreenVideo(jinfo.getString("vizualizacao").equals("tela_cheia"));
                                ix_video.setMostrarControlesVideo(jinfo.getBoolean("mostrar_controles"));
                                ix_video.setLoopVideo(jinfo.getBoolean("loop"));
                                ix_video.setAutoPlayVideo(jinfo.getBoolean("autoplay"));
                                ix_video.setPathPreviewVideo(jinfo.getString("preview"));
                            } else if (tipo.equals("navegacao") || tipo.equals("link")) {
                                inter = new Interatividade();
                                inter.setIrPara(jinfo.getString("irpara"));
                                // The same object is stored in ixsNavegacao and on the page, so
                                // the common fields set below also reach this list.
                                ixsNavegacao.add(inter);
                            }
                            if (inter == null)
                                continue;

                            inter.setInteratividadePagina(pagina);
                            inter.setInteratividadeID(jinter.getInt("id"));
                            inter.setTipo(tipo);
                            inter.setAncora(jinter.getString("ancora_icone"));
                            inter.setFrame(jinter.getString("frame"));
                            inter.setEsconderIcone(jinter.getBoolean("esconder_icone"));

                            // HTML interactivities go to the front of the page's list, so with
                            // several of them the last one read ends up first.
                            if (inter.getTipo().equals("html")) {
                                pagina.getInteratividades().add(0, inter);
                            } else {
                                pagina.getInteratividades().add(inter);
                            }
                        }
                    }

                    // adiciona a pagina i a lista
                    this.paginas.add(pagina);
                    indice++;
                }
            }
            // "recursos" is optional; if it is missing, the resource flags on the edition are left
            // as they are and only a warning is logged.
            try { // le recursos
                JSONArray jrecursos = jedicao.getJSONArray("recursos");
                for (int j = 0; j < jrecursos.length(); j++) {
                    if (jrecursos.getString(j).equals("Interatividade")) {
                        edicao.setRecursoInteratividade(true);
                    } else if (jrecursos.getString(j).equals("Redes Sociais")) {
                        edicao.setRecursoRedesSociais(true);
                    }
                }
            } catch (Exception e) {
                LogTab.w(Constants.getLoggerName(), "Nao encontrou recusos interatividades");
            }

            // recupera os hashes
            try { // edicao por partes
                // Each "hashes" entry is a [part, hash] pair. When the array is present the
                // edition downloads by parts; when it is absent, the JSONException switches it to
                // per-page mode with one part per page.
                for (int j = 0; j < (jedicao.getJSONArray("hashes")).length(); j++) {
                    JSONArray tup = jedicao.getJSONArray("hashes").getJSONArray(j);
                    edicao.getPartes().add(tup.getString(0));
                    edicao.getHashes().add(tup.getString(1));
                }
                edicao.setNumPartes(edicao.getPartes().size());
                edicao.setDownloadPorPagina(MyApplication.getAppContext(), false);
            } catch (JSONException e) { // edicao por paginas
                edicao.setDownloadPorPagina(MyApplication.getAppContext(), true);
                edicao.setNumPartes(this.paginas.size());
            }

            // se primeira thumb ja existir considerar que edicao é por edicao
            if (new File(edicao.pathDirectory(MyApplication.getAppContext()) +
                    "/" + Integer.toString(edicao.getId()) + "_1_100_1_1.jpg").exists()) {
                // An existing first thumbnail in the edition directory forces per-edition mode,
                // overriding the choice made just above.
                edicao.setDownloadPorPagina(MyApplication.getAppContext(), false);
            }

            // Carrega os encartes do admag se houver registro para a edicao
            SharedPreferences editor = MyApplication.getAppContext().getSharedPreferences("admag", 0);
            // Admag loading runs only when the "admag" preferences hold an entry for this edition
            // id.
            if (editor.getString(Integer.toString(edicao.getId()), null) != null) {
                Admag.getEncartes(MyApplication.getAppContext(), edicao, this);
            }

            ready = true;

        } catch (JSONException e) {
            // A missing required field or a malformed value ends parsing here, keeping any pages
            // already added while ready stays false.
            LogTab.e(Constants.getLoggerName(), "JSONException", e);
        }
    }

    /**
     * Only looks up the map; returns null if no manager was built for this id or it was reset.
     */
    public static PaginasManager getInstance(Edicao e) {
        return instances.get(e.getId());
    }

    public static PaginasManager getInstance(Edicao e, boolean offline) {
        PaginasManager instance = instances.get(e.getId());
        // The check is by object identity, so a different Edicao with the same id triggers a full
        // rebuild; the offline flag matters only when a build happens.
        if(instance == null || instance.edicao != e) {
            instance = new PaginasManager(e, offline);
            instances.put(e.getId(),instance);
        }
        return instance;
    }

    public static void resetInstance(Edicao e) {
        instances.remove(e.getId());
    }

    /**
     * Remove o json da edicao do cache e descarta a instancia.
     */
    public void deleteJson(Edicao e){
        // Deletes the cache file named after this manager's edition, then removes the map entry
        // for e's id.
        MyApplication.getAppContext().deleteFile(nomeCache);
        resetInstance(e);
    }

    /**
     * Numero de paginas do manager
     * @return numero de paginas
     */
    public int getNumPages() {
        // The landscape page count is the last page's landscape index plus one, so the indices 0,
        // 1, 1, 2 give 3. This needs at least one page in the list.
        if(isLandscape) {
            return this.paginas.get(this.paginas.size()-1).getIndexLandscape()+1;
        } else {
            return this.paginas.size();
        }
    }

    public int getNumTotal()
    {
        // Always the portrait count, whatever the orientation.
        return this.paginas.size();
    }

    /**
     * Retorna a pagina do indice
     * @param indice - indice de acesso a pagina
     * @return a pagina no indice desejado
     */
    public Pagina getPaginaByIndex(int indice) {
        // Out-of-range indices return null here instead of throwing.
        if( (indice < paginas.size()) && (indice >= 0)) {
            return this.paginas.get(indice);
        } else {
            return null;
        }
    }


    /**
     * Retorna a pagina indicada pelo indice
     * @param indice - indice da pagina desejada
     * @return pagina
     */
    public Pagina getPagina(int indice) {
        if(isLandscape) {
            return find_pagina_land(indice);
        } else {
            // In portrait mode an out-of-range index throws, unlike getPaginaByIndex.
            return this.paginas.get(indice);
        }
    }


    /**
     * Metodo de pesquisa dicotomico. Busca a pagina por indice horizontal
     * @param indice - indice da pagina horizontal
     * @return pagina
     */
    private Pagina find_pagina_land(int indice) {
        // Binary search over the landscape index, which the constructor builds in non-decreasing
        // order along the list; returns null for an empty list or an index that is not found.
        Pagina pagina = null;
        int inicio = 0;
        int fim = this.paginas.size();
        if(inicio == fim) return pagina;

        while(fim > inicio) {
            int meio = ((fim-inicio)/2) + inicio;
            Pagina _p = this.paginas.get(meio);
            // Paired pages share an index, so a hit may land on the second page of a pair, and
            // stepping back one returns the first. With the indices [0, 1, 1, 2] and a search for
            // 1, meio is 2 and page 1 is returned.
            if(_p.getIndexLandscape() == indice) {
                // Se retornou a pagina do meio temos o primeiro elemento
                if(meio > 0 && this.paginas.get(meio-1).getIndexLandscape() == indice) pagina = this.paginas.get(meio-1);
                else pagina = _p;
                break;
            } else if(_p.getIndexLandscape() > indice) {
                fim = meio;
            } else if(_p.getIndexLandscape() < indice) {
                inicio = meio + 1;
            }
        }
        return pagina;
    }

    /**
     * Procura o indice da pagina vertical (IRPARA) para o indice da pagina horizontal
     * @param pagina - indice vertical da pagina, em texto
     * @return indice horizontal, ou -1 se nao encontrado
     **/
    public int findIndexLand (String pagina){
        // The text is a 1-based page number matched against the portrait index plus one;
        // non-numeric text throws NumberFormatException.
        int irpara = Integer.parseInt(pagina);
        int result = -1;
        for (Pagina i : this.getPaginas()) {
            if(irpara - 1 == i.getIndexPortrait()){
                result = i.getIndexLandscape();
                break;
            }
        }
        return result;
    }

    public static HashMap<Integer, PaginasManager> getInstances() {
        return instances;
    }

    public Edicao getEdicao() {
        return edicao;
    }

    public void setEdicao(Edicao edicao) {
        this.edicao = edicao;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public List<Pagina> getPaginas() {
        return paginas;
    }

    public List<Encarte> getEncartes() {
        // Every call updates the edition's encarte count as a side effect.
        edicao.setNumEncartes(encartes.size());
        return encartes;
    }

    public boolean isReady() {
        return ready;
    }

    public List<Interatividade> getIxsNavegacao() {
        return ixsNavegacao;
    }

    public static String getSettingsMagPreferences() {
        return settingsMagPreferences;
    }
}
