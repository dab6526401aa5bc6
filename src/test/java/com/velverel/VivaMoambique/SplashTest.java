/*
 * Checks that the launcher entry resolves to SplashActivity and that the splash screen shows a
 * real bitmap.
 */
package com.velverel.VivaMoambique;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velverel.VivaMoambique.Telas.Splash.SplashActivity;
import com.velverel.VivaMoambique.Utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void launcherEntryShowsSplashImage() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(MyApplication.getAppContext().getPackageName());
        // Queries the launcher intent limited to this app's package, and takes the first match.
        ResolveInfo launcher = MyApplication.getAppContext().getPackageManager().queryIntentActivities(main, 0).get(0);
        assertTrue(launcher.activityInfo.name.equals(SplashActivity.class.getName()));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView img = splash.findViewById(R.id.splashimg);
        BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
        assertNotNull(drawable.getBitmap());
        // A width above one rules out an empty placeholder bitmap.
        assertTrue(drawable.getBitmap().getWidth() > 1);
    }
}
