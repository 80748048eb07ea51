/*
 * Runs a multi-party video call screen on the TRTC SDK. The local camera fills the screen and each
 * remote user gets a small tile in a scrolling strip, and SwitchTheCcreen swaps any tile with the
 * full-screen view. Room commands leave as in-app broadcasts with action "callReceiver", tagged
 * SetRoom, SendRoomMessage, AppInvite or AppExitRoom, and incoming ones arrive through
 * setCallVideoReceiver, where setRoom applies mute, camera, snapshot, big-view and host changes.
 * videoCallModelList, mRemoteUidList, bigUserID, mainVideo and host are shared by all these paths
 * and must be kept in step. handleIntent runs first, then initView binds the views that enterRoom
 * then uses.
 */
package com.calsarel.cloudcall.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.Base.TRTCBaseActivity;
import com.calsarel.cloudcall.Event.Event;
import com.calsarel.cloudcall.Event.VideoUploadImageEvent;
import com.calsarel.cloudcall.Model.AppInviteResultModel;
import com.calsarel.cloudcall.Model.CallSettingModel;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.GetCooperationListModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.NotifyUploadRoomPicModel;
import com.calsarel.cloudcall.Model.RoomMsgModel;
import com.calsarel.cloudcall.Model.SetRoomModel;
import com.calsarel.cloudcall.Model.ShareUserChatModel;
import com.calsarel.cloudcall.Model.VideoCallModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.View.MyTrTcView;
import com.calsarel.cloudcall.adapter.RoomMsgAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.DisplayUtil;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.calsarel.cloudcall.utils.Xpopu.ZhihuCommentPopup;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.loader.ImageLoader;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallingActivity extends TRTCBaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoCallingActivity";

    private static final int   OVERLAY_PERMISSION_REQ_CODE = 1234;

    // TRTC SDKAppID
    private static final int   SDK_APP_ID = 0;

    /**
     * String form of the local user's numeric id. Many paths run it through Integer.parseInt, so a
     * non-numeric id throws NumberFormatException.
     */
    private String                  mUserId;
    private String                  mRoomId;
    private TRTCCloud               mTRTCCloud;
    private TXDeviceManager         mTXDeviceManager;
    /**
     * Passed to startLocalPreview and flipped by switchCamera, both for local taps and for remote
     * switchcamera commands.
     */
    private boolean                 mIsFrontCamera = true;
    /**
     * True while the local microphone is muted. It selects the mic icon (img_call_6 when muted,
     * img_call_5 when open) and the voice flag (1 muted, 0 open) stored on the local tile.
     */
    private boolean                 mIsswitchMKF=false;
    private int                     mUserCount = 0;

    /**
     * Ids whose stream is on screen, with the local id added first by enterRoom. Used to drop
     * repeated enter events, to find leavers, and to decide whether a view pushed out of full
     * screen goes back into the strip.
     */
    private List<String>           mRemoteUidList;
    private List<TXCloudVideoView> mRemoteViewList;
    private boolean                mAudioRouteFlag = true;

    /**
     * One entry per user on screen, pairing the MyTrTcView with the user id, the voice flag and
     * the long-press popup builder. The local user's entry is added first.
     */
    private List<VideoCallModel> videoCallModelList=new ArrayList<>();

    /**
     * Id of the user in the full-screen view. Empty until enterRoom sets it to the local id. A
     * user who leaves while big keeps this id, which is what lets their rejoin reuse the big view.
     */
    private String bigUserID="";
    private RoomMsgAdapter roomMsgAdapter;
    private List<RoomMsgModel> msgList=new ArrayList<>();
    //主持人ID
    private String hostID;
    /**
     * Host ids as Integers. String ids are always parsed before lookup, so "42" matches host 42.
     */
    private List<Integer> host;
    private List<CallSettingModel.UsersBean> users;

    /**
     * Id of the user who should be full screen. It comes from the call settings, and
     * SwitchTheCcreen overwrites it. Stays -1 only if the settings carry none.
     */
    private Integer screen=-1;

    /**
     * Created while the activity is constructed, so posting to it runs work on the activity's main
     * thread. TRTCJP relies on this for the snapshot result.
     */
    private Handler handler= new Handler();
    /**
     * Six snapshot slots keyed 1..6 mapping to an uploaded file name, with "" meaning empty.
     * LinkedHashMap keeps slot order when the map is sent out in VideoUploadImageEvent.
     */
    private Map<Integer,String> imgMap=new LinkedHashMap<>();

    /**
     * Departments, merged with lxrList into the invite list built by shareUser. Filled only when
     * GetCooperationList succeeds.
     */
    private List<GetCooperationListModel.DataBean.Data> xzbmList=new ArrayList<>();
    private List<ContactListModel.DataBean.Data> lxrList=new ArrayList<>();
    /**
     * At most one loading popup is tracked. show replaces it and every request callback calls
     * dismiss.
     */
    private LoadingPopupView loadingPopup;
    /**
     * Sets up a portrait, screen-on window and reads the intent. If checkPermission already
     * passes, it seeds the six image slots and builds the call at once. Otherwise
     * onPermissionGranted runs initView and enterRoom later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videocall_activity_calling);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        handleIntent();
        // Raised for the lifetime of the call and cleared in onDestroy.
        MyApp.istrtc=true;
        if (checkPermission()) {
            // i runs 1..6 (stops before 7), so every slot the JP, image and delete buttons address
            // exists before any upload arrives.
            for (int i=1;i<7;i++){
                imgMap.put(i,"");
            }
            Log.e("imgMap","imgMap:"+imgMap.toString());
            initView();
            enterRoom();
        }
    }


    /**
     * Copies the call's ids and settings out of the launching intent. callid and type are
     * overwritten only when the extra is non-zero. The "data" extra is dereferenced directly, so
     * the intent must carry a CallSettingModel, whose hosts, users and screen seed host, users and
     * screen.
     */
    private void handleIntent() {
        Intent intent=getIntent();
        if(intent!=null){
            if(intent.getStringExtra("userid")!=null){
               // The same id becomes both the local user id and hostID.
               hostID= mUserId = intent.getStringExtra("userid");
            }
            if(intent.getStringExtra("roomid")!=null){
                mRoomId = intent.getStringExtra("roomid");
            }
            if(intent.getIntExtra("callid",0)!=0){
                callid = intent.getIntExtra("callid",0);
            }
            if(intent.getIntExtra("type",0)!=0){
                type = intent.getIntExtra("type",0);
            }
            CallSettingModel callSettingModel = (CallSettingModel) intent.getSerializableExtra("data");
            host = callSettingModel.getHosts();
            users = callSettingModel.getUsers();

            screen = callSettingModel.getScreen();
        }


    }
    /**
     * Registers the room-command receiver before anything else, so broadcasts sent while the call
     * is building are delivered. It then binds the views, wires the buttons and the message list,
     * and creates the empty uid and view lists that enterRoom fills. Finally it copies the cached
     * contacts and starts the asynchronous department request.
     */
    private void initView() {
        setCallVideoReceiver=new setCallVideoReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("setCallVideoReceiver");
        // Android 13 and later take an export flag. RECEIVER_NOT_EXPORTED restricts delivery to
        // broadcasts from this app; before that, the app's own signature permission does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            VideoCallingActivity.this.registerReceiver(setCallVideoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            VideoCallingActivity.this.registerReceiver(setCallVideoReceiver, intentFilter, Constants.receiverPermission, null);
        }

        parent= findViewById(R.id.parent);
        tvShare= findViewById(R.id.tvShare);
        mLinearLayout = findViewById(R.id.mLinearLayout);
        mScrollView= findViewById(R.id.mScrollView);
        btView= findViewById(R.id.btView);
        mRecyclerView= findViewById(R.id.mRecyclerView);
        tvEnd= findViewById(R.id.tvEnd);

        imgMKF= findViewById(R.id.imgMKF);
        imgMKF.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        findViewById(R.id.tvSendMsg).setOnClickListener(this);
        findViewById(R.id.tvCutting).setOnClickListener(this);
        findViewById(R.id.imgSheXiangTou).setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter shares msgList. The receiver appends to that list and notifies, so the two
        // must stay the same instance.
        roomMsgAdapter=new RoomMsgAdapter(msgList,this);
        mRecyclerView.setAdapter(roomMsgAdapter);
        mRemoteUidList = new ArrayList<>();
        mRemoteViewList = new ArrayList<>();

        // Contacts come from the in-memory cache right away. Departments arrive only when the
        // request answers, so an invite list opened earlier has no departments.
        getLXRData();
        GetCooperationList();
    }

    /**
     * Joins the TRTC room and makes the local preview the full-screen view. Parent is emptied and
     * refilled with the video first, then the scroll strip and the button bar. Later children of a
     * RelativeLayout draw on top, so the controls stay visible over the video. It needs parent,
     * mScrollView, btView, tvShare and mRemoteUidList from initView.
     */
    private void enterRoom() {

        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());
        mTRTCCloud.setListener(new TRTCCloudImplListener(this));
        mTXDeviceManager = mTRTCCloud.getDeviceManager();
        TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId  = SDK_APP_ID;
        trtcParams.userId    = mUserId;
        trtcParams.strRoomId = mRoomId;
        trtcParams.userSig   = Constants.userSig;
        Log.e("userSig","mUserId:"+mUserId);
        MyTrTcView myTrTcView=new MyTrTcView(this); //  初始化自定义视频View
        TXCloudVideoView txCloudVideoView = myTrTcView.getTxCloudVideoView();

        int viewId = View.generateViewId();

        // The local entry goes in first, with voice flag 0 (open).
        videoCallModelList.add(new VideoCallModel(myTrTcView,mUserId,viewId,0));

        parent.removeAllViews();
        parent.addView(myTrTcView, DisplayUtil.getWindowsWidth(this), DisplayUtil.getWindowsHeight(this));
        parent.addView(mScrollView);
        parent.addView(btView);
        myTrTcView.setUserid(mUserId);
        // mainVideo always points at whichever MyTrTcView fills the screen, and SwitchTheCcreen
        // moves it.
        mainVideo=myTrTcView;
        txCloudVideoView.setUserId(mUserId);
        mTRTCCloud.startLocalPreview(mIsFrontCamera, txCloudVideoView);
        mTRTCCloud.startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_SPEECH);
        TRTCCloudDef.TRTCRenderParams trtcRenderParams=new TRTCCloudDef.TRTCRenderParams();
        trtcRenderParams.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
        trtcRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
        mTRTCCloud.setLocalRenderParams(trtcRenderParams);
        // Entering is asynchronous: onEnterRoom reports the outcome, and onRemoteUserEnterRoom
        // reports each peer already in the room.
        mTRTCCloud.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        // Asks for volume reports every 150 ms, delivered to onUserVoiceVolume.
        mTRTCCloud.enableAudioVolumeEvaluation(150);
        bigUserID=mUserId;
        // Listing the local id here makes onRemoteUserEnterRoom ignore it, and lets
        // SwitchTheCcreen put the local view back into the strip when another user is made big.
        mRemoteUidList.add(bigUserID);
        myTrTcView.setV(R.mipmap.icmaikefengkai,bigUserID);
        // Both branches show the share button; they differ only in the host flag passed to the
        // tile.
        if(host.contains(Integer.parseInt(mUserId))){
            tvShare.setVisibility(View.VISIBLE);
            myTrTcView.setHost(true,mUserId);
        }else {
            tvShare.setVisibility(View.VISIBLE);
            myTrTcView.setHost(false,mUserId);
        }
        // Takes the display name from the users entry whose id equals the local id. If several
        // match, the last one wins.
        for (int i = 0; i < users.size(); i++) {
            CallSettingModel.UsersBean ub = users.get(i);
            if (ub.getUserid()==Integer.parseInt(mUserId)) {
                myTrTcView.setName(ub.getName());
            }
        }
        // A non-host switches on a single tap. A host needs two taps within 2000 ms. For example,
        // with mPreTime at 0 the first tap only stores its time, and a second tap 1500 ms later
        // calls SwitchTheCcreen, which resets mPreTime to 0.
        txCloudVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!host.contains(Integer.parseInt(mUserId))){
                    SwitchTheCcreen(mUserId,myTrTcView,0);
                }else {
                    if (System.currentTimeMillis() - mPreTime > 2000) {
                        //第一次点击，只记录时间
                        mPreTime = System.currentTimeMillis();
                    } else {
                        SwitchTheCcreen(mUserId,myTrTcView,0);
                    }
                }
            }
        });
        findViewById(R.id.tvEnd).setOnClickListener(this);
        Log.e("房间号","房间号:"+trtcParams.strRoomId);
    }
    /**
     * Static, so one tap time is shared by every tile's listener, including the 2000 ms local
     * window and the 300 ms remote window. A first tap on one tile and a quick second tap on
     * another switches to the second.
     */
    private static long mPreTime;
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before leaving the room, so no room broadcast arrives
        // mid-teardown. It exists only once the permissions let initView run.
        super.onDestroy();
        MyApp.istrtc=false;
        if(setCallVideoReceiver!=null) unregisterReceiver(setCallVideoReceiver);
        exitRoom();

    }

    /**
     * Stops local audio and preview, leaves the room and detaches the listener, so no further
     * callbacks reach this activity. The shared TRTC instance is then destroyed. When mTRTCCloud
     * is already null, only the shared instance is destroyed.
     */
    private void exitRoom() {
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.stopLocalPreview();
            mTRTCCloud.exitRoom();
            mTRTCCloud.setListener(null);
        }
        mTRTCCloud = null;
        TRTCCloud.destroySharedInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Taken when the permission check in onCreate failed and the user granted permissions later;
     * it builds the call the same way onCreate does.
     */
    @Override
    protected void onPermissionGranted() {
        initView();
        enterRoom();
    }

    /**
     * Receives the TRTC room events and keeps the tiles, uid list and host list in step with who
     * is in the room. As an inner class, its callbacks read and change the activity's fields
     * directly; the weak reference is used only by onError.
     */
    private class TRTCCloudImplListener extends TRTCCloudListener{
        private boolean isOneType = true;
        private WeakReference<VideoCallingActivity> mContext;

        public TRTCCloudImplListener(VideoCallingActivity activity){
            super();
            mContext = new WeakReference<VideoCallingActivity>(activity);
        }
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Log.d(TAG, "sdk callback onError");
            VideoCallingActivity activity = mContext.get();
            if (activity != null) {
                Toast.makeText(activity, "onError: " + errMsg + "[" + errCode + "]", Toast.LENGTH_SHORT).show();
                // entering the room failed
                if (errCode == -3301) {
                    activity.exitRoom();
                }
            }


        }
        @Override
        public void onExitRoom(int reason) {
            super.onExitRoom(reason);
            Log.e("TXTRTC","TXTRTC:退出房间:"+reason);
        }

        @Override
        public void onEnterRoom(long result) {
            super.onEnterRoom(result);
            // A positive result is logged as a successful entry, anything else as a failure code.
            if(result>0){
                Log.e("TXTRTC","TXTRTC:进房成功:"+result);

            }else {
                Log.e("TXTRTC","TXTRTC:进房失败,错误码:"+result);
            }

        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
        }

        /**
         * Updates the voice flag on every tile whose id matches: 0 when audio is available, 1 when
         * not. The two ids are compared as parsed ints, so "07" and "7" match. setV then redraws
         * the mic icon, given the current big id.
         */
        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            super.onUserAudioAvailable(userId, available);
            Log.e("onUserAudioAvailable", "onUserAudioAvailable:userId:"+userId+"--available："+available);
            for (int i = 0; i < videoCallModelList.size(); i++) {
                VideoCallModel videoCallModel=videoCallModelList.get(i);
                if(Integer.parseInt(videoCallModel.getUserId())==Integer.parseInt(userId)){
                    MyTrTcView myTrTcView=videoCallModel.getTxCloudVideoView();
                    myTrTcView.setVoice(available?0:1);
                    videoCallModel.setVoice(available?0:1);
                    myTrTcView.setV(R.mipmap.icmaikefengkai,bigUserID);
                }
            }

        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            super.onUserVoiceVolume(userVolumes, totalVolume);

        }

        /**
         * Adds a tile for a user who joined, subscribes it to their stream and gives it click and
         * long-press handling. If the call settings name this user as the screen user, the new
         * tile is promoted to full screen.
         */
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            Log.e("TXTRTC", "onUserVideoAvailable:userId:"+userId+",mUserCount "+mUserCount+",available ");
            //加入一个视频流
            if(mRemoteUidList.indexOf(userId)!=-1){
                return;
            }
            // A user who left while full screen kept bigUserID, so on rejoining their stream is
            // rendered back into the existing big view, which is listed again like a new tile.
            if(bigUserID.equals(userId)){
                TRTCCloudDef.TRTCRenderParams trtcRenderParams=new TRTCCloudDef.TRTCRenderParams();
                trtcRenderParams.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
                trtcRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
                mTRTCCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, trtcRenderParams);
                mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL,mainVideo.getTxCloudVideoView());
                mRemoteUidList.add(userId);
                VideoCallModel rejoined=new VideoCallModel(mainVideo,userId,View.generateViewId(),0);
                rejoined.setBuilder(new XPopup.Builder(VideoCallingActivity.this).watchView(mainVideo.getTxCloudVideoView()));
                videoCallModelList.add(rejoined);
                return;
            }

            // These values reach addView as width 90 dp and height 160 dp, the same portrait size
            // SwitchTheCcreen gives a view it returns to the strip.
            int width = DisplayUtil.dip2px(VideoCallingActivity.this, 160);
            int height = DisplayUtil.dip2px(VideoCallingActivity.this, 90);
            MyTrTcView trctview=new MyTrTcView(VideoCallingActivity.this); //  初始化自定义视频View
            TXCloudVideoView txCloudVideoView = trctview.getTxCloudVideoView();
            trctview.setUserid(userId);
            int viewId=View.generateViewId();
            // Attaches the long-press menu hosts use to manage this user.
            setxDialog(trctview);
            // Same tap rule as the local view, but a host's two taps must land within 300 ms.
            txCloudVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!host.contains(Integer.parseInt(mUserId))){
                        SwitchTheCcreen(userId,trctview,0);
                    }else {
                        if (System.currentTimeMillis() - mPreTime > 300) {
                            //第一次点击，只记录时间
                            mPreTime = System.currentTimeMillis();
                        } else {
                            SwitchTheCcreen(userId,trctview,0);
                        }
                    }
                }
            });
            mRemoteUidList.add(userId);
            mLinearLayout.addView(trctview,height,width);
            TRTCCloudDef.TRTCRenderParams trtcRenderParams=new TRTCCloudDef.TRTCRenderParams();
            trtcRenderParams.fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL;
            trtcRenderParams.mirrorType = TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_AUTO;
            mTRTCCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, trtcRenderParams);
            mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, txCloudVideoView);

            VideoCallModel videoCallModel=new VideoCallModel(trctview,userId,viewId,0);
            // The popup builder is anchored to this tile's video view, so the long-press menu
            // opens next to it.
            videoCallModel.setBuilder(new XPopup.Builder(VideoCallingActivity.this)
                    .watchView(txCloudVideoView));
            videoCallModelList.add(videoCallModel);
            Log.e("新用户加入", "userId："+userId);
            Log.e("新用户加入", "users："+users.toString());
            // Finds the display name in the users list; if several entries match, the last one
            // wins.
            for (int i = 0; i < users.size(); i++) {
                CallSettingModel.UsersBean ub = users.get(i);
                if (ub.getUserid()==Integer.parseInt(userId)) {
                    Log.e("name12","mynameL:"+ub.getName());
                    trctview.setName(ub.getName());
                }
            }
            trctview.setMbigID(bigUserID);
            // Restores the big view named by the call settings, with setType 1 so nothing is
            // broadcast. For example, with screen 42 and user "42" joining, the tile just added is
            // found and swapped in. With screen -1, no model matches, pos stays -1 and nothing
            // moves.
            if(!bigUserID.equals(String.valueOf(screen))){
                int pos=-1;
                for (int i = 0; i < videoCallModelList.size(); i++) {
                    VideoCallModel tileModel = videoCallModelList.get(i);
                    MyTrTcView tile = tileModel.getTxCloudVideoView();

                    String viewUserId = tile.getTxCloudVideoView().getUserId();
                    String modelUserId = tileModel.getUserId();
                    Log.e("userId1","userId1:"+viewUserId);
                    Log.e("userId2","userId2:"+modelUserId);
                    if(modelUserId.equals(String.valueOf(screen))){
                        pos=i;
                    }
                }
                Log.e("pos","pos:"+pos);
                if(pos!=-1){
                    MyTrTcView tile = videoCallModelList.get(pos).getTxCloudVideoView();
                    SwitchTheCcreen(videoCallModelList.get(pos).getUserId(),tile,1);
                }
            }
            if(host.contains(Integer.parseInt(userId))){
                trctview.setHost(true,userId);
            }else {
                trctview.setHost(false,userId);
            }
        }

        /**
         * Removes a leaving user's tile and drops them from the host list. It closes the call
         * instead when the local user would be left alone or when the only host left.
         */
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            Log.e("onRemoteUserLeaveRoom", "离开了房间:userId:"+userId+"--reason:"+reason);
            int indexof = mRemoteUidList.indexOf(userId);
            Log.e("我的trtc:","index:"+indexof);
            if(indexof==-1){
                return;
            }
            // Two models means the local user plus the leaver, so the call ends rather than
            // showing the local user alone.
            if(videoCallModelList.size()==2){
                finish();
                return;
            }
            // For example, with host [42] and "42" leaving, the screen closes.
            if(host.size()==1){
                if(String.valueOf(host.get(0)).equals(userId)){
                    finish();
                    return;
                }
            }
            // Looks up the index first and removes by int index, so List.remove(Object) is not
            // used on the Integer list.
            int hostindex = host.indexOf(Integer.valueOf(userId));
            if(hostindex!=-1){
                host.remove(hostindex);
            }
            int pos=-1;
            // If the id appears more than once, the last match is the one removed.
            for (int i = 0; i < videoCallModelList.size(); i++) {
                VideoCallModel videoCallModel=videoCallModelList.get(i);
                if(videoCallModel.getUserId().equals(userId)){
                    pos=i;
                }
            }
            Log.e("我的trtc:","pos:"+pos);
            if(pos!=-1){
                mTRTCCloud.stopRemoteView(userId);
                Log.e("我的trtc:","userId:"+userId);
                Log.e("我的trtc:","bigUserID:"+bigUserID);
                // A big user's view stays in place showing the stopped state and bigUserID keeps
                // their id. A rejoin then lands in the branch above that renders into mainVideo
                // again. Other users' tiles are taken out of the strip.
                if(userId.equals(bigUserID)){
                    mRemoteUidList.remove(indexof);
                    videoCallModelList.get(pos).getTxCloudVideoView().showStop();
                    videoCallModelList.remove(pos);
                }else {
                    mRemoteUidList.remove(indexof);
                    mLinearLayout.removeView(videoCallModelList.get(pos).getTxCloudVideoView());
                    videoCallModelList.remove(pos);
                }
            }

        }
    }

    /**
     * Replaces any loading popup already showing with a new one that ignores back and outside
     * taps. It stays up until a request callback calls dismiss.
     */
    public void show(String msg){
        if(loadingPopup!=null&&loadingPopup.isShow()){
            loadingPopup.smartDismiss();
        }
        loadingPopup= (LoadingPopupView) new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isLightNavigationBar(true)
                .isViewMode(true)
                .asLoading(msg)
                .show();
    }
    public void dismiss(){
        if(loadingPopup!=null){
            Log.e("dismiss","isShow:"+loadingPopup.isShow());
            loadingPopup.smartDismiss();
        }

    }
    /**
     * Requests the department list, signed with the key and stamp from HttpUtils.get. On state 1
     * it replaces the global Constants.xzbmList cache and appends those departments to the local
     * list used by the invite picker. Failures are only logged.
     */
    private void GetCooperationList() {
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils
                .get()
                .url(BaseUrl.GetCooperationList())
                .addParams("userid",Constants.userid+"")
                .addParams("key", keyModel.getKey())
                .addParams("stamp",keyModel.getTime())
                .addParams("bumenid",Constants.bumenid+"")
                .build().execute(new BaseCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("GetCooperationList", "e:"+e.toString());

            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("GetCooperationList", "onResponse:" + response);
                Gson gson=new Gson();
                GetCooperationListModel cooperationListModel = gson.fromJson(response, GetCooperationListModel.class);
                int state = cooperationListModel.getState();
                if(state==1){
                    List<GetCooperationListModel.DataBean.Data> bumenList = cooperationListModel.getData().getData();
                    Constants.xzbmList.clear();
                    Constants.xzbmList.addAll(bumenList);
                    xzbmList.addAll(Constants.xzbmList);
                }
            }
        });
    }
    /**
     * Copies the cached contacts as they are now.
     */
    private void getLXRData() {
        lxrList.clear();
        lxrList.addAll(Constants.lxrList);
    }
    List<ShareUserChatModel> shareList=new ArrayList<>();
    /**
     * Builds the invite picker: departments first with type 2, then contacts with type 1. Labels
     * share shareList's order, so the picked position indexes straight into it. For example, with
     * 2 departments and 3 contacts, the array has 5 labels and position 3 is the second contact.
     */
    private void shareUser() {
        shareList.clear();
        String lxr[]=new String[lxrList.size()+xzbmList.size()];

        for (int i = 0; i < xzbmList.size(); i++) {
            Log.e("xzbmList","xzbmList:"+xzbmList.get(i).getBumenmc()+"   --"+xzbmList.get(i).getBumenid());
            ShareUserChatModel shareUserChatModel=new ShareUserChatModel(xzbmList.get(i).getBumenid(),2,xzbmList.get(i).getBumenmc());
            shareList.add(shareUserChatModel);

        }
        for (int i = 0; i < lxrList.size(); i++) {
            ShareUserChatModel shareUserChatModel=new ShareUserChatModel(lxrList.get(i).getUserid(),1,lxrList.get(i).getName());
            shareList.add(shareUserChatModel);

        }
        for (int i = 0; i < shareList.size(); i++) {
            lxr[i]=shareList.get(i).getName();

        }
        new XPopup.Builder(VideoCallingActivity.this)
                .maxHeight(800)
                .isDarkTheme(false)
                .isDestroyOnDismiss(true)

                .asCenterList("邀请", lxr,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                int id = shareList.get(position).getId();
                                Log.e("邀请id", "邀请id:"+id);
                                int type = shareList.get(position).getType();
                                shareList.get(position).getName();
                                Intent intent = new Intent("callReceiver");
                                intent.putExtra("userid", Integer.parseInt(mUserId));
                                intent.putExtra("name", Constants.name);
                                intent.putExtra("bumenid", Constants.bumenid+"");
                                intent.putExtra("bumenmc", Constants.bumenmc+"");
                                intent.putExtra("roomid", mRoomId);
                                // A department pick sends -1 as the target user. targetbumenid
                                // carries the picked id in both cases.
                                intent.putExtra("targetuserid", type==2?-1:id);
                                intent.putExtra("targetbumenid", id);
                                intent.putExtra("description", "");
                                intent.putExtra("tag", "AppInvite");
                                // setPackage confines the broadcast to this app's own components.
                                sendBroadcast(intent.setPackage(getPackageName()));
                            }
                        })
                .show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches the call screen's buttons by view id.
        switch (view.getId()) {

            case R.id.imgMKF:
                switchMKF();
                break;
            case R.id.imgSheXiangTou:
                switchCamera();
                break;
            case R.id.tvSendMsg:

                // Opens a text input. A confirmed non-empty text becomes a SendRoomMessage
                // broadcast with an empty JSON array as target, and the name extra carries the
                // local id. Empty input sends nothing.
                new XPopup.Builder(VideoCallingActivity.this)
                        .hasStatusBarShadow(false)
                        .isDestroyOnDismiss(true)
                        .autoOpenSoftInput(true)
                        .isDarkTheme(false)
                        .isViewMode(true)
                        .asInputConfirm("发送消息", null, "", "说点什么吧...",
                                new OnInputConfirmListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        if(!TextUtils.isEmpty(text)){
                                            Intent intent = new Intent("callReceiver");
                                            JSONArray jsonArray=new JSONArray();
                                            intent.putExtra("roomid", mRoomId);
                                            intent.putExtra("sender", Integer.parseInt(mUserId));
                                            intent.putExtra("name", mUserId);
                                            intent.putExtra("msg", text);
                                            intent.putExtra("target", jsonArray.toString());
                                            intent.putExtra("tag", "SendRoomMessage");
                                            sendBroadcast(intent.setPackage(getPackageName()));
                                        }
                                    }
                                },
                                new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                    }
                                },
                                R.layout._xpopu_edit_video)
                        .show();
                break;
            case R.id.tvCutting:
                // One listener serves all slot buttons in the popup. The imgJP buttons ask the big
                // user for a snapshot into slots 1..6, the imgContent buttons open that slot's
                // image, and the imgDelete buttons clear that slot on the server.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.imgJP1:
                                JP(1);
                                break;
                            case R.id.imgJP2:
                                JP(2);
                                break;
                            case R.id.imgJP3:
                                JP(3);
                                break;
                            case R.id.imgJP4:
                                JP(4);
                                break;
                            case R.id.imgJP5:
                                JP(5);
                                break;
                            case R.id.imgJP6:
                                JP(6);
                                break;
                            case R.id.imgContent1:
                                PickShowBigImg(imgMap.get(1),1);
                                break;
                            case R.id.imgContent2:
                                PickShowBigImg(imgMap.get(2),2);
                                break;
                            case R.id.imgContent3:
                                PickShowBigImg(imgMap.get(3),3);
                                break;
                            case R.id.imgContent4:
                                PickShowBigImg(imgMap.get(4),4);
                                break;
                            case R.id.imgContent5:
                                PickShowBigImg(imgMap.get(5),5);
                                break;
                            case R.id.imgContent6:
                                PickShowBigImg(imgMap.get(6),6);
                                break;
                            case R.id.imgDelete1:
                                DeleteImg(1);
                                break;
                            case R.id.imgDelete2:
                                DeleteImg(2);
                                break;
                            case R.id.imgDelete3:
                                DeleteImg(3);
                                break;
                            case R.id.imgDelete4:
                                DeleteImg(4);
                                break;
                            case R.id.imgDelete5:
                                DeleteImg(5);
                                break;
                            case R.id.imgDelete6:
                                DeleteImg(6);
                                break;
                        }
                    }
                };

                // The popup receives the slot listener and the room id.
                ZhihuCommentPopup zhihuCommentPopup=new ZhihuCommentPopup(this,clickListener,mRoomId);

                new XPopup.Builder(this)
                        .moveUpToKeyboard(false) // 如果不加这个，评论弹窗会移动到软键盘上面
                        .isDestroyOnDismiss(true)
                        .asCustom(zhihuCommentPopup)
                        .show();
                Log.e("bigUserID", "bigUserID:"+bigUserID);
                break;
            // Refreshes contacts from the server first; the invite list opens only after a
            // successful reply.
            case R.id.tvShare:
                getlxrData();
                break;
            // The title, text and button label switch to the dissolve wording when the host list
            // holds exactly one id equal to Constants.userid. The dialog's cancel button carries
            // that label and runs the exit; the confirm button has no listener set here.
            case R.id.tvEnd:
                String btnText="退出";
                String content="退出房间";
                String cancelmsg="您确定要退出房间吗？";
                if(host.size()==1){
                    if(host.get(0).intValue()==Constants.userid){
                        btnText="解散";
                        content="解散房间";
                        cancelmsg="您确定要解散房间吗？";
                    }
                }
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(content)
                        .setContentText(cancelmsg)
                        .setConfirmText("取消")
                        .setCancelText(btnText)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                // Announces the exit, then sends a room message from sender 0
                                // naming the local id. finish() follows, and onDestroy then leaves
                                // the TRTC room.
                                Intent intent = new Intent("callReceiver");
                                intent.putExtra("tag", "AppExitRoom");
                                intent.putExtra("roomid", mRoomId);
                                sendBroadcast(intent.setPackage(getPackageName()));
                                Intent messageIntent = new Intent("callReceiver");
                                JSONArray jsonArray=new JSONArray();

                                messageIntent.putExtra("roomid", mRoomId);
                                messageIntent.putExtra("sender", 0);
                                messageIntent.putExtra("name", "系统消息");
                                messageIntent.putExtra("msg", mUserId+" 退出了房间");
                                messageIntent.putExtra("target", jsonArray.toString());
                                messageIntent.putExtra("tag", "SendRoomMessage");
                                sendBroadcast(messageIntent.setPackage(getPackageName()));
                                finish();
                            }
                        })
                        .show();
                break;
            case R.id.iv_return:
                floatViewClick();
                break;

        }
    }

    /**
     * Reloads contacts from the server. On state 1 it replaces the global contact cache and
     * rebuilds Constants.UserMap keyed by user id, where a later duplicate id overwrites an
     * earlier one. It then copies the cache into lxrList and shows the invite picker. On error or
     * any other state it only hides the loading popup.
     */
    private void getlxrData() {
        show("加载中");
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils
                .get()
                .url(BaseUrl.GetContactList())
                .addParams("userid",Constants.userid+"")
                .addParams("key", keyModel.getKey())
                .addParams("stamp",keyModel.getTime())
                .build().execute(new BaseCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                dismiss();
                Gson gson=new Gson();
                ContactListModel contactListModel = gson.fromJson(response, ContactListModel.class);
                if(contactListModel.getState()==1){
                    List<ContactListModel.DataBean.Data> contactList = contactListModel.getData().getData();
                    Constants.lxrList.clear();
                    Constants.lxrList.addAll(contactList);
                    Map<Integer, ContactListModel.DataBean.Data> userMap=new LinkedHashMap<>();
                    for (int i = 0; i < contactList.size(); i++) {
                        userMap.put(contactList.get(i).getUserid(),contactList.get(i));
                    }
                    Constants.UserMap=userMap;
                    getLXRData();
                    shareUser();
                }
            }
        });
    }

    /**
     * Asks the server to clear slot sn of this room. The reply body is not read: any response
     * empties the slot locally, posts the map for subscribers and shows the toast, while a request
     * error only hides the popup.
     */
    private void DeleteImg(int sn) {
        KeyModel keyModel = HttpUtils.get();
        show("删除中");
        OkHttpUtils
                .get()
                .url(BaseUrl.DelRoomPic())
                .addParams("userid",Constants.userid+"")
                .addParams("roomid", mRoomId)
                .addParams("sn", String.valueOf(sn))
                .addParams("key", keyModel.getKey())
                .addParams("stamp",keyModel.getTime())
                .build().execute(new BaseCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                dismiss();
                imgMap.put(sn,"");
                EventBus.getDefault().post(new VideoUploadImageEvent(imgMap));
                UIUtils.showToast("删除成功");

            }
        });
    }
    /**
     * Shows one slot's image full screen, with its URL made of the Room_Img base plus the stored
     * file name. In the overlay, back and upload only close the viewer, and delete closes it and
     * runs DeleteImg for the same slot.
     */
    private void PickShowBigImg(String img,int sn) {
        String url= BaseUrl.Room_Img()+img;
        Log.e("url","url:"+url);
        List<String> list=new ArrayList<>();
        list.add(url);
        View inflate = getLayoutInflater().inflate(R.layout.layout_review_images, null, false);
        final StfalconImageViewer dialog = new StfalconImageViewer.Builder<>(this, list, new ImageLoader<String>() {
            @Override
            public void loadImage(ImageView imageView, String image) {
               Glide.with(VideoCallingActivity.this).load(image).into(imageView);
            }
        }).withOverlayView(inflate).build();
        dialog.show();
        inflate.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.close();
            }
        });
        inflate.findViewById(R.id.tvDelete).setVisibility(View.VISIBLE);
        inflate.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.close();
                DeleteImg(sn);
            }
        });
        TextView tvUpload= inflate.findViewById(R.id.tvUpload);
        tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.close();
            }
        });
    }
    /**
     * Asks the user currently shown big to take a snapshot into slot sn. It broadcasts a SetRoom
     * getphoto command targeted at bigUserID; setRoom runs TRTCJP when such a command targets the
     * local id. bigUserID must be numeric for Integer.valueOf.
     */
    private void JP(int sn) {
        JSONArray jsonArray=new JSONArray();
        jsonArray.put(Integer.valueOf(bigUserID));

        Intent intent = new Intent("callReceiver");
        intent.putExtra("roomid",mRoomId);
        intent.putExtra("type", "getphoto");
        intent.putExtra("value", sn);
        intent.putExtra("tag", "SetRoom");
        intent.putExtra("target", jsonArray.toString());
        sendBroadcast(intent.setPackage(getPackageName()));
    }
    /**
     * Stays null until initView registers it; onDestroy checks for that before unregistering.
     */
    private setCallVideoReceiver setCallVideoReceiver;
    private RelativeLayout parent;
    private ImageView tvShare;
    private LinearLayout mLinearLayout;
    private ScrollView mScrollView;
    private RelativeLayout btView;
    private RecyclerView mRecyclerView;
    private Button                  mButtonMuteVideo;
    private Button                  mButtonSwitchCamera;
    private Button                  mButtonMuteAudio;
    private Button                  mButtonAudioRoute;
    private ImageView               tvEnd;
    private ImageView               imgMKF;
    private ImageView               mImageBack;
    private TextView                mTextTitle;
    /**
     * The view currently filling the screen. enterRoom sets it and SwitchTheCcreen replaces it.
     */
    private MyTrTcView mainVideo;
    private LinearLayout lin1;
    private LinearLayout lin2;
    private ImageView imgJP1;
    private ImageView imgJP2;
    private ImageView imgJP3;
    private ImageView imgJP4;
    private ImageView imgJP5;
    private ImageView imgJP6;
    /**
     * Gives a tile the host's long-press menu. Nothing opens when the target is a host, when the
     * local user is not a host, when the target is the local user, or when no model matches. The
     * last matching model supplies the voice flag and the anchored popup builder. Returning true
     * consumes the press.
     */
    private void setxDialog(MyTrTcView tile) {
        tile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                TXCloudVideoView txCloudVideoView= (TXCloudVideoView) view;
                Log.e("setxDialog", "setxDialog:"+txCloudVideoView.getUserId());
                if(host.contains(Integer.parseInt(txCloudVideoView.getUserId()))){
                    UIUtils.showToast("对方是主持人");
                    return true;
                }else if(!host.contains(Integer.parseInt(mUserId))){
                    return true;
                }else if(txCloudVideoView.getUserId().equals(mUserId)){
                    return true;
                }
                XPopup.fixLongClick(view);
                String userid=txCloudVideoView.getUserId();
                int videoCallModelpos=-1;
                for (int i = 0; i < videoCallModelList.size(); i++) {
                    VideoCallModel videoCallModel=videoCallModelList.get(i);
                    if( videoCallModel.getUserId().equals(userid)){
                        videoCallModelpos=i;
                    }
                }
                if(videoCallModelpos==-1){
                   return true;
                }
                // Voice flag 0 shows the mute label and sends value 1. Otherwise the unmute label
                // is shown and value 2 is sent.
                int voice = videoCallModelList.get(videoCallModelpos).getVoice();
                XPopup.Builder builder = videoCallModelList.get(videoCallModelpos).getBuilder();
                boolean isCoho = host.contains(Integer.parseInt(userid));
                String str[];
                int isuser=-1;
                for (int i = 0; i < users.size(); i++) {
                    CallSettingModel.UsersBean usersBean=users.get(i);
                    if(usersBean.getUserid()==Integer.parseInt(userid)){
                        isuser=i;
                    }
                }
                // An entry in users with an id of 2000000000 or more gets no host option. Ids not
                // found in users get all four options.
                if(isuser!=-1){
                    Boolean type=users.get(isuser).getUserid()<2000000000;
                    if(type){
                        str=new String[]{voice==0?"禁言":"取消禁言", "切换摄像头", isCoho?"已是主持人":"设为主持人","踢出房间"};
                    }else {
                        str=new String[]{voice==0?"禁言":"取消禁言", "切换摄像头", "踢出房间"};
                    }
                }else {
                    str=new String[]{voice==0?"禁言":"取消禁言", "切换摄像头", isCoho?"已是主持人":"设为主持人","踢出房间"};
                }

                builder.asAttachList(str,
                        null,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                // Branches on the chosen label's text and broadcasts a SetRoom
                                // command targeted at this one user.
                                if("踢出房间".equals(text)){
                                    JSONArray jsonArray=new JSONArray();
                                    jsonArray.put(Integer.valueOf(userid));
                                    Intent intent = new Intent("callReceiver");
                                    intent.putExtra("roomid",mRoomId);
                                    intent.putExtra("type", "exitroom");
                                    // The kick command carries the same voice-based value as the
                                    // mute command.
                                    intent.putExtra("value", voice==0?1:2);
                                    intent.putExtra("tag", "SetRoom");
                                    intent.putExtra("target", jsonArray.toString());
                                    sendBroadcast(intent.setPackage(getPackageName()));
                                }else if("禁言".equals(text)||"取消禁言".equals(text)){
                                    JSONArray jsonArray=new JSONArray();
                                    jsonArray.put(Integer.valueOf(userid));
                                    Intent intent = new Intent("callReceiver");
                                    intent.putExtra("roomid",mRoomId);
                                    intent.putExtra("type", "muteaudio");
                                    intent.putExtra("value", voice==0?1:2);
                                    intent.putExtra("tag", "SetRoom");
                                    intent.putExtra("target", jsonArray.toString());
                                    sendBroadcast(intent.setPackage(getPackageName()));
                                }else if("已是主持人".equals(text)||"设为主持人".equals(text)){
                                    // Picking the already-host label sends nothing.
                                    if(!isCoho){
                                        JSONArray jsonArray=new JSONArray();
                                        jsonArray.put(Integer.valueOf(userid));
                                        Intent intent = new Intent("callReceiver");
                                        intent.putExtra("roomid",mRoomId);
                                        intent.putExtra("type", "host");
                                        intent.putExtra("value", Integer.parseInt(userid));
                                        intent.putExtra("tag", "SetRoom");
                                        intent.putExtra("target", jsonArray.toString());
                                        sendBroadcast(intent.setPackage(getPackageName()));
                                    }

                                }else if("切换摄像头".equals(text)){
                                    JSONArray jsonArray=new JSONArray();
                                    jsonArray.put(Integer.valueOf(userid));
                                    Intent intent = new Intent("callReceiver");
                                    intent.putExtra("roomid",mRoomId);
                                    intent.putExtra("type", "switchcamera");
                                    intent.putExtra("value", 1);
                                    intent.putExtra("tag", "SetRoom");
                                    intent.putExtra("target", jsonArray.toString());
                                    sendBroadcast(intent.setPackage(getPackageName()));
                                }

                            }
                        })
                        .show();
                return true;
            }
        });
    }

    public void requestDrawOverLays() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            } else {
                showFloatingView();
            }
        } else {
            showFloatingView();
        }
    }

    private void showFloatingView() {

    }

    /**
     * Brings the existing instance of this screen back to the front. SINGLE_TOP with CLEAR_TOP
     * reuses it rather than stacking a second call screen.
     */
    private void floatViewClick() {
        Intent intent = new Intent(this, VideoCallingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void muteVideo() {
        boolean isMuteVideo = mButtonMuteVideo.isSelected();
        if (!isMuteVideo) {
            mTRTCCloud.stopLocalPreview();
            mButtonMuteVideo.setText(getString(R.string.videocall_open_camera));
        } else {
            mButtonMuteVideo.setText(getString(R.string.videocall_close_camera));
        }
        mButtonMuteVideo.setSelected(!isMuteVideo);
    }

    private void muteAudio() {
        boolean isMuteAudio = mButtonMuteAudio.isSelected();
        if (!isMuteAudio) {
            mTRTCCloud.muteLocalAudio(true);
            mButtonMuteAudio.setText(getString(R.string.videocall_mute_audio));
        } else {
            mTRTCCloud.muteLocalAudio(false);
            mButtonMuteAudio.setText(getString(R.string.videocall_close_mute_audio));
        }
        mButtonMuteAudio.setSelected(!isMuteAudio);
    }

    /**
     * Toggles the local mute, updates the mic icon and writes the new voice flag (1 muted, 0 open)
     * onto the local tile so its icon redraws.
     */
    private  void switchMKF(){
        mIsswitchMKF=!mIsswitchMKF;
       if(mIsswitchMKF){
           imgMKF.setImageDrawable(getResources().getDrawable(R.mipmap.img_call_6));
       }else {
           imgMKF.setImageDrawable(getResources().getDrawable(R.mipmap.img_call_5));
       }
       mTRTCCloud.muteLocalAudio(mIsswitchMKF);
        for (int i = 0; i < videoCallModelList.size(); i++) {
            VideoCallModel videoCallModel=videoCallModelList.get(i);
            if(Integer.parseInt(videoCallModel.getUserId())==Integer.parseInt(mUserId)){
                MyTrTcView myTrTcView=videoCallModel.getTxCloudVideoView();

                myTrTcView.setVoice(mIsswitchMKF?1:0);
                videoCallModel.setVoice(mIsswitchMKF?1:0);
                myTrTcView.setV(R.mipmap.icmaikefengkai,bigUserID);
            }
        }
    }
    /**
     * The device manager comes from enterRoom, so this must not run before the room is set up.
     */
    private void switchCamera() {
        mIsFrontCamera = !mIsFrontCamera;
        mTXDeviceManager.switchCamera(mIsFrontCamera);
    }

    private void audioRoute() {
        if (mAudioRouteFlag) {
            mAudioRouteFlag = false;
            mTXDeviceManager.setAudioRoute(TXDeviceManager.TXAudioRoute.TXAudioRouteEarpiece);
            mButtonAudioRoute.setText(getString(R.string.videocall_use_speaker));
        } else {
            mAudioRouteFlag = true;
            mTXDeviceManager.setAudioRoute(TXDeviceManager.TXAudioRoute.TXAudioRouteSpeakerphone);
            mButtonAudioRoute.setText(getString(R.string.videocall_use_receiver));
        }
    }

    private void refreshRemoteVideoViews() {

        for (int i = 0; i < mRemoteViewList.size(); ++i) {
            if (i < mRemoteUidList.size()) {
                String userId = mRemoteUidList.get(i);
                mRemoteViewList.get(i).setVisibility(View.VISIBLE);
                mTRTCCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL, mRemoteViewList.get(i));
            } else {
                mRemoteViewList.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves myTrTcView into the full-screen slot and puts the previous big view back into the
     * strip. bigUserID, screen and mainVideo are updated to match. setType 0 comes from a local
     * tap and broadcasts the change when the local user is a host. setType 1 applies settings or a
     * received command silently.
     */
    public void SwitchTheCcreen(String userId, MyTrTcView myTrTcView,int setType){
        // Resets the shared tap timer so the next tap starts a new pair.
        mPreTime=0;
        // Switching to the user who is already big changes nothing, and no broadcast goes out.
        if(bigUserID.equals(userId)){
            return;
        }

        // The size of a strip slot: 160 dp tall, 90 dp wide, aligned to the right.
        int smaill_videFHeight = DisplayUtil.dip2px(VideoCallingActivity.this, 160);
        int small_videFWidth = DisplayUtil.dip2px(VideoCallingActivity.this, 90);
        RelativeLayout.LayoutParams layoutParamsOne =new RelativeLayout.LayoutParams(
                small_videFWidth,smaill_videFHeight);
        layoutParamsOne.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        //小画面点击切换大画面
        //先把两个都从父布局移除
        ViewGroup mainVideoParent= (ViewGroup) mainVideo.getParent();
        // mainVideo always sits in parent, so mainVideoParent is parent and the new big view is
        // taken out of the strip.
        mainVideoParent.removeView(mainVideo);
        mLinearLayout.removeView(myTrTcView);
        //先给各自一个默认size
        myTrTcView.setLayoutParams(new RelativeLayout.LayoutParams(
                DisplayUtil.getWindowsWidth(VideoCallingActivity.this),DisplayUtil.getWindowsHeight(VideoCallingActivity.this)));
        mainVideo.setLayoutParams(layoutParamsOne);

        // Rebuilds parent with the video first and the strip and button bar after it, so they draw
        // above the new big view.
        mainVideoParent.removeAllViews();
        mainVideoParent.addView(myTrTcView);
        // The old big view returns to the strip only if its user is still listed. For example, a
        // big user who left was removed from mRemoteUidList, so their view is dropped.
        if(mRemoteUidList.contains(mainVideo.getUserid())){
            mLinearLayout.addView(mainVideo);
        }
        // Gives the new big view the host long-press menu.
        setxDialog(myTrTcView);
        mainVideoParent.addView(mScrollView);
        parent.addView(btView);


        // Both views are told the new big id so their icons redraw with it.
        myTrTcView.setV(R.mipmap.icmaikefengkai,userId);
        mainVideo.setV(R.mipmap.icmaikefengkai,userId);
        bigUserID=userId;
        myTrTcView.setMbigID(userId);
        mainVideo.setMbigID(bigUserID);
        String newBigUserId = myTrTcView.getUserid();
        String oldBigUserId = mainVideo.getUserid();
        Log.e("myTrTcViewUserID","userId1："+newBigUserId);
        Log.e("myTrTcViewUserID","userId2："+oldBigUserId);
        myTrTcView.setHost(host.contains(Integer.parseInt(newBigUserId)),newBigUserId);
        mainVideo.setHost(host.contains(Integer.parseInt(oldBigUserId)),oldBigUserId);

        // Recording the new big user keeps the join path in onRemoteUserEnterRoom from pulling
        // another user back to full screen.
        screen=Integer.parseInt(userId);
        mainVideo=myTrTcView;
        if(setType==1){
            return;
        }
        // Only hosts broadcast the change, as a SetRoom screen command with the new id as value
        // and an empty target list.
        if(!host.contains(Integer.parseInt(mUserId))){
            return;
        }
        JSONArray jsonArray=new JSONArray();
        Intent intent = new Intent("callReceiver");
        intent.putExtra("roomid",mRoomId);
        intent.putExtra("type", "screen");
        intent.putExtra("value", Integer.valueOf(userId));
        intent.putExtra("tag", "SetRoom");
        intent.putExtra("target", jsonArray.toString());
        sendBroadcast(intent.setPackage(getPackageName()));

    }

    private int callid;
    private int type;
    /**
     * Handles room events sent to this screen, dispatching on the "type" extra; each branch reads
     * its payload from the "data" extra. EnterRoom replaces the host and user lists,
     * AppInviteResult shows an error dialog on state -1, ReceiveRoomMessage appends to the chat,
     * SetRoom goes to setRoom, and NotifyUploadRoomPic fills a slot.
     */
    private class setCallVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = intent.getStringExtra("type");
            if("EnterRoom".equals(tag)){
                CallSettingModel cm = (CallSettingModel) intent.getSerializableExtra("data");
                host=cm.getHosts();
                users=cm.getUsers();
                Log.e("新用户加入", "ReceiverUser："+users.toString());
            }
            if("AppInviteResult".equals(tag)){
                AppInviteResultModel appInviteResultModel = (AppInviteResultModel) intent.getSerializableExtra("data");
                if(appInviteResultModel.getState()==-1){
                    String msg = appInviteResultModel.getMsg();
                    new SweetAlertDialog(VideoCallingActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("错误")
                            .setContentText(msg)
                            .setConfirmText("好的")
                            .show();
                }

            }
            if("ReceiveRoomMessage".equals(tag)){
                RoomMsgModel roomMsgModel = (RoomMsgModel) intent.getSerializableExtra("data");
                msgList.add(roomMsgModel);
                roomMsgAdapter.notifyDataSetChanged();

                // Scrolls so the newly appended message is in view.
                mRecyclerView.smoothScrollToPosition(
                        msgList.size());

            }
            if ("SetRoom".equals(tag)) {
                SetRoomModel setRoomModel = (SetRoomModel) intent.getSerializableExtra("data");
                Log.e("setCallVideoReceiver", "data:"+setRoomModel.toString());
                setRoom(setRoomModel);
            }
            if ("NotifyUploadRoomPic".equals(tag)) {
                NotifyUploadRoomPicModel notifyUploadRoomPicModel = (NotifyUploadRoomPicModel) intent.getSerializableExtra("data");
                Log.e("NotifyUploadRoomPicModel", "data:"+notifyUploadRoomPicModel.toString());
                // Uploads for other rooms are ignored. For this room, slot sn gets the new file
                // name and the whole map is posted.
                if(mRoomId.equals(notifyUploadRoomPicModel.getRoomid())){
                    imgMap.put(notifyUploadRoomPicModel.getSn(),notifyUploadRoomPicModel.getFilename());
                    EventBus.getDefault().post(new VideoUploadImageEvent(imgMap));
                }
            }
        }
    }
    /**
     * Applies one SetRoom command. Every type except host returns early, so setBitrate only runs
     * after a host change or an unknown type. Commands for one user act only when their first
     * target equals the local id.
     */
    private void setRoom(SetRoomModel setRoomModel) {
        Log.e("SetRoomModel","SetRoomModel:"+setRoomModel.toString());
        if("exitroom".equals(setRoomModel.getType())){
           List<Integer> targets=setRoomModel.getTarget();
           // An empty target list closes the screen for everyone. A list that contains the local
           // id closes it and posts an Event with code -1.
           if(targets.size()==0){
               finish();
               return;
           }
           if(targets.contains(Integer.valueOf(mUserId))){
               finish();
               EventBus.getDefault().post(new Event(-1,"房间已解散您被踢出了房间"));
           }
           return;
        }else if("muteaudio".equals(setRoomModel.getType())){
            int targets= setRoomModel.getTarget().get(0);
            if(targets==Integer.parseInt(mUserId)){
                // Value 1 mutes; any other value unmutes. The icon, flag and local tile are
                // updated the same way switchMKF does.
                Integer value = setRoomModel.getValue();
                mTRTCCloud.muteLocalAudio(value==1);
                imgMKF.setImageDrawable(value==1?getResources().getDrawable(R.mipmap.img_call_6):getResources().getDrawable(R.mipmap.img_call_5));
                if(value==1){
                    mIsswitchMKF=true;
                }else {
                    mIsswitchMKF=false;
                }
                for (int i = 0; i < videoCallModelList.size(); i++) {
                    VideoCallModel videoCallModel = videoCallModelList.get(i);
                    if(Integer.parseInt(videoCallModel.getUserId())==Integer.parseInt(mUserId)){
                        MyTrTcView myTrTcView=videoCallModel.getTxCloudVideoView();

                        myTrTcView.setVoice(mIsswitchMKF?1:0);
                        videoCallModel.setVoice(mIsswitchMKF?1:0);
                        myTrTcView.setV(R.mipmap.icmaikefengkai,bigUserID);
                    }
                }
            }
            return;
        }else if("switchcamera".equals(setRoomModel.getType())){
            int targets= setRoomModel.getTarget().get(0);
            if(targets==Integer.parseInt(mUserId)){
                switchCamera();
            }
            return;
        } else if("getphoto".equals(setRoomModel.getType())){
            int targets= setRoomModel.getTarget().get(0);
            if(targets==Integer.parseInt(mUserId)){
               TRTCJP(setRoomModel.getValue());
            }
            return;
        }else if("getphoto".equals(setRoomModel.getType())){
            int targets= setRoomModel.getTarget().get(0);
            if(targets==Integer.parseInt(mUserId)){
                TRTCJP(setRoomModel.getValue());
            }
            return;
        }else if("screen".equals(setRoomModel.getType())){
            // The value is the id to make big. The tile whose video view has that id is swapped in
            // with setType 1, so it is not broadcast again. For example, value 42 while the local
            // id 7 is big moves user 42 to full screen; if no tile has id 42, nothing moves.
            int targets= setRoomModel.getValue();
           if(!bigUserID.equals(String.valueOf(targets))){
               int pos=-1;
               for (int i = 0; i < videoCallModelList.size(); i++) {
                   VideoCallModel tileModel = videoCallModelList.get(i);
                   MyTrTcView tile = tileModel.getTxCloudVideoView();

                   String viewUserId = tile.getTxCloudVideoView().getUserId();
                   Log.e("userId1","userId1:"+viewUserId);
                   if(viewUserId.equals(String.valueOf(targets))){
                       pos=i;
                   }
               }
               Log.e("pos","pos:"+pos);
               if(pos!=-1){
                   MyTrTcView tile = videoCallModelList.get(pos).getTxCloudVideoView();
                   SwitchTheCcreen(tile.getTxCloudVideoView().getUserId(),tile,1);
               }
           }
           return;

        }else if("host".equals(setRoomModel.getType())){
            int targets= setRoomModel.getValue();
            // A repeated host id is ignored. Otherwise every tile's host badge is recomputed from
            // the updated list.
            if(!host.contains(targets)){
                host.add(targets);
                for (int i = 0; i < videoCallModelList.size(); i++) {
                    VideoCallModel videoCallModel = videoCallModelList.get(i);
                    MyTrTcView myTrTcView = videoCallModel.getTxCloudVideoView();
                    String userId = videoCallModel.getTxCloudVideoView().getTxCloudVideoView().getUserId();
                    if(host.contains(Integer.parseInt(userId))){
                        myTrTcView.setHost(true,userId);
                    }else {
                        myTrTcView.setHost(false,userId);
                    }
                }
            }

        }
        // Encodes at high quality when the local user is big and at low quality otherwise.
        setBitrate(bigUserID.equals(mUserId));
    }
    /**
     * Snapshots the big stream, passing null instead of an id when the local user is big. The
     * result is moved onto the activity's thread through handler before the toast and the upload
     * into slot value.
     */
    private void TRTCJP(int value) {
        mTRTCCloud.snapshotVideo(bigUserID.equals(mUserId)?null:bigUserID, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, new TRTCCloudListener.TRTCSnapshotListener() {
            @Override
            public void onSnapshotComplete(final Bitmap bitmap) {
                Log.e("bitmap", "bitmap:"+(bitmap==null?"null":"bitmap"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showToast("截图成功");
                        uploadImg(bitmap,value);
                    }
                });
            }
        });
    }

    /**
     * When the local user is not big, it encodes 320x180 at 350 kbps (minimum 200). When big, it
     * encodes 1280x720 at 1800 kbps (minimum 900). Portrait mode is used in both cases.
     */
    private void setBitrate(boolean localIsBig) {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();

        if (!localIsBig) {
            encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
            encParam.videoBitrate=350;
            encParam.minVideoBitrate=200;
        } else {
            encParam.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_1280_720;
            encParam.videoBitrate=1800;
            encParam.minVideoBitrate=900;
        }
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        mTRTCCloud.setVideoEncoderParam(encParam);
    }

    /**
     * Posts the snapshot as base64 JSON with its slot number and isinmeeting set to 1. State 1
     * shows a toast; other states and errors only hide the loading popup. imgMap is not touched
     * here; it changes when a NotifyUploadRoomPic broadcast for this room arrives.
     */
    private void uploadImg(Bitmap bitmap,int sn) {
        show("上传中");
        String bitmap2Str = UIUtils.bitmapToBase64(bitmap);
        JSONObject jsonObject=new JSONObject();
        KeyModel keyModel=HttpUtils.get();
        try {
            jsonObject.put("userid",Constants.userid);
            jsonObject.put("roomid",mRoomId);
            jsonObject.put("key", keyModel.getKey());
            jsonObject.put("stamp",keyModel.getTime());
            jsonObject.put("base64", bitmap2Str);
            jsonObject.put("sn", sn);
            jsonObject.put("isinmeeting", 1);
            String url = BaseUrl.UploadRoomPic();
            OkHttpUtils.postString()
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .url(url)
                    .content(jsonObject.toString())
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("uploadImg", "response:"+response);
                            dismiss();
                            Gson gson=new Gson();
                            JSONModel jsonModel = gson.fromJson(response, JSONModel.class);

                            if(jsonModel.getState()==1){
                                UIUtils.showToast("上传成功");
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
