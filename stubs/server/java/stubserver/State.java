// Stand-in server (test code, not the app's): state and rules of stubserver.StubServer.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in server (test code, not the app's): the in-memory state of the stand-in booking and
 * publish server (StubServer), seeded from a JSON file, with the booking rules and the JSON
 * payloads built from it. Minutes are minutes of the day in {@link #zone} (the app's own zone,
 * Asia/Shanghai), as the app's Section.StartMinutes/EndMinutes are. Read it under
 * {@code synchronized (state)}; the server changes it under the same lock.
 */
public final class State {
    public static final ObjectMapper JSON = new ObjectMapper();

    public static class Room {
        public int id, expandTime = 15, peoples, remindTime, qrSign, logintype, statusCode;
        public String name, city = "", address = "", password = "", description = "";
        public boolean isCheck, employing, finishQr;
        /** the operator's Online for the room (/op/room); null: whether a device of the room is connected */
        public Boolean online;
        /** the updateResources payload of the room (Style, Logo, Background, flags, colours...) */
        public Map<String, Object> resources = new LinkedHashMap<>();
    }

    public static class Meeting {
        public int id, roomId, start, end, userId, reserveType = 1, signStatus;
        public LocalDate date;
        public String name, userName;
        public boolean signed, memberSign;
    }

    public static class User {
        public int id;
        public String account, password, mobile, name;
    }

    public static class Device {
        public String id, url, ip, screenSize;
        public int roomId, status;
        public boolean online;
    }

    public static class Notice {
        public int id, roomId;
        public String content;
    }

    /** one QR login per device: -1 shown, 0 scanned, 1 confirmed, 2 refused, 3 cancelled */
    public static class QrLogin {
        public String deviceId, code;
        public int status = -1, userId;
    }

    public static class StoredFile {
        public String path, deviceId;
        public long time;
        public byte[] data;
    }

    public static class Command {
        public String id, deviceId, command, file;
        public long time;
    }

    public final ZoneId zone;
    public int overviewDuration;
    public final Map<String, Object> face;
    /** image paths the server draws (path to "#rrggbb"), e.g. images/logo.png */
    public final Map<String, String> images;
    public final Map<Integer, Room> rooms = new TreeMap<>();
    public final List<Meeting> meetings = new ArrayList<>();
    public final Map<Integer, User> users = new TreeMap<>();
    public final Map<String, Device> devices = new TreeMap<>();
    public final List<Notice> notices = new ArrayList<>();
    public final Map<String, QrLogin> qrLogins = new TreeMap<>();
    /** files served under their path: files/... (operator), uploads/... (devices) */
    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    public final List<Map<String, Object>> logs = new ArrayList<>();
    public final List<Command> commands = new ArrayList<>();
    /** the software offered with updateSoftware and the Update operate: versioncode, url */
    public Map<String, Object> software;
    int nextMeetingId = 1, nextNoticeId = 1, nextCommandId = 1;

    @SuppressWarnings("unchecked")
    public State(File seedFile) throws IOException {
        JsonNode seed = JSON.readTree(seedFile);
        zone = ZoneId.of(seed.path("timeZone").asText("Asia/Shanghai"));
        overviewDuration = seed.path("overviewDuration").asInt(10);
        face = seed.has("face") ? JSON.convertValue(seed.get("face"), LinkedHashMap.class) : new LinkedHashMap<>();
        images = seed.has("images") ? JSON.convertValue(seed.get("images"), LinkedHashMap.class) : new LinkedHashMap<>();
        for (JsonNode n : seed.path("rooms")) {
            Room r = JSON.convertValue(n, Room.class);
            rooms.put(r.id, r);
        }
        for (JsonNode n : seed.path("users")) {
            User u = JSON.convertValue(n, User.class);
            users.put(u.id, u);
        }
        for (JsonNode n : seed.path("devices")) {
            Device d = JSON.convertValue(n, Device.class);
            devices.put(d.id, d);
        }
        for (JsonNode n : seed.path("notices")) {
            Notice no = JSON.convertValue(n, Notice.class);
            notices.add(no);
            nextNoticeId = Math.max(nextNoticeId, no.id + 1);
        }
        // meetings: "day" is an offset from today; start/end are "HH:mm" ("24:00" ends the day), or
        // "startIn" minutes from the current quarter hour and "length" minutes (kept within the day)
        int quarter = nowMinute() / 15 * 15;
        for (JsonNode n : seed.path("meetings")) {
            int start = n.has("startIn") ? Math.max(0, quarter + n.get("startIn").asInt()) : minutes(n.path("start").asText());
            int end = n.has("startIn") ? Math.min(1440, start + n.path("length").asInt(60)) : minutes(n.path("end").asText());
            Meeting m = addMeeting(n.path("roomId").asInt(), today().plusDays(n.path("day").asInt()), start, end,
                    n.path("name").asText(), users.get(n.path("userId").asInt()), n.path("reserveType").asInt(1));
            if (m != null) m.memberSign = n.path("memberSign").asBoolean();
        }
    }

