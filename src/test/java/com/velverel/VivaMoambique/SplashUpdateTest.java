/*
 * Opens the kiosk, whose title JSON gives a newer splash version. The kiosk saves that splash to
 * splash/splash.png on external storage, and the next SplashActivity shows it. A later call to
 * Splash.setDuracaoAndURLAndMarca with a URL that has no version must leave the saved image as it
 * is.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velverel.VivaMoambique.Dados.PublicacaoManager;
import com.velverel.VivaMoambique.Telas.Splash.Splash;
import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.Android;

/** A title JSON with a newer splash version saves the new splash, shown at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SplashUpdateTest {

    @Test
    public void newerSplashVersionIsSavedAndShownAtTheNextStart() throws Exception {
        PublicacaoManager.clearInstance();
        KioskTest.abrirBanca();
        File splash = new File(MyApplication.getAppContext().getExternalFilesDir(null), "splash/splash.png");
        // The save happens in the background, so the test waits until the file has content.
        assertTrue(Android.waitFor(() -> splash.length() > 0, 10000));

        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        BitmapDrawable img = (BitmapDrawable) ((ImageView) next.findViewById(R.id.splashimg)).getDrawable();
        // The served splash is 40 pixels wide, which tells it apart from the splash bundled with
        // the app.
        assertEquals(40, img.getBitmap().getWidth());

        // A splash URL without its version keeps the saved splash
        Splash.setDuracaoAndURLAndMarca(1500, "http://localhost/7/42/splash.png", true);
        // A freshly built splash activity must still show the 40-pixel image.
        assertEquals(40, ((BitmapDrawable) ((ImageView) Robolectric.buildActivity(SplashActivity.class).setup().get()
                .findViewById(R.id.splashimg)).getDrawable()).getBitmap().getWidth());
    }
}
