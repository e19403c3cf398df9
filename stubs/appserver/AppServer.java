/*
 * Stand-in for the app's server (the company's HTTP API under /App/Android/AllService/, which can't
 * be had here): one small JDK-only HTTP server on this machine. It keeps users, codes, wallets,
 * cards, predictions and purchases in memory (Store) and computes every reply from the requests.
 * Replies come in the shapes the app parses: a String-typed endpoint answers a JSON string literal
 * that holds the JSON text (ServiceClient's Gson converter decodes it), a typed one a plain object.
 *
 *   java -cp <classpath> appserver.AppServer [port]     (default port 8555)
 *
 * The app finds it through the system property service.url (ServiceClient).
 */
package appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppServer {

    public static final String APP_TOKEN = "YOUR_APP_TOKEN";
    static final String BASE_PATH = "/App/Android/AllService/";
    private static final Gson GSON = new Gson();

    /** One endpoint: computes the reply to a request. */
    public interface Endpoint {
        Reply handle(Request request);
    }

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    public AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        AccountEndpoints.register(this);
        PurchaseEndpoints.register(this);
        WalletEndpoints.register(this);
        FootballEndpoints.register(this);
        ReportEndpoints.register(this);
        GatewayEndpoints.register(this);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8555).start();
        System.out.println("[server] listening at " + server.url());
    }

    public AppServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL the app's ServiceClient takes (system property service.url). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/App/Android/";
    }

    public Store store() {
        return store;
    }

    void add(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        synchronized (store) {
            if (store.down) {
                exchange.close();
                return;
            }
        }
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = path.startsWith(BASE_PATH) ? endpoints.get(path.substring(BASE_PATH.length())) : null;
        Reply reply;
        if (endpoint == null) {
            reply = Reply.status(404);
        } else {
            Request request = new Request(exchange.getRequestMethod(),
                    parse(exchange.getRequestURI().getRawQuery()), parse(read(exchange.getRequestBody())));
            try {
                synchronized (store) {
                    reply = endpoint.handle(request);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.status(500);
            }
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        byte[] body = reply.body == null ? null : reply.body.getBytes(StandardCharsets.UTF_8);
        if (body == null) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** A request: its method, query parameters and form fields. */
    public static final class Request {
        public final String method;
        public final Map<String, String> query;
        public final Map<String, String> form;

        Request(String method, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            this.query = query;
            this.form = form;
        }

        public String field(String name) {
            return form.get(name);
        }

        public boolean hasAppToken() {
            return APP_TOKEN.equals(form.get("token"));
        }
    }

    /** A reply: status code, body (null for none) and extra headers. */
    public static final class Reply {
        final int code;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        /** A String-typed endpoint's reply: the JSON text, sent as a JSON string literal. */
        public static Reply text(int code, Object json) {
            return new Reply(code, GSON.toJson(json instanceof String ? json : GSON.toJson(json)));
        }

        public static Reply text(Object json) {
            return text(200, json);
        }

        /** A typed endpoint's reply: a plain JSON object. */
        public static Reply object(Object json) {
            return new Reply(200, GSON.toJson(json));
        }

        /** A status with no body. */
        public static Reply status(int code) {
            return new Reply(code, null);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
