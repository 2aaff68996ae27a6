// Stand-in for the app's backend (appta and host servers) and the outside web APIs it calls; serves the app's own requests.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1: the app's backend (paths under api/), the uploaded files it keeps
 * (uploads/), placeholder images (static/), and plain stand-ins of Google Geocoding and Places, YouTube
 * commentThreads and the Twitter REST API with its OAuth steps. Everything the app sends is kept in
 * memory; the seed data comes from server/seed.json on the class path.
 */
public class StandInServer {

    private final HttpServer http;
    private final Backend backend;
    private final OutsideApis outside;

    private StandInServer(HttpServer http) {
        this.http = http;
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.backend = new Backend(base);
        this.outside = new OutsideApis(base, backend);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
        }
    }

    /** The base that the app's server settings take, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = Request.read(exchange);
            Reply reply = outside.handle(request);
            if (reply == null) reply = backend.handle(request);
            if (reply == null) reply = Reply.status(404, "no such path: " + request.path);
            byte[] body = reply.body;
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
            exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    /** An uploaded file part. */
    static class Upload {
        final String fileName;
        final String contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A request with its parameters merged from the query, a form, a JSON object or a multipart body. */
    static class Request {
        String method;
        String path;
        String authorization;
        final Map<String, String> params = new HashMap<>();
        JsonObject json;
        final Map<String, Upload> files = new HashMap<>();

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request r = new Request();
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getRawPath().substring(1);
            r.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            parseForm(exchange.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length == 0 || type == null) return r;
            if (type.startsWith("application/json")) {
                r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                    JsonElement v = e.getValue();
                    r.params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
            }
            return r;
        }

        static void parseForm(String raw, Map<String, String> into) throws IOException {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private static void parseMultipart(byte[] body, String boundary, Request r) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                if (headersStart > body.length || body[start + delimiter.length] == '-') break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                if (fileName != null) {
                    String contentType = "application/octet-stream";
                    for (String line : headers.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) contentType = line.substring(13).trim();
                    }
                    r.files.put(name, new Upload(fileName, contentType, data));
                } else if (name != null) {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String headerValue(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            if (i < 0) i = headers.indexOf(";" + key + "=\"");
            if (i < 0) return null;
            int from = i + key.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** A reply: JSON by default. */
    static class Reply {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        String location;

        static Reply json(JsonElement json) {
            Reply r = new Reply();
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply bytes(String contentType, byte[] body) {
            Reply r = new Reply();
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        static Reply status(int status, String text) {
            Reply r = bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            r.status = status;
            return r;
        }
    }
}
