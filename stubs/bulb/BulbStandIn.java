/*
 * Stand-in for the Wi-Fi devices the app controls: colour/white bulbs, stripes, sockets, switches
 * and fans (device types LED, LED2, STRIPE, TANK, SWITCH, RECPTC, WIND). Not their firmware: a
 * plain simulator of the protocol as the app's code uses it (model/CMD.java writes the commands).
 * Each device has its own loopback address (127.0.0.2, ...):
 *   UDP 6091  "cmd=ping" -> 8 '&'-separated fields (f0, host_ip, sta_ip, device_id, device_key,
 *             device_name, type, version). One socket on 127.0.0.1:6091 is shared by all devices
 *             (the app's ping lands there under the tests); each device answers from its own
 *             address:6091.
 *   TCP 5555  on its address: one JSON line in, one compact JSON line out ({"res":..,"cmd":..}).
 *   TCP 6093  on its address: firmware update (OTA) frames; the bytes received are kept.
 *   AP mode   TCP 5555 on 127.0.0.1 (the bulb's own Wi-Fi); cmd 16 gives it the home Wi-Fi, then
 *             it joins the "LAN" (its address, and the UDP ping).
 *
 * Run by hand (from the repo root):
 *   java stubs/bulb/BulbStandIn.java LED:127.0.0.2 WIND:127.0.0.3 LED:127.0.0.4:ap
 *   spec = TYPE:ADDRESS[:id=ID][:name=NAME][:key=KEY][:ver=VER][:slot=1|2][:ap][:nolan]
 *   (ap: start in AP mode; nolan: does not answer the UDP ping, reachable only through the cloud
 *   stand-in's relay.) It prints one line per device and runs until killed.
 * In-process (tests):
 *   BulbStandIn led = new BulbStandIn("LED", "127.0.0.2").start();  // or .ap().start()
 *   ... led.power, led.r .. led.m, led.timers(), led.awaitCommand(6, 5000) ...
 *   led.stop();  // or BulbStandIn.stopAll()
 */
package bulb;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One simulated device. Public fields are its state, as the commands left it. */
public class BulbStandIn {

    public static final int UDP_PORT = 6091;
    public static final int TCP_PORT = 5555;
    public static final int OTA_PORT = 6093;
    /** Where a device in AP mode listens (the bulb's own access point). */
    public static final String AP_ADDRESS = "127.0.0.1";

    private static final List<BulbStandIn> RUNNING = new CopyOnWriteArrayList<>();
    private static DatagramSocket sharedUdp;
    private static ScheduledExecutorService ticker;
    private static final Pattern CMD_NO = Pattern.compile("\"cmd\"\\s*:\\s*(-?\\d+)");

    // identity
    public final String type;
    public final String address;
    public volatile String id;
    public volatile String name;
    public volatile String key;
    public volatile String version = "1.0.0";
    /** false: does not answer the UDP ping (a device away from this LAN). */
    public volatile boolean lan = true;
    public volatile boolean apMode;

    // light: channels on the 0-5000 scale; mode is the cmd 25 type (1 colour/white, 2 scene, 3 custom)
    public volatile int power;
    public volatile int r, g, b, w, m;
    public volatile int mode = 1;
    public volatile int sceneIndex, sceneFreq;
    /** cmd 8 (custom light) or cmd 26 (flow group): the slots as sent, with mode, freq, repeat. */
    public volatile List<List<Integer>> customData;
    public volatile int customMode, customFreq, customRepeat;

    // settings
    public volatile int saveOffStat;
    /** Power-on colour from cmd 24 (r, g, b, w, m), or null. */
    public volatile int[] openStat;
    public volatile int remote = 1, repeater, conn = 1, portal;
    public volatile int stripeType;
    public volatile int zone = -1;
    public volatile int reboots;
    /** cmd 2: the device's own access point. */
    public volatile String apSsid, apPass;
    /** cmd 16: the home Wi-Fi it joins. */
    public volatile String ssid, pass;
    /** If set, cmd 16 with another password answers res 1 (wrong Wi-Fi password). */
    public volatile String lanPass;