    // ---- time ----

    public ZonedDateTime now() {
        return ZonedDateTime.now(zone);
    }

    public LocalDate today() {
        return now().toLocalDate();
    }

    public int nowMinute() {
        ZonedDateTime n = now();
        return n.getHour() * 60 + n.getMinute();
    }

    public long dayStartMillis(LocalDate day) {
        return day.atStartOfDay(zone).toInstant().toEpochMilli();
    }

    /** "HH:mm" to minutes of the day; "24:00" gives 1440; -1 when it isn't a time */
    public static int minutes(String hhmm) {
        try {
            if ("24:00".equals(hhmm)) return 1440;
            LocalTime t = LocalTime.parse(hhmm.trim());
            return t.getHour() * 60 + t.getMinute();
        } catch (Exception e) {
            return -1;
        }
    }

    // ---- queries ----

    public synchronized List<Meeting> meetings(int roomId, LocalDate day) {
        List<Meeting> out = new ArrayList<>();
        for (Meeting m : meetings) {
            if (m.roomId == roomId && m.date.equals(day)) out.add(m);
        }
        out.sort((a, b) -> a.start - b.start);
        return out;
    }

    public synchronized Meeting meeting(int id) {
        for (Meeting m : meetings) if (m.id == id) return m;
        return null;
    }

    public synchronized Meeting current(int roomId) {
        int now = nowMinute();
        for (Meeting m : meetings(roomId, today())) if (m.start <= now && now < m.end) return m;
        return null;
    }

    public synchronized User login(String account, String password) {
        for (User u : users.values()) {
            if ((account.equals(u.account) || account.equals(u.mobile)) && password.equals(u.password)) return u;
        }
        return null;
    }

    /** the room a device is bound to, or null */
    public synchronized Room roomOf(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? null : rooms.get(d.roomId);
    }

    public synchronized boolean online(int roomId) {
        for (Device d : devices.values()) if (d.roomId == roomId && d.online) return true;
        return false;
    }

    // ---- rules ----

    /** adds a meeting unless it is empty or overlaps one of the room's meetings that day; null then */
    public synchronized Meeting addMeeting(int roomId, LocalDate day, int start, int end, String name,
                                           User user, int reserveType) {
        if (start < 0 || end > 1440 || start >= end) return null;
        for (Meeting m : meetings(roomId, day)) if (start < m.end && m.start < end) return null;
        Meeting m = new Meeting();
        m.id = nextMeetingId++;
        m.roomId = roomId;
        m.date = day;
        m.start = start;
        m.end = end;
        m.name = name;
        m.userId = user == null ? 0 : user.id;
        m.userName = user == null ? "" : user.name;
        m.reserveType = reserveType;
        meetings.add(m);
        return m;
    }

    /** ends a running meeting now (drops it if it has not run a full minute); false if not running */
    public synchronized boolean finish(Meeting m) {
        int now = nowMinute();
        if (!m.date.equals(today()) || now < m.start || now >= m.end) return false;
        if (now == m.start) meetings.remove(m);
        else m.end = now;
        return true;
    }

    /** error text, or null when the meeting was extended by its room's expandTime */
    public synchronized String extend(Meeting m) {
        int now = nowMinute();
        if (!m.date.equals(today()) || now >= m.end) return "会议已结束";
        int newEnd = Math.min(1440, m.end + rooms.get(m.roomId).expandTime);
        if (newEnd <= m.end) return "会议已到当天结束，无法延长";
        for (Meeting o : meetings(m.roomId, m.date)) {
            if (o != m && o.start < newEnd && o.end > m.end) return "之后已有预定，无法延长";
        }
        m.end = newEnd;
        return null;
    }

    // ---- payloads (what the app parses) ----

