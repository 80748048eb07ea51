/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: report calls and their rooms on the hub (see GUIDE "The hub contract"). A report call comes
 * from the reporter's program, which this stand-in replaces by placeCall (a console line or a method).
 */
package stubserver;

import com.google.gson.JsonArray;
import org.java_websocket.WebSocket;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.BackendServer.obj;

final class CallApi {
    static final int REPORT_CALL = 1;

    static void register(BackendServer s, Hub hub) {
        hub.targets.put("appCall", (c, a) -> appCall(s, c, a));
        hub.targets.put("AppExitRoom", (c, a) -> exitRoom(s, c, a));
    }

    /** Opens a room and its record for a report call into the department and rings its members. */
    static String placeCall(BackendServer s, long bumenid, String reporter, String address, double lat, double lng) {
        Store.Dept d = s.store.depts.get(bumenid);
        if (d == null) throw new BackendServer.Fail("部门不存在");
        Store.Room r = new Store.Room();
        r.callid = s.store.rooms.size() + 1;
        r.roomid = String.valueOf(100000 + r.callid);
        r.start = System.currentTimeMillis();
        r.kssj = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        r.didian = address;
        r.boanren = reporter;
        r.bumenid = d.id;
        r.bumenmc = d.name;
        r.lat = lat;
        r.lng = lng;
        r.ringing.addAll(called(s.store, d, r.start / 1000));
        s.store.rooms.put(r.roomid, r);
        for (long u : r.ringing) {
            s.sendTo(u, "ReceiveCall", obj("callid", r.callid, "type", REPORT_CALL, "roomid", r.roomid,
                    "username", reporter, "address", address, "avatarurl", "", "bumenmc", d.name));
        }
        return r.roomid;
    }

    /** The department's members on duty at that time, or all its members when no shift covers it. */
    static Set<Long> called(Store store, Store.Dept d, long now) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Store.Shift f : store.shifts) {
            if (f.bumenid == d.id && f.start <= now && now < f.end) ids.addAll(f.members);
        }
        if (ids.isEmpty()) {
            for (Store.User u : store.users.values()) if (u.bumenid == d.id) ids.add(u.id);
        }
        return ids;
    }

    /** appCall [data, callid, type, mtype]: mtype 1 answers (the first in becomes host), 2 declines. */
    private static void appCall(BackendServer s, WebSocket c, JsonArray a) {
        Long uid = c.getAttachment();
        if (uid == null) return;
        synchronized (s.store) {
            int callid = a.get(1).getAsInt();
            Store.Room r = null;
            for (Store.Room x : s.store.rooms.values()) if (x.callid == callid) r = x;
            if (r == null) return;
            r.ringing.remove(uid);
            if (a.get(3).getAsInt() != 1) {
                if (r.open && r.ringing.isEmpty() && r.users.isEmpty()) close(s, r, List.of());
                return;
            }
            if (!r.open) {
                s.sendTo(uid, "CancelCall", obj("callid", callid));
                return;
            }
            if (!r.users.contains(uid)) r.users.add(uid);
            r.members.add(uid);
            if (r.hosts.isEmpty()) {
                r.hosts.add(uid);
                r.hostname = s.store.users.get(uid).name;
            }
            for (long other : r.ringing) s.sendTo(other, "CancelCall", obj("callid", callid));
            r.ringing.clear();
            sendRoom(s, r);
        }
    }

    /** AppExitRoom [roomid]: the user leaves; when the last host has left, the room closes for all. */
    private static void exitRoom(BackendServer s, WebSocket c, JsonArray a) {
        Long uid = c.getAttachment();
        if (uid == null) return;
        synchronized (s.store) {
            Store.Room r = s.store.rooms.get(a.get(0).getAsString());
            if (r == null || !r.open) return;
            List<Long> before = new ArrayList<>(r.users);
            r.users.remove(uid);
            if (hostsIn(r).isEmpty()) close(s, r, before);
            else sendRoom(s, r);
        }
    }

    /** The room's hosts still in it (hosts keeps everyone who hosted, for the record). */
    private static List<Long> hostsIn(Store.Room r) {
        List<Long> in = new ArrayList<>(r.hosts);
        in.retainAll(r.users);
        return in;
    }

    /** Tells the room's users who is in it (EnterRoom, a CallSettingModel). */
    private static void sendRoom(BackendServer s, Store.Room r) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (long u : r.users) users.add(obj("userid", u, "name", s.store.users.get(u).name));
        List<Long> hosts = hostsIn(r);
        Map<String, Object> room = obj("roomid", r.roomid, "hosts", hosts, "users", users, "screen", hosts.get(0));
        for (long u : r.users) s.sendTo(u, "EnterRoom", room);
    }

    /** Ends the room: its screens close (SetRoom exitroom, empty target), ringing stops, the record keeps its length. */
    private static void close(BackendServer s, Store.Room r, List<Long> inRoom) {
        r.open = false;
        r.shichang = (int) ((System.currentTimeMillis() - r.start) / 1000);
        for (long u : inRoom) {
            s.sendTo(u, "SetRoom", obj("roomid", r.roomid, "type", "exitroom", "value", 0, "target", List.of()));
        }
        for (long u : r.ringing) s.sendTo(u, "CancelCall", obj("callid", r.callid));
        r.ringing.clear();
        r.users.clear();
    }

    /** The room's record as the app's records read it. */
    static Map<String, Object> record(Store.Room r) {
        StringBuilder hosts = new StringBuilder();
        for (long h : r.hosts) hosts.append(h).append(',');
        return obj("roomid", r.roomid, "kssj", r.kssj, "didian", r.didian, "boanren", r.boanren, "bumenid", r.bumenid,
                "bumenmc", r.bumenmc, "hostname", r.hostname, "hosts", hosts.toString(), "shichang", r.shichang,
                "lat", r.lat, "lng", r.lng, "open", r.open);
    }

    /** Console: "call <bumenid> <reporter> <address> [lat lng]" places a report call. */
    static void console(BackendServer s, String line) {
        String[] f = line.trim().split("\\s+");
        if (f.length < 4 || !f[0].equals("call")) {
            System.out.println("usage: call <bumenid> <reporter> <address> [lat lng]");
            return;
        }
        double lat = f.length > 5 ? Double.parseDouble(f[4]) : 0, lng = f.length > 5 ? Double.parseDouble(f[5]) : 0;
        System.out.println("room " + s.placeCall(Long.parseLong(f[1]), f[2], f[3], lat, lng));
    }
}
