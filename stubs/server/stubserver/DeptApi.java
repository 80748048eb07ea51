/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: the /bumen endpoints of a department's members, duty groups and collaborations. Only a member
 * of the department given by bumenid reads it; only its manager changes it. A collaboration starts as a
 * manager's request to another department and holds for both once that department's manager accepts it.
 */
package stubserver;

import stubserver.BackendServer.Fail;
import stubserver.BackendServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
        s.route("/bumen/ApplayCooperation", r -> {
            Store.Dept d = dept(s, r, true), to = other(s, r.need("targetbumenid"));
            if (to == d) throw new Fail("不能添加本部门");
            if (d.partners.contains(to.id)) throw new Fail("已经是协作部门");
            to.requests.put(d.id, s.user(r).id);
            return ok(null);
        });
        s.route("/bumen/GetApplayCooperationList", r -> {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : dept(s, r, false).requests.entrySet()) {
                list.add(obj("bumenid", e.getKey(), "bumenmc", s.store.depts.get(e.getKey()).name, "glyid", e.getValue()));
            }
            return ok(obj("data", list));
        });
        s.route("/bumen/HandleApplayCooperation", r -> {
            Store.Dept d = dept(s, r, true), from = other(s, r.need("sqbumenid"));
            if (!r.need("sqglyid").equals(String.valueOf(d.requests.get(from.id)))) throw new Fail("申请不存在");
            d.requests.remove(from.id);
            if ("1".equals(r.get("state"))) {
                d.partners.add(from.id);
                from.partners.add(d.id);
            }
            return ok(null);
        });
        s.route("/bumen/GetCooperationList", r -> {
            List<Object> list = new ArrayList<>();
            for (long id : dept(s, r, false).partners) list.add(obj("bumenid", id, "bumenmc", s.store.depts.get(id).name));
            return ok(obj("data", list));
        });
        s.route("/bumen/DelCooperation", r -> {
            Store.Dept d = dept(s, r, true), other = other(s, r.need("targetbumenid"));
            if (!d.partners.remove(other.id)) throw new Fail("不是协作部门");
            other.partners.remove(d.id);
            return ok(null);
        });
    }

    /** Another department named by its id. */
    static Store.Dept other(BackendServer s, String id) {
        Store.Dept d = id.matches("\\d{1,18}") ? s.store.depts.get(Long.valueOf(id)) : null;
        if (d == null) throw new Fail("部门不存在");
        return d;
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
