/*
 * Starts the app at the splash screen and waits for the kiosk it opens, then checks how the
 * editions are listed. The helpers abrirBanca, item and menu are static and shared by the other
 * test classes. abrirBanca also runs the covers service, so callers get a kiosk whose background
 * work has already run.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Banca.HeaderPageControl;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import servers.Android;
import servers.StandInServers;

/** The splash fetches the title and opens the kiosk, which lists the editions. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    @Before
    public void semPublicacao() {
        PublicacaoManager.clearInstance();
    }

    static BancaActivity abrirBanca() throws Exception {
        // External storage is marked as mounted before the splash opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Android.open(SplashActivity.class, null);
        // Waits up to 60 s for the splash to start its next activity, which must be the kiosk.
        BancaActivity banca = Android.next(splash, 60000);
        Android.runServices(); // the covers service, after the splash's own fetch of the title
        return banca;
    }

    /** The grid's item of the edition with this title. */
    static View item(BancaActivity banca, String titulo) {
        GridView grid = banca.findViewById(R.id.grid);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.titulo)).getText().toString().equals(titulo))
                return grid.getChildAt(i);
        return null;
    }

    /** Clicks the drawer's entry with this title. */
    static void menu(BancaActivity banca, String entrada) {
        ListView drawer = banca.findViewById(R.id.left_drawer);
        // The adapter builds a fresh row for each entry to read its title, and the matching row is
        // clicked with its position as the id. If no entry matches, the test fails.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.title)).getText().toString().equals(entrada)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                return;
            }
        throw new AssertionError("sem entrada " + entrada);
    }

    @Test
    public void splashOpensKioskListingEditionsByOrdem() throws Exception {
        BancaActivity banca = abrirBanca();
        assertNotNull(banca);
        assertEquals("Viva Moçambique", ((TextView) banca.findViewById(R.id.slug)).getText().toString());

        GridView grid = banca.findViewById(R.id.grid);
        // Editions appear in this order. Only November is paid, so it shows its price where the
        // others show Baixar.
        String[] titulos = { "Edição de Novembro", "Edição de Outubro", "Edição de Setembro", "Edição Especial" };
        String[] botoes = { "$4.99", "Baixar", "Baixar", "Baixar" };
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals(titulos[i], ((TextView) item.findViewById(R.id.titulo)).getText().toString());
            assertEquals(botoes[i], ((Button) item.findViewById(R.id.botao)).getText().toString());
        }
        ViewPager pager = banca.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        // A refresh with fewer editions after the last header page was selected
        HeaderPageControl pontos = banca.findViewById(R.id.header_page_control);
        // Selecting the fourth dot and then shrinking to two must leave exactly two dots, without
        // an error from the selection that is now gone.
        pontos.setSelected(3);
        pontos.setSize(2);
        assertEquals(2, pontos.getChildCount());
    }

    @Test
    public void withoutTitleTheSplashWarnsAndOkOpensKiosk() throws Exception {
        // With titulo.json hidden, the splash cannot fetch the title and shows the nao_baixou_json
        // dialog, whose negative button still opens the kiosk. The finally block restores the file
        // for other tests.
        File titulo = new File(StandInServers.CONTENT, "7/42/titulo.json");
        File escondido = new File(titulo.getPath() + ".escondido");
        assertTrue(titulo.renameTo(escondido));
        try {
            SplashActivity splash = Android.open(SplashActivity.class, null);
            assertTrue(Android.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(Android.text(R.string.nao_baixou_json_title), shadowOf(dialog).getTitle().toString());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(Android.next(splash, 5000) instanceof BancaActivity);
        } finally {
            escondido.renameTo(titulo);
        }
    }
}
