/*
 * Decodes bitmaps from a path, a stream or bytes, always reading the whole input into memory
 * first. decodeBytes starts at the given sample size and doubles it after each OutOfMemoryError,
 * up to 64, and returns null beyond that. ShrinkBitmap first decodes only the bounds to pick the
 * largest power-of-two sample that keeps both sides at least the target size.
 */
package com.velverel.VivaMoambique.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velverel.VivaMoambique.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodifica bitmaps tentando de novo com uma amostragem maior quando falta memoria
 */
public class RobustBitmap {

	private static final int MAX_SAMPLE = 64;

	public static Bitmap decodeBitmap(String path, int sample) {
		try {
			return path == null || !new File(path).exists() ? null : decodeStream(new FileInputStream(path), sample);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap decodeStream(InputStream in, int sample) {
		try {
			return decodeBytes(MiscUtils.readBytes(in), sample);
		} catch (IOException e) {
			return null;
		}
	}

	/** Decodifica o arquivo reduzido para caber em largura x altura */
	public static Bitmap ShrinkBitmap(String path, int width, int height) {
		try {
			return path == null || !new File(path).exists() ? null : ShrinkBitmap(new FileInputStream(path), width, height);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap ShrinkBitmap(InputStream in, int width, int height) {
		try {
			byte[] data = MiscUtils.readBytes(in);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
			return decodeBytes(data, sampleFor(bounds, width, height));
		} catch (IOException e) {
			return null;
		}
	}

	private static int sampleFor(BitmapFactory.Options bounds, int width, int height) {
		int sample = 1;
		// Doubles while one more halving would still cover both sides. For example, 1000x800 into
		// 200x200 gives 4, because 8 would leave only 125 pixels of width.
		while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height)
			sample *= 2;
		return sample;
	}

	private static Bitmap decodeBytes(byte[] data, int sample) {
		// Starts at 1 when sample is 0 or negative. A start above 64 skips the loop entirely and
		// returns null.
		for (int s = Math.max(1, sample); s <= MAX_SAMPLE; s *= 2) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = s;
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (OutOfMemoryError e) {
				LogTab.w(Constants.getLoggerName(), "Sem memoria, amostragem " + s * 2);
			}
		}
		return null;
	}
}
