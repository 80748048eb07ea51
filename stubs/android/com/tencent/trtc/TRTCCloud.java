// Stand-in for Tencent's TRTC SDK: its native audio/video cloud can't run on the JVM. A plain stand-in
// with the members the app calls. The cloud lives in this process: users who enter the same room are told
// of each other (onRemoteUserEnterRoom, onRemoteUserLeaveRoom) and of a muted microphone
// (onUserAudioAvailable); enterRoom reports onEnterRoom and exitRoom onExitRoom, all on the main thread.
// Each sharedInstance call gives its own instance, so several devices' screens can share a test process.
// Previews and remote views stay blank; a snapshot is a blank bitmap of the view's size.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class TRTCCloud {
    /** The cloud's rooms by id, each with its users' instances; a new application (process) starts it empty. */
    private static final Map<String, Map<String, TRTCCloud>> rooms = new HashMap<>();
    private static Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final Map<String, TXCloudVideoView> views = new HashMap<>();
    private TRTCCloudListener listener;
    private long enterTime;
    private Map<String, TRTCCloud> room;
    private String userId;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (context.getApplicationContext() != app) {
            app = context.getApplicationContext();
            rooms.clear();
        }
        return new TRTCCloud();
    }

    public static synchronized void destroySharedInstance() {
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        enterTime = System.currentTimeMillis();
        TRTCCloudListener l = listener;
        main.post(() -> {
            if (l != null) l.onEnterRoom(Math.max(1, System.currentTimeMillis() - enterTime));
        });
        userId = params.userId;
        synchronized (TRTCCloud.class) {
            room = rooms.computeIfAbsent(params.strRoomId, k -> new LinkedHashMap<>());
            for (TRTCCloud other : room.values()) {
                other.tell(o -> o.onRemoteUserEnterRoom(userId));
                tell(o -> o.onRemoteUserEnterRoom(other.userId));
            }
            room.put(userId, this);
        }
    }

    public void exitRoom() {
        TRTCCloudListener l = listener;
        views.clear();
        main.post(() -> {
            if (l != null) l.onExitRoom(0);
        });
        synchronized (TRTCCloud.class) {
            if (room == null) return;
            room.remove(userId);
            for (TRTCCloud other : room.values()) other.tell(o -> o.onRemoteUserLeaveRoom(userId, 0));
            room = null;
        }
    }

    /** Hands a cloud event to this instance's listener (the one set when it runs). */
    private void tell(Consumer<TRTCCloudListener> event) {
        main.post(() -> {
            if (listener != null) event.accept(listener);
        });
    }

    /** The local user's view is kept under the null id, as snapshotVideo names it. */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        views.put(null, view);
    }

    public void stopLocalPreview() {
        views.remove(null);
    }

    public void startLocalAudio(int quality) {
    }

    public void stopLocalAudio() {
    }

    public void muteLocalAudio(boolean mute) {
        synchronized (TRTCCloud.class) {
            if (room == null) return;
            for (TRTCCloud other : new ArrayList<>(room.values())) {
                if (other != this) other.tell(o -> o.onUserAudioAvailable(userId, !mute));
            }
        }
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        views.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        views.remove(userId);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
        TXCloudVideoView view = views.get(userId);
        Bitmap bitmap = view == null ? null
                : Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        main.post(() -> listener.onSnapshotComplete(bitmap));
    }
}
