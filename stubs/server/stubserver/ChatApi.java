/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: chat rooms and their messages (/message/...): the one-to-one room of two users, a room's
 * history in pages newest first (reading it marks the room read for the reader), the user's rooms with
 * their last message and read state, and sending a message; a picture or voice note (types 2, 3) comes as
 * Base64 and is kept as a file under /chatfile, its content becoming the file's name ("/" first, as the
 * app appends it to chatfile_Img()). Hub message: ReceiveChatMessage (the message as stored, with the
 * server's sender and sendtime) to the room's other members. Group chats: creating one, its members,
 * renaming, inviting, removing, leaving and dissolving; hub messages RenameGroupChat {roomid, title},
 * KickGroupChat {roomid, uid}, DisGroupChat {roomid} to the members.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;

final class ChatApi {
    static void register(BackendServer s) {
        s.route("/message/GetOneToOneChatRoomID", r -> {
            Store.User me = s.user(r), other = ContactApi.target(s, r);
            if (other == me) throw new Fail("不能和自己聊天");
            return ok(obj("roomid", s.store.oneToOne(me.id, other.id).id));
        });
        s.route("/message/GetChatRoomMsgList", r -> history(s, r));
        s.route("/message/GetChatRoomList", r -> rooms(s, r));
        s.route("/message/SendChatMessage", r -> send(s, r));
        s.route("/message/CreatGroupChat", r -> {
            Store.User me = s.user(r);
            Store.ChatRoom c = new Store.ChatRoom();
            c.members.add(me.id);
            for (long id : ids(s, r.need("member"))) if (!c.members.contains(id)) c.members.add(id);
            if (c.members.size() < 3) throw new Fail("最少选择两个联系人");
            c.id = String.valueOf(s.store.nextRoomId++);
            c.title = r.need("title");
            c.owner = me.id;
            c.created = System.currentTimeMillis() / 1000;
            s.store.chatRooms.put(c.id, c);
            return ok(obj("roomid", c.id));
        });
        s.route("/message/GetChatRoomUsersInfo", r -> {
            Store.ChatRoom c = room(s, s.user(r), r.get("roomid"));
            List<Object> member = new ArrayList<>();
            for (long id : c.members) {
                Store.User u = s.store.users.get(id);
                member.add(obj("id", String.valueOf(id), "name", u.name, "photo", u.photo));
            }
            return ok(obj("member", member, "owner", String.valueOf(c.owner)));
        });
        s.route("/message/RenameGroupChat", r -> {
            Store.User me = s.user(r);
            Store.ChatRoom c = group(s, me, r);
            c.title = r.need("newtitle");
            for (long id : c.members) s.sendTo(id, "RenameGroupChat", obj("roomid", c.id, "title", c.title));
            return ok(null);
        });
        s.route("/message/InvitUserIntoGroupChat", r -> {
            Store.ChatRoom c = group(s, s.user(r), r);
            for (long id : ids(s, r.need("member"))) if (!c.members.contains(id)) c.members.add(id);
            return ok(null);
        });
        s.route("/message/KickUserFromGroupChat", r -> {
            Store.User me = s.user(r);
            Store.ChatRoom c = owned(s, me, r);
            for (long id : ids(s, r.need("member"))) {
                if (id == me.id || !c.members.contains(id)) continue;
                for (long m : c.members) s.sendTo(m, "KickGroupChat", obj("roomid", c.id, "uid", id));
                c.members.remove((Long) id);
            }
            return ok(null);
        });
        s.route("/message/ExitGroupChat", r -> {
            Store.User me = s.user(r);
            Store.ChatRoom c = group(s, me, r);
            if (c.owner == me.id) throw new Fail("群主不能退出群聊");
            c.members.remove((Long) me.id);
            return ok(null);
        });
        s.route("/message/DisGroupChat", r -> {
            Store.User me = s.user(r);
            Store.ChatRoom c = owned(s, me, r);
            s.store.chatRooms.remove(c.id);
            for (long id : c.members) if (id != me.id) s.sendTo(id, "DisGroupChat", obj("roomid", c.id));
            return ok(null);
        });
    }

    /** A JSON array of user ids, each a known user. */
    static List<Long> ids(BackendServer s, String text) {
        List<Long> ids = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) ids.add(e.getAsLong());
        } catch (RuntimeException e) {
            throw new Fail("参数格式错误");
        }
        for (long id : ids) if (!s.store.users.containsKey(id)) throw new Fail("用户不存在");
        return ids;
    }

    static Store.ChatRoom group(BackendServer s, Store.User me, Req r) {
        Store.ChatRoom c = room(s, me, r.get("roomid"));
        if (c.owner == 0) throw new Fail("不是群聊");
        return c;
    }

    static Store.ChatRoom owned(BackendServer s, Store.User me, Req r) {
        Store.ChatRoom c = group(s, me, r);
        if (c.owner != me.id) throw new Fail("只有群主可以操作");
        return c;
    }

    static Store.ChatRoom room(BackendServer s, Store.User me, String id) {
        Store.ChatRoom room = id == null ? null : s.store.chatRooms.get(id);
        if (room == null || !room.members.contains(me.id)) throw new Fail("聊天室不存在");
        return room;
    }

    static int number(Req r, String key) {
        String v = r.need(key);
        if (!v.matches("\\d{1,6}") || Integer.parseInt(v) < 1) throw new Fail("参数格式错误");
        return Integer.parseInt(v);
    }

    static long time(JsonObject msg) {
        return Long.parseLong(msg.get("sendtime").getAsString());
    }

    /** Page pgaenum (from 1) of pagesize messages, newest first: each {time, msg}. */
    static Object history(BackendServer s, Req r) {
        Store.User me = s.user(r);
        Store.ChatRoom room = room(s, me, r.get("roomid"));
        int page = number(r, "pgaenum"), size = number(r, "pagesize");
        List<Object> list = new ArrayList<>();
        for (long i = room.msgs.size() - 1 - (long) (page - 1) * size; i >= 0 && list.size() < size; i--) {
            JsonObject m = room.msgs.get((int) i);
            list.add(obj("time", time(m), "msg", m));
        }
        room.read.add(me.id);
        return ok(list);
    }

    /**
     * The user's group rooms and the one-to-one rooms that have messages, latest message (or creation) first
     * (one-to-one rooms: type "1", the other member; groups: type "2", title, owner; no message yet: msg {}).
     */
    static Object rooms(BackendServer s, Req r) {
        Store.User me = s.user(r);
        List<Store.ChatRoom> mine = new ArrayList<>();
        for (Store.ChatRoom c : s.store.chatRooms.values()) if (c.members.contains(me.id) && (c.owner != 0 || !c.msgs.isEmpty())) mine.add(c);
        mine.sort(Comparator.comparingLong((Store.ChatRoom c) -> last(c)).reversed());
        List<Object> rooms = new ArrayList<>();
        for (Store.ChatRoom c : mine) {
            JsonObject last = c.msgs.isEmpty() ? new JsonObject() : c.msgs.get(c.msgs.size() - 1);
            List<Object> member = new ArrayList<>();
            Store.User other = null;
            for (long id : c.members) {
                Store.User u = s.store.users.get(id);
                member.add(obj("photo", u.photo));
                if (id != me.id) other = u;
            }
            if (c.owner != 0) rooms.add(obj("roomid", c.id, "type", "2", "userid", 0, "userName", "", "title", c.title,
                    "owner", c.owner, "member", member, "read", c.read.contains(me.id), "msgtime", last(c), "msg", last));
            else rooms.add(obj("roomid", c.id, "type", "1", "userid", other.id, "userName", other.name, "title", "",
                    "owner", 0, "member", member, "read", c.read.contains(me.id), "msgtime", time(last), "msg", last));
        }
        return ok(obj("rooms", rooms));
    }

    static long last(Store.ChatRoom c) {
        return c.msgs.isEmpty() ? c.created : time(c.msgs.get(c.msgs.size() - 1));
    }

    static Object send(BackendServer s, Req r) {
        Store.User me = s.user(r);
        JsonObject m;
        try {
            m = JsonParser.parseString(r.need("chatmessage")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("参数格式错误");
        }
        JsonElement id = m.get("roomid");
        Store.ChatRoom room = room(s, me, id == null || !id.isJsonPrimitive() ? null : id.getAsString());
        int type = m.get("type").getAsInt();
        if (type == 2 || type == 3) {
            byte[] file = Base64.getMimeDecoder().decode(m.get("content").getAsString());
            String name = "/" + room.id + "_" + Store.randomHex().substring(0, 8) + "." + m.get("arg1").getAsString();
            s.store.files.put("/chatfile" + name, file);
            m.addProperty("content", name);
        }
        m.addProperty("sender", me.id);
        m.addProperty("sendtime", String.valueOf(System.currentTimeMillis() / 1000));
        room.msgs.add(m);
        room.read.clear();
        room.read.add(me.id);
        for (long member : room.members) if (member != me.id) s.sendTo(member, "ReceiveChatMessage", m);
        return ok(null);
    }
}
