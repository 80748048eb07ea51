/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: the /login endpoints (SMS code, sign-in, name).
 */
package stubserver;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;

final class LoginApi {
    static void register(BackendServer s) {
        s.route("/login/GetYzm", r -> getYzm(s, r));
        s.route("/login/AppHttpLogin", r -> login(s, r));
        s.route("/login/AppUpdateName", r -> updateName(s, r));
    }

    /** phone/key/stamp with key = md5(phone + stamp), or /login/GetYzm/{phone} with no key. */
    static Object getYzm(BackendServer s, Req r) {
        String phone = r.seg;
        if (phone == null) {
            phone = r.need("phone");
            BackendServer.checkKey(r, phone);
        }
        long p = BackendServer.phoneOf(phone);
        String code = String.format("%06d", Store.RND.nextInt(1_000_000));
        s.store.codes.put(p, code);
        s.sms(p, code);
        return ok(null);
    }

    static Object login(BackendServer s, Req r) {
        long phone = BackendServer.phoneOf(r.get("phone"));
        String sent = s.store.codes.get(phone);
        if (sent == null || !sent.equals(r.get("yzm"))) throw new Fail("验证码错误");
        Store.User u = s.store.userForPhone(phone);
        Store.Dept d = s.store.deptOf(u);
        return ok(obj("data", obj("token", u.token, "userid", u.id, "name", u.name, "phone", u.phone,
                "photo", u.photo, "bumenid", d == null ? 0L : d.id, "bumenmc", d == null ? "" : d.name,
                "userSig", u.userSig, "ismanager", s.store.isManager(u))));
    }

    static Object updateName(BackendServer s, Req r) {
        Store.User u = s.user(r);
        String name = r.need("newname").trim();
        if (name.isEmpty()) throw new Fail("名字不能为空");
        u.name = name;
        return ok(null);
    }
}
