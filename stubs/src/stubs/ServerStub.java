/*
 * One handler on the JDK HTTP server sorts every request by method and path prefix, and the
 * volatile config lets a test thread call setConfig and have the next GET /config/ request return
 * the new text.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's config and results server, on the JDK's HTTP server at 127.0.0.1.
 * GET /config/{appKey} answers with the config it holds (stubs/config.json unless a test sets another);
 * GET /images/{name} serves the image stubs/images/{name}, as a visual variant names it;
 * every other request is kept (method, path and body) and answered with an empty JSON object.
 * Run alone: java stubs/src/stubs/ServerStub.java [port] [config file]
 */
public final class ServerStub {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile String config;

    public ServerStub(int port, String config) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ServerStub start(String configFile) throws IOException {
        return new ServerStub(0, new String(Files.readAllBytes(Paths.get(configFile)), StandardCharsets.UTF_8));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public List<String> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String answer;
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/images/")) {
            byte[] image = Files.readAllBytes(Paths.get("stubs", path));
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/config/")) {
            answer = config;
        } else {
            received.add(exchange.getRequestMethod() + " " + path + " " + body);
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/config.json";
        ServerStub stub = new ServerStub(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("config and results server stand-in at " + stub.url());
    }
}
