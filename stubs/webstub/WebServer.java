package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's web services (vendor web API, plan catalogue, Strava, TrainingPeaks,
 * static maps): one small server on 127.0.0.1, HTTPS on 443 and HTTP on 80. The JVM flags
 * -Djdk.net.hosts.file (every host the app names mapped to 127.0.0.1) and
 * -Djavax.net.ssl.trustStore (this server's self-signed certificate, made by keytool at build time)
 * point the app at it; see pom.xml.
 * <ul>
 * <li>GET serves the file {data}/{host}/{path} from the data folder (system property stub.data),
 * a folder's "index.json" for a path that is a folder;</li>
 * <li>an ".../authorize" page (sign-in) answers at once with a redirect to its redirect_uri that
 * carries a new code; a ".../token" POST exchanges that code (or a refresh token) for a new access
 * token; the APIs of a host that issued tokens answer 401 without a valid Bearer token;</li>
 * <li>any other POST or PUT is kept as {uploads}/{host}/{path}/{n} (system property stub.uploads)
 * and answered with its number n;</li>
 * <li>maps.googleapis.com's staticmap answers with a plain PNG.</li>
 * </ul>
 */
public class WebServer {
    private static final Set<String> sCodes = ConcurrentHashMap.newKeySet();
    private static final Map<String, Set<String>> sTokens = new ConcurrentHashMap<>();
    private static boolean sStarted = false;

    /** Starts the server once per JVM; a port that is already taken means it runs already. */
    public static synchronized void start() throws Exception {
        if (sStarted) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", WebServer::handle);
            https.start();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            http.createContext("/", WebServer::handle);
            http.start();
        } catch (java.net.BindException e) {
            // another class loader of this JVM started it: it reads the same system properties
        }
        sStarted = true;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            String lower = path.toLowerCase();
            if (lower.endsWith("/authorize")) {
                String code = UUID.randomUUID().toString();
                sCodes.add(code);
                String redirect = query.get("redirect_uri");
                String state = query.containsKey("state") ? "&state=" + query.get("state") : "";
                exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + state);
                send(exchange, 302, new byte[0], "text/plain");
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (lower.endsWith("/token") && !method.equals("GET")) {
                Map<String, String> form = params(new String(body, "UTF-8"));
                form.putAll(query);
                String grant = form.get("code") != null ? form.get("code") : form.get("refresh_token");
                if (grant == null || !(sCodes.remove(grant) || tokens(host).remove("refresh:" + grant))) {
                    send(exchange, 400, "{\"error\":\"invalid_grant\"}".getBytes("UTF-8"), "application/json");
                    return;
                }
                String access = UUID.randomUUID().toString();
                String refresh = UUID.randomUUID().toString();
                tokens(host).add(access);
                tokens(host).add("refresh:" + refresh);
                long expiresAt = System.currentTimeMillis() / 1000 + 21600;
                String json = "{\"token_type\":\"Bearer\",\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                        + "\",\"expires_in\":21600,\"expires_at\":" + expiresAt + "}";
                send(exchange, 200, json.getBytes("UTF-8"), "application/json");
                return;
            }
            if (sTokens.containsKey(apiDomain(host))) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !tokens(host).contains(auth.replaceFirst("(?i)^Bearer ", ""))) {
                    send(exchange, 401, "{\"message\":\"Authorization Error\"}".getBytes("UTF-8"), "application/json");
                    return;
                }
            }
            if (host.equals("maps.googleapis.com") && lower.endsWith("/staticmap")) {
                BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 400; y++) {
                    for (int x = 0; x < 400; x++) {
                        image.setRGB(x, y, 0xCFE3C8);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, png.toByteArray(), "image/png");
                return;
            }
            if (method.equals("POST") || method.equals("PUT")) {
                File dir = new File(System.getProperty("stub.uploads", "target/stub/uploads"), host + path);
                dir.mkdirs();
                int n;
                synchronized (WebServer.class) {
                    n = dir.list().length + 1;
                    Files.write(new File(dir, String.valueOf(n)).toPath(), body);
                }
                String json = "{\"success\":true,\"errorCode\":0,\"id\":" + n + "}";
                send(exchange, 201, json.getBytes("UTF-8"), "application/json");
                return;
            }
            File file = new File(System.getProperty("stub.data", "stubs/data"), host + path);
            if (file.isDirectory()) {
                file = new File(file, "index.json");
            }
            if (!file.isFile()) {
                send(exchange, 404, "{\"success\":false,\"errorCode\":404}".getBytes("UTF-8"), "application/json");
                return;
            }
            String type = file.getName().endsWith(".json") ? "application/json"
                    : file.getName().endsWith(".html") ? "text/html" : "application/octet-stream";
            send(exchange, 200, Files.readAllBytes(file.toPath()), type);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
        }
    }

    /** Tokens are kept per domain, so that oauth.x.com's tokens open api.x.com. */
    private static Set<String> tokens(String host) {
        return sTokens.computeIfAbsent(apiDomain(host), k -> ConcurrentHashMap.newKeySet());
    }

    private static String apiDomain(String host) {
        String[] parts = host.split("\\.");
        return parts.length < 2 ? host : parts[parts.length - 2] + "." + parts[parts.length - 1];
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
