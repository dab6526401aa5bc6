/*
 * Runs downloads on a shared cached pool of daemon threads named Downloader and returns a Future
 * for each. The task opens the URL with a 15 000 ms connect timeout and a 30 000 ms read timeout.
 * Any status other than 200 is rejected with an IOException; otherwise the body is copied into the
 * given file in 8 KB chunks and that file is returned.
 */
package com.velverel.VivaMoambique.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Baixa uma URL para um arquivo numa thread de trabalho
 */
public class Downloader {

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "Downloader");
			// Daemon threads do not keep the process's JVM running while a download is still
			// pending.
			t.setDaemon(true);
			return t;
		}
	});

	/** O Future falha quando o download falha */
	public static Future<File> download(final File file, final String url) {
		return executor.submit(new Callable<File>() {
			public File call() throws IOException {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(15000);
				con.setReadTimeout(30000);
				try {
					if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new IOException("HTTP " + con.getResponseCode() + " " + url);
					InputStream in = con.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1)
							out.write(buffer, 0, n);
					} finally {
						out.close();
						in.close();
					}
					return file;
				} finally {
					con.disconnect();
				}
			}
		});
	}
}
