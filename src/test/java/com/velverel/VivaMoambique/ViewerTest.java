/*
 * Downloads edition 101 from the kiosk, opens it in ViewerActivity, and exercises paging,
 * thumbnails, last-page memory and the interactive elements on the pages. The ler helper turns a
 * kiosk item into an open viewer, downloading first when its button does not read Ler. The tocar
 * helper taps in the page's own coordinates. The edition has four pages and one ad at position 1,
 * so portrait has five items and landscape has four spreads.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Visualizador.CustomViewPager;
import com.velverel.VivaMoambique.Telas.Visualizador.ImageGallery;
import com.velverel.VivaMoambique.Telas.Visualizador.ImagesActivity;
import com.velverel.VivaMoambique.Telas.Visualizador.TouchImageView;
import com.velverel.VivaMoambique.Telas.Visualizador.VelverelWebViewInterface;
import com.velverel.VivaMoambique.Telas.Visualizador.VideoPlayer;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.velverel.VivaMoambique.Telas.Visualizador.ViewerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import servers.Android;

/** Reading a downloaded edition and its interactive elements. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * The kiosk opened before each test, from which ler downloads and opens editions.
     */
    BancaActivity banca;

    /** Downloads the edition with this title from the kiosk and opens it with Ler. */
    ViewerActivity ler(String titulo) throws Exception {
        return ler(banca, titulo);
    }

    /**
     * Waits up to 5 s for the item, without asserting. If its button does not read Ler, it starts
     * the download, runs the recorded service and waits for Ler. Clicking Ler then opens the
     * viewer, which is returned as the next activity.
     */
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
        // Waits for the edition the tests open, without asserting.
        Android.waitFor(() -> KioskTest.item(banca, "Edição de Outubro") != null, 5000);
    }

    /** Taps the page in view at this point of the page's own frame, as a finger would. */
    static void tocar(ViewerActivity viewer, int x, int y) throws Exception {
        // The page in view is found through the pager's currentPage id.
        CustomViewPager pager = viewer.findViewById(R.id.pager);
        TouchImageView img = viewer.findViewById(pager.currentPage.getId());
        // Page points become screen points from the page's reference rectangle and scale. With
        // left 10 and scale 2, x = 60 becomes 10 + 60 × 2 = 130.
        float sx = img.retangulo_referencia.left + x * img.getScale(), sy = img.retangulo_referencia.top + y * img.getScale();
        long t = SystemClock.uptimeMillis();
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sx, sy, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sx, sy, 0));
        // A fixed 400 ms wait, so the tap's effect has landed before the caller checks it.
        Android.waitFor(() -> false, 400);
    }

    static int pagina(ViewerActivity viewer) {
        return ((CustomViewPager) viewer.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void lerShowsThePagesWithTheAdAndTheButtonsMoveThroughThem() throws Exception {
        ViewerActivity viewer = ler("Edição de Outubro");
        CustomViewPager pager = viewer.findViewById(R.id.pager);
        // Four pages plus the ad.
        assertEquals(5, pager.getAdapter().getCount());
        TouchImageView capa = viewer.findViewById(pager.currentPage.getId());
        Bitmap tile25 = ReflectionHelpers.getField(capa, "lowResBitmap");
        assertEquals("the page shows its 25% tile", 103, tile25.getWidth());
        // Drawing the cover onto a canvas makes it decode the 100% tiles it covers. Two are
        // expected, each 414 pixels wide.
        capa.draw(new Canvas(Bitmap.createBitmap(360, 1344, Bitmap.Config.ARGB_8888)));
        Map<String, Bitmap> tiles = ReflectionHelpers.getField(capa, "tileBitmaps");
        assertTrue("the page in view decodes its 100% tiles", Android.waitFor(() -> tiles.size() == 2, 5000));
        for (Bitmap tile : tiles.values())
            assertEquals(414, tile.getWidth());

        viewer.findViewById(R.id.botao_next).performClick();
        Android.waitFor(() -> false, 300);
        // Index 1 is the ad page.
        assertEquals(1, pagina(viewer));
        assertTrue(pager.currentPage.isEncarte());
        viewer.findViewById(R.id.botao_next).performClick();
        // Next and then previous must return to the ad.
        viewer.findViewById(R.id.botao_prev).performClick();
        Android.waitFor(() -> false, 300);
        assertEquals(1, pagina(viewer));

        Gallery thumbs = viewer.findViewById(R.id.thumbs);
        assertEquals(5, thumbs.getAdapter().getCount());
        // End and start select the last and first of the five thumbnails.
        viewer.findViewById(R.id.botao_end).performClick();
        assertEquals(4, thumbs.getSelectedItemPosition());
        viewer.findViewById(R.id.botao_start).performClick();
        assertEquals(0, thumbs.getSelectedItemPosition());

        viewer.findViewById(R.id.back).performClick();
        // Back opens the kiosk again.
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
        // The message gives the page as index + 1, so 4, and accepting it goes back to index 3.
        assertEquals(Android.text(R.string.CONTINUE_READING_MESSAGE, 4), shadowOf(continuar).getMessage().toString());
        continuar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Android.waitFor(() -> false, 300);
        assertEquals(3, pagina(viewer));
    }

    @Test
    public void goToPageAndBackThenLinkOpensTheBrowserEvenWhereItOverlaps() throws Exception {
        ViewerActivity viewer = ler("Edição de Outubro");
        // This spot on the cover is a go-to-page link. The ad before the target shifts it to index
        // 4, and back returns to the cover.
        tocar(viewer, 60, 95);
        assertEquals("the page numbered 4 comes after the ad", 4, pagina(viewer));
        viewer.onBackPressed();
        Android.waitFor(() -> false, 300);
        assertEquals(0, pagina(viewer));

        // Taps the link spot twice, and each tap must start its own ACTION_VIEW intent for the
        // same address.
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
        // A full-screen gallery on index 3 opens ImagesActivity with its two photos.
        tocar(viewer, 60, 60);
        ImagesActivity fotos = Android.next(viewer, 5000);
        assertEquals(2, ((ViewPager) fotos.findViewById(R.id.images_pager)).getAdapter().getCount());
    }

    /** The views of this class in the viewer's window. */
    static <T extends View> List<T> achar(View raiz, Class<T> tipo) {
        List<T> r = new ArrayList<>();
        if (tipo.isInstance(raiz)) r.add(tipo.cast(raiz));
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) r.addAll(achar(((ViewGroup) raiz).getChildAt(i), tipo));
        return r;
    }

    @Test
    public void theInlineTextGalleryVideoAudioAndHtmlOfAPageWork() throws Exception {
        ViewerActivity viewer = ler("Edição de Outubro");
        // Views of interactive elements use the element's id, so findViewById reaches each element
        // directly.
        assertEquals("Leia também", ((TextView) viewer.findViewById(9003)).getText().toString());

        ((CustomViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(4);
        Android.waitFor(() -> false, 300);
        ImageGallery galeria = viewer.findViewById(9005);
        assertEquals(2, ((Gallery) galeria.findViewById(R.id.images)).getAdapter().getCount());

        VideoPlayer video = viewer.findViewById(9006);
        assertEquals(View.GONE, video.getVisibility());
        // The video stays hidden until its spot is tapped.
        tocar(viewer, 310, 80);
        assertEquals(View.VISIBLE, video.getVisibility());

        File pasta = new File(MyApplication.getAppContext().getExternalFilesDir(null), "101/4/files");
        // Robolectric's MediaPlayer prepares only sources it knows. Registering a 3000 ms duration
        // lets the audio popup start, and its seek bar max follows that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MyApplication.getAppContext(), Uri.fromFile(new File(pasta, "som.mp3"))),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        tocar(viewer, 70, 250);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.popup_audio).getVisibility());
        assertEquals(3000, ((SeekBar) viewer.findViewById(R.id.progresso_audio)).getMax());

        WebView html = viewer.findViewById(9008);
        // The HTML element loads index.html from the page's files folder, which must exist on
        // disk.
        assertTrue(shadowOf(html).getLastLoadedUrl().endsWith("101/4/files/html/index.html"));
        assertTrue(new File(pasta, "html/index.html").exists());

        // Page 2 holds a YouTube video, which has no inline player: a tap leaves the page as it is
        ((CustomViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
        Android.waitFor(() -> false, 300);
        tocar(viewer, 60, 60);
        assertEquals(2, pagina(viewer));
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void theAdPageRunsInAWebViewWithItsJavascriptInterface() throws Exception {
        ViewerActivity viewer = ler("Edição de Outubro");
        ((CustomViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        Android.waitFor(() -> false, 300);
        // Finds the ad's WebView by the JavaScript interface registered on it, since it has no
        // fixed id.
        WebView anuncio = null;
        for (WebView w : achar(viewer.getWindow().getDecorView(), WebView.class))
            if (shadowOf(w).getJavascriptInterface("VelverelWebViewInterface") != null) anuncio = w;
        // Showing the ad page calls the ad's onShow.
        assertEquals("javascript:velverel.onShow()", shadowOf(anuncio).getLastLoadedUrl());
        VelverelWebViewInterface js = (VelverelWebViewInterface) shadowOf(anuncio).getJavascriptInterface("VelverelWebViewInterface");

        js.imgFileChooser();
        AlertDialog escolha = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Android.text(R.string.opcao), shadowOf(escolha).getTitle().toString());
        // The second choice picks from the gallery, and the first uses the camera.
        shadowOf(escolha).clickOnItem(1);
        assertEquals(Intent.ACTION_PICK, shadowOf(viewer).getNextStartedActivityForResult().intent.getAction());

        // A camera that answers with a thumbnail and no URI: the photo saved to the given file goes to the page
        js.imgFileChooser();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(viewer).getNextStartedActivityForResult().intent;
        Uri foto = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result carries only an 8×8 thumbnail in data.
        shadowOf(viewer).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Finishing the page load passes the saved photo's path to the ad's script.
        shadowOf(anuncio).getWebViewClient().onPageFinished(anuncio, "file:///anuncios/anuncio900/index.html");
        assertEquals("javascript:VelverelWebviewEncarte.imgFileChooser('" + foto.getPath() + "');", shadowOf(anuncio).getLastLoadedUrl());

        // The ad asks for the location: the user is asked, nothing is granted before the answer
        boolean[] permitido = { false, false };
        shadowOf(anuncio).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://anuncio.example",
                (origem, permitir, lembrar) -> { permitido[0] = true; permitido[1] = permitir; });
        // The callback must not run while the dialog is open.
        assertFalse(permitido[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Android.waitFor(() -> permitido[0], 2000));
        // Negative denies, so the answer is false.
        assertFalse(permitido[1]);

        js.disableGpu();
        Android.waitFor(() -> false, 200);
        // After a 200 ms pause, the ad's WebView renders in software.
        assertEquals(View.LAYER_TYPE_SOFTWARE, anuncio.getLayerType());
    }

    @Test
    public void inLandscapeThePagesAfterTheCoverAndTheAdComeInPairs() throws Exception {
        // A screen 1400 dp wide and 360 dp high puts the viewer in landscape, where the five pages
        // make four spreads.
        RuntimeEnvironment.setQualifiers("w1400dp-h360dp");
        ViewerActivity viewer = ler("Edição de Outubro");
        assertEquals(4, ((CustomViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
