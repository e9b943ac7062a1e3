/*
 * Stand-in for the app's cloud service: the HTTP API of request/IObdaTixApi (accounts, the devices
 * bound to an account, groups, remote commands, device state, firmware) and the app-update host of
 * ui/update/CheckVersionInfoTask. Not the real service: a plain in-memory server (JDK
 * com.sun.net.httpserver) whose state is made by the requests, on 127.0.0.1 only.
 * A remote command (publish.php) and wx.php's state queries are handed on to the device over its
 * TCP 5555, as the real service relays them: to the bulb stand-in (stubs/bulb) at the device's
 * address, given with the device or found by the UDP ping on 127.0.0.1:6091.
 *
 * Run by hand (from the repo root; HTTPS on 443 needs root):
 *   java stubs/cloud/CloudStandIn.java --port 8080 --https 443 --account a@b.example:secret \
 *       --device a@b.example,STUB_LED_000002,key000002,Desk --app-ver 1.6.6
 *   options: --port N (HTTP, 0 = any free port; default 8080)   --https N (also HTTPS on port N)
 *            --keystore FILE (default stubs/cloud/standin-server.p12, password changeit)
 *            --account EMAIL:PASSWORD   --device EMAIL,DEVICE_ID,KEY,NAME[,ADDRESS]
 *            --group EMAIL,NAME,TYPE   --app-ver VER   --firmware TYPE:VER
 *   then e.g. curl 'http://127.0.0.1:8080/mobile_app/get_open_id.php?uid=a@b.example&password=secret&type=android'
 * In-process (tests):
 *   CloudStandIn cloud = new CloudStandIn().start(0);         // HTTP on a free port: cloud.url()
 *   cloud.startHttps(443, "stubs/cloud/standin-server.p12");  // for https://updates.example/...
 *   cloud.addAccount(email, pass); cloud.addDevice(email, id, key, name, "127.0.0.2"); ... cloud.stop();
 * The HTTPS host names need, in the app's JVM: -Djdk.net.hosts.file=stubs/cloud/hosts
 *   -Djavax.net.ssl.trustStore=stubs/cloud/standin-trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
 *   -Djavax.net.ssl.trustStoreType=PKCS12
 * The two key stores were made with (JDK keytool, self-signed, valid 2000-2099):
 *   keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -startdate 2000/01/01 -validity 36500
 *     -dname CN=updates.example -ext SAN=dns:updates.example,dns:lights.example,ip:127.0.0.1
 *     -keystore standin-server.p12 -storetype PKCS12 -storepass changeit
 *   keytool -exportcert -alias standin -keystore standin-server.p12 -storepass changeit -rfc -file standin.pem
 *   keytool -importcert -noprompt -alias standin -file standin.pem -keystore standin-trust.p12
 *     -storetype PKCS12 -storepass changeit
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** The cloud service: accounts, devices, groups, firmware and the app version, kept in memory. */
public class CloudStandIn {

    public static final String[] TYPES = {"LED", "LED2", "STRIPE", "TANK", "SWITCH", "RECPTC", "WIND"};
    public static final String DEFAULT_KEYSTORE = "stubs/cloud/standin-server.p12";
    private static final int DEVICE_PORT = 5555;
    private static final int PING_PORT = 6091;

    public static final class Account {
        public final String email;
        public volatile String password;
        public final String openId;
        public volatile String token;

        Account(String email, String password, String openId, String token) {
            this.email = email;
            this.password = password;
            this.openId = openId;
            this.token = token;
        }
    }

    public static final class Device {
        public final String id;
        public volatile String name, key;
        /** device_type and company_id as bound ("_LED", "_000002"). */
        public volatile String type, company;
        /** Where the device's TCP 5555 is; null: found by the UDP ping. */
        public volatile String address;
        public volatile int remoteControl = 1;
        /** The accounts (emails) bound to it. */
        public final List<String> users = new CopyOnWriteArrayList<>();
        /** Every message published to it, oldest first. */
        public final List<String> messages = new CopyOnWriteArrayList<>();

        Device(String id) {
            this.id = id;
            int first = id.indexOf('_'), last = id.lastIndexOf('_');
            if (first >= 0 && last > first) {
                type = id.substring(first, last);
                company = id.substring(last);
            }
        }
    }

    public static final class Group {
        public final String id;
        public final String owner;
        public volatile String name, type;
        public final List<String> devices = new CopyOnWriteArrayList<>();

