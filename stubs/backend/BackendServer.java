package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the app's backend (the real one cannot be had here): a small HTTP server on
 * 127.0.0.1 answering the paths the app calls from what each request carries. It keeps the
 * sessions it handed out and the records it was sent; it has no account database.
 * AcpConfig.S_serverURL and S_serverScoreURL point the app at it.
 * Run: java backend.BackendServer [port] [image folder]
 */
public class BackendServer {
    private final HttpServer server;
    private final File imageDir;
    private final KeyPair keyPair;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<Map<String, String>> records = new ArrayList<>();

    public BackendServer(int port, File imageDir) throws Exception {
        this.imageDir = imageDir;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        BackendServer backend = new BackendServer(port, new File(args.length > 1 ? args[1] : "images"));
        System.out.println("backend stand-in at " + backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The requests recorded for a path, each as its parameters.
     */
    public synchronized List<Map<String, String>> records(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : records) {
            if (path.equals(record.get("path"))) {
                found.add(record);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (params.containsKey("password")) {
            params.put("password", decrypt(params.get("password")));
        }
        synchronized (this) {
            Map<String, String> record = new LinkedHashMap<>(params);
            record.put("path", path);
            records.add(record);
        }
        switch (path) {
            case "/":
                reply(exchange, "{\"ro\":{\"respCode\":\"0000\",\"respMesg\":\"success\"}}");
                break;
            case "/member/login.do":
                login(exchange, params);
                break;
            case "/member/account.do":
                String account = sessions.get(String.valueOf(params.get("sessionId")));
                if (account == null) {
                    reply(exchange, rss("9999", "未登录", ""));
                } else {
                    reply(exchange, rss("0000", "success", member(params.get("sessionId"), account)));
                }
                break;
            case "/support/secretKey.do":
                reply(exchange, "{\"ro\":{\"respCode\":\"0000\",\"respMesg\":\"success\"},\"isrsa\":\"1\",\"key\":\""
                        + Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()) + "\"}");
                break;
            case "/jcob/secretKey.do":
                reply(exchange, "{\"ro\":{\"respCode\":\"0000\",\"respMesg\":\"success\"},\"key\":\""
                        + UUID.randomUUID().toString().replace("-", "") + "\"}");
                break;
            case "/support/popupRecord.do":
            case "/activity/activityNotify.do":
            case "/sns/core/shareSnsMsg.do":
                params.remove("password");
                reply(exchange, rss("0000", "recorded " + params, ""));
                break;
            default:
                File image = new File(imageDir, path.substring(path.lastIndexOf('/') + 1));
                if (path.startsWith("/images/") && image.isFile()) {
                    send(exchange, 200, Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        String account = params.getOrDefault("account", "");
        if (account.isEmpty() || params.getOrDefault("password", "").isEmpty()) {
            reply(exchange, rss("9999", "请输入账号和密码", ""));
            return;
        }
        String sessionId = UUID.randomUUID().toString().substring(0, 8) + "-" + (account.hashCode() & 0x7fffffff);
        sessions.put(sessionId, account);
        reply(exchange, rss("0000", "登录成功", member(sessionId, account)));
    }

    private static String member(String sessionId, String account) {
        return "<sessionId>" + escape(sessionId) + "</sessionId><account>" + escape(account) + "</account>";
    }

    /**
     * The password in plain text: decrypted with the key handed out, or as sent when it was not
     * encrypted with it.
     */
    private String decrypt(String password) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(password)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return password;
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    params.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return params;
    }

    private static String rss(String code, String message, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><respCode>" + code
                + "</respCode><respMesg>" + escape(message) + "</respMesg>" + body + "</channel></rss>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
