/*
 * Replacement of the app's backend (the API server, the init server and the
 * image host), for the tests and the start (Launch). It runs in the test's JVM
 * with com.sun.net.httpserver on a free local port; the JVM reaches it through
 * Java's proxy settings, so the app keeps its own URLs. HTTPS goes through a
 * CONNECT tunnel to its TLS side, whose key (server.p12, for the app's hosts)
 * the JVM's HTTPS clients trust as a device trusts an installed CA. It answers by path:
 * /api5/<endpoint> (a doubled "/" collapsed, an "index.php/" prefix dropped),
 * /back/get_init_data.php, /api/switch and the images; replies to the API use
 * the app's envelope {"status":…, "data":…}. State lives in one Store seeded
 * from data.json beside this file.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {

    /** One endpoint of the API: answers a request with the reply's body. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** A reply written as it is, outside the API's envelope. */
    public static class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static final File HOME = new File("stubs/server/backend");
    private static Backend instance;

    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Map<String, Endpoint> routes = new HashMap<>();
    public final Store store = new Store(new File(HOME, "data.json"));
    public final Map<String, String> settings = new HashMap<>();

    private Backend() throws Exception {
        SSLContext tls = tls();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(threads);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.createContext("/", this::serve);
        secure.setExecutor(threads);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        tunnel = new ServerSocket(0, 50, server.getAddress().getAddress());
        routes.put("/back/get_init_data.php", this::initData);
        reset();
        server.start();
        secure.start();
        threads.execute(this::tunnel);
    }

    /** Starts the server once per JVM and points the JVM's HTTP and HTTPS traffic at it. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            instance = new Backend();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(instance.port()));
        System.setProperty("http.nonProxyHosts", "");
        return instance;
    }

    /** The HTTPS proxy's port, which the app's API calls go through. */
    public int port() {
        return tunnel.getLocalPort();
    }

    private static SSLContext tls() throws Exception {
        char[] password = "backend".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    // 代理的 CONNECT：读完请求头，答 200，之后两头原样转发到 TLS 端口
    private void tunnel() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                threads.execute(() -> connect(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connect(Socket client) {
        try (Socket from = client; Socket to = new Socket("127.0.0.1", secure.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            for (int last = 0, b = 0; last != 0x0d0a0d0a; last = last << 8 | b) {
                if ((b = in.read()) < 0) {
                    return;
                }
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Future<?> back = threads.submit(() -> pipe(to, from));
            pipe(from, to);
            back.get();
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            InputStream in = from.getInputStream();
            for (int n; (n = in.read(buffer)) >= 0; ) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    /** Back to the seeded data, the API's own endpoints and the default settings. */
    public synchronized void reset() {
        store.reset();
        Apis.register(this);
        settings.clear();
        settings.put("show_url", "0");
        settings.put("url", "http://www.init-server.example/welcome.html");
        settings.put("version", "2");
        settings.put("description", "修复已知问题，提升稳定性");
        settings.put("switch_code", "0");
        settings.put("switch_url", "http://www.switch-server.example/index.html");
    }

    /** Adds an endpoint of the API, named by its path after /api5/; returns the one it replaces. */
    public Endpoint api(String endpoint, Endpoint handler) {
        return routes.put("/api5/" + endpoint, handler);
    }

    /** Adds a handler for a whole path; returns the one it replaces. */
    public Endpoint path(String path, Endpoint handler) {
        return routes.put(path, handler);
    }

    static String normalise(String path) {
        path = path.replaceAll("/{2,}", "/");
        return path.replace("/index.php/", "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        int code = 200;
        try {
            Request request = new Request(this, exchange);
            Endpoint endpoint = routes.get(request.path);
            if (endpoint == null && request.path.startsWith("/img/")) {
                endpoint = Images::serve;
            }
            Object reply;
            if (request.get("token") != null && request.user() == null) {
                reply = Api.relogin();
            } else if (endpoint == null) {
                code = 404;
                reply = Api.fail("not found: " + request.path);
            } else {
                synchronized (this) {
                    reply = endpoint.handle(request);
                }
            }
            if (reply == null) {
                code = 404;
                reply = Api.fail("not found: " + request.path);
            }
            if (reply instanceof Raw) {
                contentType = ((Raw) reply).contentType;
                body = ((Raw) reply).body;
            } else {
                body = new Gson().toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // 启动页的初始化接口：data 为 {"show_url", "url"} 的 base64
    private Object initData(Request request) {
        JsonObject data = new JsonObject();
        data.addProperty("show_url", settings.get("show_url"));
        data.addProperty("url", settings.get("url"));
        JsonObject reply = new JsonObject();
        reply.addProperty("data", Base64.getEncoder()
                .encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)));
        return reply;
    }

    static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