    /** one Section of the app (roomstatus/model/Section) */
    public Map<String, Object> section(Meeting m) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("ReserveId", m.id);
        s.put("Name", m.name);
        s.put("StartMinutes", m.start);
        s.put("EndMinutes", m.end);
        s.put("ReserveDate", dayStartMillis(m.date));
        s.put("Reserve", Map.of("UserName", m.userName));
        s.put("ReserveType", m.reserveType);
        s.put("IsSign", m.signed);
        s.put("IsMemberSign", m.memberSign);
        s.put("MemberCheck", "qr/sign/" + m.id + ".png");
        s.put("SignStatus", m.signStatus);
        return s;
    }

    /** the room object (meetingRoom of updateMeetingRoom, an entry of Info's data.List) */
    public synchronized Map<String, Object> room(Room r, LocalDate day) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("ID", r.id);
        o.put("Name", r.name);
        o.put("CityName", r.city);
        o.put("RoomAddress", r.address);
        o.put("Password", r.password);
        o.put("Description", r.description);
        o.put("IsEmploying", r.employing);
        o.put("Online", r.online != null ? r.online : online(r.id));
        o.put("StatusCode", current(r.id) != null ? 1 : r.statusCode);
        o.put("QrSign", r.qrSign);
        o.put("IsCheck", r.isCheck);
        o.put("Peoples", r.peoples);
        o.put("RemindTime", r.remindTime);
        o.put("logintype", r.logintype);
        o.put("FinishQrCode", r.finishQr ? "qr/finish/" + r.id + ".png" : "");
        o.put("FinishBackground", r.finishQr ? "images/finish_bg.png" : "");
        List<Object> sections = new ArrayList<>();
        for (Meeting m : meetings(r.id, day)) sections.add(section(m));
        o.put("Sections", sections);
        return o;
    }

    /** updateMeetingRoom; a room that is gone asks the device to bind again */
    public synchronized Map<String, Object> roomPayload(int roomId) {
        Room r = rooms.get(roomId);
        Map<String, Object> p = new LinkedHashMap<>();
        if (r == null) {
            p.put("meetingRoom", Map.of("shouldRebind", true));
            return p;
        }
        p.put("meetingRoom", room(r, today()));
        p.put("expandTime", r.expandTime);
        p.put("time", System.currentTimeMillis());
        return p;
    }

    /** updateNotification: the notices for all rooms (roomId 0) and for this room */
    public synchronized List<Object> noticesPayload(int roomId) {
        List<Object> out = new ArrayList<>();
        for (Notice n : notices) {
            if (n.roomId == 0 || n.roomId == roomId) out.add(Map.of("ID", n.id, "Content", n.content));
        }
        return out;
    }

    /**
     * updateOverview (OverviewDataCache): a row per meeting of today (times in seconds, state 0
     * ended, 1 running, 2 to come) and a row with state 3 for a room without meetings today. sort 1
     * orders the rows by start time, else by room.
     */
    public synchronized Map<String, Object> overviewPayload(int sort) {
        List<Map<String, Object>> rows = new ArrayList<>();
        int free = 0, now = nowMinute();
        long day = dayStartMillis(today()) / 1000;
        for (Room r : rooms.values()) {
            if (current(r.id) == null) free++;
            List<Meeting> list = meetings(r.id, today());
            for (Meeting m : list) {
                rows.add(row(r, String.valueOf(m.id), m.name, m.userName, day + m.start * 60L,
                        day + m.end * 60L, now >= m.end ? 0 : now >= m.start ? 1 : 2));
            }
            if (list.isEmpty()) rows.add(row(r, "0", "", "", day + now * 60L, 0, 3));
        }
        if (sort == 1) rows.sort((a, b) -> Long.compare((Long) a.get("startTime"), (Long) b.get("startTime")));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("duration", overviewDuration);
        p.put("totalNum", rooms.size());
        p.put("totalFreeNum", free);
        p.put("datalist", rows);
        return p;
    }

    private static Map<String, Object> row(Room r, String id, String subject, String user, long start,
                                           long end, int state) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("meetingId", id);
        o.put("roomName", r.name);
        o.put("city", r.city);
        o.put("subject", subject);
        o.put("reservation", user);
        o.put("startTime", start);
        o.put("endTime", end);
        o.put("state", state);
        return o;
    }

    /** what /op/state shows: the whole state, file contents left out */
    public synchronized Map<String, Object> dump() {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("rooms", rooms.values());
        List<Map<String, Object>> ms = new ArrayList<>();
        for (Meeting m : meetings) {
            Map<String, Object> s = section(m);
            s.put("roomId", m.roomId);
            s.put("date", m.date.toString());
            s.put("userId", m.userId);
            ms.add(s);
        }
        o.put("meetings", ms);
        o.put("users", users.values());
        o.put("devices", devices.values());
        o.put("notices", notices);
        o.put("qrLogins", qrLogins.values());
        List<Object> fs = new ArrayList<>();
        for (StoredFile f : files.values()) {
            fs.add(Map.of("path", f.path, "deviceId", String.valueOf(f.deviceId), "size", f.data.length));
        }
        o.put("files", fs);
        o.put("logs", logs);
        o.put("commands", commands);
        o.put("software", software);
        return o;
    }

    /** sets resource values given as text: numbers and true/false keep their JSON type */
    public synchronized void setResources(Room r, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            String v = e.getValue();
            Object value = v;
            if (v.matches("-?(0|[1-9]\\d{0,8})")) value = Integer.parseInt(v);
            else if (v.equals("true") || v.equals("false")) value = Boolean.parseBoolean(v);
            r.resources.put(e.getKey(), value);
        }
    }
}
