/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: the in-memory data (users and their contacts, departments with their members, duty groups and
 * collaborations, SMS codes). Callers hold the lock on the Store.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.TreeMap;

final class Store {
    static final SecureRandom RND = new SecureRandom();

    static final class User {
        long id, phone, bumenid;
        String name = "", photo = "", token = randomHex(), userSig = randomHex();
        final Set<Long> contacts = new LinkedHashSet<>();
        /** Pending contact requests to this user: applicant id to the request's time in epoch seconds. */
        final Map<Long, Long> requests = new LinkedHashMap<>();
    }

    /**
     * A chat room: its members, its messages (as the app sent them, with the server's sender and sendtime),
     * oldest first, and the members who have read it since its last message.
     */
    static final class ChatRoom {
        String id;
        final List<Long> members = new ArrayList<>();
        final List<JsonObject> msgs = new ArrayList<>();
        final Set<Long> read = new HashSet<>();
        /** Group chats only: the name, the owner (0 for one-to-one rooms) and when it was made (epoch seconds). */
        String title = "";
        long owner, created;
    }

    /** A department; its members are the users whose bumenid is its id, its manager the user with its manager phone. */
    static final class Dept {
        long id, manager;
        String name;
        /** The duty groups in the order the app saved them. */
        List<Group> groups = new ArrayList<>();
        /** Pending collaboration requests to this department: the asking department's id to its asking manager's id. */
        final Map<Long, Long> requests = new LinkedHashMap<>();
        /** The ids of the departments this one collaborates with (both sides hold each other). */
        final Set<Long> partners = new LinkedHashSet<>();
    }

    /** A duty group as the app sends it: a name and the member ids as "id,id,", in order. */
    static final class Group {
        String name, member;
    }

    final Map<Long, User> users = new HashMap<>();
    final Map<Long, User> byPhone = new HashMap<>();
    final Map<Long, Dept> depts = new HashMap<>();
    final Map<Long, String> codes = new HashMap<>();
    /** Stored pictures by their path (e.g. /userphoto/<name>). */
    final Map<String, byte[]> files = new HashMap<>();
    final List<Shift> shifts = new ArrayList<>();
    /** Report call rooms and their records by room id, in the order they were opened. */
    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Chat rooms by room id. */
    final Map<String, ChatRoom> chatRooms = new LinkedHashMap<>();
    long nextUserId = 1, nextRoomId = 1;
    private int nextDutyId = 1;

    /** A duty shift of a duty plan: its members are on duty for their department from start to end (epoch seconds). */
    static final class Shift {
        int dutyid;
        long bumenid, start, end;
        final List<Long> members = new ArrayList<>();
    }

    /**
     * A report call's room and its record (start time, address, reporter, department, coordinates, length in
     * seconds once closed). hosts are the app users who hosted it, users those in the room now, ringing those
     * still called, screen the user shown full screen (0: the first host), members all who came in, limited the members limited on its record; pics its pictures' file names by number.
     */
    static final class Room {
        String roomid, kssj, didian, boanren, phone, bumenmc, hostname = "";
        long bumenid, start;
        long screen;
        int callid, shichang;
        double lat, lng;
        boolean open = true;
        final List<Long> hosts = new ArrayList<>();
        final List<Long> users = new ArrayList<>();
        final Set<Long> ringing = new LinkedHashSet<>();
        final Map<Integer, String> pics = new TreeMap<>();
        final Set<Long> members = new LinkedHashSet<>();
        final Set<Long> limited = new LinkedHashSet<>();
    }

    void loadDepartments(Path file) throws Exception {
        if (!Files.exists(file)) {
            System.err.println("no department file at " + file.toAbsolutePath());
            return;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s*,\\s*", 3);
            if (f.length < 3 || f[0].startsWith("#")) continue;
            Dept d = new Dept();
            d.id = Long.parseLong(f[0]);
            d.name = f[1];
            d.manager = Long.parseLong(f[2]);
            depts.put(d.id, d);
        }
    }

    /** The user signed in with this phone, made on its first sign-in (a manager's phone joins that department). */
    User userForPhone(long phone) {
        User u = byPhone.get(phone);
        if (u != null) return u;
        u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        for (Dept d : depts.values()) if (d.manager == phone) u.bumenid = d.id;
        users.put(u.id, u);
        byPhone.put(phone, u);
        return u;
    }

    /** The one-to-one room of two users, or null. */
    ChatRoom findRoom(long a, long b) {
        for (ChatRoom r : chatRooms.values())
            if (r.members.size() == 2 && r.members.contains(a) && r.members.contains(b)) return r;
        return null;
    }

    /** The one-to-one room of two users, made on first use. */
    ChatRoom oneToOne(long a, long b) {
        ChatRoom r = findRoom(a, b);
        if (r != null) return r;
        r = new ChatRoom();
        r.id = String.valueOf(nextRoomId++);
        r.members.add(a);
        r.members.add(b);
        chatRooms.put(r.id, r);
        return r;
    }

    /** A new shift, listed after the others. */
    Shift newShift(long bumenid, long start, long end) {
        Shift f = new Shift();
        f.dutyid = nextDutyId++;
        f.bumenid = bumenid;
        f.start = start;
        f.end = end;
        shifts.add(f);
        return f;
    }

    Dept deptOf(User u) {
        return depts.get(u.bumenid);
    }

    List<User> members(Dept d) {
        return users.values().stream().filter(u -> u.bumenid == d.id).sorted(Comparator.comparingLong(u -> u.id))
                .collect(Collectors.toList());
    }

    /** Takes the user out of the department, out of its duty groups (a group left empty goes) and its shifts. */
    void leave(User u, Dept d) {
        u.bumenid = 0;
        for (Shift f : shifts) if (f.bumenid == d.id) f.members.remove(u.id);
        List<Group> kept = new ArrayList<>();
        for (Group g : d.groups) {
            StringBuilder member = new StringBuilder();
            for (String id : g.member.split(",")) if (!id.isEmpty() && !id.equals(String.valueOf(u.id))) member.append(id).append(',');
            g.member = member.toString();
            if (member.length() > 0) kept.add(g);
        }
        d.groups = kept;
    }

    boolean isManager(User u) {
        Dept d = deptOf(u);
        return d != null && d.manager == u.phone;
    }

    static String randomHex() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
