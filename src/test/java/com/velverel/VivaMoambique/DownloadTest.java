/*
 * Drives the kiosk's download button end to end under Robolectric. A click makes the kiosk request
 * the download service, which the test then runs. After that the test checks the labels on the
 * grid item and the files under the edition's external folder. The tests cover a full download
 * followed by archiving, a second edition waiting in the FIFO and being cancelled, a pause from a
 * page listener, and a failure midway that a later click resumes.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.velverel.VivaMoambique.Dados.Edicao;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Download.DownloadFIFO;
import com.velverel.VivaMoambique.Download.DownloadService;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import servers.Android;
import servers.StandInServers;

/** Baixar downloads an edition with its ad, thumbs and pages; Arquivar removes it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    BancaActivity banca;

    @Before
    public void abrirBanca() throws Exception {
        PublicacaoManager.clearInstance();
        banca = KioskTest.abrirBanca();
        GridView grid = banca.findViewById(R.id.grid);
        // Waits for all four editions to be laid out, because item() only searches the grid's
        // child views.
        assertTrue(Android.waitFor(() -> grid.getChildCount() == 4, 5000));
    }

    View item(String titulo) {
        return KioskTest.item(banca, titulo);
    }

    /**
     * This is static so the other test classes can read button and status labels with it.
     */
    static String texto(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** Clicks Baixar and waits until the kiosk has asked Android for the download service. */
    void baixar(View item) {
        item.findViewById(R.id.botao).performClick();
        assertTrue(Android.waitFor(() -> shadowOf(banca.getApplication()).peekNextStartedService() != null, 10000));
    }

    @Test
    public void baixarDownloadsEditionThenArquivarRemovesIt() throws Exception {
        View item = item("Edição de Outubro");
        baixar(item);
        // runServices reports how many queued service starts it ran. Exactly one means a single
        // download service was started.
        assertEquals(1, Android.runServices());
        assertTrue(Android.waitFor(() -> texto(item, R.id.botao).equals("Ler"), 10000));

        File dir = new File(MyApplication.getAppContext().getExternalFilesDir(null), "101");
        // Pages go into numbered folders and thumbnails into thumb/. Ad 900 is downloaded while ad
        // 901 is not, and containEncartesNaoBaixados reports it for the list "anuncio901;101".
        assertTrue(new File(dir, "1/101_1_100_1_2.jpg").exists());
        assertTrue(new File(dir, "4/101_4_25_1_1.jpg").exists());
        assertTrue(new File(dir, "thumb/3.jpg").exists());
        assertTrue(new File(dir, "anuncios/anuncio900/index.html").exists());
        assertFalse(new File(dir, "anuncios/anuncio901").exists());
        assertTrue(DownloadService.containEncartesNaoBaixados("anuncio901;101"));
        Edicao edicao = PublicacaoManager.getInstance(true).findEdicao(101);
        assertTrue(edicao.jaBaixado(banca));

        // Archiving asks for confirmation first. Confirming deletes the whole edition folder and
        // puts Baixar back.
        item.findViewById(R.id.arquivar).performClick();
        assertTrue(Android.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AlertDialog confirmar = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Android.waitFor(() -> texto(item, R.id.botao).equals("Baixar"), 5000));
        assertFalse(dir.exists());
        assertFalse(edicao.jaBaixado(banca));
    }

    @Test
    public void secondEditionWaitsInQueueAndCancelarTakesItOut() throws Exception {
        View outubro = item("Edição de Outubro"), setembro = item("Edição de Setembro");
        baixar(outubro);
        // Android.start keeps the service running, so October is still downloading when September
        // is clicked and is queued in DownloadFIFO.
        ServiceController<?> download = Android.start(shadowOf(banca.getApplication()).getNextStartedService());
        assertTrue(Android.waitFor(() -> "Pausar".equals(texto(outubro, R.id.pausar)), 10000));
        setembro.findViewById(R.id.botao).performClick();
        assertTrue(Android.waitFor(() -> DownloadFIFO.getInstance().getFila().size() == 1, 10000));
        assertEquals("Cancelar", texto(setembro, R.id.pausar));
        assertEquals(Android.text(R.string.msg_aguardando), texto(setembro, R.id.fazendo_download));

        // Cancelling the queued edition removes it from the FIFO at once, and its button shows
        // Baixar again.
        setembro.findViewById(R.id.pausar).performClick();
        assertTrue(DownloadFIFO.getInstance().getFila().isEmpty());
        assertEquals("Baixar", texto(setembro, R.id.botao));
        Android.finish(download, 60000);
        // No other service start is left over, because the cancelled edition never asked for one.
        assertEquals(0, Android.runServices());
    }

    @Test
    public void pausarStopsTheDownloadAndShowsTheResumeText() throws Exception {
        final View item = item("Edição de Outubro");
        final Edicao edicao = PublicacaoManager.getInstance(true).findEdicao(101);
        // The listener pauses the edition when page 2 arrives, so the download stops partway and
        // is left incomplete.
        DownloadService.PageDownloadListener pausar = pagina -> {
            if (pagina.getNumPagina() == 2) edicao.pausarDownload(true);
        };
        DownloadService.getPageListeners().add(pausar);
        ReflectionHelpers.setStaticField(DownloadService.class, "timeout", true); // left by an earlier download that timed out
        try {
            baixar(item);
            Android.runServices();
        } finally {
            DownloadService.getPageListeners().remove(pausar);
        }
        assertTrue(Android.waitFor(() -> texto(item, R.id.fazendo_download).startsWith("Pausado"), 5000));
        assertEquals("Baixar", texto(item, R.id.botao));
        assertFalse(edicao.jaBaixado(banca));
        assertTrue(edicao.getDownloadIncompleto(banca));
        Dialog ultimo = ShadowDialog.getLatestDialog();
        // Even with the stale timeout flag set, a pause must not bring up the timeout failure
        // dialog.
        assertFalse("a pause is no timeout", ultimo != null
                && Android.text(R.string.falha_download_timeout_titulo).equals(String.valueOf(shadowOf(ultimo).getTitle())));
    }

    @Test
    public void aDownloadFailingMidwayShowsTheFailureAndResumesLater() throws Exception {
        View item = item("Edição de Setembro");
        // Hiding page 3 of edition 103 makes the download fail after 2 of its 4 pages. The finally
        // block restores the file so the second attempt and later tests can fetch it.
        File pagina3 = new File(StandInServers.CONTENT, "7/42/103/3"), escondida = new File(pagina3.getPath() + ".escondida");
        assertTrue(pagina3.renameTo(escondida));
        try {
            baixar(item);
            Android.runServices();
        } finally {
            escondida.renameTo(pagina3);
        }
        assertTrue(Android.waitFor(() -> texto(item, R.id.fazendo_download).startsWith("Pausado: 2 de 4"), 5000));
        assertEquals(Android.text(R.string.falha_download), ShadowToast.getTextOfLatestToast());
        assertEquals("Baixar", texto(item, R.id.botao));

        // The second click resumes and completes the edition, and its button changes to Ler.
        baixar(item);
        Android.runServices();
        assertTrue(Android.waitFor(() -> texto(item, R.id.botao).equals("Ler"), 10000));
    }
}
