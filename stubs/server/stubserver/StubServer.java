/*
 * Stand-in for the servers the apps call (the school's web server and the media server): one small HTTP
 * server on 127.0.0.1 that keeps its data in memory. Runs reach it through the JVM proxy settings
 * (http.proxyHost/http.proxyPort), which start() sets, so the code's fixed http:// hosts land here unchanged.
 * Each part of the apps has its own Part, tried in turn.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One part of the servers: answers the requests it knows and returns true, else false. */
    public interface Part {
        boolean handle(Request request) throws IOException;
    }

    /** One request: its host, path, parameters (query, matrix ";k=v" segments and form body) and body. */
    public static class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestURI().getHost();
            if (h == null) {
                h = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            host = h;
            String raw = exchange.getRequestURI().getRawPath();
            StringBuilder clean = new StringBuilder();
            for (String segment : raw.split("/", -1)) {
                String[] matrix = segment.split(";");
                if (clean.length() > 0 || !segment.isEmpty()) clean.append('/');
                clean.append(decode(matrix[0]));
                for (int i = 1; i < matrix.length; i++) parse(matrix[i]);
            }
            path = clean.toString().replaceFirst("^/+", "/");
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) for (String pair : query.split("&")) parse(pair);
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) parse(pair);
            }
        }

        private void parse(String pair) {
            if (pair.isEmpty()) return;
            int eq = pair.indexOf('=');
            if (eq < 0) params.put(decode(pair), "");
            else params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public void send(int code, String type, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void send(int code, String type, String text) throws IOException {
            send(code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** Sends data, or the part of it that a "Range: bytes=a-b" header asks for. */
        public void sendRange(String type, byte[] data) throws IOException {
            String range = header("Range");
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (range == null || !range.startsWith("bytes=")) {
                send(200, type, data);
                return;
            }
            String[] ends = range.substring(6).split("-", -1);
            int start = ends[0].isEmpty() ? Math.max(0, data.length - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
            int end = ends[0].isEmpty() || ends[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(ends[1]));
            if (start >= data.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                send(416, type, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            byte[] part = new byte[end - start + 1];
            System.arraycopy(data, start, part, 0, part.length);
            send(206, type, part);
        }
    }

    private static StubServer instance;

    private final HttpServer server;
    private final List<Part> parts = new ArrayList<>();
    /** Every request served, "METHOD host path", for tests to read. */
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StubServer(int port) throws IOException {
        // the parts, one line each
        parts.add(new WenPlayerPart());
        parts.add(new MediaPart());
        parts.add(new SchoolPart());
        parts.add(new SlPlayerPart());
        parts.add(new SlpPart());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server once (on the given port, 0 for any) and points the JVM's http proxy at it. */
    public static synchronized StubServer start(int port) throws IOException {
        if (instance == null) instance = new StubServer(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    public static StubServer start() throws IOException {
        return start(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server's own address, e.g. for a URL a test hands the app. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public synchronized <T extends Part> T part(Class<T> type) {
        for (Part p : parts) if (type.isInstance(p)) return type.cast(p);
        try {
            T p = type.getDeclaredConstructor().newInstance();
            parts.add(p);
            return p;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            log.add(request.method + " " + request.host + " " + request.path);
            List<Part> current;
            synchronized (this) {
                current = new ArrayList<>(parts);
            }
            for (Part p : current) {
                if (p.handle(request)) return;
            }
            request.send(404, "text/plain", "not found: " + request.path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