        Group(String id, String owner, String name, String type) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.type = type;
        }
    }

    public static final class Firmware {
        public final String ver;
        public final byte[] user1, user2;

        public Firmware(String ver, byte[] user1, byte[] user2) {
            this.ver = ver;
            this.user1 = user1;
            this.user2 = user2;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<Group> groups = new ArrayList<>();
    private final Map<String, Firmware> firmware = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int nextAccount = 1;
    private int nextGroup = 1;

    /** What app.php reports; "1.6.6" and up is newer than the app (versionCode 65). */
    public volatile String appVersion = "1.6.5";
    public volatile byte[] apk = "stand-in apk\n".getBytes(StandardCharsets.UTF_8);

    private HttpServer http;
    private HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-http");
        t.setDaemon(true);
        return t;
    });

    /** Firmware 1.0.1 for every device type (user1.bin 1000 bytes, user2.bin 1234 bytes). */
    public CloudStandIn() {
        for (String t : TYPES) setFirmware(t, "1.0.1", pattern(1000, 1), pattern(1234, 2));
    }

    // ---- start / stop ----

    /** HTTP on 127.0.0.1:port (0: any free port). */
    public CloudStandIn start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
        return this;
    }

    /** Also HTTPS on 127.0.0.1:port with the key store (PKCS12, password changeit). */
    public CloudStandIn startHttps(int port, String keyStore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::exchange);
        https.setExecutor(pool);
        https.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL for Retrofit (system property obdatix.api.url), ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- state for tests ----

    public synchronized Account addAccount(String email, String password) {
        Account a = new Account(email, password, "oid" + nextAccount++, "token" + Long.toHexString(System.nanoTime()));
        accounts.put(email, a);
        return a;
    }

    public synchronized Account account(String email) {
        return accounts.get(email);
    }

    /** A device bound to the account; address = the bulb stand-in's address, or null to find it by ping. */
    public synchronized Device addDevice(String email, String deviceId, String key, String name, String address) {
        Device d = devices.computeIfAbsent(deviceId, Device::new);
        d.key = key;
        d.name = name;
        d.address = address;
        if (!d.users.contains(email)) d.users.add(email);
        return d;
    }

    public synchronized Device device(String deviceId) {
        return devices.get(deviceId);
    }

    public synchronized Group addGroup(String email, String name, String type) {
        Group g = new Group(String.valueOf(nextGroup++), email, name, type);
        groups.add(g);
        return g;
    }

    public synchronized List<Group> groups(String email) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups) if (g.owner.equals(email)) out.add(g);
        return out;
    }

    /** type without the leading "_", e.g. "LED". */
    public synchronized void setFirmware(String type, String ver, byte[] user1, byte[] user2) {
        firmware.put(type, new Firmware(ver, user1, user2));
    }

    public synchronized Firmware firmware(String type) {
        return firmware.get(type);
    }

    /** Every request received, as "path?query" (decoded), oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Waits until a request whose path ends with this (e.g. "publish.php") has come, and returns it, or null. */
    public String awaitRequest(String pathEnd, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (requests) {
            while (true) {
                for (String r : requests) if (r.split("\\?")[0].endsWith(pathEnd)) return r;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                requests.wait(left);
            }
        }
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        StringBuilder logged = new StringBuilder(path);
        String sep = "?";
        for (Map.Entry<String, String> e : q.entrySet()) {
            logged.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = "&";
        }
        synchronized (requests) {
            requests.add(logged.toString());
            requests.notifyAll();
        }
        String base = (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
        try {
            Object body = route(path, q, base);
            if (body == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (body instanceof byte[]) {
                send(ex, 200, "application/octet-stream", (byte[]) body);
            } else {
                send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer: a JSON string, bytes, or null for 404. */
    private Object route(String path, Map<String, String> q, String base) {
        if (path.startsWith("/upgrade/")) return upgrade(path.substring("/upgrade/".length()), q, base);
        if (!path.startsWith("/mobile_app/")) return null;
        String name = path.substring("/mobile_app/".length());
        switch (name) {
            case "get_open_id.php":
                return login(q.get("uid"), q.get("password"));
            case "reg.php":
                return register(q.get("uid"), q.get("password"));
            case "modify.php":
                return changePassword(q.get("uid"), q.get("n_password"), q.get("o_password"));
            case "Fotgot.php":
                return account(q.get("email")) != null ? result("1", "mail sent") : result("0", "no such account");
            case "publish.php":
                return publish(q.get("uid"), q.get("device_id"), q.get("device_key"), q.get("message"));
            case "wx.php":
                return state(q.get("cmd"), q.get("device_id"), q.get("device_key"));
            default:
                break;
        }
        Account a = auth(q.get("open_id"), q.get("token"));
        if (a == null) return result("0", "token error");
        switch (name) {
            case "device_list_led.php":
                return deviceList(a);
            case "device_bind.php":
                return bind(a, q);
            case "device_modify.php":
                return rename(a, q.get("device_id"), q.get("device_name"));
            case "device_delete.php":
                return unbind(a.email, q.get("device_id"));
            case "get_device_user.php":
                return deviceUsers(a, q.get("device_id"));
            case "unbind_device_user.php":
                return unbindUser(a, q.get("device_id"), q.get("email"));
            case "group_list_type.php":
                return groupList(a);
            case "group_add_type.php":
                addGroup(a.email, q.get("group_name"), q.get("group_type"));
                return result("1", "ok");
            case "group_modify.php":
                return groupRename(a, q.get("group_id"), q.get("group_name"));
            case "group_delete.php":
                return groupDelete(a, q.get("group_id"));
            case "device_group_add.php":
                return groupAddDevice(a, q.get("group_id"), q.get("device_id"));
            case "device_group_list.php":
                return groupDevices(a, q.get("group_id"));
            case "device_group_delete.php":
                return groupDeleteDevice(a, q.get("group_id"), q.get("device_id"));
            default:
                return null;
        }
    }

    // accounts

    private synchronized String login(String email, String password) {
        Account a = accounts.get(email);
        if (a == null || !a.password.equals(password)) return result("0", "wrong email or password");
        return "{\"ret\":\"1\",\"open_id\":" + quote(a.openId) + ",\"token\":" + quote(a.token) + "}";
    }

    private synchronized String register(String email, String password) {
        if (email == null || password == null) return result("0", "missing email or password");
        if (accounts.containsKey(email)) return result("0", "account exists");
        addAccount(email, password);
        return result("1", "ok");
    }

    private synchronized String changePassword(String email, String newPass, String oldPass) {
        Account a = accounts.get(email);
        if (a == null || !a.password.equals(oldPass)) return result("0", "wrong email or password");
        a.password = newPass;
        return result("1", "ok");
    }

    private synchronized Account auth(String openId, String token) {
        for (Account a : accounts.values()) {
            if (a.openId.equals(openId) && a.token.equals(token)) return a;
        }
        return null;
    }

    // devices

    private String deviceList(Account a) {
        List<Device> mine = new ArrayList<>();
        synchronized (this) {
            for (Device d : devices.values()) if (d.users.contains(a.email)) mine.add(d);
        }
        Map<String, String> found = null;
        StringBuilder sb = new StringBuilder("[");
        for (Device d : mine) {
            String addr = d.address;
            if (addr == null) {
                if (found == null) found = ping();
                addr = found.get(d.id);
            }
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"device_id\":").append(quote(d.id)).append(",\"device_name\":").append(quote(d.name))
                    .append(",\"device_key\":").append(quote(d.key)).append(",\"device_stat\":")
                    .append(reachable(addr) ? 1 : 0).append(",\"remote_control\":").append(d.remoteControl).append('}');
        }
        return sb.append(']').toString();
    }

    private synchronized String bind(Account a, Map<String, String> q) {
        String id = q.get("device_id");
        if (id == null) return result("0", "missing device_id");
        Device d = devices.computeIfAbsent(id, Device::new);
        d.name = q.get("device_name");
        d.key = q.get("device_key");
        if (q.get("device_type") != null) d.type = q.get("device_type");
        if (q.get("company_id") != null) d.company = q.get("company_id");
        if (!d.users.contains(a.email)) d.users.add(a.email);
        return result("1", "bind ok");
    }

    private synchronized String rename(Account a, String id, String name) {
        Device d = devices.get(id);
        if (d == null || !d.users.contains(a.email)) return result("0", "no such device");
        d.name = name;
        return result("1", "ok");
    }

    private synchronized String unbind(String email, String id) {
        Device d = devices.get(id);
        if (d == null || !d.users.remove(email)) return result("0", "no such device");
        for (Group g : groups) if (g.owner.equals(email)) g.devices.remove(id);
        return result("1", "ok");
    }

    private synchronized String deviceUsers(Account a, String id) {
        Device d = devices.get(id);
        StringBuilder sb = new StringBuilder("[");
        if (d != null && d.users.contains(a.email)) {
            for (String u : d.users) {
                if (sb.length() > 1) sb.append(',');
                sb.append("{\"email\":").append(quote(u)).append('}');
            }
        }
        return sb.append(']').toString();
    }

    private synchronized String unbindUser(Account a, String id, String email) {
        Device d = devices.get(id);
        if (d == null || !d.users.contains(a.email)) return result("0", "no such device");
        return unbind(email, id);
    }

    // groups

    private synchronized Group group(Account a, String groupId) {
        for (Group g : groups) if (g.id.equals(groupId) && g.owner.equals(a.email)) return g;
        return null;
    }

    private synchronized String groupList(Account a) {
        StringBuilder sb = new StringBuilder("[");
        for (Group g : groups(a.email)) {
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"group_id\":").append(quote(g.id)).append(",\"group_name\":").append(quote(g.name))
                    .append(",\"group_type\":").append(quote(g.type)).append('}');
        }
        return sb.append(']').toString();
    }

    private synchronized String groupRename(Account a, String groupId, String name) {
        Group g = group(a, groupId);
        if (g == null) return result("0", "no such group");
        g.name = name;
        return result("1", "ok");
    }

    private synchronized String groupDelete(Account a, String groupId) {
        Group g = group(a, groupId);
        if (g == null) return result("0", "no such group");
        groups.remove(g);
        return result("1", "ok");
    }

    private synchronized String groupAddDevice(Account a, String groupId, String deviceId) {
        Group g = group(a, groupId);
        if (g == null) return result("0", "no such group");
        Device d = devices.get(deviceId);
        if (d == null || !d.users.contains(a.email)) return result("0", "no such device");
        if (g.devices.contains(deviceId)) return result("0", "device already in group");
        g.devices.add(deviceId);
        return result("1", "ok");
    }

    private synchronized String groupDevices(Account a, String groupId) {
        Group g = group(a, groupId);
        StringBuilder sb = new StringBuilder("[");
        if (g != null) {
            for (String id : g.devices) {
                if (sb.length() > 1) sb.append(',');
                sb.append("{\"device_id\":").append(quote(id)).append('}');
            }
        }
        return sb.append(']').toString();
    }

    private synchronized String groupDeleteDevice(Account a, String groupId, String deviceId) {
        Group g = group(a, groupId);
        if (g == null || !g.devices.remove(deviceId)) return result("0", "not in group");
        return result("1", "ok");
    }

    // relay to the device

    private Device keyed(String id, String key) {
        synchronized (this) {
            Device d = devices.get(id);
            return d != null && d.key != null && d.key.equals(key) ? d : null;
        }
    }

    private String publish(String uid, String id, String key, String message) {
        Device d = keyed(id, key);
        if (d == null) return result("0", "wrong device or key");
        if (!d.users.contains(uid)) return result("0", "device not bound to " + uid);
        if (message == null) return result("0", "no message");
        d.messages.add(message.trim());
        List<String> reply = relay(d, message);
        if (reply == null) return result("0", "device offline");
        Matcher op = Pattern.compile("\"cmd\":31,\"op\":(\\d+)").matcher(message);
        if (op.find() && reply.get(0).startsWith("{\"res\":0,")) d.remoteControl = Integer.parseInt(op.group(1));
        return result("1", "ok");
    }

    /** get_stat: the device's cmd 25 reply as it is; get_ext_stat: cmd 4, 9 and 21 merged. */
    private String state(String cmd, String id, String key) {
        Device d = keyed(id, key);
        if ("get_stat".equals(cmd)) {
            if (d == null) return "";
            List<String> reply = relay(d, "{\"cmd\":25}");
            return reply == null ? "" : reply.get(0);
        }
        if (!"get_ext_stat".equals(cmd)) return null;
        if (d == null) return result("0", "wrong device or key");
        List<String> r = relay(d, "{\"cmd\":4}", "{\"cmd\":9}", "{\"cmd\":21}");
        if (r == null) return result("0", "device offline");
        Matcher save = Pattern.compile("\"save_off_stat\":(\\d+)").matcher(r.get(0));
        String time = r.get(1).replaceFirst("^\\{\"res\":0,\"cmd\":9,", "").replaceFirst("}$", "");
        String timers = r.get(2).replaceFirst("^\\{\"res\":0,\"cmd\":21,", "").replaceFirst("}$", "");
        return "{\"ret\":\"1\",\"save_off_stat\":" + (save.find() ? save.group(1) : "0") + "," + time + "," + timers + "}";
    }

    /** One line out and one line back per message over the device's TCP 5555; null when it cannot be reached. */
    private List<String> relay(Device d, String... lines) {
        String addr = d.address != null ? d.address : ping().get(d.id);
        if (addr == null) return null;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(addr, DEVICE_PORT), 1000);
            s.setSoTimeout(3000);
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            List<String> replies = new ArrayList<>();
            for (String line : lines) {
                out.write(line.trim() + "\r\n");
                out.flush();
                String reply = in.readLine();
                if (reply == null) return null;
                replies.add(reply);
            }
            return replies;
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean reachable(String addr) {
        if (addr == null) return false;
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(addr, DEVICE_PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** device_id -> sta_ip of the devices answering "cmd=ping" on 127.0.0.1:6091 within 300 ms. */
    private static Map<String, String> ping() {
        Map<String, String> found = new HashMap<>();
        try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0))) {
            byte[] ping = "cmd=ping\r\n".getBytes(StandardCharsets.UTF_8);
            s.send(new DatagramPacket(ping, ping.length, InetAddress.getByName("127.0.0.1"), PING_PORT));
            long end = System.currentTimeMillis() + 300;
            byte[] buf = new byte[1024];
            while (true) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                s.setSoTimeout((int) left);
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String[] f = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8).split("&");
                if (f.length == 8) found.put(value(f[3]), value(f[2]));
            }
        } catch (IOException ignored) {
        }
        return found;
    }

    private static String value(String field) {
        int eq = field.indexOf('=');
        return eq < 0 ? "" : field.substring(eq + 1);
    }

    // firmware and app update

    private Object upgrade(String name, Map<String, String> q, String base) {
        if (name.equals("u.php")) {
            String type = q.get("device_type");
            Firmware f = type == null ? null : firmware(type.startsWith("_") ? type.substring(1) : type);
            if (f == null) return null;
            String dir = base + "/upgrade/firmware/" + type.replace("_", "") + "/" + f.ver + "/";
            return "{\"ver\":" + quote(f.ver) + ",\"url1\":" + quote(dir + "user1.bin") + ",\"url2\":"
                    + quote(dir + "user2.bin") + "}";
        }
        if (name.startsWith("firmware/")) {
            String[] p = name.split("/");
            Firmware f = p.length == 4 ? firmware(p[1]) : null;
            if (f == null || !f.ver.equals(p[2])) return null;
            return p[3].equals("user1.bin") ? f.user1 : p[3].equals("user2.bin") ? f.user2 : null;
        }
        if (name.equals("app.php")) {
            return "{\"url\":" + quote(base + "/upgrade/app.apk") + ",\"ver\":" + quote(appVersion) + "}";
        }
        if (name.equals("app.apk")) return apk;
        return null;
    }

    // ---- helpers ----

    private static String result(String ret, String desc) {
        return "{\"ret\":" + quote(ret) + ",\"desc\":" + quote(desc) + "}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static byte[] pattern(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 7 + seed);
        return b;
    }

    static String quote(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        int port = 8080;
        int httpsPort = -1;
        String keyStore = DEFAULT_KEYSTORE;
        for (int i = 0; i < args.length; i++) {
            String v = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--port": port = Integer.parseInt(v); i++; break;
                case "--https": httpsPort = Integer.parseInt(v); i++; break;
                case "--keystore": keyStore = v; i++; break;
                case "--account": {
                    String[] p = v.split(":", 2);
                    cloud.addAccount(p[0], p[1]);
                    i++;
                    break;
                }
                case "--device": {
                    String[] p = v.split(",");
                    cloud.addDevice(p[0], p[1], p[2], p[3], p.length > 4 ? p[4] : null);
                    i++;
                    break;
                }
                case "--group": {
                    String[] p = v.split(",");
                    cloud.addGroup(p[0], p[1], p[2]);
                    i++;
                    break;
                }
                case "--app-ver": cloud.appVersion = v; i++; break;
                case "--firmware": {
                    String[] p = v.split(":");
                    Firmware f = cloud.firmware(p[0]);
                    cloud.setFirmware(p[0], p[1], f != null ? f.user1 : pattern(1000, 1), f != null ? f.user2 : pattern(1234, 2));
                    i++;
                    break;
                }
                default:
                    System.err.println("unknown option " + args[i] + " (see the top of stubs/cloud/CloudStandIn.java)");
                    System.exit(2);
            }
        }
        cloud.start(port);
        System.out.println("cloud stand-in: " + cloud.url());
        if (httpsPort >= 0) {
            cloud.startHttps(httpsPort, keyStore);
            System.out.println("cloud stand-in: https://127.0.0.1:" + cloud.https.getAddress().getPort() + "/");
        }
        for (Account a : cloud.accounts.values()) System.out.println("account " + a.email + " open_id=" + a.openId + " token=" + a.token);
        Thread.currentThread().join();
    }
}
