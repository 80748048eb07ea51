/*
 * Stand-in for the CloudCall app's backend (the real one can't be had), written from the app's own
 * calls: the hub at /ccHub. Frames are JSON texts each ended by the char 30: a handshake {"protocol"} answered
 * by {}, then invocations {"type": 1, "target", "arguments": [...]} both ways (a client's first is AppLogin
 * [userid, token]) and the server's pings {"type": 6}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

final class Hub extends WebSocketServer {
    static final char RS = 30;
    private final BackendServer s;
    /** Client frame handlers by target. */
    final Map<String, BiConsumer<WebSocket, JsonArray>> targets = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "hub-ping");
        t.setDaemon(true);
        return t;
    });

    Hub(BackendServer s, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.s = s;
        setReuseAddr(true);
        targets.put("AppLogin", this::appLogin);
    }

    void startAndWait() throws Exception {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("hub did not start");
        if (startError != null) throw startError;
        pinger.scheduleAtFixedRate(() -> {
            for (WebSocket c : getConnections()) send(c, "{\"type\":6}");
        }, 15, 15, TimeUnit.SECONDS);
    }

    void shutdown() {
        pinger.shutdownNow();
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    boolean isOnline(long userid) {
        for (WebSocket c : getConnections()) if (c.isOpen() && Long.valueOf(userid).equals(c.getAttachment())) return true;
        return false;
    }

    void sendTo(long userid, String target, Object argument) {
        String f = BackendServer.GSON.toJson(BackendServer.obj("type", 1, "target", target, "arguments", List.of(argument)));
        for (WebSocket c : getConnections()) if (Long.valueOf(userid).equals(c.getAttachment())) send(c, f);
    }

    private static void send(WebSocket c, String frame) {
        try {
            if (c.isOpen()) c.send(frame + RS);
        } catch (RuntimeException e) { // closed meanwhile
        }
    }

    private void appLogin(WebSocket c, JsonArray args) {
        long id = Long.parseLong(args.get(0).getAsString());
        String token = args.get(1).getAsString();
        synchronized (s.store) {
            Store.User u = s.store.users.get(id);
            if (u != null && u.token.equals(token)) c.setAttachment(id);
        }
    }

    @Override
    public void onOpen(WebSocket c, ClientHandshake h) {
        String path = h.getResourceDescriptor().replaceAll("\\?.*", "");
        if (!path.equals("/ccHub")) c.close(1008, "no hub at " + path);
    }

    @Override
    public void onMessage(WebSocket c, String message) {
        for (String frame : message.split(String.valueOf(RS))) {
            if (frame.isBlank()) continue;
            try {
                JsonObject o = JsonParser.parseString(frame).getAsJsonObject();
                if (o.has("protocol")) {
                    // Any handshake is answered with {}, whatever protocol or version it names,
                    // whereas servers of this framing protocol reply with an error to a protocol
                    // they do not support.
                    send(c, "{}");
                } else if (o.has("type") && o.get("type").getAsInt() == 1 && o.has("target")) {
                    BiConsumer<WebSocket, JsonArray> h = targets.get(o.get("target").getAsString());
                    JsonElement a = o.get("arguments");
                    // An invocation is only dispatched: one that carries an invocationId never
                    // gets a completion frame (type 3) back here, and an unknown target is dropped
                    // without an error, while servers of this protocol answer both with a
                    // completion.
                    if (h != null) h.accept(c, a != null && a.isJsonArray() ? a.getAsJsonArray() : new JsonArray());
                }
            } catch (RuntimeException e) {
                System.err.println("hub: bad frame " + frame + ": " + e);
            }
        }
    }

    @Override
    public void onClose(WebSocket c, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket c, Exception e) {
        if (c == null) {
            startError = e;
            started.countDown();
        } else {
            System.err.println("hub: " + e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
