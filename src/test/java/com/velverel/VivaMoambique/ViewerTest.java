package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Visualizador.CustomViewPager;
import com.velverel.VivaMoambique.Telas.Visualizador.ImagesActivity;
import com.velverel.VivaMoambique.Telas.Visualizador.TouchImageView;
import com.velverel.VivaMoambique.Telas.Visualizador.ViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import servers.Android;

/** Jobs 5 and 6: reading a downloaded edition and its interactive elements. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    BancaActivity banca;

    /** Downloads the edition with this title from the kiosk and opens it with Ler. */
    ViewerActivity ler(String titulo) throws Exception {
        return ler(banca, titulo);
    }

    static ViewerActivity ler(BancaActivity banca, String titulo) throws Exception {
        Android.waitFor(() -> KioskTest.item(banca, titulo) != null, 5000);
        View item = KioskTest.item(banca, titulo);
        if (!"Ler".equals(DownloadTest.texto(item, R.id.botao))) {
            item.findViewById(R.id.botao).performClick();
            assertTrue(Android.waitFor(() -> shadowOf(banca.getApplication()).peekNextStartedService() != null, 10000));
            Android.runServices();
            assertTrue(Android.waitFor(() -> "Ler".equals(DownloadTest.texto(item, R.id.botao)), 10000));
        }
        item.findViewById(R.id.botao).performClick();
        return Android.next(banca, 10000);
    }

    @Before
    public void abrirBanca() throws Exception {
        PublicacaoManager.clearInstance();
        banca = KioskTest.abrirBanca();
        Android.waitFor(() -> KioskTest.item(banca, "Edição de Outubro") != null, 5000);
    }

    /** Taps the page in view at this point of the page's own frame, as a finger would. */
    static void tocar(ViewerActivity viewer, int x, int y) throws Exception {
        CustomViewPager pager = viewer.findViewById(R.id.pager);
        TouchImageView img = viewer.findViewById(pager.currentPage.getId());
        float sx = img.retangulo_referencia.left + x * img.getScale(), sy = img.retangulo_referencia.top + y * img.getScale();
        long t = SystemClock.uptimeMillis();
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
        Android.waitFor(() -> false, 400);
    }

    static int pagina(ViewerActivity viewer) {
        return ((CustomViewPager) viewer.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void lerShowsThePagesWithTheAdAndTheButtonsMoveThroughThem() throws Exception {
        ViewerActivity viewer = ler("Edição de Outubro");
        CustomViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        TouchImageView capa = viewer.findViewById(pager.currentPage.getId());
        assertTrue(capa.getScale() > 0);

        viewer.findViewById(R.id.botao_next).performClick();
        Android.waitFor(() -> false, 300);
        assertEquals(1, pagina(viewer));
        assertTrue(pager.currentPage.isEncarte());
        viewer.findViewById(R.id.botao_next).performClick();
        viewer.findViewById(R.id.botao_prev).performClick();
        Android.waitFor(() -> false, 300);
        assertEquals(1, pagina(viewer));

        viewer.findViewById(R.id.back).performClick();
        assertEquals(BancaActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLastPageReadIsOfferedAtTheNextOpening() throws Exception {
        ViewerActivity viewer = ler("Edição de Outubro");
        ((CustomViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(3);
        Android.waitFor(() -> false, 300);
        Android.close(viewer);

        viewer = ler("Edição de Outubro");
        AlertDialog continuar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Android.text(R.string.CONTINUE_READING_MESSAGE, 4), shadowOf(continuar).getMessage().toString());
        continuar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Android.waitFor(() -> false, 300);
        assertEquals(3, pagina(viewer));
    }

    @Test
    public void goToPageAndBackThenLinkOpensTheBrowserEvenWhereItOverlaps() throws Exception {
        ViewerActivity viewer = ler("Edição de Outubro");
        tocar(viewer, 60, 95);
        assertEquals("the page numbered 4 comes after the ad", 4, pagina(viewer));
        viewer.onBackPressed();
        Android.waitFor(() -> false, 300);
        assertEquals(0, pagina(viewer));

        for (int i = 0; i < 2; i++) {
            tocar(viewer, 150, 95);
            Intent link = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("http://www.revistas.example/vivamocambique", link.getDataString());
        }
    }

    @Test
    public void aFullScreenGalleryOpensImagesActivityWithItsPhotos() throws Exception {
        ViewerActivity viewer = ler("Edição de Outubro");
        ((CustomViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(3);
        Android.waitFor(() -> false, 300);
        tocar(viewer, 60, 60);
        ImagesActivity fotos = Android.next(viewer, 5000);
        assertEquals(2, ((ViewPager) fotos.findViewById(R.id.images_pager)).getAdapter().getCount());
    }
}
