// Stand-in for the platform's account server (not rebuilt here): a small HTTP server on this
// machine that keeps accounts in memory, answers the paths the SDK posts to, serves its pages and
// the game's resource zip.
package standin;

import com.daldara.game.sdk.util.SdkUrl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AccountServer {
    private static final String PAY_SIGN_KEY = "YOUR_PAY_SIGN_KEY";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final int port;
    private final File dataDir;
    private final int zipBytesPerSecond;
    private final Accounts accounts = new Accounts(this);
    private final AtomicInteger orders = new AtomicInteger();
    private HttpServer server;
    private ExecutorService executor;
    private volatile String lastRange;

    /** zipBytesPerSecond: the download speed of /files/, 0 for no limit. */
    public AccountServer(int port, File dataDir, int zipBytesPerSecond) {
        this.port = port;
        this.dataDir = dataDir;
        this.zipBytesPerSecond = zipBytesPerSecond;
    }

    public void start() {
        try {
            makeZip(new File(dataDir, "files/game.zip"));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + (server == null ? port : server.getAddress().getPort());
    }

    /** The last SMS code issued to phone, or null. */
    public String codeFor(String phone) {
        return accounts.codeFor(phone);
    }

    /** The last Range header that a /files/ request carried, or null. */
    public String lastRange() {
        return lastRange;
    }

    String gameName() {
        try {
            return new JSONObject(readInit()).optString("gameName");
        } catch (IOException | JSONException e) {
            return "";
        }
    }

    private String readInit() throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "init.json").toPath()), StandardCharsets.UTF_8);
        return text.replace("${base}", baseUrl());
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Map<String, String> p = params(ex);
            switch (path) {
                case "/init":
                    sendJson(ex, p.getOrDefault("channelCode", "").isEmpty()
                            ? Accounts.fail("渠道未配置") : new JSONObject(readInit()));
                    break;
                case "/clause": sendHtml(ex, 200, Pages.clause()); break;
                case "/forgot": sendHtml(ex, 200, Pages.forgot()); break;
                case "/identify": sendHtml(ex, 200, Pages.identify()); break;
                case "/shop": sendHtml(ex, 200, Pages.shop()); break;
                case "/user":
                    sendHtml(ex, 200, Pages.userCentre(accounts.find(p.get("token")), orderNo()));
                    break;
                case "/pay":
                    String sign = p.remove("sign");
                    if (sign == null || !sign.equals(SdkUrl.getSign(p, PAY_SIGN_KEY))) {
                        sendHtml(ex, 403, Pages.badSign());
                    } else {
                        sendHtml(ex, 200, Pages.pay(p.get("orderMoney"), p.get("product"), p.get("extInfo"), orderNo()));
                    }
                    break;
                default:
                    JSONObject reply = accounts.handle(path, p);
                    if (reply == null) {
                        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        sendJson(ex, reply);
                    }
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    private String orderNo() {
        return "SO" + (100001 + orders.getAndIncrement());
    }

    /**
     * The query's params (percent-decoded only, as a web view sends the pay page's raw values),
     * then the form body's (form-decoded).
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parse(query.replace("+", "%2B"), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isEmpty()) parse(body, p);
        return p;
    }

    private static void parse(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException, InterruptedException {
        File file = new File(dataDir, "files/" + name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = file.length();
        long from = 0;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            lastRange = range;
            Matcher m = RANGE.matcher(range.trim());
            // Only an open-ended bytes=N- range is honoured. Any other Range form gets a 200 with
            // the whole file, where an HTTP server following RFC 7233 would answer it as a range.
            if (m.matches()) {
                from = Long.parseLong(m.group(1));
                if (from >= length) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long remaining = length - from;
        ex.sendResponseHeaders(status, remaining == 0 ? -1 : remaining);
        int chunk = zipBytesPerSecond > 0 ? Math.max(1, Math.min(8192, zipBytesPerSecond / 20)) : 65536;
        byte[] buffer = new byte[chunk];
        long started = System.currentTimeMillis();
        long sent = 0;
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            int n;
            while (sent < remaining && (n = in.read(buffer, 0, (int) Math.min(chunk, remaining - sent))) > 0) {
                out.write(buffer, 0, n);
                sent += n;
                if (zipBytesPerSecond > 0) {
                    out.flush();
                    long wait = started + sent * 1000 / zipBytesPerSecond - System.currentTimeMillis();
                    if (wait > 0) Thread.sleep(wait);
                }
            }
        }
    }

    /** A real zip of seeded pseudo-random entries (about 300 KB), the same bytes on every run. */
    private static void makeZip(File zip) throws IOException {
        if (zip.exists()) return;
        zip.getParentFile().mkdirs();
        Random random = new Random(20240601L);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 1; i <= 3; i++) {
                byte[] data = new byte[100 * 1024];
                random.nextBytes(data);
                ZipEntry entry = new ZipEntry("res/part" + i + ".bin");
                entry.setTime(946684800000L);
                out.putNextEntry(entry);
                out.write(data);
                out.closeEntry();
            }
        }
    }

    /** One line; Android's org.json writes "/" as "\\/", which is put back to a plain "/". */
    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        String text = json.toString().replace("\\/", "/");
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, int status, String html) throws IOException {
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
