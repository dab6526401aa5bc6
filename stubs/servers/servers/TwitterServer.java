/*
 * Stand-in for Twitter's API as twitter4j calls it (request token, authorization page, access token,
 * media upload and status update), pointed at by twitter4j's own twitter4j.* system properties.
 * It makes its own tokens and verifiers and keeps the statuses posted with their media.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers twitter4j's OAuth and posting calls from memory, and every access token it gives is for
 * one user id.
 */
public class TwitterServer {
    static final String DATA = "Wed Dec 09 12:00:00 +0000 2026";
    /** request token -> callback, and request token -> verifier */
    final Map<String, String> callbacks = new ConcurrentHashMap<>(), verifiers = new ConcurrentHashMap<>();
    final Map<String, String> acessos = new ConcurrentHashMap<>();
    public final List<String> postagens = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TwitterServer(int port) throws IOException {
        String base = "http://127.0.0.1:" + port;
        System.setProperty("twitter4j.oauth.consumerKey", "vivamocambique-consumer");
        System.setProperty("twitter4j.oauth.consumerSecret", "vivamocambique-secret");
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
        System.setProperty("twitter4j.uploadBaseURL", base + "/1.1/");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::tratar);
        server.start();
    }

    /** An OAuth parameter, from the Authorization header or the form body. */
    static String oauth(HttpExchange ex, byte[] corpo, String campo) throws IOException {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        Matcher m = Pattern.compile(campo + "=\"([^\"]*)\"").matcher(auth);
        Matcher f = Pattern.compile("(?:^|&)" + campo + "=([^&]*)").matcher(new String(corpo, "UTF-8"));
        return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : f.find() ? URLDecoder.decode(f.group(1), "UTF-8") : null;
    }

    void tratar(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] corpo = ex.getRequestBody().readAllBytes();
        String token = oauth(ex, corpo, "oauth_token");
        // Unlike Twitter, which checks the consumer key and signature, this server checks neither
        // before giving a request token.
        if (path.endsWith("/request_token")) {
            String rt = UUID.randomUUID().toString();
            callbacks.put(rt, oauth(ex, corpo, "oauth_callback"));
            responder(ex, 200, "oauth_token=" + rt + "&oauth_token_secret=s" + rt + "&oauth_callback_confirmed=true");
        } else if (path.endsWith("/authorize")) {
            String rt = ex.getRequestURI().getQuery().replaceAll(".*oauth_token=([^&]*).*", "$1");
            String verifier = UUID.randomUUID().toString();
            verifiers.put(rt, verifier);
            ex.getResponseHeaders().add("Location", callbacks.get(rt) + "?oauth_token=" + rt + "&oauth_verifier=" + verifier);
            responder(ex, 302, "");
        } else if (path.endsWith("/access_token")) {
            String verifier = oauth(ex, corpo, "oauth_verifier");
            if (token == null || verifier == null || !verifier.equals(verifiers.remove(token))) {
                responder(ex, 401, "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}");
                return;
            }
            String at = "42-" + UUID.randomUUID();
            acessos.put(at, "leitor");
            responder(ex, 200, "oauth_token=" + at + "&oauth_token_secret=s" + at + "&user_id=42&screen_name=leitor");
        } else if (token == null || !acessos.containsKey(token)) {
            responder(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        } else if (path.endsWith("media/upload.json")) {
            // Twitter reads the uploaded image, but this server always reports the same type and
            // size, whatever bytes arrive.
            responder(ex, 200, "{\"media_id\":" + (postagens.size() + 1) + ",\"media_id_string\":\"" + (postagens.size() + 1)
                    + "\",\"size\":" + corpo.length + ",\"image\":{\"image_type\":\"image/jpeg\",\"w\":103,\"h\":138}}");
        } else if (path.contains("statuses/update")) {
            String texto = new String(corpo, "UTF-8");
            postagens.add(texto);
            // Twitter echoes the posted status, but this server always answers with the same text
            // and creation time.
            responder(ex, 200, "{\"created_at\":\"" + DATA + "\",\"id\":" + postagens.size() + ",\"id_str\":\"" + postagens.size()
                    + "\",\"text\":\"postado\",\"user\":{\"id\":42,\"name\":\"Leitor\",\"screen_name\":\"leitor\",\"created_at\":\"" + DATA + "\"}}");
        } else {
            responder(ex, 404, "{}");
        }
    }

    static void responder(HttpExchange ex, int status, String corpo) throws IOException {
        byte[] b = corpo.getBytes("UTF-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(b); }
        ex.close();
    }

    public void stop() { server.stop(0); }
}
