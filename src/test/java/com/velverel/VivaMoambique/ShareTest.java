/*
 * Opens edition 101 in the viewer and shares the page in view through the share popup, to Facebook
 * and to Twitter. Twitter's authorization runs in the viewer's WebView. The test plays the
 * browser: it reads the redirect from the test server and hands it to the WebView client. A
 * success dialog marks a post, and toasts mark the failures. The Twitter token is kept in the
 * twitter preferences, which lets a second share post without authorizing again.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Photo;
import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Telas.Visualizador.ViewerActivity;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servers.Android;

/** Sharing the page in view to Facebook and Twitter from the viewer's share popup. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The viewer whose popup is open. A test that reopens the edition replaces it and opens the
     * popup again.
     */
    ViewerActivity viewer;

    @Before
    public void abrirEdicao() throws Exception {
        PublicacaoManager.clearInstance();
        // Downloads the edition if needed, opens it, and opens the popup before every test.
        viewer = ViewerTest.ler(KioskTest.abrirBanca(), "Edição de Outubro");
        compartilhar();
    }

    /** Opens the share popup; the popup's state outlives the viewer, so a second touch may be needed. */
    void compartilhar() {
        for (int i = 0; i < 2 && viewer.findViewById(R.id.popup_share).getVisibility() != View.VISIBLE; i++)
            viewer.findViewById(R.id.share).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.popup_share).getVisibility());
    }

    boolean sucesso() {
        // String.valueOf keeps a dialog without a title from failing the comparison.
        return ShadowDialog.getLatestDialog() != null
                && Android.text(R.string.dialog_sucesso).equals(String.valueOf(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
    }

    @Test
    public void facebookLogsInAndPostsThePageWithTheText() {
        viewer.findViewById(R.id.facebook).performClick();
        assertTrue(Android.waitFor(this::sucesso, 5000));
        Photo foto = SimpleFacebook.getInstance(viewer).getPublished().get(0);
        // Facebook gets the page's 25% tile, which must exist on disk.
        assertTrue(foto.getImage().getPath().endsWith("101/1/101_1_25_1_1.jpg") && foto.getImage().exists());
        assertTrue(foto.getName().startsWith("Estou lendo a revista Viva Moçambique"));
    }

    /** The browser's part: opens the authorization page and returns where Twitter sends it back. */
    static String autorizar(WebView webview) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(shadowOf(webview).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the callback URL can be read from the 302's Location
        // header.
        con.setInstanceFollowRedirects(false);
        assertEquals(302, con.getResponseCode());
        return con.getHeaderField("Location");
    }

    @Test
    public void twitterAuthorizesInTheWebViewPostsAndKeepsTheToken() throws Exception {
        viewer.findViewById(R.id.twitter).performClick();
        WebView webview = viewer.findViewById(R.id.webview);
        assertTrue(Android.waitFor(() -> webview.getVisibility() == View.VISIBLE, 10000));
        String volta = autorizar(webview);
        // The client returning true shows that it took the callback in place of loading it.
        assertTrue(shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, volta));
        assertTrue(Android.waitFor(this::sucesso, 10000));
        assertNotNull(MyApplication.getAppContext().getSharedPreferences("twitter", 0).getString("token", null));

        // Forgets the earlier success dialog, so the next wait sees only the second post.
        ShadowDialog.reset();
        viewer.findViewById(R.id.twitter).performClick();
        assertTrue("the kept token posts at once", Android.waitFor(this::sucesso, 10000));
        assertEquals(View.GONE, webview.getVisibility());
    }

    @Test
    public void aRefusedAuthorizationAndAFailedPostEachShowTheirToast() throws Exception {
        viewer.findViewById(R.id.twitter).performClick();
        WebView webview = viewer.findViewById(R.id.webview);
        assertTrue(Android.waitFor(() -> webview.getVisibility() == View.VISIBLE, 10000));
        // Swapping the verifier for a denied parameter turns the callback into a refusal.
        String volta = autorizar(webview).replaceAll("oauth_verifier=.*", "denied=sim");
        shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, volta);
        assertTrue(Android.waitFor(() -> "Ocorreu um erro ao autenticar".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // A token the test server does not accept. The viewer is reopened so the share reads it
        // from the preferences.
        MyApplication.getAppContext().getSharedPreferences("twitter", 0).edit()
                .putString("token", "42-token-que-o-twitter-nao-conhece").putString("secret", "x").commit();
        Android.close(viewer);
        viewer = ViewerTest.ler(KioskTest.abrirBanca(), "Edição de Outubro");
        compartilhar();
        viewer.findViewById(R.id.twitter).performClick();
        assertTrue(Android.waitFor(() -> "Ocorreu um erro ao publicar".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
