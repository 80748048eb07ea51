/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: a department's duty plan (/bumen/ResetDutyPlan, GetDutyList, UpdateDutyMember). The plan's
 * shifts are the Store's shifts, which report calls ring (CallApi.called).
 */
package stubserver;

import stubserver.BackendServer.Fail;

import java.util.ArrayList;
import java.util.List;

import static stubserver.BackendServer.GSON;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.ok;

final class DutyApi {
    static void register(BackendServer s) {
        // Shift i runs cycle hours from start + i * cycle hours, with the members of groups[i].
        s.route("/bumen/ResetDutyPlan", r -> {
            Store.Dept d = DeptApi.dept(s, r, true);
            long start = Long.parseLong(r.need("start")), cycle = Long.parseLong(r.need("cycle")) * 3600;
            s.store.shifts.removeIf(f -> f.bumenid == d.id);
            String[] groups = GSON.fromJson(r.need("groups"), String[].class);
            for (int i = 0; i < groups.length; i++) {
                Store.Shift f = s.store.newShift(d.id, start + i * cycle, start + (i + 1) * cycle);
                f.members.addAll(ids(s.store, groups[i]));
            }
            return ok(null);
        });
        s.route("/bumen/GetDutyList", r -> {
            Store.Dept d = DeptApi.dept(s, r, false);
            List<Object> list = new ArrayList<>();
            for (Store.Shift f : s.store.shifts) {
                if (f.bumenid != d.id) continue;
                List<Object> member = new ArrayList<>();
                for (long id : f.members) {
                    Store.User u = s.store.users.get(id);
                    member.add(obj("userid", u.id, "name", u.name, "phone", u.phone, "photo", u.photo));
                }
                list.add(obj("dutyid", f.dutyid, "start", f.start, "end", f.end, "member", member));
            }
            return ok(obj("data", list));
        });
        s.route("/bumen/UpdateDutyMember", r -> {
            Store.Dept d = DeptApi.dept(s, r, true);
            for (Store.Shift f : s.store.shifts) {
                if (f.bumenid != d.id || !String.valueOf(f.dutyid).equals(r.need("dutyid"))) continue;
                f.members.clear();
                f.members.addAll(ids(s.store, r.need("member")));
                return ok(null);
            }
            throw new Fail("值班不存在");
        });
    }

    /** The known users' ids in a member text "id,id,", in order. */
    private static List<Long> ids(Store store, String member) {
        List<Long> ids = new ArrayList<>();
        for (String id : member.split(",")) {
            if (!id.isEmpty() && store.users.containsKey(Long.valueOf(id))) ids.add(Long.valueOf(id));
        }
        return ids;
    }
}
