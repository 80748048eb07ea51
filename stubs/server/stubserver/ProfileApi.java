/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: the profile endpoints (avatar, checking a code for the own phone, changing the phone).
 */
package stubserver;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

import java.util.Base64;

import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;

final class ProfileApi {
    static void register(BackendServer s) {
        s.route("/login/AppUpdatePhoto", r -> updatePhoto(s, r));
        s.route("/cc/AppCheckYzm", r -> checkYzm(s, r));
        s.route("/login/AppUpdatePhone", r -> updatePhone(s, r));
    }

    /** Stores the Base64 picture under /userphoto/ and answers its file name. */
    static Object updatePhoto(BackendServer s, Req r) {
        Store.User u = s.user(r);
        byte[] image = Base64.getMimeDecoder().decode(r.need("base64"));
        String name = u.id + "_" + Store.randomHex().substring(0, 8) + ".jpg";
        s.store.files.put("/userphoto/" + name, image);
        u.photo = name;
        return ok(obj("data", name));
    }

    static void checkCode(BackendServer s, long phone, String code) {
        String sent = s.store.codes.get(phone);
        if (sent == null || !sent.equals(code)) throw new Fail("验证码错误");
    }

    /** The code sent to the user's own phone. */
    static Object checkYzm(BackendServer s, Req r) {
        Store.User u = s.user(r);
        long phone = BackendServer.phoneOf(r.get("phone"));
        if (phone != u.phone) throw new Fail("手机号不符");
        checkCode(s, phone, r.get("yzm"));
        return ok(null);
    }

    /** Moves the user to a new phone with the code sent to it; a department keeps its manager. */
    static Object updatePhone(BackendServer s, Req r) {
        Store.User u = s.user(r);
        long phone = BackendServer.phoneOf(r.get("newphone"));
        checkCode(s, phone, r.get("newyzm"));
        Store.User other = s.store.byPhone.get(phone);
        if (other != null && other != u) throw new Fail("该手机号已被使用");
        if (s.store.isManager(u)) s.store.deptOf(u).manager = phone;
        s.store.byPhone.remove(u.phone);
        u.phone = phone;
        s.store.byPhone.put(phone, u);
        return ok(null);
    }
}
