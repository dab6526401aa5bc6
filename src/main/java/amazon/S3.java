/*
 * Downloads an S3 object to a local file and can resume a partial file. downloadFileContinuavel
 * compares the local MD5 with the object's ETag, then appends only the missing byte range through
 * downloadFile. A shared volatile flag lets another thread stop the copy loop; the partial file
 * stays on disk for the next call. A resumed file that reaches full size is re-checked and fully
 * re-downloaded if it still differs.
 */
package amazon;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.velverel.VivaMoambique.Constants;
import com.velverel.VivaMoambique.Utils.LogTab;
import com.velverel.VivaMoambique.Utils.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;

public class S3 {

	public static final String OBJECT_NAME = "_object_name";
	public static final String BUCKET_NAME = "_bucket_name";
	/**
	 * Set by pauseDownload() and cleared by the download that sees it, so one pause stops one
	 * transfer.
	 */
	private static volatile boolean pauseDownload = false;

	public static AmazonS3 getInstance()
	{
		return AmazonClientManager.getInstance().s3();
	}
	
	public static void pauseDownload() {
		synchronized (S3.class) {
			pauseDownload = true;		
		}
	}

	public static void downloadFileContinuavel(String path, String bucketName, String objectName) throws Exception, AmazonClientException 
	{
		// -1 tells downloadFile to fetch the whole object with no range.
		long offset =-1, length=-1;
		File file = new File(path);
		String remoteMD5 = null;
		FileOutputStream out = null;
		boolean ja_baixou_e_ta_certo = false;
		if(file!=null && file.exists())
		{
			String localMD5 = null;
			try
			{
				localMD5 = MD5Utils.getMD5Checksum(path);
			}catch (Exception e) {
				LogTab.w(Constants.getLoggerName(), "Erro ao pegar local MD5 - if file exists", e);
			}
			ObjectMetadata meta = getInstance().getObjectMetadata(bucketName, objectName);
			/* get eTag on Amazon */
			remoteMD5 = meta.getETag();
			if(localMD5!=null && localMD5.equals(remoteMD5))
				ja_baixou_e_ta_certo = true;
			// Example: a 600-byte file and a 1000-byte object request the range 600 to 1000.
			offset = file.length();
			length = meta.getContentLength();
			// Append mode makes the fetched range follow the bytes already on disk.
			out = new FileOutputStream(file, true);
		}else{
			// remoteMD5 stays null here, so no checksum check runs after this download.
			out = new FileOutputStream(path);
		}
		if(!ja_baixou_e_ta_certo){
			downloadFile(out, bucketName, objectName, offset, length);
			/* pausado no meio: o arquivo continua parcial e o download retoma dai */
			if(remoteMD5!=null && file.length() >= length)
			{
				// Reached only when resuming and the file has grown to the object's size; a paused
				// transfer leaves it shorter and skips this.
				String localMD5 = null;
				try
				{
					localMD5 = MD5Utils.getMD5Checksum(path);
				}catch (Exception e) {
					LogTab.w(Constants.getLoggerName(), "Erro ao pegar local MD5", e);
				}
				if(localMD5==null || !localMD5.equals(remoteMD5)){
					/* o arquivo local nao bate com o S3, vamos baixar tudo do comeco! */
					out = new FileOutputStream(path);
					// The new stream truncates the file, and -1 fetches the object from byte zero.
					downloadFile(out, bucketName, objectName, -1, -1);
				}
			}
		}
		out.close();
	}
	
	public static void downloadFile(FileOutputStream out, String bucketName, String objectName, long offset, long contentLength) throws Exception, AmazonClientException
	{
		byte[] buffer = new byte[1024];
		try 
		{
			LogTab.i(Constants.getLoggerName(), objectName);
			GetObjectRequest req = new GetObjectRequest(bucketName, objectName);
			if(offset!=-1){
				req.setRange(offset, contentLength);
			}
			S3Object obj = getInstance().getObject(req);	            
			S3ObjectInputStream is = obj.getObjectContent();
			int len;
			// Stops at end of stream or once the pause flag is seen.
			while((len = is.read(buffer)) > 0 && !pauseDownload) {
				out.write(buffer, 0, len);
			}
			if(pauseDownload){
				pauseDownload = false;
				// abort drops the connection instead of reading the rest of the body.
				is.abort();
			}else{
				is.close();				
			}
		}
		catch(AmazonClientException e)
		{
			LogTab.e(Constants.getLoggerName(), "S3 - AmazonClientException", e);
			throw e;
		}
		catch(Exception e)
		{
			LogTab.e(Constants.getLoggerName(), "S3 - Exception", e);
			throw e;
		}
		finally
		{
			// Always closes the caller's stream, even after a pause or an error.
			out.close();
		}
	}
}