    // fan (WIND)
    public volatile int wind, fog, shake, heat, temp = 25;

    // OTA
    public volatile int otaSlot = 1;
    public volatile boolean otaDone;
    public volatile int otaBadFrames;
    private final ByteArrayOutputStream otaData = new ByteArrayOutputStream();

    private final List<Timer> timers = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();
    private LocalDateTime clockBase = LocalDateTime.now().withNano(0);
    private long clockSetAt = System.nanoTime();

    private ServerSocket tcpServer, otaServer, apServer;
    private DatagramSocket udp;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    /** A clock entry: type 1 on, 0 off, 4 delay-off (ts 1). */
    public static final class Timer {
        public final int ts, type, repeat;
        public final int r, g, b, w, m;
        public volatile int year, mon, day, hour, min, sec;

        public Timer(int ts, int type, int repeat, LocalDateTime at, int r, int g, int b, int w, int m) {
            this.ts = ts;
            this.type = type;
            this.repeat = repeat;
            this.r = r;
            this.g = g;
            this.b = b;
            this.w = w;
            this.m = m;
            setTime(at);
        }

        public LocalDateTime time() {
            return LocalDateTime.of(year, mon, day, hour, min, sec);
        }

        void setTime(LocalDateTime t) {
            year = t.getYear();
            mon = t.getMonthValue();
            day = t.getDayOfMonth();
            hour = t.getHour();
            min = t.getMinute();
            sec = t.getSecond();
        }

        String json() {
            return "{\"ts\":" + ts + ",\"type\":" + type + ",\"repeat\":" + repeat + ",\"year\":" + year
                    + ",\"mon\":" + mon + ",\"day\":" + day + ",\"hour\":" + hour + ",\"min\":" + min
                    + ",\"sec\":" + sec + "}";
        }
    }

    /** A device of the given type on its own loopback address, with an id, name and key made from both. */
    public BulbStandIn(String type, String address) {
        this.type = type;
        this.address = address;
        byte[] a;
        try {
            a = InetAddress.getByName(address).getAddress();
        } catch (IOException e) {
            throw new IllegalArgumentException(address);
        }
        String suffix = String.format("%02X%02X%02X", a[1], a[2], a[3]);
        id = "STUB_" + type + "_" + suffix;
        name = type + "-" + (a[3] & 0xff);
        key = "key" + suffix;
    }

    public BulbStandIn id(String id) {
        this.id = id;
        return this;
    }

    public BulbStandIn name(String name) {
        this.name = name;
        return this;
    }

    public BulbStandIn key(String key) {
        this.key = key;
        return this;
    }

    public BulbStandIn version(String version) {
        this.version = version;
        return this;
    }

    /** Starts in AP mode (provisioning): on 127.0.0.1:5555 until cmd 16. */
    public BulbStandIn ap() {
        this.apMode = true;
        return this;
    }

    public BulbStandIn start() throws IOException {
        RUNNING.add(this);
        try {
            startShared();
            if (apMode) {
                apServer = listen(AP_ADDRESS, TCP_PORT, "ap", this::serve);
            } else {
                joinLan();
            }
        } catch (IOException e) {
            stop();
            throw e;
        }
        return this;
    }

    public void stop() {
        RUNNING.remove(this);
        close(tcpServer);
        close(otaServer);
        close(apServer);
        if (udp != null) udp.close();
        for (Socket s : clients) close(s);
        clients.clear();
        synchronized (BulbStandIn.class) {
            if (RUNNING.isEmpty()) {
                if (sharedUdp != null) sharedUdp.close();
                sharedUdp = null;
                if (ticker != null) ticker.shutdownNow();
                ticker = null;
            }
        }
    }

    public static void stopAll() {
        for (BulbStandIn d : RUNNING) d.stop();
    }

    public static List<BulbStandIn> running() {
        return new ArrayList<>(RUNNING);
    }

    public static BulbStandIn find(String deviceId) {
        for (BulbStandIn d : RUNNING) if (d.id.equals(deviceId)) return d;
        return null;
    }

    // ---- state for tests ----

    public synchronized List<Timer> timers() {
        return new ArrayList<>(timers);
    }

