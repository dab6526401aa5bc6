/*
 * Sends text to one of two SQS queues, gzip-compressing and Base64-encoding the body first.
 * sendMessage maps the type code to a queue name, looks up and caches that queue's URL on first
 * connected use, then posts through the shared client. Two static URL fields hold the cached URLs
 * across calls, and getGZip reverses setGZip.
 */
package amazon;

import android.util.Base64;

import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.model.ListQueuesRequest;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MiscUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SQS {

	/**
	 * Cached URL of the main queue; stays null until a lookup succeeds.
	 */
	private static String url = null;
	public static final int CODSQS = 0;
	public static final int CODSQSERR = 1;
	private static String urlErro = null;

	public static AmazonSQS getInstance()
	{
		return AmazonClientManager.getInstance().sqs();
	}

	public static SendMessageResult sendMessage(String body, int typemsg)
	{
		SendMessageResult result = null;
		String QUEUE = "";
		// Any other code leaves QUEUE empty, so neither lookup below runs.
		if(typemsg == CODSQS)
			QUEUE = Constants.getFilaSQS();
		else if(typemsg == CODSQSERR)
			QUEUE = Constants.getFilaSQSLogs();
	
		if(url==null && typemsg == CODSQS && MiscUtils.isConnected())
		{
			try {
				// Takes the first URL whose queue name starts with QUEUE; an empty list throws, is
				// caught and returns null without caching, so the next call retries.
				url = getInstance().listQueues(new ListQueuesRequest(QUEUE)).getQueueUrls().get(0);		
			} catch (Exception e) {
				LogTab.w(Constants.getLoggerName(), "Erro ao gerar url sqs", e);
				return result;
			}
		}
		if(urlErro==null && typemsg == CODSQSERR && MiscUtils.isConnected())
		{
			try {
				urlErro = getInstance().listQueues(new ListQueuesRequest(QUEUE)).getQueueUrls().get(0);		
			} catch (Exception e) {
				LogTab.w(Constants.getLoggerName(), "Erro ao gerar url sqs erro", e);
				return result;
			}
		}
	
		// Chooses the cached URL by queue name, not by typemsg.
		String urlUso = QUEUE.equals(Constants.getFilaSQSLogs())?urlErro:url;
	
		// Null when offline before the first lookup, so nothing is sent and null is returned.
		if(urlUso!=null)
		{
			byte[] bodyb = null;
			try
			{
				bodyb = SQS.setGZip(body);
			}
			catch(Throwable t)
			{
				LogTab.e(Constants.getLoggerName(), "Erro GZIP",t);
			}
			SendMessageRequest req = new SendMessageRequest(urlUso, Base64.encodeToString(bodyb, Base64.DEFAULT));
			try
			{
				result = getInstance().sendMessage(req); 
			}
			catch(Exception e)
			{
				// A failed send also yields null, so callers cannot tell it from a skipped send.
				result = null;
				LogTab.w(Constants.getLoggerName(), "Conexao limitada, nao consegui enviar sqs");
			}
		}
		return result;
	}

	public static byte[] setGZip(String str) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(str.length());
		GZIPOutputStream gos = new GZIPOutputStream(os);
		// Encodes with the platform default charset, the same one getGZip uses to decode.
		gos.write(str.getBytes());
		gos.close();
		byte[] compressed = os.toByteArray();
		os.close();
		return compressed;
	}

	public static String getGZip(byte[] compressed) throws IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(compressed);
		// Reads through a 32-byte buffer, matching the chunk size below.
		GZIPInputStream gis = new GZIPInputStream(is, 32);
		// collect all bytes first so multi-byte characters are not split across chunks
		ByteArrayOutputStream string = new ByteArrayOutputStream();
		byte[] data = new byte[32];
		int bytesRead;
		while ((bytesRead = gis.read(data)) != -1) {
			string.write(data, 0, bytesRead);
		}
		gis.close();
		is.close();
		return new String(string.toByteArray());
	}

}
