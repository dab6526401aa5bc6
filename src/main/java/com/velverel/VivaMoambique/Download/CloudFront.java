package com.velverel.VivaMoambique.Download;

import android.net.Uri;

import com.amazonaws.AmazonClientException;
import com.amazonaws.org.apache.http.NameValuePair;
import com.amazonaws.org.apache.http.client.utils.URIBuilder;
import com.amazonaws.org.apache.http.message.BasicNameValuePair;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MiscUtils;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

/**
 * CloudFront utils 
 * Monta as URLs do CloudFront e baixa os arquivos de json.
 * 
 */
public class CloudFront {
	/**
	 * Retorna uma string com um json no cloudfront
	 * Faz o download do arquivo de json para cache, e depois le o cache
	 * @param NOME_CACHE nome do arquivo de cache, exemplo edicoes.json
	 * @return texto lido do cache
	 * @throws AmazonClientException 
	 */
	public static String getJsonAmazon(String NOME_CACHE, String objectName, String versao) throws AmazonClientException {
		// The version goes in as the first query parameter, so a new version gives a new URL and
		// the old cached copy is not served.
		String url = CloudFront.getCloudFrontURL(objectName, versao);
		
		// Faz o download para um arquivo temporario
		File file =new File( MyApplication.getAppContext().getFilesDir()+"/"+NOME_CACHE+"tmp");
		// The download goes to a separate "tmp" file, so a failed download leaves the cache file
		// from the last good download untouched.
		Future<File> jsonFuture = Downloader.download(file, url);
		
		try {
			// This blocks until the download ends. The rename runs only if the download succeeded.
			file = jsonFuture.get();
			// Renomeia para o nome certo
			file.renameTo(new File(MyApplication.getAppContext().getFilesDir()+"/"+NOME_CACHE));
		} catch (Exception e) {
			// On any failure the last cached json is still read and returned below.
			LogTab.e(Constants.getLoggerName(), "Erro ao pegar json", e);
		} 
		
		// Le o Json do cache
		return MiscUtils.getJsonCache(MyApplication.getAppContext(),NOME_CACHE);
	}
	
	
	
	/**
	 * Retorna uma URL correta para o objeto informado, já assinado com a chave de acesso
	 * da configuracao do app
	 * @param objectName nome do objeto
	 * @return a URL 
	 */
	public static String getCloudFrontURL(String objectName) {
		// Colocar uma / no nome do objeto
		String uri = "/"+objectName;
	    // Only the scheme, host, fragment and query come from the configured signed URL. Its path
	    // is replaced by "/"+objectName, and its port is not copied.
	    Uri url = Uri.parse(Constants.getCloudFrontSignedUrl());
	    URIBuilder builder = new URIBuilder();
	    
	    builder.setScheme(url.getScheme()).setHost(url.getHost()).setPath(uri)
	    	   .setFragment(url.getFragment()).setQuery(url.getQuery());
	    return builder.toString();
	}

	/**
	 * Retorna uma URL correta para o objeto informado, já assinado com a chave de acesso
	 * da configuracao do app, com o parametro de versao "v" no inicio da query
	 * @param objectName nome do objeto
	 * @param versao versao do objeto
	 * @return a URL 
	 */
	public static String getCloudFrontURL(String objectName, String versao) {
		// Colocar uma / no nome do objeto
		String uri = "/"+objectName;
	    Uri url = Uri.parse(Constants.getCloudFrontSignedUrl());
	    URIBuilder builder = new URIBuilder();
	    
	    builder.setScheme(url.getScheme()).setHost(url.getHost()).setPath(uri)
	    	   .setFragment(url.getFragment()).setQuery(url.getQuery());
	    
	    // With "edicoes.json" and version "3", this gives "/edicoes.json?v=3&" followed by the
	    // signed parameters.
	    List<NameValuePair> param = builder.getQueryParams();
	    param.add(0, new BasicNameValuePair("v", versao));
	    
	    // The query is cleared and rebuilt, because addParameter appends and would leave "v" last,
	    // with the old parameters repeated.
	    builder.removeQuery();	    
	    
	    for (NameValuePair nameValue : param) {
	    	builder.addParameter(nameValue.getName(), nameValue.getValue());
		}
	   
	    return builder.toString();
	}
	
	/**
	 * Retorna uma URL correta para o objeto informado, já assinado com a chave de acesso do admag
	 * @param objectName nome do objeto
	 * @return a URL 
	 */
	public static String getCloudFrontURLAdmag(String objectName) {
		// Colocar uma / no nome do objeto
		String uri = "/"+objectName;
	    Uri url = Uri.parse(Constants.getCloudFrontAdmag());
	    URIBuilder builder = new URIBuilder();
	    
	    builder.setScheme(url.getScheme()).setHost(url.getHost()).setPath(uri)
	    	   .setFragment(url.getFragment()).setQuery(url.getQuery());
	    return builder.toString();
	}
	
}