    /** Every command line received (AP mode included), oldest first. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    public String lastCommand() {
        synchronized (commands) {
            return commands.isEmpty() ? null : commands.get(commands.size() - 1);
        }
    }

    public void clearCommands() {
        synchronized (commands) {
            commands.clear();
        }
    }

    /** Waits until a command with this number has been received (since clearCommands) and returns its line, or null. */
    public String awaitCommand(int cmd, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (commands) {
            while (true) {
                for (String c : commands) if (cmdOf(c) == cmd) return c;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                commands.wait(left);
            }
        }
    }

    /** The bytes the last OTA wrote. */
    public synchronized byte[] otaBytes() {
        return otaData.toByteArray();
    }

    public synchronized LocalDateTime clock() {
        return clockBase.plusNanos(System.nanoTime() - clockSetAt).withNano(0);
    }

    public synchronized void setClock(LocalDateTime t) {
        clockBase = t;
        clockSetAt = System.nanoTime();
    }

    // ---- network ----

    private interface Session {
        void run(Socket s) throws IOException;
    }

    private ServerSocket listen(String host, int port, String what, Session session) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        daemon(id + "-" + what, () -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    daemon(id + "-" + what + "-conn", () -> {
                        try {
                            session.run(s);
                        } catch (IOException ignored) {
                        } finally {
                            clients.remove(s);
                            close(s);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server;
    }

    private void joinLan() throws IOException {
        tcpServer = listen(address, TCP_PORT, "tcp", this::serve);
        otaServer = listen(address, OTA_PORT, "ota", this::ota);
        if (!address.equals(AP_ADDRESS)) {
            udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), UDP_PORT));
            daemon(id + "-udp", () -> receivePings(udp));
        }
        apMode = false;
    }

