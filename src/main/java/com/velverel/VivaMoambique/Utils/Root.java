/*
 * Treats the device as rooted when its build tags contain test-keys or when any path in a fixed
 * list of su binaries and Superuser.apk exists. callDialog shows a warning made from string
 * resources, with a single button that only closes it.
 */
package com.velverel.VivaMoambique.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import com.velverel.VivaMoambique.R;

import java.io.File;

/**
 * Detecta aparelhos com root: compras nao sao feitas neles
 */
public class Root {

	private static final String[] SU = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
			"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };

	public static boolean isDeviceRooted() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys"))
			return true;
		for (String path : SU)
			if (new File(path).exists())
				return true;
		return false;
	}

	public static void callDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.atencao)
				.setMessage(activity.getString(R.string.atencao_message) + "\n" + activity.getString(R.string.root))
				.setPositiveButton(R.string.atencao_botao, null)
				.create().show();
	}
}
