/*
 * Stands in for the supply mall's HTTP server (the one RetrofitSingleton points at): transport,
 * the "/m" dispatch by the "api" parameter, the login endpoints, file upload, placeholder images
 * and a debug SMS outbox, bound to 127.0.0.1. Services live in MallServices, state in MallState.
 */
package com.sylarel.supply.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class MallServer {

    private static final Map<Integer, MallServer> RUNNING = new HashMap<>();
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int port;
    private final HttpServer http;
    private final ExecutorService pool;
    final MallState state;
    final MallServices services;

    /** A failure answer: thrown by services, turned into the failure envelope. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One call: merged parameters, the parsed "data" bean, the caller's user id, uploaded file. */
    static class Req {
        final Map<String, String> params;
        final JsonObject data;
        final Long userId;
        final String token;
        String fileName;
        String fileType;
        byte[] file;

        Req(Map<String, String> params, JsonObject data, Long userId, String token) {
            this.params = params;
            this.data = data;
            this.userId = userId;
            this.token = token;
        }

        long user() {
            if (userId == null) throw new Fail("401", "请先登录");
            return userId;
        }
    }

    private MallServer(int port) throws IOException {
        this.port = port;
        this.state = MallState.seeded("http://127.0.0.1:" + port);
        this.services = new MallServices(state);
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "mall-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running there. */
    public static synchronized MallServer start(int port) {
        MallServer running = RUNNING.get(port);
        if (running != null) return running;
        try {
            MallServer server = new MallServer(port);
            server.http.start();
            RUNNING.put(port, server);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("mall server cannot bind 127.0.0.1:" + port, e);
        }
    }

    public synchronized void stop() {
        synchronized (MallServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    public String getBaseUrl() {
        return state.base + "/";
    }

    /** Latest SMS code sent to this mobile, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (state) {
            List<MallState.Sms> box = state.outbox.get(mobile);
            return box == null || box.isEmpty() ? null : box.get(box.size() - 1).code;
        }
    }

    /** Marks an unpaid order paid (as the pay provider's notification would); false if it cannot be. */
    public boolean markOrderPaid(String orderNo) {
        synchronized (state) {
            return services.payOrder(orderNo);
        }
    }

    /** Marks a paid order shipped (as the seller would); false if it cannot be. */
    public boolean markOrderShipped(String orderNo) {
        synchronized (state) {
            return services.shipOrder(orderNo);
        }
    }

    /** Publishes a newer app version (as the mall's release would), with the seeded version's package. */
    public void publishVersion(String versionName, String versionNumber, String content) {
        synchronized (state) {
            JsonObject v = state.versions.get(0).deepCopy();
            v.addProperty("versionName", versionName);
            v.addProperty("versionNumber", versionNumber);
            v.addProperty("content", content);
            state.versions.add(v);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        MallServer server = start(port);
        System.out.println("mall server on " + server.getBaseUrl() + " (SMS outbox: /debug/sms?mobile=...)");
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                sendBytes(ex, 200, "image/png", png(path.substring(5)));
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] bytes;
                synchronized (state) {
                    bytes = state.files.get(path.substring(7));
                }
                if (bytes == null) sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else sendBytes(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Req req;
            if (type != null && type.startsWith("multipart/form-data")) {
                req = newReq(ex, params);
                parseMultipart(body, type, req);
            } else {
                if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), params);
                req = newReq(ex, params);
            }
            Object result;
            String service = path;
            synchronized (state) {
                switch (path) {
                    case "/m":
                        service = params.get("api");
                        result = services.call(service == null ? "" : service, req);
                        break;
                    case "/vpmalllogin":
                        result = services.mobileLogin(req);
                        break;
                    case "/vpmallaccountlogin":
                        result = services.accountLogin(req);
                        break;
                    case "/wxlogin":
                        result = services.wechatLogin(req);
                        break;
                    case "/base/upfiles":
                        result = services.upload(req);
                        break;
                    case "/debug/sms":
                        result = state.outboxOf(params.get("mobile") == null ? "" : params.get("mobile"));
                        break;
                    case "/debug/pay":
                        if (!services.payOrder(params.get("orderNo"))) throw new Fail("400", "订单不可支付");
                        result = params.get("orderNo");
                        break;
                    case "/debug/ship":
                        if (!services.shipOrder(params.get("orderNo"))) throw new Fail("400", "订单不可发货");
                        result = params.get("orderNo");
                        break;
                    default:
                        sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            sendJson(ex, envelope(true, "200", null, result));
        } catch (Fail f) {
            sendJson(ex, envelope(false, f.code, f.getMessage(), null));
        } catch (RuntimeException e) {
            sendJson(ex, envelope(false, "500", "服务器错误: " + e, null));
        } finally {
            ex.close();
        }
    }

    private Req newReq(HttpExchange ex, Map<String, String> params) {
        JsonObject data = new JsonObject();
        String raw = params.get("data");
        if (raw != null && !raw.trim().isEmpty()) {
            JsonElement el;
            try {
                el = new JsonParser().parse(raw);
            } catch (RuntimeException e) {
                throw new Fail("400", "参数格式错误");
            }
            if (el.isJsonObject()) data = el.getAsJsonObject();
        }
        String token = ex.getRequestHeaders().getFirst("Authorization");
        Long userId;
        synchronized (state) {
            userId = token == null ? null : state.tokens.get(token);
        }
        return new Req(params, data, userId, token);
    }

    static JsonObject envelope(boolean success, String code, String msg, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("success", success);
        env.addProperty("code", code);
        if (msg != null) env.addProperty("msg", msg);
        if (data != null) env.add("data", GSON.toJsonTree(data));
        return env;
    }

    private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        sendBytes(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail("400", "参数格式错误");
        }
    }

    /** Reads the part named "files" (its bytes, file name and type) and any plain fields. */
    private static void parseMultipart(byte[] body, String type, Req req) {
        int b = type.indexOf("boundary=");
        if (b < 0) throw new Fail("400", "缺少boundary");
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            byte[] content = new byte[Math.max(0, end - headerEnd - 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = headerValue(headers, "name");
            if ("files".equals(name)) {
                req.file = content;
                req.fileName = headerValue(headers, "filename");
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) req.fileType = line.substring(13).trim();
                }
            } else if (name != null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) marker = ";" + key + "=\"";
        i = headers.indexOf(marker);
        if (i < 0) return null;
        int s = i + marker.length();
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- placeholder images ----

    /** A 64x64 PNG of one colour derived from the image name (everything before the first '.'). */
    static byte[] png(String name) {
        int dot = name.indexOf('.');
        String key = dot < 0 ? name : name.substring(0, dot);
        int h = key.hashCode();
        byte r = (byte) (64 + ((h >> 16) & 0x7f)), g = (byte) (64 + ((h >> 8) & 0x7f)), bl = (byte) (64 + (h & 0x7f));
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = bl;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
