/*
 * Extracts every entry of a zip file into a target folder. Folders are created as needed. Each
 * entry's path is checked against the folder before anything is written. Any IOException is
 * logged, and the result is reported as true or false instead of being thrown.
 */
package com.velverel.VivaMoambique.Utils;

import com.velverel.VivaMoambique.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Descompacta um zip numa pasta, criando as pastas necessarias
 */
public class Unzipper {

	public static boolean unzip(File zip, String dir) {
		byte[] buffer = new byte[8192];
		try {
			// The trailing separator makes the prefix check exact, so a folder such as /x/105 does
			// not accept an entry that resolves into /x/1050.
			String pasta = new File(dir).getCanonicalPath() + File.separator;
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			try {
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					File out = new File(dir, entry.getName());
					// An entry named ../a.jpg resolves above the target folder and fails this
					// check. The throw lands in the catch below, so unzip returns false, and files
					// already extracted from earlier entries stay on disk.
					if (!out.getCanonicalPath().startsWith(pasta))
						throw new IOException("Entrada fora da pasta: " + entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					// This is needed for zips that list a file without a separate entry for its
					// folder, such as thumb/4.jpg with no thumb/ entry.
					out.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(out);
					try {
						int n;
						// in.read returns -1 at the end of the current entry rather than the end
						// of the zip, so each file gets exactly its own bytes.
						while ((n = in.read(buffer)) != -1)
							fos.write(buffer, 0, n);
					} finally {
						fos.close();
					}
				}
			} finally {
				in.close();
			}
			// The method returns true only after every entry has been written.
			return true;
		} catch (IOException e) {
			LogTab.e(Constants.getLoggerName(), "Erro ao descompactar " + zip, e);
			return false;
		}
	}
}
