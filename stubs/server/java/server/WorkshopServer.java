package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the workshop's backend server, which can't be had here: the JDK's HTTP server on a
 * loopback port, its data in memory, seeded from stubs/server/data.json. Each path the app's
 * resources name is a handler in {@link #routes}; every call but the open ones needs a token that
 * login handed out (else 401). Uploaded files are kept and served back under storage/app/public/.
 */
public class WorkshopServer {

    /** One call as the handlers see it: its fields (form, JSON or multipart), files and caller. */
    public static class Request {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public JsonObject user;

        public String get(String key) {
            return params.getOrDefault(key, "");
        }
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A reply other than 200, e.g. 401 for an unknown token. */
    public static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }

    public final Map<String, Handler> routes = new HashMap<>();
    public final Map<String, byte[]> storage = new HashMap<>();
    public final Map<String, JsonObject> tokens = new HashMap<>();
    public final JsonObject data;
    final Gson gson = new GsonBuilder().serializeNulls().create();
    final AtomicInteger ids = new AtomicInteger(1000);
    private final HttpServer http;

    public WorkshopServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        Account.register(this);
        UserAccount.register(this);
        Gate.register(this);
        Kanban.register(this);
        Inward.register(this);
        InwardEdit.register(this);
        Security.register(this);
        JobCards.register(this);
        Schedule.register(this);
        Estimate.register(this);
        JobCardPasses.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public int nextId() {
        return ids.incrementAndGet();
    }

    public static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    /** A collection of the data, made empty on first use (what screens save goes here). */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The entry of a collection with the given id, or null. */
    public JsonObject find(String name, String id) {
        for (JsonElement element : list(name)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Paths a caller without a token may use. */
    static boolean open(String path) {
        return path.equals("login") || path.equals("logout") || path.equals("forgot_password") || path.equals("change_password")
                || path.startsWith("project/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int code = 200;
        byte[] body;
        try {
            if (path.startsWith("storage/")) {
                body = storage.get(path);
                if (body == null) {
                    throw new Status(404);
                }
            } else {
                path = path.startsWith("api/") ? path.substring(4) : path;
                Handler handler = routes.get(path);
                // A path the app ends with an id (GET ".../{id}") is served by the route ending in "/", the id as "id".
                String id = path.substring(path.lastIndexOf('/') + 1);
                if (handler == null) {
                    handler = routes.get(path.substring(0, path.lastIndexOf('/') + 1));
                }
                if (handler == null) {
                    throw new Status(404);
                }
                Request request = read(exchange);
                if (!routes.containsKey(path)) {
                    request.params.put("id", id);
                }
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                request.user = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
                if (request.user == null && !open(path)) {
                    throw new Status(401);
                }
                body = gson.toJson(handler.handle(request)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            }
        } catch (Status s) {
            code = s.code;
            body = ("{\"success\":false,\"errors\":[\"" + s.getMessage() + "\"]}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "{}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, request.params);
        }
        byte[] raw = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(raw, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("application/json")) {
            Map<String, JsonElement> json = gson.fromJson(new String(raw, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, JsonElement>>() { }.getType());
            json.forEach((k, v) -> request.params.put(k, v.isJsonPrimitive() ? v.getAsString() : v.toString()));
        } else if (type.startsWith("multipart/form-data")) {
            multipart(raw, type.substring(type.indexOf("boundary=") + 9), request);
        }
        return request;
    }

    private static void form(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart body at its boundary: parts with a filename are files, others fields. */
    private static void multipart(byte[] raw, String boundary, Request request) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = between(head, "name=\"");
            String fileName = between(head, "filename=\"");
            if (fileName == null) {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                request.files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                request.fileNames.put(name, fileName);
            }
        }
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf('"', from + start.length()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Starts the server on the given port (default 8080) until the process ends. */
    public static void main(String[] args) throws IOException {
        System.out.println(new WorkshopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).base());
    }
}
