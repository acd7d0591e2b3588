// Stand-in for the badge server: UDP on 127.0.0.1:38521, the text-line protocol of
// socket/UdpClient.java. "RedPoint <token> <timelog> 3 <version>" gets one datagram holding the JSON
// that MainActivity.disposeJson reads (Data{RedDot[{Key,Value,Time}],Users,Path,TimeLog,Batch}),
// counted from the school server's Store; the keep-alive request "0x11" gets "0x12".
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static schoolserver.Store.text;

final class BadgeServer {

    static final int PORT = 38521;
    static final String HEARTBEAT_REQUEST = "0x11";
    static final String HEARTBEAT_RESPONSE = "0x12";
    /**
     * Keys answered with the user's unread count (see MainActivity.disposeJson): 100-102 forum,
     * homework, blog; 200-217 system, class notice, one-to-one, school office features, group chat;
     * 300/301 invitations and class quits (their Time tells the app to refresh); 400/401 user info
     * and version; 500 changed authorities (cleared by ApiGetUserLimitList?IsClear=1).
     */
    static final String[] FEATURE_KEYS = {"100", "101", "102", "200", "201", "202", "203", "204", "205", "206",
            "207", "208", "209", "210", "211", "212", "213", "214", "215", "216", "217", "300", "301", "400", "401",
            "500"};
    static final List<String> KEYS = Arrays.asList(FEATURE_KEYS);
    /** Tab dots: the key, then the keys it sums (1 class tab, 2 messages, 3 members, 4 "my" page). */
    static final String[][] TABS = {{"1", "100", "101"}, {"2", "200", "201", "202", "213"}, {"3", "300"},
            {"4", "400", "401", "402"}};

    private static DatagramSocket socket;
    /** The serving thread: the port is free again only once it has left receive. */
    private static Thread thread;

    private BadgeServer() {
    }

    static synchronized void start() {
        if (socket != null) {
            return;
        }
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        } catch (IOException e) {
            throw new IllegalStateException("badge server: port " + PORT, e);
        }
        final DatagramSocket sock = socket;
        Thread t = thread = new Thread(() -> serve(sock), "badge-server");
        t.setDaemon(true);
        t.start();
    }

    static synchronized void stop() {
        if (socket != null) {
            socket.close();
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            socket = null;
        }
    }

    private static void serve(DatagramSocket sock) {
        byte[] buf = new byte[4096];
        while (!sock.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                sock.receive(in);
                String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                for (String line : text.split("\r?\n")) {
                    String answer = answer(line.trim());
                    if (answer != null) {
                        send(sock, in.getSocketAddress(), answer);
                    }
                }
            } catch (IOException e) {
                if (!sock.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void send(DatagramSocket sock, SocketAddress to, String line) throws IOException {
        byte[] b = (line + "\n").getBytes(StandardCharsets.UTF_8);
        sock.send(new DatagramPacket(b, b.length, to));
    }

    /** The reply to one request line, or null for lines the server does not answer. */
    static String answer(String line) {
        if (HEARTBEAT_REQUEST.equals(line)) {
            return HEARTBEAT_RESPONSE;
        }
        String[] f = line.split("\\s+");
        if (f.length < 2 || !"RedPoint".equals(f[0])) {
            return null;
        }
        long since = 0;
        try {
            since = f.length > 2 ? Long.parseLong(f[2]) : 0;
        } catch (NumberFormatException ignored) {
        }
        synchronized (Store.class) {
            JsonObject user = Store.userByToken(f[1]);
            if (user == null) {
                JsonObject data = new JsonObject();
                data.addProperty("Batch", 0);
                return SchoolServer.envelope(true, SchoolServer.AUTH_FAILED, "登录已失效，请重新登录", data).toString();
            }
            return SchoolServer.envelope(false, "0", "", redPoint(user, since, f.length > 4 ? f[4] : "")).toString();
        }
    }

    /**
     * The unread counters of a user, and the users whose avatar changed after since (ms). Each
     * feature key counts the user's unread marks in the store (Store.dot / clearDots); 402 counts
     * the parent's classes with no child linked yet; 401 is 1 while the store holds a release newer
     * than the client's version; keys 1-4 are the tab dots.
     */
    static JsonObject redPoint(JsonObject user, long since, String version) {
        String uid = text(user, "User_ID");
        int[] n = new int[FEATURE_KEYS.length + 1];
        long[] time = new long[FEATURE_KEYS.length + 1];
        for (JsonObject d : Store.where("reddots", "User_ID", uid)) {
            int i = KEYS.indexOf(text(d, "Key"));
            if (i >= 0) {
                n[i]++;
                time[i] = Math.max(time[i], Store.number(d, "Time"));
            }
        }
        n[KEYS.indexOf("401")] += SettingsApi.newer(version) == null ? 0 : 1;
        int last = FEATURE_KEYS.length;
        for (JsonElement c : AccountApi.children(user)) {
            n[last] += "0".equals(text(c.getAsJsonObject(), "SID")) ? 1 : 0;
        }
        time[last] = Store.number(user, "ChildTime");
        JsonArray dots = new JsonArray();
        for (String[] tab : TABS) {
            int count = 0;
            long t = 0;
            for (int i = 1; i < tab.length; i++) {
                int k = "402".equals(tab[i]) ? last : KEYS.indexOf(tab[i]);
                count += n[k];
                t = Math.max(t, time[k]);
            }
            dots.add(dot(tab[0], count, t));
        }
        for (int i = 0; i < last; i++) {
            dots.add(dot(FEATURE_KEYS[i], n[i], time[i]));
        }
        dots.add(dot("402", n[last], time[last]));
        JsonArray users = new JsonArray();
        for (JsonElement e : Store.table("users")) {
            if (Store.number(e.getAsJsonObject(), "AvatarTime") > since) {
                users.add(text(e.getAsJsonObject(), "User_ID"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("RedDot", dots);
        data.add("Users", users);
        data.addProperty("Path", "http://media.example:8080/Upload/Avatar/");
        data.addProperty("TimeLog", String.valueOf(System.currentTimeMillis()));
        data.addProperty("Batch", 0);
        return data;
    }

    private static JsonObject dot(String key, int value, long time) {
        JsonObject d = new JsonObject();
        d.addProperty("Key", key);
        d.addProperty("Value", value);
        d.addProperty("Time", time);
        return d;
    }
}
