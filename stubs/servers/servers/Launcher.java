/*
 * The launcher: with the stand-in servers started by StandInServers (surefire's listener), opens SplashActivity under Robolectric (the Android host),
 * does Android's part and prints what the splash and then the kiosk show.
 * Run with: mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
package servers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Telas.Banca.BancaActivity;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Android.open(SplashActivity.class, null);
        android.graphics.Bitmap imagem = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) splash.findViewById(R.id.splashimg)).getDrawable()).getBitmap();
        System.out.println("== Splash: image " + imagem.getWidth() + "x" + imagem.getHeight());
        Android.waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(splash).peekNextStartedActivity() != null, 60000);
        BancaActivity banca = Android.next(splash, 100);
        if (banca == null && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("== Splash dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            banca = Android.next(splash, 5000);
        }
        Android.runServices();
        Android.waitFor(() -> false, 2000);
        System.out.println("== Kiosk: " + ((TextView) banca.findViewById(R.id.slug)).getText());
        GridView grid = banca.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            Button botao = item.findViewById(R.id.botao);
            System.out.println("   " + ((TextView) item.findViewById(R.id.titulo)).getText() + "  [" + botao.getText() + "]");
        }
        android.support.v4.view.ViewPager pager = banca.findViewById(R.id.pager);
        System.out.println("== Header pages: " + pager.getAdapter().getCount());
        ListView drawer = banca.findViewById(R.id.left_drawer);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            entries.append(i == 0 ? "" : ", ").append(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.title)).getText());
        System.out.println("== Drawer: " + entries);
    }
}
