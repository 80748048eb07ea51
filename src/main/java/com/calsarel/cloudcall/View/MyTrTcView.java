/*
 * A RelativeLayout that inflates a Tencent TXCloudVideoView together with a name label, a
 * microphone icon and a host badge, each present in a normal and a top position, and toggles which
 * copy is visible. The userid field names the tile's own user. setMbigID or setV records which
 * user owns the big view and, when that equals userid, switches to the top copies, otherwise to
 * the normal ones. The icon is picked from voice, so setVoice must come first for a change to
 * show. setHost then shows at most one host badge.
 */
package com.calsarel.cloudcall.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsarel.cloudcall.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class MyTrTcView extends RelativeLayout {



    /**
     * Read only when an icon is chosen: 1 selects icmaikefenguan, any other value selects
     * icmaikefengkai.
     */
    private  int voice=0;

    private ImageView img,img_top;
    /**
     * Starts as an empty string so the equals check in setHost works before setMbigID or setV has
     * run.
     */
    private String mbigID="";
    private static final int[] mAttrs = new int[] { android.R.attr.src,  android.R.attr.text };
    private TXCloudVideoView txCloudVideoView;

    private TextView tvTips,img_ZCT,img_ZCT_top;
    private String userid;
    private TextView tvName;
    private TextView tvTopUserName;

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public ImageView getImg() {
        return img;
    }

    public ImageView getImgtop() {
        return img_top;
    }

    public String getMbigID() {
        return mbigID;
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        super.setOnLongClickListener(l);
        // The inner video view takes userid here, so setUserid should run before a listener is
        // attached. The same listener is also set on the inner view so that long presses on the
        // video reach it.
        txCloudVideoView.setUserId(userid);
        txCloudVideoView.setOnLongClickListener(l);
    }

    public void setMbigID(String mbigID) {
        this.mbigID = mbigID;


        // Example: with voice 1 the icon is icmaikefenguan, and with 0 or 2 it is icmaikefengkai.
        int res_id=R.mipmap.icmaikefengkai;
        if (voice==1){
            res_id=R.mipmap.icmaikefenguan;
        }else {
            res_id=R.mipmap.icmaikefengkai;
        }
        Log.e("setMbigID", "setMbigID:mbigID:"+mbigID+"     userid:"+userid);
        // The big (main) view shows the top-positioned icon and name
        if (mbigID.equals(userid)){
            img_top.setVisibility(VISIBLE);
            tvTopUserName.setVisibility(VISIBLE);
            tvName.setVisibility(GONE);
            img.setVisibility(GONE);
            img_top.setImageDrawable(getResources().getDrawable(res_id));
            // Both branches hide img_ZCT and show img_ZCT_top, so the host badge is only set right
            // by a later setHost call.
            img_ZCT.setVisibility(GONE);
            img_ZCT_top.setVisibility(VISIBLE);
        }else {
            img.setVisibility(VISIBLE);
            tvName.setVisibility(VISIBLE);
            img_top.setVisibility(GONE);
            tvTopUserName.setVisibility(GONE);
            img.setImageDrawable(getResources().getDrawable(res_id));
            img_ZCT.setVisibility(GONE);
            img_ZCT_top.setVisibility(VISIBLE);
        }


    }

    /**
     * Does the same owner check and icon swap as setMbigID but leaves both host badges as they
     * are.
     */
    public void setV(int iconRes,String ower){
        Log.e("setV", "setV" );
        int res_id=R.mipmap.icmaikefengkai;
        if (voice==1){
            res_id=R.mipmap.icmaikefenguan;
        }else {
            res_id=R.mipmap.icmaikefengkai;
        }

        mbigID=ower;
        if (mbigID.equals(userid)){
            img_top.setVisibility(VISIBLE);
            tvTopUserName.setVisibility(VISIBLE);
            tvName.setVisibility(GONE);
            img.setVisibility(GONE);
            img_top.setImageDrawable(getResources().getDrawable(res_id));
        }else {
            img.setVisibility(VISIBLE);
            tvName.setVisibility(VISIBLE);
            img_top.setVisibility(GONE);
            tvTopUserName.setVisibility(GONE);
            img.setImageDrawable(getResources().getDrawable(res_id));
        }

    }

    public void setHost(boolean isHost,String userId){
        Log.e("isHost", "isHost:"+isHost+"---mbigID:"+mbigID+"--myuserid:"+userId);
        img_ZCT_top.setVisibility(GONE);
        img_ZCT.setVisibility(GONE);
        // Compares against the userId argument, not the userid field. Both badges are hidden
        // first, so a host gets exactly one badge, at the top if the argument owns the big view.
        if (mbigID.equals(userId)){
            if (isHost){
                img_ZCT_top.setVisibility(VISIBLE);
            }else {
                img_ZCT_top.setVisibility(GONE);
            }
            img_ZCT.setVisibility(GONE);

        }else {
            if (isHost){
                img_ZCT.setVisibility(VISIBLE);
            }else {
                img_ZCT.setVisibility(GONE);
            }

            img_ZCT_top.setVisibility(GONE);

        }
    }

    public void setName(String name){
        tvTopUserName.setText(name);
        tvName.setText(name);
    }

    public MyTrTcView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public MyTrTcView(Context context, AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr,0);
    }
    public MyTrTcView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        // The layout is inflated into this view itself, and every method relies on the children
        // found below being present.
        View view = inflate(getContext(), R.layout.layout_trtc_view, this);


        txCloudVideoView = view.findViewById(R.id.trtc);
        tvTips = view.findViewById(R.id.tvTips);
        img = view.findViewById(R.id.img);
        img_ZCT = view.findViewById(R.id.img_ZCT);
        img_ZCT_top = view.findViewById(R.id.img_ZCT_top);
        img_top = view.findViewById(R.id.img_top);
        tvName=view.findViewById(R.id.tvName);
        tvTopUserName=view.findViewById(R.id.tvTopUserName);

    }

    public MyTrTcView(Context context){
        this(context,null);
    }
    public void showStop(){
        // Nothing in this class hides tvTips again.
        tvTips.setVisibility(VISIBLE);

    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public TXCloudVideoView getTxCloudVideoView() {
        return txCloudVideoView;
    }
}
