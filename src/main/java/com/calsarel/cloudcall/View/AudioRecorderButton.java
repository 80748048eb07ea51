/*
 * A press-and-hold button that records the microphone: ACTION_DOWN starts a MediaRecorder writing
 * AMR into cache/voice, ACTION_UP stops it and hands the length and file path to the listener, and
 * ACTION_CANCEL stops it without sending. The recorder field doubles as the recording flag and is
 * null whenever nothing records, so a stop after a failed start does nothing.
 */
package com.calsarel.cloudcall.View;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

/**
 * Hold to record a voice note (MediaRecorder, AMR into the app's cache), release to finish: the
 * listener gets its length in seconds and the file. A recording that can't start or stop sends nothing.
 */
public class AudioRecorderButton extends AppCompatButton {
    public interface OnAudioFinishListener {
        void doFinish(float duration, String filePath);
    }

    private OnAudioFinishListener listener;
    private MediaRecorder recorder;
    private String path;
    /**
     * Wall-clock time the recording began, from which the duration is derived.
     */
    private long start;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setOnAudioFinishListener(OnAudioFinishListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_UP:
                stopRecording(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                break;
        }
        // Returning true claims the whole gesture, so the UP or CANCEL that ends it is delivered
        // to this view.
        return true;
    }

    private void startRecording() {
        File dir = new File(getContext().getCacheDir(), "voice");
        dir.mkdirs();
        // Each recording gets a fresh file named by the current time in milliseconds plus .amr.
        path = new File(dir, System.currentTimeMillis() + ".amr").getPath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            start = System.currentTimeMillis();
            setText("松开 结束");
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording(boolean send) {
        if (recorder == null) return;
        setText("按住 说话");
        // Duration comes from the clock, not the file: a press held 2350 ms gives 2.35 seconds.
        float duration = (System.currentTimeMillis() - start) / 1000f;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        if (send && listener != null) listener.doFinish(duration, path);
    }
}
