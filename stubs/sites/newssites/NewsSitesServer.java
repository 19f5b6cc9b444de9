// Stand-in for the news sites the app fetches feeds and images from (see Sources): a local HTTP
// proxy on 127.0.0.1 that answers each absolute http:// URL with a file from a folder, named by
// fileNameFor(url), or 404 when there is no such file.
package newssites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NewsSitesServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final File folder;

    private NewsSitesServer(File folder) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "news-sites-server");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on a free port and makes it the JVM's HTTP proxy. */
    public static NewsSitesServer start(File folder) throws IOException {
        NewsSitesServer s = new NewsSitesServer(folder);
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.getPort()));
        return s;
    }

    /** The file name served for a URL: host + path + ("?" + query), other than [A-Za-z0-9._-] as '_'. */
    public static String fileNameFor(String url) {
        try {
            URL u = new URL(url);
            return name(u.getHost(), u.getPath(), u.getQuery());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(url, e);
        }
    }

    private static String name(String host, String path, String query) {
        String s = host + (path == null ? "" : path) + (query == null ? "" : "?" + query);
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Stops the server and clears the proxy properties. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String header = exchange.getRequestHeaders().getFirst("Host");
                host = header == null ? "" : header.replaceFirst(":\\d+$", "");
            }
            File file = new File(folder, name(host, uri.getRawPath(), uri.getRawQuery()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName(), body));
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }

    private static String contentType(String name, byte[] body) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        // Feeds often have no extension (e.g. .../rssfeed/TopNews): treat anything starting with '<' as XML.
        if (n.endsWith(".xml") || n.endsWith(".rss") || new String(body, 0, Math.min(body.length, 64)).replace("\uFEFF", "").trim().startsWith("<")) {
            return "application/xml";
        }
        return "application/octet-stream";
    }
}
