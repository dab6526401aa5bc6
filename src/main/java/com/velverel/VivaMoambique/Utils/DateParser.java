package com.velverel.VivaMoambique.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Le a data de primeira_publicacao do json do titulo
 */
public class DateParser {

	private static final String[] FORMATOS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	public static Date parse(String texto) {
		for (String formato : FORMATOS) {
			try {
				return new SimpleDateFormat(formato, Locale.US).parse(texto);
			} catch (ParseException e) {
				// tenta o proximo formato
			}
		}
		return null;
	}
}