    private static synchronized void startShared() throws IOException {
        if (sharedUdp == null) {
            DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(AP_ADDRESS), UDP_PORT));
            sharedUdp = s;
            daemon("bulb-udp-shared", () -> receivePings(s));
        }
        if (ticker == null) {
            ticker = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "bulb-clock");
                t.setDaemon(true);
                return t;
            });
            ticker.scheduleAtFixedRate(() -> {
                for (BulbStandIn d : RUNNING) d.tick();
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    /** On the shared socket every device answers; on a device's own socket only that device. */
    private static void receivePings(DatagramSocket socket) {
        byte[] buf = new byte[1024];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                String text = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8).trim();
                if (!text.equals("cmd=ping")) continue;
                for (BulbStandIn d : RUNNING) {
                    if (socket != sharedUdp && socket != d.udp) continue;
                    try {
                        d.answerPing(p.getSocketAddress());
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException e) {
                if (socket.isClosed()) return;
            }
        }
    }

    private void answerPing(SocketAddress to) throws IOException {
        if (!lan || apMode) return;
        String reply = "cmd=pong&host_ip=" + address + "&sta_ip=" + address + "&device_id=" + id
                + "&device_key=" + key + "&device_name=" + name + "&device_type=" + type + "&ver=" + version;
        byte[] data = reply.getBytes(StandardCharsets.UTF_8);
        DatagramSocket via = udp != null && !udp.isClosed() ? udp : sharedUdp;
        via.send(new DatagramPacket(data, data.length, to));
    }

    private void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            boolean wasAp = apMode;
            String reply = handle(line);
            out.write(reply + "\n");
            out.flush();
            if (wasAp && reply.startsWith("{\"res\":0,\"cmd\":16,") && !apServer.isClosed()) {
                // Given the home Wi-Fi: leave the access point and join the LAN.
                close(apServer);
                joinLan();
            }
        }
    }

    // ---- commands (model/CMD.java) ----

    synchronized String handle(String line) {
        try {
            return reply(line);
        } finally {
            // Recorded once it has taken effect, so whoever waits for a command sees its state.
            synchronized (commands) {
                commands.add(line);
                commands.notifyAll();
            }
        }
    }

    private String reply(String line) {
        Map<String, Object> j;
        try {
            j = Json.object(line);
        } catch (RuntimeException e) {
            return "{\"res\":1,\"cmd\":0}";
        }
        int cmd = num(j, "cmd", 0);
        try {
            return handle(cmd, j);
        } catch (RuntimeException e) {
            return "{\"res\":1,\"cmd\":" + cmd + "}";
        }
    }

    private String handle(int cmd, Map<String, Object> j) {
        String ok = "{\"res\":0,\"cmd\":" + cmd;
        switch (cmd) {
            case 2:
                apSsid = str(j, "ssid");
                apPass = str(j, "pass");
                return ok + "}";
            case 3:
                reboot();
                return ok + "}";
            case 4:
                return ok + ",\"dev_id\":" + quote(id) + ",\"ver\":" + quote(version) + ",\"conn\":" + conn
                        + ",\"remote\":" + remote + ",\"save_off_stat\":" + saveOffStat + ",\"repeater\":" + repeater
                        + ",\"portal\":" + portal + "}";
            case 6:
                setColour(num(j, "r", 0), num(j, "g", 0), num(j, "b", 0), num(j, "w", 0), num(j, "m", 0));
                return ok + "}";
            case 7:
                sceneIndex = num(j, "index", 0);
                sceneFreq = num(j, "freq", 0);
                mode = 2;
                power = 1;
                return ok + "}";
            case 8:
                customData = slots(j.get("data"));
                customMode = num(j, "mode", 0);
                customFreq = num(j, "freq", 0);
                mode = 3;
                power = 1;
                return ok + "}";
            case 26:
                customData = slots(j.get("data"));
                customRepeat = num(j, "repeat", 0);
                mode = 3;
                power = 1;
                return ok + "}";
            case 9:
                LocalDateTime t = clock();
                return ok + ",\"year\":" + t.getYear() + ",\"mon\":" + t.getMonthValue() + ",\"day\":" + t.getDayOfMonth()
                        + ",\"hour\":" + t.getHour() + ",\"min\":" + t.getMinute() + ",\"sec\":" + t.getSecond() + "}";
            case 10:
                setClock(LocalDateTime.of(num(j, "year", 2000), num(j, "mon", 1), num(j, "day", 1),
                        num(j, "hour", 0), num(j, "min", 0), num(j, "sec", 0)));
                return ok + "}";
            case 11:
                zone = num(j, "zone", 0);
                return ok + "}";
            case 16:
                if (lanPass != null && !lanPass.equals(str(j, "pass"))) return "{\"res\":1,\"cmd\":16}";
                ssid = str(j, "ssid");
                pass = str(j, "pass");
                return ok + ",\"ssid\":" + quote(ssid) + ",\"pass\":" + quote(pass) + "}";
            case 17:
                removeTimer(1);
                if (num(j, "op", 1) == 1) {
                    timers.add(new Timer(1, 4, 0, clock().plusMinutes(num(j, "min", 0)), 0, 0, 0, 0, 0));
                }
                return ok + "}";
            case 18:
                removeTimer(num(j, "ts", 0));
                return ok + "}";
            case 19:
            case 20:
                int ts = num(j, "ts", 0);
                removeTimer(ts);
                LocalDateTime at = LocalDateTime.of(num(j, "year", 2000), num(j, "mon", 1), num(j, "day", 1),
                        num(j, "hour", 0), num(j, "min", 0), num(j, "sec", 0));
                timers.add(cmd == 19
                        ? new Timer(ts, 1, num(j, "repeat", 0), at, num(j, "r", 0), num(j, "g", 0), num(j, "b", 0), num(j, "w", 0), num(j, "m", 0))
                        : new Timer(ts, 0, num(j, "repeat", 0), at, 0, 0, 0, 0, 0));
                return ok + "}";
            case 21:
                return ok + ",\"timers\":" + timersJson(false) + "}";
            case 22:
                return ok + ",\"timers\":" + timersJson(true) + "}";
            case 23:
                saveOffStat = num(j, "op", 0);
                return ok + "}";
            case 24:
                openStat = new int[]{num(j, "r", 0), num(j, "g", 0), num(j, "b", 0), num(j, "w", 0), num(j, "m", 0)};
                saveOffStat = 0;
                return ok + "}";
            case 25:
                return ok + stat() + "}";
            case 30:
                repeater = num(j, "op", 0);
                return ok + "}";
            case 31:
                remote = num(j, "op", 0);
                return ok + "}";
            case 35:
                stripeType = num(j, "type", 0);
                return ok + "}";
            case 45:
                return ok + ",\"power\":" + power + ",\"wind\":" + wind + ",\"fog\":" + fog + ",\"shake\":" + shake
                        + ",\"heat\":" + heat + ",\"temp\":" + temp + "}";
            case 51:
                power = num(j, "op", 0);
                return ok + "}";
            case 52:
                wind = num(j, "op", 0);
                return ok + "}";
            case 53:
                fog = num(j, "op", 0);
                return ok + "}";
            case 54:
                shake = num(j, "op", 0);
                return ok + "}";
            case 55:
                heat = num(j, "op", 0);
                return ok + "}";
            default:
                return "{\"res\":1,\"cmd\":" + cmd + "}";
        }
    }

    /** The cmd 25 body after "cmd": sockets, switches and fans report on/off as index 101/100. */
    private String stat() {
        if (type.equals("SWITCH") || type.equals("RECPTC") || type.equals("WIND")) {
            return ",\"type\":2,\"index\":" + (power == 1 ? 101 : 100);
        }
        if (power == 0) return ",\"type\":1,\"r\":0,\"g\":0,\"b\":0,\"w\":0,\"m\":0";
        if (mode == 2) return ",\"type\":2,\"index\":" + sceneIndex;
        if (mode == 3) return ",\"type\":3";
        return ",\"type\":1,\"r\":" + r + ",\"g\":" + g + ",\"b\":" + b + ",\"w\":" + w + ",\"m\":" + m;
    }

    private void setColour(int r, int g, int b, int w, int m) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.w = w;
        this.m = m;
        mode = 1;
        power = r + g + b + w + m > 0 ? 1 : 0;
    }

    private void reboot() {
        reboots++;
        if (saveOffStat == 0 && openStat != null) {
            int[] o = openStat;
            setColour(o[0], o[1], o[2], o[3], o[4]);
        }
    }

    private void removeTimer(int ts) {
        timers.removeIf(t -> t.ts == ts);
    }

    private String timersJson(boolean delayOnly) {
        StringBuilder sb = new StringBuilder("[");
        for (Timer t : timers) {
            if (delayOnly && t.type != 4) continue;
            if (sb.length() > 1) sb.append(',');
            sb.append(t.json());
        }
        return sb.append(']').toString();
    }

    /** Runs the timers whose time has come on the device clock. */
    synchronized void tick() {
        LocalDateTime now = clock();
        for (Iterator<Timer> it = timers.iterator(); it.hasNext(); ) {
            Timer t = it.next();
            if (t.time().isAfter(now)) continue;
            if (t.type == 1) {
                setColour(t.r, t.g, t.b, t.w, t.m);
            } else {
                power = 0;
            }
            if (t.repeat == 1 && t.type != 4) {
                LocalDateTime next = t.time();
                while (!next.isAfter(now)) next = next.plusDays(1);
                t.setTime(next);
            } else {
                it.remove();
            }
        }
    }

    // ---- OTA (com/dalrero/OTAAndroid): F1 F1 cmd len payload chk 7E in, F2 F2 ... out ----

    private void ota(Socket s) throws IOException {
        s.setTcpNoDelay(true);
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        OutputStream out = s.getOutputStream();
        while (true) {
            int h1 = in.read();
            if (h1 < 0) return;
            int h2 = in.readUnsignedByte();
            int cmd = in.readUnsignedByte();
            int len = in.readUnsignedByte();
            byte[] data = new byte[len];
            in.readFully(data);
            int chk = in.readUnsignedByte();
            int tail = in.readUnsignedByte();
            int sum = cmd + len;
            for (byte x : data) sum += x & 0xff;
            if (h1 != 0xF1 || h2 != 0xF1 || tail != 0x7E || (sum & 0xff) != chk) otaBadFrames++;
            switch (cmd) {
                case 0x05:
                    synchronized (this) {
                        otaData.reset();
                        otaDone = false;
                    }
                    frame(out, 0x06, otaSlot);
                    break;
                case 0x01:
                    frame(out, 0x07);
                    break;
                case 0x02:
                    synchronized (this) {
                        otaData.write(data);
                    }
                    frame(out, 0x08);
                    break;
                case 0x09:
                    synchronized (this) {
                        otaData.write(data);
                    }
                    frame(out, 0x0A);
                    break;
                case 0x03:
                    otaDone = true;
                    return;
                default:
                    break;
            }
        }
    }

    /** One frame per write: the app takes each read() as one frame. */
    private static void frame(OutputStream out, int cmd, int... payload) throws IOException {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xF2;
        f[1] = (byte) 0xF2;
        f[2] = (byte) cmd;
        f[3] = (byte) payload.length;
        int sum = cmd + payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
            sum += payload[i];
        }
        f[4 + payload.length] = (byte) sum;
        f[5 + payload.length] = 0x7E;
        out.write(f);
        out.flush();
    }

    // ---- helpers ----

    private static int cmdOf(String line) {
        Matcher mt = CMD_NO.matcher(line);
        return mt.find() ? Integer.parseInt(mt.group(1)) : -1;
    }

    private static int num(Map<String, Object> j, String k, int def) {
        Object v = j.get(k);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    private static String str(Map<String, Object> j, String k) {
        Object v = j.get(k);
        return v == null ? null : v.toString();
    }

    private static List<List<Integer>> slots(Object data) {
        List<List<Integer>> out = new ArrayList<>();
        if (data instanceof List) {
            for (Object slot : (List<?>) data) {
                List<Integer> one = new ArrayList<>();
                if (slot instanceof List) for (Object v : (List<?>) slot) one.add(((Number) v).intValue());
                out.add(one);
            }
        }
        return out;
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

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    /** Just enough JSON for the command lines: objects, arrays, strings, numbers, true/false/null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> object(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (!(v instanceof Map) || p.i != text.length()) throw new IllegalArgumentException(text);
            return (Map<String, Object>) v;
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                ws();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    map.put(k, value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect('}');
                    return map;
                }
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                ws();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    ws();
                    if (s.charAt(i) == ',') {
                        i++;
                        continue;
                    }
                    expect(']');
                    return list;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("at " + start);
            return n.matches("-?\\d+") ? (Number) Long.parseLong(n) : (Number) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                            i += 4;
                            break;
                        default: sb.append(e);
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        private void expect(char c) {
            if (s.charAt(i) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
            i++;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }

    // ---- command line ----

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: java stubs/bulb/BulbStandIn.java TYPE:ADDRESS[:id=ID][:name=NAME][:key=KEY]"
                    + "[:ver=VER][:slot=1|2][:ap][:nolan] ...   e.g. LED:127.0.0.2 WIND:127.0.0.3");
            System.exit(2);
        }
        for (String spec : args) {
            String[] p = spec.split(":");
            BulbStandIn d = new BulbStandIn(p[0], p[1]);
            for (int k = 2; k < p.length; k++) {
                String[] kv = p[k].split("=", 2);
                switch (kv[0]) {
                    case "id": d.id = kv[1]; break;
                    case "name": d.name = kv[1]; break;
                    case "key": d.key = kv[1]; break;
                    case "ver": d.version = kv[1]; break;
                    case "slot": d.otaSlot = Integer.parseInt(kv[1]); break;
                    case "ap": d.apMode = true; break;
                    case "nolan": d.lan = false; break;
                    default: throw new IllegalArgumentException("unknown option " + p[k]);
                }
            }
            d.start();
            System.out.println(d.id + " name=" + d.name + " key=" + d.key + " ver=" + d.version
                    + (d.apMode ? " AP mode on " + AP_ADDRESS + ":" + TCP_PORT + ", then " : " ") + "tcp=" + d.address
                    + ":" + TCP_PORT + " ota=" + d.address + ":" + OTA_PORT
                    + (d.lan ? " ping=" + AP_ADDRESS + ":" + UDP_PORT : " (no ping)"));
        }
        Thread.currentThread().join();
    }
}
