/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: the records of report calls (see CallApi), their pictures and members. The audio/video cloud
 * that would record a room's video is not stood in for: a record has no video.
 */
package stubserver;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;

final class RecordApi {
    /** Reporters are not app users: a room's reporter has this number plus the call's id as id. */
    static final int REPORTER = 1_000_000;

    static void register(BackendServer s) {
        s.route("/meeting/GetRoomRecords", r -> records(s, r));
        s.route("/meeting/GetRoomRecordInfo", r -> info(s, r));
        s.route("/meeting/GetRoomMember", r -> members(s, r));
        s.route("/meeting/LimitRoomMember", r -> limit(s, r));
    }

    /** Whether the user's department took part in the room (called, or one of its members came in). */
    private static boolean tookPart(Store store, Store.User u, Store.Room room) {
        if (room.bumenid == u.bumenid || room.members.contains(u.id)) return true;
        for (long m : room.members) if (u.bumenid != 0 && store.users.get(m).bumenid == u.bumenid) return true;
        return false;
    }

    private static Store.Room room(BackendServer s, Req r, Store.User u) {
        Store.Room room = s.store.rooms.get(r.need("roomid"));
        if (room == null || !tookPart(s.store, u, room)) throw new Fail("记录不存在");
        return room;
    }

    /** The records that started from start to end (epoch seconds), newest first. */
    static Object records(BackendServer s, Req r) {
        Store.User u = s.user(r);
        long start = Long.parseLong(r.need("start")), end = Long.parseLong(r.need("end"));
        List<Store.Room> found = new ArrayList<>();
        for (Store.Room room : s.store.rooms.values()) {
            long t = room.start / 1000;
            if (t >= start && t <= end && tookPart(s.store, u, room)) found.add(room);
        }
        found.sort(Comparator.comparingLong((Store.Room room) -> room.start).reversed());
        List<Object> list = new ArrayList<>();
        for (Store.Room room : found) list.add(CallApi.record(room));
        return ok(obj("data", list));
    }

    /** A record with its reporter's id, its pictures and its video address. */
    static Object info(BackendServer s, Req r) {
        Store.Room room = room(s, r, s.user(r));
        Map<String, Object> m = CallApi.record(room);
        List<Object> photos = new ArrayList<>();
        for (Map.Entry<Integer, String> p : room.pics.entrySet()) photos.add(obj("sn", p.getKey(), "filename", p.getValue()));
        m.put("photos", photos);
        m.put("barid", REPORTER + room.callid);
        m.put("videourl", "");
        return ok(obj("data", m));
    }

    /** The app users who came into the room, its reporter and the limited members' ids. */
    static Object members(BackendServer s, Req r) {
        Store.Room room = room(s, r, s.user(r));
        List<Object> app = new ArrayList<>();
        for (long id : room.members) {
            Store.User m = s.store.users.get(id);
            Store.Dept d = s.store.deptOf(m);
            app.add(obj("id", m.id, "phone", String.valueOf(m.phone), "name", m.name,
                    "bumenjc", d == null ? "" : d.name, "bumenid", m.bumenid));
        }
        List<Object> reporter = List.of(obj("id", REPORTER + room.callid, "phone", room.phone, "name", room.boanren,
                "bumenjc", "", "bumenid", 0));
        List<String> limited = new ArrayList<>();
        for (long id : room.limited) limited.add(String.valueOf(id));
        return ok(obj("appUsers", app, "dsrUsers", reporter, "limit", limited));
    }

    /** limit "1" limits the member on the record, "2" lifts it. */
    static Object limit(BackendServer s, Req r) {
        Store.Room room = room(s, r, s.user(r));
        long member = Long.parseLong(r.need("memberid"));
        if (!room.members.contains(member)) throw new Fail("成员不存在");
        if ("1".equals(r.need("limit"))) room.limited.add(member);
        else room.limited.remove(member);
        return ok(null);
    }

    /** Moves the record's start back by this many seconds. */
    static void backdate(Store.Room room, long seconds) {
        room.start -= seconds * 1000;
        room.kssj = LocalDateTime.ofInstant(Instant.ofEpochMilli(room.start), ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }
}
