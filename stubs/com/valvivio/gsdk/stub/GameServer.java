// Stands in for the game's server: answers every path that BasicAPI calls, keeping its state in memory.
package com.valvivio.gsdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A small HTTP server on 127.0.0.1. Each POST body is a JSON object; each answer is
 * {"code":0,"msg":"","data":{...}}, or a non-zero code with a message.
 */
public class GameServer {
    private final int port;
    private final int skipAd;
    private final String signSha1;
    private final int latestVersionCode;
    private final Set<String> redeemCodes;
    private HttpServer server;

    private final Map<String, String> uidByUuid = new HashMap<>();
    private final Map<String, String> uidByToken = new HashMap<>();
    private final Map<String, Integer> eventsByType = new HashMap<>();
    private final Map<String, Integer> dailyCounts = new HashMap<>();
    private final Map<String, Set<String>> labelsByUid = new HashMap<>();
    private final Map<String, JSONObject> archives = new HashMap<>();
    private final Map<String, LocalDate> birthByUuid = new HashMap<>();

    /** A refused call: code is non-zero. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public GameServer(int port, int skipAd, String signSha1, int latestVersionCode, Collection<String> redeemCodes) {
        this.port = port;
        this.skipAd = skipAd;
        this.signSha1 = signSha1;
        this.latestVersionCode = latestVersionCode;
        this.redeemCodes = new HashSet<>(redeemCodes);
    }

    /** Binds 127.0.0.1 on the port (0 = any free port). */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many events of this type have been reported. */
    public synchronized int eventCount(String type) {
        return eventsByType.getOrDefault(type, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject in = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject data = answer(exchange.getRequestURI().getPath(), in, exchange.getRemoteAddress().getAddress());
            answer = new JSONObject().put("code", 0).put("msg", "").put("data", data).toString();
        } catch (Refused e) {
            answer = "{\"code\":" + e.code + ",\"msg\":" + JSONObject.quote(e.getMessage()) + ",\"data\":{}}";
        } catch (Exception e) {
            answer = "{\"code\":400,\"msg\":" + JSONObject.quote(e.toString()) + ",\"data\":{}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject in, InetAddress from) throws Exception {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/user/login_redeem_code":
                if (!redeemCodes.remove(in.optString("redeem_code"))) {
                    throw new Refused(1001, "unknown or spent redeem code");
                }
                // A valid code logs in like /user/login.
            case "/user/login":
                String uid = uidByUuid.computeIfAbsent(in.optString("uuid"), k -> String.valueOf(10001 + uidByUuid.size()));
                String token = UUID.randomUUID().toString();
                uidByToken.put(token, uid);
                return data.put("uid", uid).put("token", token).put("skip_ad", skipAd);
            case "/anti_addiction/real_name_verify":
                LocalDate birth = birthDate(in.optString("name"), in.optString("id_card"));
                if (birth != null) {
                    birthByUuid.put(in.optString("uuid"), birth);
                }
                return data.put("real_name_status", birth != null ? "VERIFIED" : "NOT_VERIFY");
            case "/anti_addiction/heartbeat":
                LocalDate born = birthByUuid.get(in.optString("uuid"));
                boolean minor = born != null && born.plusYears(18).isAfter(LocalDate.now());
                return data.put("should_stop_playing", minor ? 1 : 0);
            case "/stat/event":
                String type = in.getString("type");
                int count = eventsByType.getOrDefault(type, 0) + in.getJSONArray("events").length();
                eventsByType.put(type, count);
                return data.put("type", type).put("count", count);
            case "/daily_count/get":
            case "/daily_count/incr":
                String key = user(in) + "|" + in.getString("code") + "|" + LocalDate.now();
                int daily = dailyCounts.getOrDefault(key, 0) + (path.endsWith("incr") ? 1 : 0);
                dailyCounts.put(key, daily);
                return data.put("count", daily);
            case "/user_labels/set":
            case "/user_labels/get":
                Set<String> labels = labelsByUid.computeIfAbsent(user(in), k -> new LinkedHashSet<>());
                JSONArray add = in.optJSONArray("labels");
                for (int i = 0; path.endsWith("set") && i < add.length(); i++) {
                    labels.add(add.getString(i));
                }
                return data.put("labels", new JSONArray(new ArrayList<>(labels)));
            case "/server/time":
                return data.put("time", System.currentTimeMillis() / 1000L);
            case "/server/client_ip_region":
                data.put("region", from.isLoopbackAddress() ? "local" : "");
            case "/server/client_ip":
                return data.put("ip", from.getHostAddress());
            case "/archive/update":
                String slot = user(in) + "|" + in.getInt("slot");
                if (in.getBoolean("sync")) {
                    archives.put(slot, in.getJSONObject("archive"));
                }
                return data.put("slot", in.getInt("slot")).put("archive", archives.getOrDefault(slot, new JSONObject()));
            case "/app/verify_sign":
                return data.put("valid", signSha1.equalsIgnoreCase(in.optString("sign_sha1")));
            case "/app/check_update":
                return data.put("latest_version_code", latestVersionCode)
                        .put("need_update", in.getInt("version_code") < latestVersionCode);
            default:
                throw new Refused(404, "unknown path " + path);
        }
    }

    /** The uid of the body's token. */
    private String user(JSONObject in) throws Refused {
        String uid = uidByToken.get(in.optString("token"));
        if (uid == null) {
            throw new Refused(401, "not logged in");
        }
        return uid;
    }

    /**
     * The birth date of an 18-character ID whose check digit is right (ISO 7064 MOD 11-2) with a
     * non-empty name, else null.
     */
    private static LocalDate birthDate(String name, String id) {
        if (name.isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        try {
            return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Arguments: port [skipAd [signSha1 [latestVersionCode [redeemCode...]]]]. */
    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? args[2] : "", args.length > 3 ? Integer.parseInt(args[3]) : 1,
                Arrays.asList(args).subList(Math.min(args.length, 4), args.length));
        server.start();
        System.out.println("GameServer on 127.0.0.1:" + server.getPort());
    }
}
