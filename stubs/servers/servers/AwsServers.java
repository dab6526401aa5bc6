/*
 * Stand-ins for Amazon SQS and S3 on this machine: ElasticMQ with the two statistics queues of
 * conf.json, and S3Proxy over an in-memory blob store holding the buckets kept in stubs/content/s3.
 */
package servers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.commons.io.IOUtils;
import org.elasticmq.rest.sqs.SQSRestServer;
import org.elasticmq.rest.sqs.SQSRestServerBuilder;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * Runs local ElasticMQ and S3Proxy servers for the two queues and the bucket folders.
 */
public class AwsServers {
    public static final String[] FILAS = { "estatisticas", "logs_erros" };
    private final SQSRestServer sqs;
    private final S3Proxy s3;

    public AwsServers(int sqsPort, int s3Port, File buckets) throws Exception {
        ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME))
                .setLevel(ch.qos.logback.classic.Level.WARN);
        sqs = SQSRestServerBuilder.withPort(sqsPort).withInterface("127.0.0.1").start();
        sqs.waitUntilStarted();
        for (String fila : FILAS)
            post("http://127.0.0.1:" + sqsPort + "/", "Action=CreateQueue&QueueName=" + fila);

        // This store is only in memory, unlike S3, which keeps objects: uploads are lost on stop,
        // and each start reloads only the folder's files.
        BlobStore store = ContextBuilder.newBuilder("transient").credentials("identity", "credential")
                .build(BlobStoreContext.class).getBlobStore();
        for (File bucket : buckets.listFiles()) {
            store.createContainerInLocation(null, bucket.getName());
            try (Stream<Path> files = Files.walk(bucket.toPath())) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    String key = bucket.toPath().relativize(f).toString().replace(File.separatorChar, '/');
                    store.putBlob(bucket.getName(), store.blobBuilder(key).payload(Files.readAllBytes(f)).build());
                }
            }
        }
        s3 = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:" + s3Port)).build();
        s3.start();
        while (!"STARTED".equals(s3.getState())) Thread.sleep(50);
    }

    static String post(String url, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream()) { out.write(form.getBytes("UTF-8")); }
        return IOUtils.toString(con.getInputStream(), "UTF-8");
    }

    public void stop() throws Exception {
        s3.stop();
        sqs.stopAndWait();
    }
}
