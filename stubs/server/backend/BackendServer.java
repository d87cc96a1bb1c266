// Stand-in replacement of the school's web service (which cannot be had here): a plain JDK HTTP
// server with the school API of shared/API.md, the Gmail REST part (GmailApi) and the files the
// data names. State is in memory, seeded from seed.json on the class path (stubs/data).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts the HTTP server: "/schoolapp/api/v1.0/" (SchoolApi), "/gmail/v1/users/" (GmailApi),
 * "/s3/{bucket}/{key}" and "/files/{path}" (files under files/ on the class path).
 */
public class BackendServer {

    static final String API_PREFIX = "/schoolapp/api/v1.0/";
    static final String BUCKET = "api.school.example";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private volatile SchoolApi api;
    private volatile GmailApi gmail;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        reset();
        server.createContext(API_PREFIX, this::handleApi);
        server.createContext("/gmail/v1/users/", exchange -> gmail.handle(exchange));
        server.createContext("/s3/", this::handleS3);
        server.createContext("/files/", this::handleFiles);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts again from the seed data: the school state and the mailboxes. */
    public void reset() {
        api = new SchoolApi(baseUrl());
        gmail = new GmailApi();
    }

    /** The Gmail part, for reading the mailboxes back. */
    public GmailApi gmail() {
        return gmail;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Sets the answer of the version check for one app version ("NA", "OP" or "MA"; url may be null). */
    public void setVersionStatus(String version, String status, String url) {
        api.setVersionStatus(version, status, url);
    }

    /** The devices registered so far, one per deviceUUID, last registration wins. */
    public List<Map<String, Object>> devices() {
        return api.devices();
    }

    /**
     * What the app has sent, in order, by kind: "device", "absence", "tutorialRequest",
     * "tutorialUpdate", "tutorialPoll", "incidencePoll", "observation", "routeChange",
     * "routeAbsence", "validatePin".
     */
    public List<Map<String, Object>> stored(String kind) {
        return api.stored(kind);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = start(port);
        System.out.println(backend.baseUrl());
    }

    // ---- school API ----

    private void handleApi(HttpExchange exchange) throws IOException {
        int status;
        Object answer;
        try {
            String rest = exchange.getRequestURI().getRawPath().substring(API_PREFIX.length());
            List<String> segments = new ArrayList<>();
            for (String s : rest.split("/")) {
                if (!s.isEmpty()) {
                    segments.add(URLDecoder.decode(s, "UTF-8"));
                }
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Map<String, Object> body = parseBody(readAll(exchange.getRequestBody()));
            answer = api.answer(exchange.getRequestMethod(), segments, token, body);
            status = 200;
        } catch (SchoolApi.Fail fail) {
            status = fail.status;
            answer = error(fail.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = error(String.valueOf(e));
        }
        send(exchange, status, "application/json; charset=utf-8",
                GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error", message);
        return error;
    }

    /** An empty body gives null; a body that is not a JSON object is a 400. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseBody(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return null;
        }
        Object parsed;
        try {
            parsed = plain(new JsonParser().parse(text));
        } catch (RuntimeException e) {
            throw new SchoolApi.Fail(400, "bad JSON body");
        }
        if (!(parsed instanceof Map)) {
            throw new SchoolApi.Fail(400, "body is not a JSON object");
        }
        return (Map<String, Object>) parsed;
    }

    /** JSON to plain Java: Map, List, String, Boolean, Long (integral numbers), Double, null. */
    static Object plain(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(plain(item));
            }
            return list;
        }
        JsonPrimitive primitive = (JsonPrimitive) element;
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return primitive.getAsDouble();
            }
            return primitive.getAsLong();
        }
        return primitive.getAsString();
    }

    static Object readJson(InputStream in) throws IOException {
        return plain(new JsonParser().parse(new String(readAll(in), StandardCharsets.UTF_8)));
    }

    // ---- files ----

    /** /s3/{bucket}/{key} serves files/{key} for the data's bucket. */
    private void handleS3(HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring("/s3/".length());
        if (!rest.startsWith(BUCKET + "/")) {
            sendNotFound(exchange);
            return;
        }
        sendFile(exchange, rest.substring(BUCKET.length() + 1));
    }

    /** /files/{path} serves files/{path}. */
    private void handleFiles(HttpExchange exchange) throws IOException {
        sendFile(exchange, exchange.getRequestURI().getPath().substring("/files/".length()));
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : null;
        InputStream in = type == null || path.contains("..") ? null : open("files/" + path);
        if (in == null) {
            sendNotFound(exchange);
            return;
        }
        try {
            send(exchange, 200, type, readAll(in));
        } finally {
            in.close();
        }
    }

    private static void sendNotFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "application/json; charset=utf-8",
                GSON.toJson(error("not found")).getBytes(StandardCharsets.UTF_8));
    }

    /** A class path resource, or else the file under stubs/data of the working directory. */
    static InputStream open(String name) throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            File file = new File("stubs/data/" + name);
            if (file.isFile()) {
                in = new FileInputStream(file);
            }
        }
        return in;
    }

    // ---- helpers ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
