// Stand-in for Tencent's TRTC SDK: its native audio/video cloud can't run on the JVM. A plain stand-in
// with the members the app calls: enterRoom reports onEnterRoom and exitRoom reports onExitRoom on the
// main thread; previews and remote views stay blank; a snapshot is a blank bitmap of the view's size.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {
    private static TRTCCloud instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final Map<String, TXCloudVideoView> views = new HashMap<>();
    private TRTCCloudListener listener;
    private long enterTime;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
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
    }

    public void exitRoom() {
        TRTCCloudListener l = listener;
        views.clear();
        main.post(() -> {
            if (l != null) l.onExitRoom(0);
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
