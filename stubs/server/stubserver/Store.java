/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: the in-memory data (users, departments, SMS codes, pictures). Callers hold the lock on the Store.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final SecureRandom RND = new SecureRandom();

    static final class User {
        long id, phone, bumenid;
        String name = "", photo = "", token = randomHex(), userSig = randomHex();
        final Set<Long> contacts = new LinkedHashSet<>();
        /** Pending contact requests to this user: applicant id to the request's time in epoch seconds. */
        final Map<Long, Long> requests = new LinkedHashMap<>();
    }

    /** A chat room: its members and its messages (as the app sent them), oldest first. */
    static final class ChatRoom {
        String id;
        final List<Long> members = new ArrayList<>();
        final List<Object> msgs = new ArrayList<>();
    }

    static final class Dept {
        long id, manager;
        String name;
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
    private long nextUserId = 1, nextRoomId = 1;

    /** A duty shift: its members are on duty for their department from start to end (epoch seconds). */
    static final class Shift {
        long bumenid, start, end;
        final List<Long> members = new ArrayList<>();
    }

    /**
     * A report call's room and its record (start time, address, reporter, department, coordinates, length in
     * seconds once closed). hosts are the app users who hosted it, users those in the room now, ringing those
     * still called, members all who came in; photos its pictures, limited the members limited on its record.
     */
    static final class Room {
        String roomid, kssj, didian, boanren, bumenmc, hostname = "";
        long bumenid, start;
        int callid, shichang;
        double lat, lng;
        boolean open = true;
        final List<Long> hosts = new ArrayList<>();
        final List<Long> users = new ArrayList<>();
        final Set<Long> ringing = new LinkedHashSet<>();
        final Set<Long> members = new LinkedHashSet<>();
        final List<Photo> photos = new ArrayList<>();
        final Set<Long> limited = new LinkedHashSet<>();
    }

    /** A room's picture: its number in the room and its file under /roompic/. */
    static final class Photo {
        int sn;
        String filename;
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

    Dept deptOf(User u) {
        return depts.get(u.bumenid);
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
