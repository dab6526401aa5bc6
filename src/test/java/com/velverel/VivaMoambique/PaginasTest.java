package com.velverel.VivaMoambique;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velverel.VivaMoambique.Dados.Edicao;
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
        PaginasManager.resetInstance(edicao);
    }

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
        assertArrayEquals(new int[][] { { 0, 1, 2, 3 }, { 0, 1, 2, 3 }, { 0, 1, 1, 2 } }, indices(paginas));
        assertTrue(paginas.get(0).isSingle());
    }

    @Test
    public void anAdPageShiftsThePagesAfterIt() {
        MyApplication.getAppContext().getSharedPreferences("admag", Context.MODE_PRIVATE).edit().putString("101",
                "[{\"nome\":\"anuncio900\",\"chave\":\"admag/anuncio900.zip\",\"pagina\":2,\"agencia\":1,\"campanha\":7,"
                + "\"tela\":900,\"ip_address\":\"127.0.0.1\",\"message_id\":\"msg-900\"}]").commit();
        List<Pagina> paginas = PaginasManager.getInstance(edicao, false).getPaginas();
        assertArrayEquals(new int[][] { { 0, 1, 2, 3, 4 }, { 0, 1, 2, 3, 4 }, { 0, 1, 2, 2, 3 } }, indices(paginas));
        assertTrue(paginas.get(1).isEncarte());
        assertTrue(paginas.get(4).isSingle());
    }
}
