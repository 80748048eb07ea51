/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: report calls and their rooms on the hub (frames as in Hub): answering, inviting,
 * room messages, host controls, leaving; the rooms' pictures (/meeting/...) and the collaborating
 * departments the invite list offers. A report call comes from the reporter's program, which this
 * stand-in replaces by placeCall (a console line or a method).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import org.java_websocket.WebSocket;
import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;

final class CallApi {
    static final int REPORT_CALL = 1, INVITE = 2;

    static void register(BackendServer s, Hub hub) {
        hub.targets.put("appCall", (c, a) -> appCall(s, c, a));
        hub.targets.put("AppExitRoom", (c, a) -> exitRoom(s, c, a));
        hub.targets.put("AppInvite", (c, a) -> invite(s, c, a));
        hub.targets.put("SendRoomMessage", (c, a) -> roomMessage(s, c, a));
        hub.targets.put("SetRoom", (c, a) -> setRoom(s, c, a));
        s.route("/meeting/UploadRoomPic", r -> uploadPic(s, r));
        s.route("/meeting/GetRoomPicRecords", r -> pics(s, r));
        s.route("/meeting/DelRoomPic", r -> delPic(s, r));
    }

    /** Opens a room and its record for a report call into the department and rings its members. */
    static String placeCall(BackendServer s, long bumenid, String reporter, String phone, String address, double lat, double lng) {
        Store.Dept d = s.store.depts.get(bumenid);
        if (d == null) throw new BackendServer.Fail("部门不存在");
        Store.Room r = new Store.Room();
        r.callid = s.store.rooms.size() + 1;
        r.roomid = String.valueOf(100000 + r.callid);
        r.start = System.currentTimeMillis();
        r.kssj = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        r.didian = address;
        r.boanren = reporter;
        r.phone = phone;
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

    /**
     * AppInvite [userid, name, bumenid, bumenmc, roomid, targetuserid, targetbumenid, description]: rings the
     * contact (targetuserid), or the department's members on duty (targetuserid -1), who are online and not in
     * the room, for this room; the inviter gets AppInviteResult, state -1 with a message when nobody can be rung.
     */
    private static void invite(BackendServer s, WebSocket c, JsonArray a) {
        Long uid = c.getAttachment();
        if (uid == null) return;
        synchronized (s.store) {
            Store.Room r = s.store.rooms.get(a.get(4).getAsString());
            long target = a.get(5).getAsLong();
            Set<Long> ids = new LinkedHashSet<>();
            String msg = "对方不在线";
            if (target != -1) {
                ids.add(target);
            } else {
                msg = "该部门没有在线人员";
                Store.Dept d = s.store.depts.get(a.get(6).getAsLong());
                if (d != null) ids.addAll(called(s.store, d, System.currentTimeMillis() / 1000));
            }
            if (r == null || !r.open) {
                ids.clear();
                msg = "房间已结束";
            } else if (target != -1 && r.users.contains(target)) {
                msg = "对方已在房间中";
            }
            if (r != null) ids.removeAll(r.users);
            ids.removeIf(u -> !s.isOnline(u));
            if (ids.isEmpty()) {
                s.sendTo(uid, "AppInviteResult", obj("state", -1, "msg", msg));
                return;
            }
            for (long u : ids) {
                r.ringing.add(u);
                s.sendTo(u, "ReceiveCall", obj("callid", r.callid, "type", INVITE, "roomid", r.roomid, "username",
                        a.get(1).getAsString(), "address", "", "avatarurl", "", "bumenmc", a.get(3).getAsString()));
            }
            s.sendTo(uid, "AppInviteResult", obj("state", 1, "msg", ""));
        }
    }

    /** SendRoomMessage [roomid, sender, name, msg, target]: to every user in the room as ReceiveRoomMessage, named as the sender is. */
    private static void roomMessage(BackendServer s, WebSocket c, JsonArray a) {
        if (c.getAttachment() == null) return;
        synchronized (s.store) {
            Store.Room r = s.store.rooms.get(a.get(0).getAsString());
            if (r == null) return;
            Store.User sender = s.store.users.get(a.get(1).getAsLong());
            Map<String, Object> m = obj("roomid", r.roomid, "sender", a.get(1).getAsLong(),
                    "name", sender == null ? a.get(2).getAsString() : sender.name, "msg", a.get(3).getAsString(), "target", a.get(4));
            for (long u : r.users) s.sendTo(u, "ReceiveRoomMessage", m);
        }
    }

    /**
     * SetRoom [roomid, type, value, target]: relayed to the room's users (muteaudio, switchcamera, getphoto act on
     * the target's screen); the room keeps a new host (host, value = the user), the full-screen user (screen) and
     * loses the users removed (exitroom).
     */
    private static void setRoom(BackendServer s, WebSocket c, JsonArray a) {
        if (c.getAttachment() == null) return;
        synchronized (s.store) {
            Store.Room r = s.store.rooms.get(a.get(0).getAsString());
            if (r == null || !r.open) return;
            String type = a.get(1).getAsString();
            long value = a.get(2).getAsLong();
            List<Long> target = new ArrayList<>();
            for (JsonElement t : a.get(3).getAsJsonArray()) target.add(t.getAsLong());
            Map<String, Object> m = obj("roomid", r.roomid, "type", type, "value", value, "target", target);
            for (long u : r.users) s.sendTo(u, "SetRoom", m);
            if (type.equals("host") && !r.hosts.contains(value)) r.hosts.add(value);
            if (type.equals("screen")) r.screen = value;
            if (type.equals("exitroom")) r.users.removeAll(target);
        }
    }

    private static Store.Room room(BackendServer s, Req r) {
        Store.Room room = s.store.rooms.get(r.need("roomid"));
        if (room == null) throw new Fail("房间不存在");
        return room;
    }

    /**
     * UploadRoomPic {userid, roomid, key, stamp, base64, sn, isinmeeting}: keeps the picture under /roompic/ as
     * the room's picture number sn (without sn: the next number); one taken in the room (isinmeeting 1) is
     * announced to its users with NotifyUploadRoomPic {roomid, sn, filename}.
     */
    private static Object uploadPic(BackendServer s, Req r) {
        s.user(r);
        Store.Room room = room(s, r);
        byte[] image = Base64.getMimeDecoder().decode(r.need("base64"));
        int sn = r.get("sn") != null ? Integer.parseInt(r.get("sn")) : room.pics.keySet().stream().reduce(0, Math::max) + 1;
        String name = room.roomid + "_" + sn + "_" + Store.randomHex().substring(0, 8) + ".jpg";
        String old = room.pics.put(sn, name);
        if (old != null) s.store.files.remove("/roompic/" + old);
        s.store.files.put("/roompic/" + name, image);
        if ("1".equals(r.get("isinmeeting"))) {
            for (long u : room.users) s.sendTo(u, "NotifyUploadRoomPic", obj("roomid", room.roomid, "sn", sn, "filename", name));
        }
        return ok(null);
    }

    /** The room's pictures: data.data[] of {sn, filename}. */
    private static Object pics(BackendServer s, Req r) {
        s.user(r);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : room(s, r).pics.entrySet()) list.add(obj("sn", e.getKey(), "filename", e.getValue()));
        return ok(obj("data", list));
    }

    private static Object delPic(BackendServer s, Req r) {
        s.user(r);
        String name = room(s, r).pics.remove(Integer.valueOf(r.need("sn")));
        if (name == null) throw new Fail("图片不存在");
        s.store.files.remove("/roompic/" + name);
        return ok(null);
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
        long screen = r.users.contains(r.screen) ? r.screen : hosts.get(0);
        Map<String, Object> room = obj("roomid", r.roomid, "hosts", hosts, "users", users, "screen", screen);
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

    /** Console: "call <bumenid> <reporter> <address> [lat lng] [phone]" places a report call. */
    static void console(BackendServer s, String line) {
        String[] f = line.trim().split("\\s+");
        if (f.length < 4 || !f[0].equals("call")) {
            System.out.println("usage: call <bumenid> <reporter> <address> [lat lng] [phone]");
            return;
        }
        double lat = f.length > 5 ? Double.parseDouble(f[4]) : 0, lng = f.length > 5 ? Double.parseDouble(f[5]) : 0;
        String phone = f.length % 2 == 1 ? f[f.length - 1] : "";
        System.out.println("room " + s.placeCall(Long.parseLong(f[1]), f[2], phone, f[3], lat, lng));
    }
}
