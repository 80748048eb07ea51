// Stand-in for Tencent's TRTC SDK (see com.tencent.trtc.TRTCCloud): the device manager; camera and
// audio route switches that a JVM has no devices for.
package com.tencent.liteav.device;

public class TXDeviceManager {
    public enum TXAudioRoute {
        TXAudioRouteSpeakerphone, TXAudioRouteEarpiece
    }

    public int switchCamera(boolean frontCamera) {
        return 0;
    }

    public int setAudioRoute(TXAudioRoute route) {
        return 0;
    }
}
