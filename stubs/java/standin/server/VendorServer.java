// Stand-in for the vendor's server (not reachable here); see the class comment.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Stand-in for the vendor's server, for runs and tests on this machine: answers the app's calls
 * under /api/app/ in the envelope {"code":1,"msg":"ok","data":...} and serves the files of its
 * folder under /files/. The answers are read from the folder at each call, each file's version
 * from its name:
 * <pre>
 * firmware/&lt;type&gt;-&lt;version&gt;.pov        firmware packages (obtainfirmwarelist)
 * app/&lt;packagename&gt;-&lt;version&gt;.apk     the app package (obtainapplication)
 * help/&lt;packagename&gt;-&lt;version&gt;.pdf    the help document (getdocument)
 * cloud/&lt;id&gt;-&lt;name&gt;/&lt;id&gt;-&lt;name&gt;.mp4  the cloud videos by category, each with its
 *                                    thumbnail &lt;id&gt;-&lt;name&gt;.jpg beside it (obtaintypes,
 *                                    obtainvideos, getvideo)
 * </pre>
 * getvideo takes "&lt;token&gt;-&lt;video id&gt;" encrypted under the server's RSA key (getPublicKey(),
 * the app's "public_key" setting); each token obtaintypes or getvideo issued serves once.
 * <pre>
 * VendorServer server = new VendorServer(folder);
 * server.start("127.0.0.1", 0);
 * // the app's "server" setting: server.getOrigin()
 * server.stop();
 * </pre>
 * One handler per call: api() adds a call answered in the envelope, route() any other path.
 */
