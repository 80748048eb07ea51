/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: contacts and contact requests (/message/...).
 * Hub messages: ApplayContact {} to the asked user, AddContact (the accepting user) to the applicant,
 * DelContact {userid} to the removed user.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;

final class ContactApi {
    static void register(BackendServer s) {
        s.route("/message/GetContactList", r -> contacts(s, r));
        s.route("/message/GetAppInfoByPhone", r -> {
            s.user(r);
            return ok(info(s, s.store.byPhone.get(BackendServer.phoneOf(r.get("phone")))));
        });
        s.route("/message/GetAppInfoByUserID", r -> {
            s.user(r);
            return ok(info(s, target(s, r)));
        });
        s.route("/message/ApplayContact", r -> apply(s, r));
        s.route("/message/GetApplayContactList", r -> requests(s, r));
        s.route("/message/HandleApplayContact", r -> handle(s, r));
        s.route("/message/DelContact", r -> delete(s, r));
    }

    /** A user as the app's contact and profile models read it. */
    static Map<String, Object> info(BackendServer s, Store.User u) {
        if (u == null) throw new Fail("用户不存在");
        Store.Dept d = s.store.deptOf(u);
        return obj("userid", u.id, "name", u.name, "phone", u.phone, "bumenmc", d == null ? "" : d.name, "photo", u.photo);
    }

    static Store.User target(BackendServer s, Req r) {
        String id = r.need("targetid");
        Store.User u = id.matches("\\d{1,18}") ? s.store.users.get(Long.valueOf(id)) : null;
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    static Object contacts(BackendServer s, Req r) {
        List<Object> list = new ArrayList<>();
        for (long id : s.user(r).contacts) list.add(info(s, s.store.users.get(id)));
        return ok(obj("data", list));
    }

    static Object apply(BackendServer s, Req r) {
        Store.User me = s.user(r), to = target(s, r);
        if (to == me) throw new Fail("不能添加自己");
        if (me.contacts.contains(to.id)) throw new Fail("已经是联系人");
        to.requests.put(me.id, System.currentTimeMillis() / 1000);
        s.sendTo(to.id, "ApplayContact", obj());
        return ok(null);
    }

    static Object requests(BackendServer s, Req r) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : s.user(r).requests.entrySet()) {
            Map<String, Object> m = info(s, s.store.users.get(e.getKey()));
            m.put("sqsj", e.getValue());
            list.add(m);
        }
        return ok(obj("data", list));
    }

    /** state 1 accepts (both become contacts; the answer names their one-to-one room), 2 refuses. */
    static Object handle(BackendServer s, Req r) {
        Store.User me = s.user(r);
        String from = r.need("sqrid");
        if (!from.matches("\\d{1,18}") || me.requests.remove(Long.valueOf(from)) == null) throw new Fail("申请不存在");
        if (!"1".equals(r.get("state"))) return ok(null);
        Store.User other = s.store.users.get(Long.valueOf(from));
        me.contacts.add(other.id);
        other.contacts.add(me.id);
        s.sendTo(other.id, "AddContact", info(s, me));
        return ok(obj("roomid", s.store.oneToOne(me.id, other.id).id));
    }

    static Object delete(BackendServer s, Req r) {
        Store.User me = s.user(r), other = target(s, r);
        me.contacts.remove(other.id);
        other.contacts.remove(me.id);
        s.sendTo(other.id, "DelContact", obj("userid", me.id));
        return ok(null);
    }
}
