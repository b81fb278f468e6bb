/*
 * Stand-in for the two servers that the library posts to, which can't be had here: the publish
 * API (POST .../api/publishapi.php) and the crash server's comments API
 * (POST .../androidserver/api/comments_manager.do). It serves both on loopback:
 *   java stubs/server/PromoServer.java PORT [PUBLISHED_CHANNEL ...]
 * The publish API answers "true" when the posted appChannel is one of the channels given, else
 * "false"; the comments API keeps and prints each report it receives.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PromoServer {
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

    /** The publish requests and the crash reports received, each with its form fields in order. */
    public final List<Map<String, String>> publishRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> channels;
    private final HttpServer http;

    public PromoServer(int port, Collection<String> publishedChannels) throws IOException {
        channels = new HashSet<>(publishedChannels);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = null;
        } else if (path.endsWith("/api/publishapi.php")) {
            Map<String, String> form = readForm(exchange);
            publishRequests.add(form);
            answer = String.valueOf(channels.contains(form.get("appChannel")));
            System.out.println("publish " + form + " -> " + answer);
        } else if (path.endsWith("/androidserver/api/comments_manager.do")) {
            Map<String, String> form = readForm(exchange);
            reports.add(form);
            System.out.println("crash report #" + reports.size() + ":");
            form.forEach((name, value) -> System.out.println("  " + name + ": " + value));
            answer = "ok";
        } else {
            answer = null;
        }
        byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The urlencoded form, decoded in the charset that the request names (UTF-8 if none). */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher charset = CHARSET.matcher(type == null ? "" : type);
        String encoding = charset.find() ? charset.group(1) : "UTF-8";
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(name, encoding), URLDecoder.decode(value, encoding));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        PromoServer server = new PromoServer(Integer.parseInt(args[0]),
                Arrays.asList(args).subList(1, args.length));
        System.out.println("promo server on 127.0.0.1:" + server.port() + ", published channels "
                + server.channels);
        System.out.println("  -Dpromo.publish.url=http://127.0.0.1:" + server.port() + "/api/publishapi.php");
        System.out.println("  -Dpromo.crash.url=http://127.0.0.1:" + server.port() + "/androidserver/");
    }
}
