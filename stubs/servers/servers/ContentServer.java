/*
 * Stand-in for CloudFront and the admag ad server: serves the folder stubs/content over HTTP,
 * ignoring CloudFront's signing query, and answers the ad server's POST with the ad list kept
 * in that folder (admag/anuncios.json).
 */
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ContentServer {
    private final HttpServer server;

    public ContentServer(final File root, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                exchange.getRequestBody().readAllBytes();
                path = path + ".json";
            }
            File file = new File(root, path).getCanonicalFile();
            byte[] body = null;
            if (file.getPath().startsWith(root.getCanonicalPath()) && file.isFile())
                body = Files.readAllBytes(file.toPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Sent without a Content-Type header, unlike CloudFront, which passes on the
                // stored one.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            exchange.close();
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public void stop() { server.stop(0); }
}
