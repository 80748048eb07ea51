/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: the /message endpoints of contacts (the contact list).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;

final class ContactApi {
    static void register(BackendServer s) {
        s.route("/message/GetContactList", r -> {
            List<Object> list = new ArrayList<>();
            for (long id : s.user(r).contacts) {
                Store.User c = s.store.users.get(id);
                Store.Dept d = s.store.deptOf(c);
                list.add(obj("userid", c.id, "name", c.name, "phone", c.phone, "photo", c.photo,
                        "bumenmc", d == null ? "" : d.name));
            }
            return ok(obj("data", list));
        });
    }
}
