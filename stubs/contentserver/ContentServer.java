// Stand-in for the app's content server, which can't be had here.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the files under stubs/content: GET /PATH answers PATH.json or else the file PATH (404
 * when neither exists), and POST /languages answers languages.json. Every POST is stored by its
 * path (languages, keepintouch, upload/NAME...) and, but for languages, answered "{}"; getPosted
 * reads it back.
 * The start command and the tests start it on a free localhost port and store getUrl() in the
 * preference content_server_url.
 */
public class ContentServer {

    private final HttpServer server;
    private final File content;
    private final Map<String, byte[]> posted = new ConcurrentHashMap<>();

    private ContentServer(File content) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves stubs/content of the working folder (the project's root).
     */
    public static ContentServer start() throws IOException {
        return new ContentServer(new File("stubs/content"));
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The last body POSTed to path, e.g. "keepintouch" or "upload/user_model"; null when none.
     */
    public String getPosted(String path) {
        byte[] body = posted.get(path);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        byte[] answer = null;
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post) {
            posted.put(path, body);
        }
        if (post && !path.equals("languages")) {
            answer = "{}".getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(content, path + ".json");
            if (!file.isFile()) {
                file = new File(content, path);
            }
            if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            }
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        }
        exchange.close();
    }
}
