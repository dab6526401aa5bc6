/*
 * Reads a file in 8 KB blocks into an MD5 digest and returns the 16-byte result as 32 lowercase
 * hex characters.
 */
package com.velverel.VivaMoambique.Utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 de arquivos, em hexadecimal minusculo (como o ETag do S3)
 */
public class MD5Utils {

	public static String getMD5Checksum(String path) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				md.update(buffer, 0, n);
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest())
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
