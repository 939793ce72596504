// Stand-in for the app's backend servers (service.example, api.example, portal.example) and the receipt printer, for runs and tests on this machine.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    private static final String JSON = "application/json";
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern USER_ID = Pattern.compile("(?:^|&)userId=([^&]*)");
    private static Backend instance;

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final ExecutorService pool = Executors.newCachedThreadPool(Backend::daemon);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final ByteArrayOutputStream paper = new ByteArrayOutputStream();
    private volatile String version;

    private Backend() {
    }

    public static synchronized Backend start() {
        if (instance == null) {
            try {
                Backend backend = new Backend();
                backend.listen();
                instance = backend;
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("backend did not start", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Backend up on 127.0.0.1: https 443, http 8001 and 9602, printer 9100");
        Thread.currentThread().join();
    }

    /** The last code "sent by SMS" to this mobile, or null. */
    public String sentCode(String mobile) {
        return outbox.get(mobile);
    }

    /** Replaces the update description served at /v.json. */
    public void publish(String versionJson) {
        version = versionJson;
    }

    /** Every byte the printer has received so far. */
    public synchronized byte[] printed() {
        return paper.toByteArray();
    }

    private void listen() throws IOException, GeneralSecurityException {
        version = Files.readString(Paths.get("stubs/data/v.json"));

        HttpsServer api = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(tls()));
        route(api, "/market/", "POST", JSON, this::login);
        route(api, "/ai-promotion-server/extension/getJztUnit", "GET", JSON, this::units);

        HttpServer updates = HttpServer.create(new InetSocketAddress(loopback, 8001), 0);
        route(updates, "/v.json", "GET", JSON, ex -> version);

        HttpServer portal = HttpServer.create(new InetSocketAddress(loopback, 9602), 0);
        route(portal, "/", "GET", "text/html; charset=utf-8",
                ex -> Files.readString(Paths.get("stubs/portal/index.html")));

        ServerSocket printer = new ServerSocket(9100, 50, loopback);
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = printer.accept();
                    daemon(() -> receive(socket)).start();
                }
            } catch (IOException e) {
                System.err.println("printer stopped: " + e);
            }
        }).start();

        for (HttpServer server : new HttpServer[] {api, updates, portal}) {
            server.setExecutor(pool);
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            daemon(server::start).start();
        }
    }

    private String login(HttpExchange ex) throws IOException {
        Map<String, String> body = fields(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        String mobile = body.getOrDefault("mobile", "");
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/login/captcha")) {
            if (!mobile.matches("\\d{11}")) {
                return "{\"code\":\"400\",\"message\":\"手机号格式不正确\"}";
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            issued.put(mobile, code);
            outbox.put(mobile, code);
            System.out.println("SMS to " + mobile + ": " + code);
            return "{\"code\":\"200\"}";
        }
        if (!path.endsWith("/login/verify")) {
            return null;
        }
        String[] account = account(0, mobile);
        String captcha = body.get("captcha");
        String error = account == null ? "账号不存在"
                : captcha != null ? (issued.remove(mobile, captcha) ? null : "验证码错误")
                : account[1].equals(body.get("pwd")) ? null : "密码错误";
        return error != null ? "{\"success\":false,\"message\":\"" + error + "\"}"
                : "{\"success\":true,\"result\":{\"token\":\"" + UUID.randomUUID()
                        + "\",\"id\":\"" + account[2] + "\"}}";
    }

    private String units(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        Matcher m = USER_ID.matcher(query == null ? "" : query);
        String[] account = m.find() ? account(2, m.group(1)) : null;
        return "{\"jdUnits\":" + (account == null ? "[]" : account[3]) + "}";
    }

    private void receive(Socket socket) {
        try (socket; InputStream in = socket.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                synchronized (this) {
                    paper.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            System.err.println("printer connection dropped: " + e);
        }
    }

    private interface Answer {
        String to(HttpExchange ex) throws IOException;
    }

    /** Answers method requests under path with 200 and the answer, 404 when it is null. */
    private static void route(HttpServer server, String path, String method, String type, Answer answer) {
        server.createContext(path, ex -> {
            try (ex) {
                boolean allowed = method.equals(ex.getRequestMethod());
                String body = allowed ? answer.to(ex) : null;
                byte[] bytes = (body != null ? body : allowed ? "not found" : "method not allowed").getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", body != null ? type : "text/plain; charset=utf-8");
                ex.sendResponseHeaders(body != null ? 200 : allowed ? 404 : 405, bytes.length);
                ex.getResponseBody().write(bytes);
            }
        });
    }

    private static Map<String, String> fields(String json) {
        Map<String, String> fields = new HashMap<>();
        for (Matcher m = FIELD.matcher(json); m.find(); ) {
            fields.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return fields;
    }

    /** The accounts line whose column equals value: mobile, password, user id, jdUnits. */
    private static String[] account(int column, String value) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/data/accounts.tsv"), UTF_8)) {
            String[] f = line.split("\t", 4);
            if (!line.startsWith("#") && f.length == 4 && f[column].equals(value)) {
                return f;
            }
        }
        return null;
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] pass = System.getProperty("backend.storepass", "changeit").toCharArray();
        File file = new File(System.getProperty("backend.keystore", "target/tls/backend.p12"));
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(file, pass), pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    }
}
