/*
 * Builds the page list of edition 101 from a fresh PublicacaoManager and PaginasManager, and
 * checks the indexes the viewer pages by. Each page carries an id, a portrait index and a
 * landscape index. An ad stored in the admag preferences is inserted as an extra page and shifts
 * the pages after it. The tests also cover the tile paths, how long the last page read is
 * remembered, and how go-to-page links map to indexes in both orientations.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.Interatividade;
import com.velverel.VivaMoambique.Dados.Pagina;
import com.velverel.VivaMoambique.Dados.PaginasManager;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page indexes that the download and the viewer rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaginasTest {

    Edicao edicao;

    @Before
    public void publicacao() {
        PublicacaoManager.clearInstance();
        edicao = PublicacaoManager.getInstance(false).findEdicao(101);
        // Resets the pages manager for this edition, so each test's list reflects the ads stored
        // at that point.
        PaginasManager.resetInstance(edicao);
    }

    /**
     * Row 0 holds ids, row 1 portrait indexes and row 2 landscape indexes, so a single array
     * comparison checks all three.
     */
    static int[][] indices(List<Pagina> paginas) {
        int[][] r = new int[3][paginas.size()];
        for (int i = 0; i < paginas.size(); i++) {
            r[0][i] = paginas.get(i).getId();
            r[1][i] = paginas.get(i).getIndexPortrait();
            r[2][i] = paginas.get(i).getIndexLandscape();
        }
        return r;
    }

    @Test
    public void coverIsSingleAndThePagesAfterItPairInLandscape() {
        List<Pagina> paginas = PaginasManager.getInstance(edicao, false).getPaginas();
        // In landscape the cover stands alone at 0, pages 1 and 2 share spread 1, and page 3 sits
        // at spread 2.
        assertArrayEquals(new int[][] { { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 1, 2 } }, indices(paginas));
        assertTrue(paginas.get(0).isSingle());
        assertEquals("an element of an unknown type is skipped", 1, paginas.get(1).getInteratividades().size());
    }

    static void anuncioNaPagina2() {
        // Stores one ad for edition 101 placed at page 2, in the JSON form the pages manager
        // reads.
        MyApplication.getAppContext().getSharedPreferences("admag", Context.MODE_PRIVATE).edit().putString("101",
                "[{\"nome\":\"anuncio900\",\"chave\":\"admag/anuncio900.zip\",\"pagina\":2,\"agencia\":1,\"campanha\":7,"
                + "\"tela\":900,\"ip_address\":\"127.0.0.1\",\"message_id\":\"msg-900\"}]").commit();
    }

    @Test
    public void anAdPageShiftsThePagesAfterIt() {
        anuncioNaPagina2();
        List<Pagina> paginas = PaginasManager.getInstance(edicao, false).getPaginas();
        // The ad takes index 1 and its own spread. Pages 2 and 3 share spread 2, and the last page
        // is left single at spread 3.
        assertArrayEquals(new int[][] { { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 2, 3 } }, indices(paginas));
        assertTrue(paginas.get(1).isEncarte());
        assertTrue(paginas.get(4).isSingle());
    }

    @Test
    public void aPageHasOne50TileAndTwo100TilesInItsFolder() {
        Pagina capa = PaginasManager.getInstance(edicao, false).getPaginas().get(0);
        // Tile paths are relative to the edition folder: one 50% tile and two 100% tiles in the
        // page's numbered folder.
        assertArrayEquals(new String[] { "1/101_1_50_1_1.jpg", "1/101_1_100_1_1.jpg", "1/101_1_100_1_2.jpg" }, capa.getPathTiles());
    }

    @Test
    public void theLastPageReadIsForgottenAfter180Days() {
        Context ctx = MyApplication.getAppContext();
        edicao.setUltimaPaginaLida(ctx, 3, 2);
        assertEquals(3, edicao.getUltimaPaginaLida(ctx, false));
        edicao.setUltimaPaginaLida(ctx, 3, 2);
        ctx.getSharedPreferences(Edicao.PREFS_NAME, 0).edit()
                .putLong("ultima_pagina_lida_timestamp101", System.currentTimeMillis() / 1000L - 181L * 24 * 3600).commit();
        assertEquals(0, edicao.getUltimaPaginaLida(ctx, false));
    }

    @Test
    public void goToPageLandsOnThePageNumberedInPortraitAndOnItsPairInLandscape() {
        anuncioNaPagina2();
        PaginasManager pm = PaginasManager.getInstance(edicao, false);
        Interatividade irPara4 = pm.getPaginas().get(0).getInteratividades().get(0);
        // The box is computed only on this call, so it is set before the test reads it.
        irPara4.setBox();
        assertEquals(new Rect(20, 20, 170, 170), irPara4.getBox());
        assertEquals("the ad before it moves the target", "5", irPara4.getIrPara());
        // The link is numbered by position, so target "5" is list index 4, whose printed number is
        // 4.
        assertEquals(4, pm.getPaginas().get(Integer.parseInt(irPara4.getIrPara()) - 1).getNumPagina());

        pm.setLandscape(true);
        // With the ad, landscape spreads are 0, 1, 2, 2, 3, which makes 4 pages.
        assertEquals(4, pm.getNumPages());
        // Position 5 is list index 4, which the landscape indexes put on spread 3.
        assertEquals(3, pm.findIndexLand(irPara4.getIrPara()));
        assertEquals(4, pm.getPagina(3).getNumPagina());
        assertEquals("a pair is found by its first page", 2, pm.getPagina(2).getNumPagina());
    }
}
