/*
 * Static helpers used across the app. They decode double-Base64 settings, read assets and files as
 * UTF-8 text, send form POSTs, keep a per-install UUID in a file, report screen and version facts,
 * load and scale bitmaps, classify exceptions, and show dialogs and toasts. Every reader goes
 * through readBytes, which closes the stream. The asset, file, HTTP, version and installation-ID
 * helpers catch their failures and return null or an empty string instead of throwing.
 * isConnected, sendToast and isToshibaAndMundoTri rely on the context that MyApplication stores in
 * onCreate.
 */
package com.velverel.VivaMoambique.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Utilidades diversas: configuracao ofuscada, arquivos, rede, tela e dialogos
 */
public class MiscUtils {

	/**
	 * Name of the file in getFilesDir that holds the id.
	 */
	private static final String INSTALLATION = "INSTALLATION";
	/**
	 * Caches the id once it has been read. It stays null after a failed read, so the next call
	 * tries again.
	 */
	private static String installationID = null;

	/** As configuracoes ofuscadas sao base64 de base64 */
	public static String toS(String s) {
		// Decodes twice. The inner bytes become a String in the platform default charset, with
		// surrounding whitespace trimmed.
		byte[] once = Base64.decode(s, Base64.DEFAULT);
		return new String(Base64.decode(once, Base64.DEFAULT)).trim();
	}

	/** Texto de um asset, null se nao existir */
	public static String getJsonAsset(Context ctx, String name) {
		try {
			return readAll(ctx.getAssets().open(name));
		} catch (IOException e) {
			return null;
		}
	}

	/** Texto de um arquivo em getFilesDir(), null se nao existir */
	public static String getJsonCache(Context ctx, String name) {
		try {
			// A missing file raises FileNotFoundException, which is an IOException, so the method
			// returns null.
			return readAll(new FileInputStream(new File(ctx.getFilesDir(), name)));
		} catch (IOException e) {
			return null;
		}
	}

	private static String readAll(InputStream in) throws IOException {
		return new String(readBytes(in), "UTF-8");
	}

	/** Le todo o stream e o fecha */
	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null; a missing active network also gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** POST dos pares codificados como formulario; retorna o corpo, ou "" em caso de falha */
	public static String getHTTPString(String url, List<NameValuePair> pairs) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			// Pairs are encoded as name=value joined by &, in UTF-8. For example, a=1 and b=x y
			// become a=1&b=x+y.
			out.write(URLEncodedUtils.format(pairs, "UTF-8").getBytes("UTF-8"));
			out.close();
			// A non-200 reply returns "" just like a network error, so callers cannot tell the two
			// apart.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			return readAll(con.getInputStream());
		} catch (Exception e) {
			LogTab.e(Constants.getLoggerName(), "Erro HTTP " + url, e);
			return "";
		} finally {
			if (con != null)
				con.disconnect();
		}
	}

	/** Identificador criado uma vez por instalacao e mantido num arquivo */
	public synchronized static String getUniqueInstallationID(Context ctx) {
		if (installationID == null) {
			File file = new File(ctx.getFilesDir(), INSTALLATION);
			try {
				// The UUID is written only when the file is absent and is always read back
				// afterwards, so later calls, and later runs while the file remains, get the same
				// value.
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				installationID = readAll(new FileInputStream(file));
			} catch (IOException e) {
				LogTab.e(Constants.getLoggerName(), "Erro installation id", e);
				return "";
			}
		}
		return installationID;
	}

	public static String getVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getScreenCategory(Context ctx) {
		// Masks screenLayout down to its size bits; undefined or unknown sizes fall to normal.
		switch (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL: return "small";
			case Configuration.SCREENLAYOUT_SIZE_LARGE: return "large";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE: return "xlarge";
			default: return "normal";
		}
	}

	/** Categoria da tela como o admag espera: tablet ou phone */
	public static String getScreenCategoryAdmag(Context ctx) {
		String c = getScreenCategory(ctx);
		return c.equals("large") || c.equals("xlarge") ? "tablet" : "phone";
	}

	public static Bitmap getBitmapFromAsset(Context ctx, String name) {
		try {
			InputStream in = ctx.getAssets().open(name);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Redimensiona mantendo a proporcao para a altura pedida */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int height) {
		// A null or zero-height bitmap is returned unchanged, which also avoids a division by
		// zero.
		if (bitmap == null || bitmap.getHeight() == 0)
			return bitmap;
		// The width keeps the aspect ratio and is at least 1. For example, 400x300 scaled to
		// height 150 gives width round(400*0.5) = 200.
		int width = Math.max(1, Math.round(bitmap.getWidth() * (height / (float) bitmap.getHeight())));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Relogio do aparelho muito diferente do servidor */
	public static boolean exceptionIsDateProblema(Exception e) {
		// Matches on the exception's text, so any exception whose toString contains
		// RequestTimeTooSkewed counts.
		return e != null && e.toString().contains("RequestTimeTooSkewed");
	}

	public static boolean exceptionIsTimeOutProblem(Exception e) {
		// Walks the cause chain. String.valueOf turns a null message into the text null, so the
		// lowercase check cannot throw.
		for (Throwable t = e; t != null; t = t.getCause())
			if (t instanceof SocketTimeoutException || String.valueOf(t.getMessage()).toLowerCase().contains("timed out"))
				return true;
		return false;
	}

	/** Dialogo de erro de data/hora ou de falha ao baixar, como no Splash */
	public static Dialog internetErrorDialog(final boolean skewed, final Context ctx) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		if (skewed) {
			builder.setTitle(R.string.titulo_erro_data_hora);
			builder.setMessage(R.string.explicacao_erro_data_hora);
		} else {
			builder.setTitle(R.string.nao_baixou_json_title);
			builder.setMessage(R.string.nao_baixou_json_descricao);
		}
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only the date/time variant opens the system date settings; the download-error
				// variant just closes.
				if (skewed)
					ctx.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
			}
		});
		return builder.create();
	}

	/** Mostra um toast a partir de uma thread de trabalho */
	public static void sendToast(final int resId) {
		// Posting to the main looper lets callers on any thread show the toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(MyApplication.getAppContext(), resId, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static boolean isToshibaAndMundoTri() {
		return "toshiba".equalsIgnoreCase(Build.MANUFACTURER)
				&& MyApplication.getAppContext().getPackageName().toLowerCase().contains("mundotri");
	}
}
