/*
 * Plays one audio clip at a time through a single shared static MediaPlayer, from either a URL or
 * a local file path, and offers pause, resume and release on that same player. playSound reuses
 * the player by resetting it, so starting a new clip stops the one before it. release drops the
 * player, and the next playSound creates a fresh one. The mIsPause flag links pause and resume, so
 * resume only restarts a player that pause stopped.
 */
package com.calsarel.cloudcall.utils.Audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class MyMediaManager {

    /**
     * Shared by all callers; it is null before the first playSound and after release.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Set by pause and cleared by resume.
     */
    private  static boolean mIsPause;
    // 播放点击的录音文件
    public static void playSound(Context mContext, String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            // 如果为空，就重新创建一个
            mMediaPlayer = new MediaPlayer();

            // 监听是否播放错误，并且重置mMediaPlayer
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resetting returns the player to idle so the next playSound can set a new
                    // data source; returning false lets MediaPlayer also call the completion
                    // listener.
                    mMediaPlayer.reset();
                    return false;
                }
            });
        } else {
            // 如果不为空，就停止播放，并重置
            mMediaPlayer.reset();
        }

        try {
            // 设置流的类型
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 播放结束监听
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            // 网络地址封装成Uri传给MediaPlayer，否则按本地路径设置
            if (filePath.contains("http"))
            {
                Log.e("bofang", "filePath:"+filePath);
                mMediaPlayer.setDataSource(mContext, Uri.parse(filePath));
            }else{
                mMediaPlayer.setDataSource(filePath);
            }
            // 准备播放
            mMediaPlayer.prepare();
            // 开始播放录音
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the caller's completion listener is called, so its UI can treat the
            // clip as finished.
            onCompletionListener.onCompletion(mMediaPlayer);
        }
    }

    // 暂停播放录音
    public static void pause() {
        // isPlaying keeps a stopped or finished player from being marked as paused.
        if (mMediaPlayer != null&&mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mIsPause =true;
        }
    }

    // 暂停后继续播放录音
    public static void resume() {
        if (mMediaPlayer != null&&mIsPause) {
            mMediaPlayer.start();
            mIsPause =false;
        }
    }

    // 释放MediaPlayer
    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
