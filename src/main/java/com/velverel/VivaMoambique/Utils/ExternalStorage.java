/*
 * True only when the external storage state equals MEDIA_MOUNTED, meaning it is mounted with read
 * and write access.
 */
package com.velverel.VivaMoambique.Utils;

import android.os.Environment;

/**
 * Estado do armazenamento externo
 */
public class ExternalStorage {

	public static boolean canWrite() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
