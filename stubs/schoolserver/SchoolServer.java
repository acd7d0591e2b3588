// Stand-in for the school server (HTTP, ports 8080 and 80, every host name of stubs/hosts) and the start of
// the badge server (BadgeServer, UDP 38521). Paths are matched case-insensitively in a table of
// handlers; each answer is the JSON envelope {HasError, ErrorCode, Message, Data} the app reads.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class SchoolServer {

    public static final int HTTP_PORT = 8080;
    /** The port of the addresses the app gives without one (IkuihuaSystemDetailActivity's pages). */
    public static final int PLAIN_PORT = 80;
    /** ErrorCode of a missing or ended token; MainActivity treats 1000/2000 as "log in again". */
    static final String AUTH_FAILED = "1000";
    static final Gson gson = new GsonBuilder().serializeNulls().create();

    /** A handler: returns the envelope's Data (a JsonElement, any object gson can write, or null). */
    interface Api {
        Object call(Req r) throws Exception;
    }

    /** A refused request: HasError true with this message and code. */
    static final class ApiError extends Exception {
        final String code;

        ApiError(String message) {
            this(message, "1");
        }

        ApiError(String message, String code) {
            super(message);
            this.code = code;
        }
    }

    /** One request: query and form parameters, JSON body, the caller (when the token is good). */
    static final class Req {
        final Map<String, String> params = new HashMap<String, String>();
        JsonElement json;
        /** Files of a multipart body, in order: {FileName, URL, Length}; each is served back at its URL. */
        final JsonArray files = new JsonArray();
        byte[] body;
        String contentType;
        String token;
        JsonObject user;
        String message = "操作成功";
        HttpExchange exchange;

        /** A parameter, "" when absent. */
        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** A parameter that must be given. */
        String need(String name) throws ApiError {
            String v = param(name).trim();
            if (v.isEmpty()) {
                throw new ApiError("缺少参数 " + name);
            }
            return v;
        }

        String uid() {
            return Store.text(user, "User_ID");
        }

        /** The uploaded files as the app's source-file records (SF_ID from first; voice is Type 17). */
        JsonArray sources(long first) {
            JsonArray out = new JsonArray();
            for (JsonElement e : files) {
                JsonObject f = e.getAsJsonObject();
                String type = Store.text(f, "FileName").matches("(?i).*\\.(mp3|amr|raw)$") ? "17" : "1";
                JsonObject v = new JsonObject();
                v.addProperty("SF_ID", first + out.size());
                v.addProperty("SF_FileName", Store.text(f, "FileName"));
                v.addProperty("URL", Store.text(f, "URL"));
                v.addProperty("Thumb_Url_60", Store.text(f, "URL"));
                v.addProperty("Thumb_Url_100", Store.text(f, "URL"));
                v.addProperty("Type", Integer.parseInt(type));
                v.addProperty("SourceType", type);
                v.addProperty("ContentLength", Store.text(f, "Length"));
                out.add(v);
            }
            return out;
        }
    }

    /** A handler's answer sent as a text/html page instead of the JSON envelope. */
    static final class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    private static final class Route {
        final boolean open;
        final Api api;

        Route(boolean open, Api api) {
            this.open = open;
            this.api = api;
        }
    }

    private static final Map<String, Route> routes = new HashMap<String, Route>();
    /** Uploaded files by path (/Upload/n/name) and the placeholder pictures, served back as they came. */
    static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private static HttpServer http;
    private static HttpServer plain;
    private static ExecutorService pool;

    private SchoolServer() {
    }

    /** Adds a path that needs a valid token (header sgToken, or parameter UserToken). */
    static void route(String path, Api api) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(false, api));
    }

    /** Adds a path that anyone may call (login, register, SMS code). */
    static void open(String path, Api api) {
        routes.put(path.toLowerCase(Locale.ROOT), new Route(true, api));
    }

    /** Another path's Data as that user would get it (name/value parameters); an empty list when refused. */
    static JsonArray ask(JsonObject user, String path, String... params) {
        Req q = new Req();
        q.user = user;
        for (int i = 0; i + 1 < params.length; i += 2) {
            q.params.put(params[i], params[i + 1]);
        }
        try {
            JsonElement d = gson.toJsonTree(routes.get(path.toLowerCase(Locale.ROOT)).api.call(q));
            return d.isJsonArray() ? d.getAsJsonArray() : new JsonArray();
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    /** Starts the HTTP and badge servers on 127.0.0.1 with a fresh store; does nothing if running. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        Store.load();
        routes.clear();
        uploads.clear();
        AccountApi.register();
        NoticeApi.register();
        MessageApi.register();
        OfficeApi.register();
        OfficeWorkApi.register();
        ProfileApi.register();
        MemberApi.register();
        ChatApi.register();
        SettingsApi.register();
        ForumApi.register();
        SchoolOfficeApi.register();
        FavoriteWebApi.register();
        ClassApi.register();
        ClassNoticeApi.register();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        http = listen(HTTP_PORT);
        plain = listen(PLAIN_PORT);
        BadgeServer.start();
    }

    public static synchronized void stop() {
        BadgeServer.stop();
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (plain != null) {
            plain.stop(0);
            plain = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    private static HttpServer listen(int port) {
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            stop();
            throw new IllegalStateException("school server: port " + port, e);
        }
        s.setExecutor(pool);
        s.createContext("/", SchoolServer::handle);
        s.start();
        return s;
    }

    /** A plain placeholder picture served at path (png, or jpg when the path says so): a disc of the colour on white. */
    static void picture(String path, int width, int height, Color color) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(color);
        g.fillOval(width / 8, height / 8, width * 3 / 4, height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, path.endsWith(".jpg") ? "jpg" : "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        uploads.put(path, out.toByteArray());
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        String host = InetAddress.getLoopbackAddress().getHostAddress();
        System.out.println("school server on http://" + host + ":" + HTTP_PORT + " and :" + PLAIN_PORT + ", badge server on udp " + host + ":"
                + BadgeServer.PORT + "; Ctrl-C stops them");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject env;
        Object data = null;
        byte[] file = uploads.get(ex.getRequestURI().getPath());
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            ex.getResponseBody().write(file);
            ex.close();
            return;
        }
        try {
            Req r = read(ex);
            Route route = routes.get(ex.getRequestURI().getPath().toLowerCase(Locale.ROOT));
            if (route == null) {
                status = 404;
                env = envelope(true, "404", "no such path: " + ex.getRequestURI().getPath(), null);
            } else {
                synchronized (Store.class) {
                    r.user = Store.userByToken(r.token);
                    if (!route.open && r.user == null) {
                        throw new ApiError("登录已失效，请重新登录", AUTH_FAILED);
                    }
                    data = route.api.call(r);
                    env = envelope(false, "0", r.message, data);
                }
            }
        } catch (ApiError e) {
            env = envelope(true, e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            env = envelope(true, "500", String.valueOf(e), null);
        }
        boolean page = data instanceof Page;
        byte[] out = (page ? ((Page) data).html : env.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    static JsonObject envelope(boolean hasError, String code, String message, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("HasError", hasError);
        env.addProperty("ErrorCode", code);
        env.addProperty("Message", message);
        env.add("Data", data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return env;
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.exchange = ex;
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        r.body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        r.contentType = type == null ? "" : type.toLowerCase(Locale.ROOT);
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, r.params);
        } else if (r.contentType.startsWith("application/json") && !text.trim().isEmpty()) {
            r.json = JsonParser.parseString(text);
        } else if (r.contentType.startsWith("multipart/") && type.contains("boundary=")) {
            parseMultipart(r, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        r.token = r.param("UserToken");
        if (r.token.isEmpty()) {
            String h = ex.getRequestHeaders().getFirst("sgToken");
            r.token = h == null ? "" : h.trim();
        }
        return r;
    }

    /** Text parts go into the parameters; file parts are kept and served back at /Upload/n/name. */
    private static void parseMultipart(Req r, String boundary) {
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            String head = part.substring(0, end);
            byte[] value = part.substring(end + 4, Math.max(end + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            int fileName = head.indexOf("filename=\"");
            if (fileName < 0) {
                r.params.put(head.substring(name + 6, head.indexOf('"', name + 6)), new String(value, StandardCharsets.UTF_8));
                continue;
            }
            String fname = new String(head.substring(fileName + 10, head.indexOf('"', fileName + 10))
                    .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String path;
            synchronized (uploads) {
                path = "/Upload/" + (uploads.size() + 1) + "/" + fname.replaceAll("[^\\p{L}\\p{N}_.-]", "_");
                uploads.put(path, value);
            }
            JsonObject f = new JsonObject();
            f.addProperty("FileName", fname);
            f.addProperty("URL", "http://media.example:8080" + path);
            f.addProperty("Length", value.length);
            r.files.add(f);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }
}
