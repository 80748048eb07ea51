package com.calsarel.cloudcall;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

/** Another user's phone in tests: a bare hub client signed in as that user, keeping the frames it gets. */
final class HubPhone extends WebSocketClient {
    final long id;
    private final List<JsonObject> frames = new ArrayList<>();

    HubPhone(BackendServer server, long userid, String token) throws Exception {
        super(URI.create(server.wsUrl()));
        id = userid;
        connectBlocking();
        send("{\"protocol\":\"json\",\"version\":1}\u001e");
        call("AppLogin", userid, token);
        TestServer.waitFor(() -> server.isOnline(userid));
    }

    void call(String target, Object... args) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", 1);
        frame.addProperty("target", target);
        frame.add("arguments", new Gson().toJsonTree(args));
        send(frame + "\u001e");
    }

    /** The arguments of the frames with this target got so far. */
    synchronized List<JsonObject> all(String target) {
        List<JsonObject> got = new ArrayList<>();
        for (JsonObject f : frames) {
            if (f.get("target").getAsString().equals(target)) got.add(f.getAsJsonArray("arguments").get(0).getAsJsonObject());
        }
        return got;
    }

    /** The latest argument of a frame with this target, or null. */
    JsonObject got(String target) {
        List<JsonObject> got = all(target);
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    /** Waits for a frame with this target and returns the latest one's argument. */
    JsonObject await(String target) {
        TestServer.waitFor(() -> got(target) != null);
        return got(target);
    }

    @Override
    public synchronized void onMessage(String message) {
        for (String f : message.split("\u001e")) {
            JsonObject o = JsonParser.parseString(f).getAsJsonObject();
            if (o.has("target")) frames.add(o);
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception e) {
    }
}
