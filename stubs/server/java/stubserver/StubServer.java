// Stand-in server (test code, not the app's): the booking and publish server the app talks to.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in server (test code, not the app's): a small working stand-in for the booking server and
 * the publish server the app talks to, which can't be had. It keeps its state in memory (State,
 * seeded from stubs/server/seed.json), answers every request of the app's Retrofit interface
 * (utils/network/NetworkService) in the JSON shapes its callers parse, serves the phone-side pages
 * of the QR codes the app shows (/m/reg, /m/qrLogin, /m/sign, /m/finish), the images and files its
 * payloads name, operator calls under /op/, and pushes the app's socket.io events (netty-socketio,
 * Engine.IO 3 as the app's io.socket 1.0.0 client) to the devices that joined. README.md, section
 * "Stand-in server", lists every endpoint and event.
 *
 * HTTP (JDK com.sun.net.httpserver) and socket.io (netty) listen on two ports of 127.0.0.1: HTTP on
 * the port asked for (0: a free one), socket.io on port+1 (a free one for 0). The app learns the
 * socket.io address from /controller/opmsettings.aspx.
 *
 * Start: {@code main(port, seedFile)} prints one line "stub-server http=<base URL> socketio=<URL>";
 * from Java {@code StubServer.start(0)} (seed stubs/server/seed.json, relative to the project
 * directory) or {@code start(port, seedPath)}, then {@link #baseUrl()}, {@link #socketUrl()},
 * {@link #state()} and {@link #stop()}. It works when started inside a Robolectric test, in the
 * test's own body (tried: Robolectric's sandbox class loader loads netty and the JDK HTTP server
 * as they are, and the app's Retrofit interface and its io.socket 1.0.0 client reach it). Such a
 * test points the app's "Setting" preference "address" at baseUrl(), sets the JVM's default time
 * zone to Asia/Shanghai (meetings are dated at midnight in the server's zone, which the app's
 * TimeUtil.getToday0Time computes in the default zone), and runs the main looper while it waits
 * for Retrofit callbacks.
 */
public final class StubServer {
    private final State state;
    private final HttpServer http;
    private final SocketIOServer sio;
    private final ExecutorService pool;
    private final String baseUrl, socketUrl;
    /** joined socket.io clients per device id */
    private final Map<String, Set<SocketIOClient>> joined = new HashMap<>();
    private final Map<UUID, String> deviceOfClient = new HashMap<>();

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/server/seed.json");
        System.out.println("stub-server http=" + s.baseUrl + " socketio=" + s.socketUrl);
        System.out.flush();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, "stubs/server/seed.json");
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        return new StubServer(port, new State(new File(seedPath)));
    }

    private StubServer(int port, State state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        SocketIOServer started = null;
        for (int attempt = 0; started == null; attempt++) {
            Configuration cfg = new Configuration();
            cfg.setHostname("127.0.0.1");
            cfg.setPort(port != 0 ? port + 1 : freePort());
            SocketIOServer s = new SocketIOServer(cfg);
            s.addEventListener("join", Object.class, (client, data, ack) -> join(client, data));
            s.addDisconnectListener(this::left);
            try {
                s.start();
                started = s;
            } catch (Exception e) {
                s.stop();
                if (port != 0 || attempt > 5) throw new IOException("socket.io port", e);
            }
        }
        sio = started;
        socketUrl = "http://127.0.0.1:" + sio.getConfiguration().getPort();
        http.start();
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    /** base URL of the HTTP side, ending with "/" (what the app keeps as "address") */
    public String baseUrl() {
        return baseUrl;
    }

    /** the socket.io address, as /controller/opmsettings.aspx gives it */
    public String socketUrl() {
        return socketUrl;
    }

    /** the server's state; read it under synchronized (state) */
    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        sio.stop();
        pool.shutdownNow();
    }

    // ================= socket.io =================

    @SuppressWarnings("unchecked")
    private void join(SocketIOClient client, Object data) {
        Map<String, Object> m;
        try {
            m = data instanceof Map ? (Map<String, Object>) data : State.JSON.readValue(String.valueOf(data), Map.class);
        } catch (IOException e) {
            return;
        }
        String deviceId = String.valueOf(m.get("deviceId"));
        synchronized (state) {
            State.Device d = state.devices.computeIfAbsent(deviceId, k -> new State.Device());
            d.id = deviceId;
            d.roomId = toInt(String.valueOf(m.get("roomId")), d.roomId);
            d.online = true;
            joined.computeIfAbsent(deviceId, k -> new LinkedHashSet<>()).add(client);
            deviceOfClient.put(client.getSessionId(), deviceId);
            State.Room r = state.rooms.get(d.roomId);
            if (r == null) {
                client.sendEvent("updateMeetingRoom", state.roomPayload(d.roomId));
                return;
            }
            pushRoom(r.id);
            client.sendEvent("updateResources", new LinkedHashMap<>(r.resources));
            client.sendEvent("updateNotification", state.noticesPayload(r.id));
            client.sendEvent("updateOverview", state.overviewPayload(0));
        }
    }

    private void left(SocketIOClient client) {
        synchronized (state) {
            String deviceId = deviceOfClient.remove(client.getSessionId());
            Set<SocketIOClient> set = deviceId == null ? null : joined.get(deviceId);
            if (set == null) return;
            set.remove(client);
            if (set.isEmpty()) {
                joined.remove(deviceId);
                State.Device d = state.devices.get(deviceId);
                d.online = false;
                pushRoom(d.roomId);
            }
        }
    }

    private int send(String deviceId, String event, Object payload) {
        Set<SocketIOClient> set = joined.getOrDefault(deviceId, Collections.emptySet());
        for (SocketIOClient c : set) c.sendEvent(event, payload);
        return set.size();
    }

    /** devices of a room (or all bound devices for roomId 0) */
    private List<State.Device> devicesOf(int roomId) {
        List<State.Device> out = new ArrayList<>();
        for (State.Device d : state.devices.values()) if (roomId == 0 || d.roomId == roomId) out.add(d);
        return out;
    }

    private void pushRoom(int roomId) {
        for (State.Device d : devicesOf(roomId)) if (d.roomId == roomId) send(d.id, "updateMeetingRoom", state.roomPayload(roomId));
    }

    /** after a change of a room's meetings: its devices get the room, every device the overview */
    private void roomChanged(int roomId) {
        pushRoom(roomId);
        for (String id : joined.keySet()) send(id, "updateOverview", state.overviewPayload(0));
    }

    // ================= HTTP =================

    /** a request's fields: query, url-encoded form and multipart fields; files of a multipart body */
    private static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body;

        String get(String k) {
            return p.getOrDefault(k, "");
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] data;

        Reply(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = new Req();
            q.body = ex.getRequestBody().readAllBytes();
            // from the raw text: java.net.URI reads a path "//m/..." as a host
            String uri = ex.getRequestURI().toString();
            int qm = uri.indexOf('?');
            form(qm < 0 ? null : uri.substring(qm + 1), q.p);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                form(new String(q.body, StandardCharsets.UTF_8), q.p);
            } else if (ct.startsWith("multipart/form-data")) {
                multipart(q, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
            String path = URLDecoder.decode(qm < 0 ? uri : uri.substring(0, qm), StandardCharsets.UTF_8).replaceAll("/+", "/");
            synchronized (state) {
                r = route(path, q);
            }
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.data.length == 0 ? -1 : r.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.data);
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) continue;
            into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req q, String boundary) {
        byte[] b = q.body, delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2, next = indexOf(b, delim, start);
            if (next < 0 || start > b.length) break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(b, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                q.files.put(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), data);
            } else {
                q.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Reply route(String path, Req q) throws Exception {
        switch (path) {
            case "/controllerpad/roomreserve.aspx": return json(roomreserve(q));
            case "/controllerpad/rooms.aspx": return json(padRooms(q));
            case "/controller/rooms.aspx": return json(rooms(q));
            case "/controller/login.aspx": return json(login(q));
            case "/controller/infoscreenlogin.aspx": return json(deviceLogin(q));
            case "/controller/opmsettings.aspx": return json(reply("errorcode", 0, "ok", Map.of("url", socketUrl)));
            case "/controllerpad/guard.aspx":
            case "/controllerpad/notification.aspx": return json(notices(q, path.contains("guard")));
            case "/controllerpad/otp.aspx": return json(otp(q));
            case "/controllerpad/device.aspx": return json(upload(q));
            case "/m/reg": return html(reg(q));
            case "/m/qrLogin": return html(qrLogin(q));
            case "/m/sign": return html(sign(q));
            case "/m/finish": return html(phoneFinish(q));
            default:
                if (path.startsWith("/op/")) return json(operator(path.substring(4), q));
                return file(path.substring(1));
        }
    }

    private static Map<String, Object> reply(String codeKey, int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(codeKey, code);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return reply("error", 0, msg, data);
    }

    private static Map<String, Object> fail(String msg) {
        return reply("error", 1, msg, null);
    }

    private static Reply json(Object o) throws IOException {
        return new Reply(200, "application/json; charset=utf-8", State.JSON.writeValueAsBytes(o));
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=utf-8",
                ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
    }

    private static int toInt(String s, int otherwise) {
        return (int) toLong(s, otherwise);
    }

    private static long toLong(String s, long otherwise) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    // ---- /controllerpad/roomreserve.aspx ----

    private Map<String, Object> roomreserve(Req q) {
        String op = q.get("operate"), deviceId = q.get("deviceId");
        switch (op) {
            case "SetLog": {
                Map<String, Object> log = new LinkedHashMap<>();
                for (String k : new String[]{"deviceId", "content", "time", "version", "type"}) log.put(k, q.get(k));
                state.logs.add(log);
                return ok("ok", null);
            }
            case "SetStatus": {
                State.Device d = state.devices.get(deviceId);
                if (d == null) return reply("errorcode", 1, "设备未绑定", null);
                d.status = toInt(q.get("status"), 0);
                return reply("errorcode", 0, "ok", null);
            }
            case "FaceInfo": return ok("ok", state.face);
            case "FaceSearch": return fail("未找到匹配的人脸");
            case "Update":
                return state.software == null ? fail("没有新版本") : ok("ok", state.software);
            default:
        }
        State.Room r = state.roomOf(deviceId);
        if (r == null) return fail("设备未绑定会议室");
        switch (op) {
            case "Info": {
                LocalDate day = date(q.get("Date"));
                if (day == null) return fail("日期无效");
                return ok("ok", Map.of("List", List.of(state.room(r, day))));
            }
            case "Reserve": return reserve(r, q);
            case "Sign": {
                State.Meeting m = state.meeting(toInt(q.get("id"), 0));
                if (m == null || m.roomId != r.id) return fail("会议不存在");
                String why = signProblem(m);
                if (why == null && !"SignIn".equals(q.get("type"))) why = "不支持的签到类型";
                if (why != null) return fail(why);
                m.signed = true;
                m.signStatus = 1;
                roomChanged(r.id);
                return ok("签到成功", null);
            }
            case "Finish":
            case "Extend": {
                if (state.users.get(toInt(q.get("userID"), -1)) == null) return fail("请先登录");
                State.Meeting m = state.meeting(toInt(q.get("id"), 0));
                if (m == null || m.roomId != r.id) return fail("会议不存在");
                if (op.equals("Finish")) {
                    if (!state.finish(m)) return fail("会议未在进行中");
                    roomChanged(r.id);
                    return ok("会议已结束", null);
                }
                String why = state.extend(m);
                if (why != null) return fail(why);
                roomChanged(r.id);
                return ok("会议已延长至" + String.format("%02d:%02d", m.end / 60, m.end % 60), null);
            }
            case "Overview": return ok("ok", state.overviewPayload(toInt(q.get("sort"), 0)));
            case "BottomBar": {
                // meetings of the room between start and end (epoch seconds), as Sections
                long from = toLong(q.get("start"), 0), to = toLong(q.get("end"), Long.MAX_VALUE);
                List<Object> list = new ArrayList<>();
                for (State.Meeting m : state.meetings) {
                    long s = state.dayStartMillis(m.date) / 1000 + m.start * 60L, e = s + (m.end - m.start) * 60L;
                    if (m.roomId == r.id && s < to && e > from) list.add(state.section(m));
                }
                return ok("ok", Map.of("Sections", list));
            }
            default: return fail("未知操作 " + op);
        }
    }

    private LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private Map<String, Object> reserve(State.Room r, Req q) {
        State.User u = "mobile".equals(q.get("type"))
                ? state.login(q.get("mobile"), q.get("password"))
                : state.users.get(toInt(q.get("userID"), -1));
        if (u == null) return fail("用户名或密码错误");
        LocalDate day = date(q.get("startDate"));
        int start = State.minutes(q.get("startTime")), end = State.minutes(q.get("endTime"));
        if (end == 0 && start > 0) end = 1440; // the slot ending at midnight reads "00:00"
        if (day == null || start < 0 || end <= start) return fail("预定时间无效");
        if (day.isBefore(state.today()) || day.equals(state.today()) && end <= state.nowMinute()) {
            return fail("不能预定已过去的时间");
        }
        State.Meeting m = state.addMeeting(r.id, day, start, end, u.name + "的会议", u, 1);
        if (m == null) return fail("该时段已被预定");
        roomChanged(r.id);
        return ok("预定成功", Map.of("ReserveId", m.id));
    }

    private String signProblem(State.Meeting m) {
        if (!m.date.equals(state.today()) || state.nowMinute() >= m.end) return "会议不在进行中";
        return m.signed ? "已签到" : null;
    }

    // ---- rooms.aspx (pad and controller), login, device login, notices, QR login, upload ----

    private Map<String, Object> padRooms(Req q) {
        String deviceId = q.get("deviceId");
        State.Device d = state.devices.get(deviceId);
        switch (q.get("operate")) {
            case "GetBaseInfo": // publish server: where this device is bound
                if (d == null || !state.rooms.containsKey(d.roomId)) return ok("设备未绑定", null);
                return ok("ok", Map.of("IP", baseUrl.substring(0, baseUrl.length() - 1), "roomId", d.roomId));
            case "Activation": {
                State.Room r = state.rooms.get(toInt(q.get("roomID"), -1));
                if (r == null) return fail("会议室不存在");
                if (d == null) state.devices.put(deviceId, d = new State.Device());
                d.id = deviceId;
                d.roomId = r.id;
                d.url = q.get("url");
                d.ip = q.get("ip");
                d.screenSize = q.get("ScreenSize");
                Map<String, Object> room = new LinkedHashMap<>();
                room.put("ID", r.id);
                room.put("Name", r.name);
                room.put("Logo", r.resources.getOrDefault("Logo", ""));
                room.put("Background", r.resources.getOrDefault("Background", ""));
                return ok("激活成功", Map.of("Room", room, "Face", state.face));
            }
            case "BottomPicture": {
                State.Room r = state.roomOf(deviceId);
                if (r == null) return fail("设备未绑定会议室");
                return ok("ok", Map.of("Logo", r.resources.getOrDefault("Logo", ""),
                        "Background", r.resources.getOrDefault("Background", "")));
            }
            case "SystemTime":
                return ok("ok", Map.of("time", System.currentTimeMillis() / 1000, "timeZone", state.zone.getId()));
            default: return fail("未知操作 " + q.get("operate"));
        }
    }

    private Map<String, Object> rooms(Req q) {
        if (!"GetRooms".equals(q.get("operate"))) return fail("未知操作 " + q.get("operate"));
        List<Object> list = new ArrayList<>();
        for (State.Room r : state.rooms.values()) {
            if (q.get("roomIDs").isEmpty() || ("," + q.get("roomIDs").replace(" ", "") + ",").contains("," + r.id + ",")) {
                list.add(state.room(r, state.today()));
            }
        }
        return ok("ok", list);
    }

    private Map<String, Object> login(Req q) {
        if (!"Login".equals(q.get("operate"))) return fail("未知操作 " + q.get("operate"));
        State.User u = state.login(q.get("account"), q.get("password"));
        if (u == null) return fail("账号或密码错误");
        return ok("登录成功", Map.of("User", Map.of("UserID", String.valueOf(u.id), "Name", u.name, "Account", u.account)));
    }

    private Map<String, Object> deviceLogin(Req q) {
        State.Room r = state.roomOf(q.get("deviceId"));
        if (r == null) return fail("设备未绑定会议室");
        return ok("ok", Map.of("deviceId", q.get("deviceId"), "roomId", r.id, "roomName", r.name));
    }

    private Map<String, Object> notices(Req q, boolean one) {
        State.Room r = state.roomOf(q.get("deviceId"));
        if (r == null) return fail("设备未绑定会议室");
        List<Object> list = state.noticesPayload(r.id);
        if (one && !q.get("status").isEmpty()) {
            list.removeIf(n -> !String.valueOf(((Map<?, ?>) n).get("ID")).equals(q.get("status")));
        }
        return ok("ok", list);
    }

    private Map<String, Object> otp(Req q) {
        String deviceId = q.get("deviceId");
        State.QrLogin s = state.qrLogins.get(deviceId);
        switch (q.get("operate")) {
            case "qrcode": {
                s = new State.QrLogin();
                s.deviceId = deviceId;
                s.code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
                state.qrLogins.put(deviceId, s);
                // type 2: the app draws the QR code of url itself
                return reply("code", 0, "ok", Map.of("type", 2, "code", s.code,
                        "url", baseUrl + "m/qrLogin?deviceId=" + enc(deviceId) + "&code=" + s.code));
            }
            case "status":
                // a cancelled session ends once the device has heard of it
                if (s != null && s.status == 3) state.qrLogins.remove(deviceId);
                return reply("code", 0, "ok", Map.of("status", s == null ? -1 : s.status, "userID", s == null ? 0 : s.userId));
            case "logout":
                state.qrLogins.remove(deviceId);
                return reply("code", 0, "已退出", Map.of("userID", 0));
            default: return reply("code", 1, "未知操作 " + q.get("operate"), null);
        }
    }

    private Map<String, Object> upload(Req q) {
        String deviceId = q.get("deviceId");
        if (!"upload".equals(q.get("operate")) || q.files.isEmpty()) return fail("没有上传文件");
        if (!state.devices.containsKey(deviceId)) return fail("设备未绑定");
        List<String> paths = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : q.files.entrySet()) {
            String path = store("uploads/" + deviceId + "-" + (state.files.size() + 1) + "-"
                    + f.getKey().replaceAll("[^A-Za-z0-9._-]", "_"), f.getValue(), deviceId);
            paths.add(path);
            // the upload answers the device's last open command, e.g. a screenshot
            for (int i = state.commands.size() - 1; i >= 0; i--) {
                State.Command c = state.commands.get(i);
                if (c.deviceId.equals(deviceId) && c.file == null) {
                    c.file = path;
                    break;
                }
            }
        }
        return ok("上传成功", Map.of("url", paths.get(0)));
    }

    private String store(String path, byte[] data, String deviceId) {
        State.StoredFile f = new State.StoredFile();
        f.path = path;
        f.data = data;
        f.deviceId = deviceId;
        f.time = System.currentTimeMillis();
        state.files.put(path, f);
        return path;
    }

    // ---- phone-side pages ----

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** a page asking for account and password, keeping the request's other fields */
    private static String loginForm(String title, String msg, Req q) {
        StringBuilder b = new StringBuilder("<h3>" + esc(title) + "</h3><p>" + esc(msg) + "</p><form method=\"get\">");
        for (Map.Entry<String, String> e : q.p.entrySet()) {
            if (!e.getKey().equals("account") && !e.getKey().equals("password")) {
                b.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"")
                        .append(esc(e.getValue())).append("\">");
            }
        }
        return b.append("账号 <input name=\"account\"> 密码 <input name=\"password\" type=\"password\">"
                + " <button>确定</button></form>").toString();
    }

    private String reg(Req q) {
        String deviceId = q.get("deviceId");
        if (deviceId.isEmpty()) return "<p>缺少设备号</p>";
        State.Room r = state.rooms.get(toInt(q.get("roomId"), -1));
        if (r == null) {
            StringBuilder b = new StringBuilder("<h3>绑定设备 " + esc(deviceId) + "</h3><ul>");
            for (State.Room room : state.rooms.values()) {
                b.append("<li><a href=\"reg?deviceId=").append(esc(enc(deviceId))).append("&amp;roomId=")
                        .append(room.id).append("\">").append(esc(room.name)).append("</a></li>");
            }
            return b.append("</ul>").toString();
        }
        State.Device d = state.devices.computeIfAbsent(deviceId, k -> new State.Device());
        d.id = deviceId;
        d.roomId = r.id;
        return "<p>设备已绑定到 " + esc(r.name) + "</p>";
    }

    private String qrLogin(Req q) {
        State.QrLogin s = state.qrLogins.get(q.get("deviceId"));
        if (s == null || !s.code.equals(q.get("code"))) return "<p>二维码已失效</p>";
        if (!q.get("cancel").isEmpty()) {
            s.status = 3;
            return "<p>已取消登录</p>";
        }
        if (q.get("account").isEmpty()) {
            s.status = 0;
            return loginForm("扫码登录", "请登录以确认", q) + "<p><a href=\"qrLogin?deviceId=" + esc(enc(s.deviceId))
                    + "&amp;code=" + s.code + "&amp;cancel=1\">取消</a></p>";
        }
        State.User u = state.login(q.get("account"), q.get("password"));
        if (u == null) {
            s.status = 2;
            return loginForm("扫码登录", "账号或密码错误", q);
        }
        s.status = 1;
        s.userId = u.id;
        return "<p>" + esc(u.name) + " 已登录</p>";
    }

    private String sign(Req q) {
        State.Meeting m = state.meeting(toInt(q.get("id"), 0));
        if (m == null) return "<p>会议不存在</p>";
        if (q.get("account").isEmpty()) return loginForm("会议签到", m.name, q);
        State.User u = state.login(q.get("account"), q.get("password"));
        if (u == null) return loginForm("会议签到", "账号或密码错误", q);
        if (m.memberSign && u.id != m.userId) return "<p>只有预定人本人可以签到</p>";
        String why = signProblem(m);
        if (why != null) return "<p>" + why + "</p>";
        m.signed = true;
        m.signStatus = 1;
        roomChanged(m.roomId);
        return "<p>签到成功</p>";
    }

    private String phoneFinish(Req q) {
        int roomId = toInt(q.get("roomId"), -1);
        State.Meeting m = state.current(roomId);
        if (m == null) return "<p>当前没有会议</p>";
        if (q.get("account").isEmpty()) return loginForm("结束会议", m.name, q);
        if (state.login(q.get("account"), q.get("password")) == null) return loginForm("结束会议", "账号或密码错误", q);
        state.finish(m);
        roomChanged(roomId);
        return "<p>会议已结束</p>";
    }

    // ---- operator: /op/... ----

    /** the devices an operator call is for: deviceId, or the devices of roomId, or all bound devices */
    private List<State.Device> targets(Req q) {
        if (!q.get("deviceId").isEmpty()) {
            State.Device d = state.devices.get(q.get("deviceId"));
            return d == null ? List.of() : List.of(d);
        }
        return devicesOf(toInt(q.get("roomId"), 0));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> operator(String what, Req q) throws IOException {
        int sent = 0;
        switch (what) {
            case "state": return ok("ok", state.dump());
            case "resources": {
                State.Room r = state.rooms.get(toInt(q.get("roomId"), -1));
                if (r == null) return fail("会议室不存在");
                Map<String, String> values = new LinkedHashMap<>(q.p);
                values.remove("roomId");
                state.setResources(r, values);
                Map<String, Object> res = new LinkedHashMap<>(r.resources);
                for (State.Device d : devicesOf(r.id)) sent += send(d.id, "updateResources", res);
                return ok("ok", Map.of("resources", res, "sent", sent));
            }
            case "room": {
                State.Room r = state.rooms.get(toInt(q.get("roomId"), -1));
                if (r == null) return fail("会议室不存在");
                if (q.p.containsKey("Online")) r.online = q.get("Online").isEmpty() ? null : Boolean.valueOf(q.get("Online"));
                if (q.p.containsKey("IsEmploying")) r.employing = Boolean.parseBoolean(q.get("IsEmploying"));
                if (q.p.containsKey("IsCheck")) r.isCheck = Boolean.parseBoolean(q.get("IsCheck"));
                if (q.p.containsKey("Description")) r.description = q.get("Description");
                roomChanged(r.id);
                return ok("ok", state.room(r, state.today()));
            }
            case "notice": {
                if (!q.get("delete").isEmpty()) {
                    state.notices.removeIf(n -> n.id == toInt(q.get("delete"), 0));
                } else if (q.get("content").isEmpty()) {
                    return fail("缺少 content");
                } else {
                    State.Notice n = new State.Notice();
                    n.id = state.nextNoticeId++;
                    n.roomId = toInt(q.get("roomId"), 0);
                    n.content = q.get("content");
                    state.notices.add(n);
                }
                for (State.Device d : devicesOf(0)) sent += send(d.id, "updateNotification", state.noticesPayload(d.roomId));
                return ok("ok", Map.of("notices", state.notices, "sent", sent));
            }
            case "media": {
                List<Map<String, Object>> list = q.body.length > 0 && q.files.isEmpty() && q.p.get("url") == null
                        ? State.JSON.readValue(q.body, List.class) : new ArrayList<>();
                if (!q.get("url").isEmpty()) list.add(new LinkedHashMap<>(Map.of("Type", q.p.getOrDefault("type", "pic"), "Url", q.get("url"))));
                for (Map<String, Object> item : list) {
                    String url = String.valueOf(item.get("Url"));
                    if (!url.startsWith("http")) item.put("Url", baseUrl + url);
                }
                for (State.Device d : targets(q)) sent += send(d.id, "showMedia", list);
                return ok("ok", Map.of("media", list, "sent", sent));
            }
            case "file": {
                if (q.get("name").isEmpty()) return fail("缺少 name");
                return ok("ok", Map.of("url", store("files/" + q.get("name"), q.body, null)));
            }
            case "software": {
                String version = q.get("version");
                if (version.isEmpty()) return fail("缺少 version");
                String name = q.p.getOrDefault("name", "boardroom-" + version + ".apk");
                store("files/" + name, q.body.length > 0 ? q.body : apk(version), null);
                Map<String, Object> sw = new LinkedHashMap<>();
                sw.put("versioncode", version);
                sw.put("url", "http://localhost/files/" + name); // the app puts its server address for http://localhost/
                state.software = sw;
                for (State.Device d : targets(q)) sent += send(d.id, "updateSoftware", sw);
                return ok("ok", Map.of("software", sw, "sent", sent));
            }
            case "command": {
                State.Device d = state.devices.get(q.get("deviceId"));
                if (d == null) return fail("设备不存在");
                State.Command c = new State.Command();
                c.id = "cmd" + state.nextCommandId++;
                c.deviceId = d.id;
                c.command = q.p.getOrDefault("command", "screenshot");
                c.time = System.currentTimeMillis();
                state.commands.add(c);
                sent = send(d.id, "newCommand", Map.of("command", c.command, "id", c.id));
                return ok("ok", Map.of("id", c.id, "sent", sent));
            }
            default: return fail("未知操作 " + what);
        }
    }

    /** a small zip standing for the package an operator offers when it sends no file */
    private static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- files and images ----

    private Reply file(String path) throws Exception {
        State.StoredFile f = state.files.get(path);
        if (f != null) return new Reply(200, type(path), f.data);
        String m;
        if ((m = match(path, "qr/sign/(\\d+)\\.png")) != null) {
            return png(qr(baseUrl + "m/sign?id=" + m));
        }
        if ((m = match(path, "qr/finish/(\\d+)\\.png")) != null) {
            return png(qr(baseUrl + "m/finish?roomId=" + m));
        }
        String spec = state.images.get(path); // "#rrggbb WIDTHxHEIGHT"
        if (spec != null) {
            String[] s = spec.split("[ x]");
            int rgb = Integer.parseInt(s[0].substring(1), 16), w = Integer.parseInt(s[1]), h = Integer.parseInt(s[2]);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // a lighter diagonal band, so the picture is not one flat colour
                    img.setRGB(x, y, ((x + y) / 16) % 4 == 0 ? rgb | 0x303030 : rgb);
                }
            }
            return png(img);
        }
        return new Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static String match(String s, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(s);
        return m.matches() ? m.group(1) : null;
    }

    private static String type(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static BufferedImage qr(String text) throws Exception {
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) img.setRGB(x, y, bits.get(x, y) ? 0 : 0xFFFFFF);
        }
        return img;
    }

    private static Reply png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
