/*
 * Holds the state for one tile of a video call: the MyTrTcView that renders it, the user id it
 * belongs to, an integer id, a voice value and an XPopup builder. All of these are reached through
 * plain getters and setters that do no checks.
 */
package com.calsarel.cloudcall.Model;

import android.widget.ImageView;

import com.calsarel.cloudcall.View.MyTrTcView;
import com.lxj.xpopup.XPopup;

public class VideoCallModel {
    /**
     * The constructor does not set this, so it stays null until setBuilder is called.
     */
    private XPopup.Builder builder;


    /**
     * Starts at 0, but every constructor call overwrites it with its voice argument.
     */
    private int voice=0;
    private MyTrTcView txCloudVideoView;
    private String userId;
    private int id;
    private ImageView img;

    public VideoCallModel(MyTrTcView txCloudVideoView, String userId,int id,int voice) {
        this.txCloudVideoView = txCloudVideoView;
        this.userId = userId;
        this.id=id;
        this.voice=voice;
        this.img=img;
    }

    public XPopup.Builder getBuilder() {
        return builder;
    }

    public void setBuilder(XPopup.Builder builder) {
        this.builder = builder;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MyTrTcView getTxCloudVideoView() {
        return txCloudVideoView;
    }

    public void setTxCloudVideoView(MyTrTcView txCloudVideoView) {
        this.txCloudVideoView = txCloudVideoView;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
