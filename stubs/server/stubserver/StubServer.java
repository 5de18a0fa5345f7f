/*
 * Stand-in for the app's backend (stub server): a plain JDK HTTP server on the loopback address.
 * The host's network setting (stubhost.StubNetwork) sends each URL the app opens here as
 * /<original host>/<original path>?<query>; the reply goes by host and path:
 *   app host (203.0.113.10) /api/<script>      the app's scripts (Store), upload-image
 *   app host /Yoddle/, /app/, /api/<path>       the uploaded images
 *   maps.googleapis.com                         places search, details, zip geocoding (GooglePlaces)
 * Anything else (such as graph.facebook.com pictures) is 404. The data lives in memory; tests
 * read and seed it through the Store methods.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers each request on a daemon thread from a cached pool and counts it in busy until the
 * exchange closes, so quietFor can tell tests when traffic has settled. Query fields are read
 * before the form body into one map, so a body field replaces a query field with the same name. An
 * exception while answering becomes a 500 reply carrying the exception text. A path that is
 * neither an app script, an uploaded image nor a GooglePlaces answer gets a 404.
 */
public class StubServer extends Store {
    static final String APP_HOST = "203.0.113.10";
    static final String GOOGLE_HOST = "maps.googleapis.com";

    private final HttpServer http;
    private final ExecutorService pool;
    private final GooglePlaces google;
    private int busy;
    private long lastDone;

    private StubServer(int port) throws IOException, JSONException {
        google = new GooglePlaces();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                synchronized (StubServer.this) {
                    busy++;
                }
                try {
                    answer(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                } finally {
                    exchange.close();
                    synchronized (StubServer.this) {
                        busy--;
                        lastDone = System.currentTimeMillis();
                    }
                }
            }
        });
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** True when no request is being answered and none was for the given time. */
    public synchronized boolean quietFor(long millis) {
        return busy == 0 && System.currentTimeMillis() - lastDone > millis;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on 127.0.0.1:" + server.port());
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String rest = slash < 0 ? "/" : path.substring(slash);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), fields);
        parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), fields);
        Params p = new Params(fields);

        Object json = null;
        if (host.equals(GOOGLE_HOST)) {
            json = google.answer(rest, p);
        } else if (host.equals(APP_HOST)) {
            if (rest.equals("/api/upload-image")) json = uploadImage(p);
            else if (rest.startsWith("/api/")) json = run(rest.substring(5), p);
            if (json == null) {
                for (String dir : new String[] {"/Yoddle/", "/app/", "/api/"}) {
                    byte[] image = rest.startsWith(dir) ? image(rest.substring(dir.length())) : null;
                    if (image != null) {
                        reply(exchange, 200, contentType(image), image);
                        return;
                    }
                }
            }
        }
        if (json == null) reply(exchange, 404, "text/plain", ("no answer for " + host + rest).getBytes("UTF-8"));
        else reply(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
    }

    /**
     * upload-image: image_path and image (base64), optionally thumbnail_path and thumbnail. The
     * path is the one the app chose; scripts may name it before the file arrives.
     */
    private Object uploadImage(Params p) throws JSONException {
        if (p.str("image_path").length() == 0 || p.str("image").length() == 0) {
            return error(60, "NO_IMAGE", "The image did not arrive.");
        }
        byte[] image = base64(p.str("image"));
        putImage(p.str("image_path"), image);
        if (p.str("thumbnail_path").length() > 0) {
            putImage(p.str("thumbnail_path"), p.str("thumbnail").length() > 0 ? base64(p.str("thumbnail")) : image);
        }
        return success("Image saved").put("image_path", p.str("image_path"));
    }

    private static byte[] base64(String s) {
        return Base64.getMimeDecoder().decode(s.replace('-', '+').replace('_', '/'));
    }

    private static String contentType(byte[] b) {
        if (b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I') return "image/gif";
        return "image/jpeg";
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.length() == 0) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
