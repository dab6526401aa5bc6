/*
 * Builds one shared S3 client and one SQS client lazily, from the access ID and secret key in
 * Constants. Each client is created on its first call and reused afterwards. When Constants gives
 * a non-empty endpoint, the client is pointed there, and S3 also switches to path-style access.
 * getInstance and both getters are synchronized, so concurrent callers receive the same objects.
 */
package amazon;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.sqs.AmazonSQS;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.velverel.VivaMoambique.Constants;

/**
 * Cria os clientes da Amazon com as chaves da configuracao. Os endpoints S3Endpoint e
 * SQSEndpoint do conf.json, quando existem, apontam os clientes para outro servidor.
 */
public class AmazonClientManager {

	private static AmazonClientManager instance;
	private AmazonS3Client s3;
	private AmazonSQSClient sqs;

	public static synchronized AmazonClientManager getInstance() {
		if (instance == null)
			instance = new AmazonClientManager();
		return instance;
	}

	public synchronized AmazonS3 s3() {
		if (s3 == null) {
			s3 = new AmazonS3Client(credentials());
			if (!Constants.getS3Endpoint().equals("")) {
				s3.setEndpoint(Constants.getS3Endpoint());
				s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
			}
		}
		return s3;
	}

	public synchronized AmazonSQS sqs() {
		if (sqs == null) {
			sqs = new AmazonSQSClient(credentials());
			if (!Constants.getSQSEndpoint().equals(""))
				sqs.setEndpoint(Constants.getSQSEndpoint());
		}
		return sqs;
	}

	/**
	 * Creates a new credentials object on each call, but it is only reached while a client is
	 * first being built.
	 */
	private BasicAWSCredentials credentials() {
		return new BasicAWSCredentials(Constants.getAwsAccessID(), Constants.getAwsSecretKey());
	}
}
