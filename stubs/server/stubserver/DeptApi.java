/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: the /bumen endpoints of a department's members and duty groups. Only a member of the
 * department given by bumenid reads it; only its manager changes it.
 */
package stubserver;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubserver.BackendServer.GSON;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;

final class DeptApi {
    static void register(BackendServer s) {
        s.route("/bumen/GetBumenUserList", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.User u : s.store.members(dept(s, r, false))) {
                list.add(obj("userid", u.id, "name", u.name, "phone", u.phone, "photo", u.photo));
            }
            return ok(obj("data", list));
        });
        s.route("/bumen/AddUsersJoinBumen", r -> {
            Store.Dept d = dept(s, r, true);
            for (long id : GSON.fromJson(r.need("member"), long[].class)) {
                Store.User u = s.store.users.get(id);
                if (u == null) throw new Fail("用户不存在");
                if (u.bumenid != 0 && u.bumenid != d.id) throw new Fail("用户已属于其他部门");
                u.bumenid = d.id;
            }
            return ok(null);
        });
        s.route("/bumen/DelUsersFromBumen", r -> {
            Store.Dept d = dept(s, r, true);
            Store.User u = s.store.users.get(Long.valueOf(r.need("targetid")));
            if (u == null || u.bumenid != d.id) throw new Fail("用户不在本部门");
            if (s.store.isManager(u)) throw new Fail("不能删除部门管理员");
            s.store.leave(u, d);
            return ok(null);
        });
        s.route("/bumen/GetDutyGroupSet", r -> ok(obj("data", dept(s, r, false).groups)));
        s.route("/bumen/SaveDutyGroupSet", r -> {
            Store.Dept d = dept(s, r, true);
            d.groups = new ArrayList<>(Arrays.asList(GSON.fromJson(r.need("groups"), Store.Group[].class)));
            return ok(null);
        });
    }

    /** The department of the bumenid parameter, when the signed-in user belongs to it (and manages it, if asked). */
    static Store.Dept dept(BackendServer s, Req r, boolean manage) {
        Store.User u = s.user(r);
        Store.Dept d = s.store.deptOf(u);
        if (d == null || !String.valueOf(d.id).equals(r.need("bumenid"))) throw new Fail("不是本部门成员");
        if (manage && !s.store.isManager(u)) throw new Fail("只有部门管理员可以操作");
        return d;
    }
}
