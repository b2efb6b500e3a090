/*
 * Stand-in for the SDK's server, which cannot be reached from here: a small HTTP server (the JDK's
 * HttpServer) that answers ApiClient's anti-addiction checks and heartbeats. Each answer is
 * computed from the request: the openId's real-name state (from the users file; unknown openIds are
 * tourists), the time it has played since its first check against the play-time limit, and for a
 * pay check the price against the single-payment cap.
 *
 * Start: java stubs/sdk-server/sdkserver/SdkServerStub.java <port> <limitSeconds> <intervalSeconds> [fcmMode] [usersFile]
 */
package sdkserver;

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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServerStub {

    static final String ADULT = "adult";
    static final String MINOR = "minor";
    /** 未成年人单次充值上限 */
    static final float PAY_CAP = 50f;

    private final HttpServer server;
    private final Map<String, String> users = new HashMap<>();
    /** openId -> the time of its first check, in milliseconds */
    private final Map<String, Long> firstCheck = new ConcurrentHashMap<>();
    private final long limitSeconds;
    private final long intervalSeconds;
    private final int fcmMode;

    public SdkServerStub(int port, long limitSeconds, long intervalSeconds, int fcmMode, Path usersFile)
            throws IOException {
        this.limitSeconds = limitSeconds;
        this.intervalSeconds = intervalSeconds;
        this.fcmMode = fcmMode;
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split(",");
            if (parts.length == 2 && !line.startsWith("#")) {
                users.put(parts[0].trim(), parts[1].trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fcm/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String json;
        if (!path.equals("/fcm/check") && !path.equals("/fcm/heartbeat")) {
            status = 404;
            json = "{\"code\":404,\"msg\":\"unknown path " + path + "\"}";
        } else if (isEmpty(params.get("appId")) || isEmpty(params.get("openId"))) {
            json = "{\"code\":1001,\"msg\":\"appId and openId are required\"}";
        } else {
            json = "{\"code\":0,\"msg\":\"\",\"data\":" + answer(path, params) + "}";
        }

        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> params) {
        String openId = params.get("openId");
        String state = users.getOrDefault(openId, "tourist");
        boolean tourist = !ADULT.equals(state) && !MINOR.equals(state);
        StringBuilder data = new StringBuilder("{\"heartbeatInterval\":").append(intervalSeconds)
                .append(",\"fcmMode\":").append(fcmMode)
                .append(",\"tourist\":").append(tourist);

        if (path.equals("/fcm/check") && "2".equals(params.get("type"))) {
            // 支付检测
            float price = Float.parseFloat(params.getOrDefault("price", "0"));
            if (tourist) {
                data.append(",\"status\":3,\"title\":\"充值限制\",\"msg\":\"游客不能充值, 请先完成实名认证\"");
            } else if (MINOR.equals(state) && price > PAY_CAP) {
                data.append(",\"status\":3,\"title\":\"充值限制\",\"msg\":\"未成年人单次充值不能超过")
                        .append((int) PAY_CAP).append("元\"");
            } else {
                data.append(",\"status\":0");
            }
            data.append(",\"exitCountdown\":-1");
        } else if (ADULT.equals(state)) {
            data.append(",\"status\":0,\"exitCountdown\":-1");
        } else {
            // 登录检测与心跳: the play time left since the first check
            long now = System.currentTimeMillis();
            long leftMillis = limitSeconds * 1000L - (now - firstCheck.computeIfAbsent(openId, k -> now));
            if (leftMillis > 0) {
                long left = (leftMillis + 999L) / 1000L;
                data.append(",\"status\":1,\"title\":\"防沉迷提示\",\"exitCountdown\":").append(left)
                        .append(",\"exitMsg\":\"游戏时间已用完, 请下线休息\"")
                        .append(",\"popMsgCountdown\":").append(Math.max(left - intervalSeconds, 0L))
                        .append(",\"popMsg\":{\"msg\":\"游戏时间即将用完, 请合理安排时间\"}");
            } else {
                data.append(",\"status\":2,\"exitCountdown\":-1,\"title\":\"防沉迷提示\"")
                        .append(",\"msg\":\"").append(tourist ? "游客" : "未成年人")
                        .append("的游戏时间已用完, 请下线休息\"");
            }
        }
        return data.append('}').toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: SdkServerStub <port> <limitSeconds> <intervalSeconds> [fcmMode] [usersFile]");
            System.exit(2);
        }
        int fcmMode = args.length > 3 ? Integer.parseInt(args[3]) : 1;
        Path usersFile = Paths.get(args.length > 4 ? args[4] : "stubs/sdk-server/users.txt");
        SdkServerStub stub = new SdkServerStub(Integer.parseInt(args[0]), Long.parseLong(args[1]),
                Long.parseLong(args[2]), fcmMode, usersFile);
        System.out.println("SDK server stand-in on http://127.0.0.1:" + stub.getPort()
                + " (limit " + args[1] + " s, heartbeat " + args[2] + " s, fcm mode " + fcmMode + ")");
    }
}
