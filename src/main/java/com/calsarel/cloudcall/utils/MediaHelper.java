/*
 * Keeps at most one MediaPlayer in a static field: playSound releases any current one, then loops
 * the default ringtone on the ring stream, and release stops and frees it.
 */
package com.calsarel.cloudcall.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.calsarel.cloudcall.Base.MyApp;

/**
 * The ringing of an incoming call: playSound() plays the phone's ringtone in a loop until release().
 */
public class MediaHelper {
    private static MediaPlayer mMediaPlayer;

    public static void playSound() {
        release();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.setDataSource(MyApp.getContext(), Settings.System.DEFAULT_RINGTONE_URI);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            // A failed setup leaves the player assigned but silent; a later release still frees
            // it.
            e.printStackTrace();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