public class VendorServer {
    private static final Pattern VERSIONED = Pattern.compile("(.+)-(\\d+)\\.\\w+");
    private static final Pattern NUMBERED = Pattern.compile("(\\d+)-(.+?)(\\.\\w+)?");
    private static final Pattern JSON_PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"([^\"]*)\"|[-\\w.]+)");

    /**
     * A call answered in the envelope: returns its data (maps, lists, strings and numbers), or
     * throws ApiError for an answer with another code.
     */
    public interface Call {
        Object answer(Map<String, String> request, HttpExchange exchange) throws IOException;
    }

    public static class ApiError extends IOException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final File folder;
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private final List<String> answered = Collections.synchronizedList(new ArrayList<>());
    private final KeyPair keyPair = keyPair();
    // Session tokens not yet used, each with the device it was issued to.
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer server;

    public VendorServer(File folder) {
        this.folder = folder;
        api("obtainfirmwarelist", this::firmwareList);
        api("obtainapplication", this::application);
        api("getdocument", this::document);
        api("obtaintypes", this::types);
        api("obtainvideos", this::videos);
        route("/api/app/getvideo", this::video);
    }

    public File getFolder() {
        return folder;
    }

    /**
     * The public key the app encrypts with (its "public_key" setting): Base64 of its X.509 form.
     */
    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /**
     * The paths answered so far, in order.
     */
    public List<String> getAnswered() {
        return answered;
    }

    public void route(String path, HttpHandler handler) {
        routes.put(path, handler);
    }

    public void api(String name, Call call) {
        route("/api/app/" + name, exchange -> {
            String body = new String(readAll(exchange), StandardCharsets.UTF_8);
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Object data = call.answer(parse(body), exchange);
                envelope.put("code", 1);
                envelope.put("msg", "ok");
                envelope.put("data", data);
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("msg", e.getMessage());
                envelope.put("data", null);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, json(envelope).getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * Binds host:port (port 0 picks a free one) and starts answering.
     */
    public void start(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
    }

    /**
     * The address the app's "server" setting takes, e.g. http://127.0.0.1:8080.
     */
    public String getOrigin() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = routes.get(path);
        System.out.println("vendor server: " + exchange.getRequestMethod() + " " + path);
        try {
            if (handler != null) {
                handler.handle(exchange);
            } else if (path.startsWith("/files/") && new File(folder, path.substring(7)).isFile()) {
                byte[] bytes = Files.readAllBytes(new File(folder, path.substring(7)).toPath());
                exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
                send(exchange, 200, bytes);
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
            answered.add(path);
        }
    }

    /**
     * {"type":1,"platform":1}: the newest package of each type.
     */
    private Object firmwareList(Map<String, String> request, HttpExchange exchange) {
        Map<String, File> newest = newest("firmware");
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, File> entry : newest.entrySet()) {
            Map<String, Object> info = packageInfo(entry.getValue(), request.get("platform"));
            info.put("type", Integer.parseInt(entry.getKey()));
            list.add(info);
        }
        return list;
    }

    /**
     * {"platform":4,"packagename":"..."}: the newest package of that app.
     */
    private Object application(Map<String, String> request, HttpExchange exchange) throws ApiError {
        File file = newest("app").get(request.get("packagename"));
        if (file == null)
            throw new ApiError(0, "no application " + request.get("packagename"));
        Map<String, Object> info = packageInfo(file, request.get("platform"));
        info.put("type", 0);
        return info;
    }

    /**
     * {"platform":2,"packagename":"..."}: the newest help document of that app, with its full
     * address.
     */
    private Object document(Map<String, String> request, HttpExchange exchange) throws ApiError {
        File file = newest("help").get(request.get("packagename"));
        if (file == null)
            throw new ApiError(0, "no document for " + request.get("packagename"));
        Map<String, Object> info = packageInfo(file, request.get("platform"));
        info.put("id", 1);
        info.put("path", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + info.get("path"));
        return info;
    }

    /**
     * {"deivceid":"..."}: a new session token for that device and the categories, one per
     * subfolder of cloud/.
     */
    private Object types(Map<String, String> request, HttpExchange exchange) throws ApiError {
        if (request.get("deivceid") == null)
            throw new ApiError(0, "no device id");
        List<Object> types = new ArrayList<>();
        for (Map.Entry<Integer, File> entry : numbered(new File(folder, "cloud"), null).entrySet()) {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("id", entry.getKey());
            type.put("name", name(entry.getValue()));
            type.put("name_en", name(entry.getValue()));
            types.add(type);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", issue(request.get("deivceid")));
        data.put("types", types);
        return data;
    }

    /**
     * {"type":&lt;category id&gt;,"page":&lt;from 1&gt;,"pagecount":&lt;page size&gt;}: that page of the
     * category's videos, by id.
     */
    private Object videos(Map<String, String> request, HttpExchange exchange) throws IOException {
        File category = numbered(new File(folder, "cloud"), null).get(Integer.parseInt(request.get("type")));
        if (category == null)
            throw new ApiError(0, "no category " + request.get("type"));
        List<Map.Entry<Integer, File>> videos = new ArrayList<>(numbered(category, ".mp4").entrySet());
        int size = Integer.parseInt(request.get("pagecount"));
        int from = Math.min(videos.size(), (Integer.parseInt(request.get("page")) - 1) * size);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, File> entry : videos.subList(from, Math.min(videos.size(), from + size))) {
            File video = entry.getValue();
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", entry.getKey());
            info.put("type", Integer.parseInt(request.get("type")));
            info.put("filename", name(video));
            info.put("filename_en", name(video));
            info.put("file_size", video.length());
            info.put("price", 0);
            info.put("playseconds", seconds(video));
            info.put("file_img", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/cloud/"
                    + category.getName() + "/" + video.getName().replaceFirst("\\.mp4$", ".jpg"));
            info.put("status", 1);
            list.add(info);
        }
        return list;
    }

    /**
     * Form deviceid=...&amp;enstr=Base64(RSA("&lt;token&gt;-&lt;video id&gt;")): the video's bytes for a
     * token issued to that device, with the next token in the "token" header; else 403.
     */
    private void video(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            form.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(form.getOrDefault("enstr", ""))), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            plain = "";
        }
        int dash = plain.lastIndexOf('-');
        String token = plain.substring(0, Math.max(dash, 0));
        File video = null;
        for (File category : numbered(new File(folder, "cloud"), null).values())
            video = numbered(category, ".mp4").getOrDefault(dash < 0 ? -1 : Integer.parseInt(plain.substring(dash + 1)), video);
        String device = tokens.get(token);
        if (video == null || device == null || !device.equals(form.get("deviceid"))) {
            send(exchange, 403, "no such token or video".getBytes(StandardCharsets.UTF_8));
            return;
        }
        tokens.remove(token);
        exchange.getResponseHeaders().add("token", issue(device));
        exchange.getResponseHeaders().add("Content-Type", "video/mp4");
        send(exchange, 200, Files.readAllBytes(video.toPath()));
    }

    private String issue(String device) {
        String token = String.format("%032x", new BigInteger(128, new SecureRandom()));
        tokens.put(token, device);
        return token;
    }

    /**
     * The entries of folder named "&lt;id&gt;-&lt;name&gt;", by id: its subfolders, or with a suffix its
     * files of that suffix.
     */
    private static Map<Integer, File> numbered(File folder, String suffix) {
        Map<Integer, File> numbered = new TreeMap<>();
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            Matcher m = NUMBERED.matcher(file.getName());
            if (m.matches() && (suffix == null ? file.isDirectory() : file.getName().endsWith(suffix)))
                numbered.put(Integer.parseInt(m.group(1)), file);
        }
        return numbered;
    }

    private static String name(File file) {
        Matcher m = NUMBERED.matcher(file.getName());
        m.matches();
        return m.group(2);
    }

    /**
     * The length of an MP4 file in whole seconds, from its movie header (mvhd: version, flags,
     * times, timescale, duration).
     */
    static int seconds(File video) throws IOException {
        byte[] bytes = Files.readAllBytes(video.toPath());
        int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 4;
        ByteBuffer header = ByteBuffer.wrap(bytes);
        boolean wide = header.get(at) == 1;
        long timescale = header.getInt(at + (wide ? 20 : 12));
        long duration = wide ? header.getLong(at + 24) : header.getInt(at + 16) & 0xffffffffL;
        return (int) Math.round(duration / (double) timescale);
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> packageInfo(File file, String platform) {
        Matcher m = VERSIONED.matcher(file.getName());
        m.matches();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("platform_id", platform == null ? 0 : Integer.parseInt(platform));
        info.put("name", file.getName());
        info.put("packagename", m.group(1));
        info.put("version", Integer.parseInt(m.group(2)));
        info.put("path", "files/" + file.getParentFile().getName() + "/" + file.getName());
        info.put("description", m.group(1) + " version " + m.group(2));
        return info;
    }

    /**
     * The file of the highest version for each name in the subfolder.
     */
    private Map<String, File> newest(String subfolder) {
        Map<String, File> newest = new HashMap<>();
        Map<String, Integer> versions = new HashMap<>();
        File[] files = new File(folder, subfolder).listFiles();
        for (File file : files == null ? new File[0] : files) {
            Matcher m = VERSIONED.matcher(file.getName());
            if (!m.matches())
                continue;
            int version = Integer.parseInt(m.group(2));
            if (!versions.containsKey(m.group(1)) || versions.get(m.group(1)) < version) {
                versions.put(m.group(1), version);
                newest.put(m.group(1), file);
            }
        }
        return newest;
    }

    /**
     * The top-level string and number fields of a JSON object, which is all the app sends.
     */
    static Map<String, String> parse(String body) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = JSON_PAIR.matcher(body);
        while (m.find())
            fields.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        return fields;
    }

    static String json(Object value) {
        if (value == null)
            return "null";
        if (value instanceof Number || value instanceof Boolean)
            return value.toString();
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey().toString())).append(':').append(json(entry.getValue()));
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value)
                out.append(out.length() > 1 ? "," : "").append(json(item));
            return out.append(']').toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    public static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Command line: [--host 127.0.0.1] [--port 8080] [--folder stubs/java/standin/server/files].
     * Runs until stopped.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2)
            options.put(args[i], args[i + 1]);
        VendorServer server = new VendorServer(new File(options.getOrDefault("--folder", "stubs/java/standin/server/files")));
        server.start(options.getOrDefault("--host", "127.0.0.1"), Integer.parseInt(options.getOrDefault("--port", "8080")));
        System.out.println("vendor server on " + server.getOrigin() + " serving " + server.getFolder().getAbsolutePath());
        System.out.println("public_key: " + server.getPublicKey());
        Thread.currentThread().join();
    }
}
