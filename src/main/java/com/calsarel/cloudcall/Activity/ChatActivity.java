/*
 * Runs a chat screen for either a one-to-one or a group conversation. It resolves the room id,
 * loads group member info, pages message history from the server, sends text, image, voice and
 * location messages, and plays voice clips. initView wires the views and listeners, then starts a
 * chain: getRoomid for a single chat or getUserInfoList for a group, each of which calls
 * getMsgList on success. msgList holds messages newest-first and is shared by the adapter, the
 * send callbacks and the EventBus handler; the reversed layout draws index 0 at the bottom. The
 * input bar switches among keyboard, voice recorder, emoji popup and an extra panel, btView.
 */
package com.calsarel.cloudcall.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.Event.ChatEvent;
import com.calsarel.cloudcall.Event.ChatMsgEvent;
import com.calsarel.cloudcall.Model.ChatMsgListModel;
import com.calsarel.cloudcall.Model.ChatsModel;
import com.calsarel.cloudcall.Model.GetChatRoomUsersInfoModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.MsglistModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.View.AudioRecorderButton;
import com.calsarel.cloudcall.adapter.ChatAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Audio.MyMediaManager;
import com.calsarel.cloudcall.utils.BitmapUtils;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.FileUtil;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.KeyboardLayout;
import com.calsarel.cloudcall.utils.UIUtils;
import com.calsarel.cloudcall.utils.Xpopu.CustomChatBubbleAttachPopup;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.stfalcon.imageviewer.loader.ImageLoader;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the input bar and as the recorder's finish listener, so doFinish
 * receives each finished voice recording.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, AudioRecorderButton.OnAudioFinishListener{
    private TextView tvTitle,tvSend;
    private int viewHeight=0;
    /**
     * chatType 1 means a one-to-one chat with toUserid; any other value means a group chat, where
     * owner is taken from the intent and passed on to the group settings screen.
     */
    private int toUserid=0,chatType=1,owner=0;
    private ImageView imgEmoji,imgYuanJia,imgJianPan,imgYY;
    private LinearLayout btView;
    private EmojiPopup emojiPopup;
    private RecyclerView mRecyclerView;
    private RelativeLayout rootViewrel,rel;
    private KeyboardLayout rootView;
    private EmojiEditText emojiEditText;
    private ChatAdapter chatAdapter;
    /**
     * pgaenum is the next history page to request, starting at 1 and growing by one after each
     * non-empty page; pagesize is sent as the page length.
     */
    private int pgaenum=1,pagesize=20;
    /**
     * Tracks whether the extra panel btView is open, so ShowBtView can toggle it; every path that
     * hides btView also resets this flag.
     */
    private boolean isShowBtView=false;
    /**
     * Runs the 50 ms delayed panel toggle in ShowBtView on the main thread.
     */
    private Handler handler=new Handler();
    private String toUserName="",toUserHeadImg="";
    /**
     * Room id of the open conversation. For groups it comes from the intent; for single chats it
     * stays unset until getRoomid succeeds, and incoming messages are matched against it.
     */
    private String roomid="";
    private AudioRecorderButton mRecorderButton;
    /**
     * Scratch list for building a new msgList with one message placed in front of the existing
     * ones, which keeps the newest message at index 0.
     */
    private List<ChatsModel.DataBean> mlist=new ArrayList<>();
    private List<GetChatRoomUsersInfoModel.DataBean.MemberBean> mUserInfoList=new ArrayList<>();
    /**
     * Maps a member's numeric id to their info. It is rebuilt by getUserInfoList and handed to the
     * adapter for group chats.
     */
    private Map<Integer, GetChatRoomUsersInfoModel.DataBean.MemberBean> userInfoMap=new LinkedHashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for ChatMsgEvent and ChatEvent delivery. The matching unregister is in
        // onDestroy, so the two calls stay paired.
        EventBus.getDefault().register(this);

    }

    @Override
    protected int layoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        // The "type" extra defaults to 1, so an intent without it opens a one-to-one chat.
        chatType=getIntent().getIntExtra("type",1);
        if (chatType==1){
            //好友聊
            toUserid=getIntent().getIntExtra("userid",0);
            toUserHeadImg=getIntent().getStringExtra("toUserHeadImg");
        }else {
            //群聊
            roomid=getIntent().getStringExtra("roomid");
            owner=getIntent().getIntExtra("owner",0);
            // Publishes the open room id in MyApp at once for groups. For single chats this
            // happens only after getRoomid returns, and onDestroy clears it again.
            MyApp.setRoomid(roomid);
            Log.e("ownerowner","owner:chat:"+owner);
        }

        mRecorderButton = findViewById(R.id.id_recorder_button);
        mRecorderButton.setOnAudioFinishListener(this);

        toUserName=getIntent().getStringExtra("toUserName");
        imgJianPan=findViewById(R.id.imgJianPan);
        imgYY=findViewById(R.id.imgYY);
        imgYY.setOnClickListener(this);
        imgJianPan.setOnClickListener(this);

        tvTitle=findViewById(R.id.tvTitle);
        tvTitle.setText(toUserName);
        rootView=findViewById(R.id.rootView);
        btView=findViewById(R.id.btView);
        rel=findViewById(R.id.rel);
        mRecyclerView=findViewById(R.id.mRecyclerView);
        emojiEditText=findViewById(R.id.emojiEditText);
        imgYuanJia=findViewById(R.id.imgYuanJia);
        imgEmoji=findViewById(R.id.imgEmoji);
        imgEmoji.setOnClickListener(this);
        imgYuanJia.setOnClickListener(this);
        tvSend=findViewById(R.id.tvSend);
        tvSend.setOnClickListener(this);

        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.linPickImg).setOnClickListener(this);
        findViewById(R.id.linLocation).setOnClickListener(this);


        // Builds the emoji popup on the keyboard-aware root layout, bound to the text field so
        // picked emoji are inserted there.
        emojiPopup=  EmojiPopup.Builder.fromRootView(rootView)
                .setKeyboardAnimationStyle(R.style.emoji_my_fade_animation_style)
                .build(emojiEditText);

        // The adapter shares the msgList instance, so every later clear or addAll on msgList,
        // followed by a notify call, changes what is shown.
        chatAdapter=new ChatAdapter(msgList,this);
        chatAdapter.setToUserHeadImg(toUserHeadImg);
        chatAdapter.setToUserName(toUserName);
        chatAdapter.setChatType(chatType);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        // With reverse layout, position 0 is drawn at the bottom. Because messages are kept
        // newest-first, the newest sits at the bottom, and smoothScrollToPosition(0) scrolls to
        // it.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(chatAdapter);





        // Any touch on the list closes the keyboard, the extra panel and the emoji popup, and
        // restores the emoji icon. It returns false so the RecyclerView still receives the touch
        // and can scroll.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.e("onTouch","onTouch");
                hintKeyBoard();
                isShowBtView=false;
                btView.setVisibility(View.GONE);
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                    imgEmoji.setImageDrawable(getResources().getDrawable(R.mipmap.img_biaoqing));
                }
                emojiEditText.clearFocus();

                return false;
            }
        });


        emojiEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When the field is empty the plus button shows; once there is text, the send
                // button replaces it. The two are never visible together.
                if (TextUtils.isEmpty(editable.toString())){
                    tvSend.setVisibility(View.GONE);
                    imgYuanJia.setVisibility(View.VISIBLE);

                }else {
                    tvSend.setVisibility(View.VISIBLE);
                    imgYuanJia.setVisibility(View.GONE);

                }

            }
        });

        // Older pages load as the user scrolls toward the top; getMsgList uses pgaenum to pick
        // which page comes next.
        chatAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMsgList();
            }
        });
        // Only views registered here reach the child click listener below; a view id handled in
        // the switch but not listed would never fire.
        chatAdapter.addChildClickViewIds(R.id.myImgContent);
        chatAdapter.addChildClickViewIds(R.id.toViewImg);
        chatAdapter.addChildClickViewIds(R.id.imgSHibaiImg);
        chatAdapter.addChildClickViewIds(R.id.imgSHibaiText);
        chatAdapter.addChildClickViewIds(R.id.myYYContent);
        chatAdapter.addChildClickViewIds(R.id.toYYContent);
        chatAdapter.addChildClickViewIds(R.id.toMsgHead);
        chatAdapter.addChildClickViewIds(R.id.toYYHead);
        chatAdapter.addChildClickViewIds(R.id.toImgHead);
        chatAdapter.addChildClickViewIds(R.id.toMapHead);
        chatAdapter.addChildClickViewIds(R.id.lintoMap);
        chatAdapter.addChildClickViewIds(R.id.linmyMap);
        chatAdapter.addChildClickViewIds(R.id.toviewMap);
        chatAdapter.addChildClickViewIds(R.id.myviewMap);


        // Long press is enabled only on the current user's own voice, text and image bubbles.
        chatAdapter.addChildLongClickViewIds(R.id.myYYContent);
        chatAdapter.addChildLongClickViewIds(R.id.myMsgContent);
        chatAdapter.addChildLongClickViewIds(R.id.myImgContent);

        // Shows a bubble popup anchored above the pressed view, 6 dp higher. Returning true
        // consumes the long press, so no child click fires with it.
        chatAdapter.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Log.e("onItemLongClick","onItemLongClick");
                new XPopup.Builder(ChatActivity.this)
                        .isCenterHorizontal(true)
                        .isDestroyOnDismiss(true)
                        .atView(view)
                        .popupPosition(PopupPosition.Top)
                        .hasShadowBg(false)
                        .offsetY(XPopupUtils.dp2px(ChatActivity.this, 6))
                        .asCustom(new CustomChatBubbleAttachPopup(ChatActivity.this)
                                .setArrowWidth(XPopupUtils.dp2px(ChatActivity.this, 5))
                                .setArrowHeight(XPopupUtils.dp2px(ChatActivity.this, 6))
                                .setArrowRadius(XPopupUtils.dp2px(ChatActivity.this, 3))
                        )
                        .show();
                return true;
            }
        });
        // Dispatches taps by child view id: failed-send icons, images, map items, other users'
        // avatars, and voice bubbles on either side.
        chatAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.imgSHibaiImg:
                    case R.id.imgSHibaiText:
                        // Tapping the failed-send marker asks for confirmation before the message
                        // is resent.
                        new XPopup.Builder(ChatActivity.this)
                                .isDestroyOnDismiss(true)
                                .isTouchThrough(true)
                                .asConfirm("提示", "重新发送？",
                                        "取消", "发送",
                                        new OnConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                // Content, type and arg1 are read before the item is
                                                // removed, since removing it shifts every later
                                                // position.
                                                String msg=msgList.get(position).getMsg().getContent();
                                                int type=msgList.get(position).getMsg().getType();
                                                String arg1=msgList.get(position).getMsg().getArg1();
                                                msgList.remove(position);
                                                chatAdapter.notifyDataSetChanged();
                                                // The resend goes through sendMsg, which adds a
                                                // fresh copy at index 0. Only content, type and arg1
                                                // carry over; arg2 and path are passed empty.
                                                sendMsg(msg,type,arg1,"","");
                                            }
                                        }, null, false)
                                .show();
                        break;
                    case R.id.myImgContent:
                        // Type 1 hides the save button in the viewer for the user's own images;
                        // type 2, for received images, keeps it.
                        PickShowBigImg(msgList.get(position).getMsg().getContent(),1);
                        break;
                    case R.id.toViewImg:
                        PickShowBigImg(msgList.get(position).getMsg().getContent(),2);
                        break;
                    case R.id.linmyMap:
                    case R.id.lintoMap:
                    case R.id.myviewMap:
                    case R.id.toviewMap:
                        // Location messages store "lat,lng" in arg1; for example, "31.2,121.5"
                        // splits into 31.2 and 121.5, which are parsed and passed as doubles to
                        // the map screen.
                        String ss[] =msgList.get(position).getMsg().getArg1().split(",");
                        startActivity(new Intent(ChatActivity.this,BaiduMapActivity.class)
                                .putExtra("lat",Double.parseDouble(ss[0]))
                                .putExtra("lng",Double.parseDouble(ss[1])));
                        break;
                    case R.id.toImgHead:
                    case R.id.toYYHead:
                    case R.id.toMsgHead:
                    case R.id.toMapHead:
                        // A tap on another member's avatar opens their profile, keyed by the
                        // message's sender id.
                        Intent intent=new Intent(ChatActivity.this,SingleChatDataActivity.class);
                        intent.putExtra("toUserid", msgList.get(position).getMsg().getSender());
                        startActivity(intent);
                        break;
                    case R.id.myYYContent:
                        // If a clip is already animating, its icon is first reset to the idle
                        // drawable for its side. Tapping the same position again stops playback
                        // and leaves nothing playing.
                        if(mAnimView != null)
                        {
                            if (mAnimView.getId()==R.id.id_to_recorder_anim){
                                mAnimView.setBackgroundResource(R.drawable.yadj);
                            }else {
                                mAnimView.setBackgroundResource(R.drawable.adj);
                            }
                            if (position==itemPos){
                                MyMediaManager.release();
                                itemPos=-1;
                                return;
                            }
                            mAnimView = null;
                        }
                        // Records the playing position so that a second tap on the same bubble can
                        // stop it.
                        itemPos=position;
                        mAnimView = view.findViewById(R.id.id_recorder_anim);
                        mAnimView.setBackgroundResource(R.drawable.play_anim);
                        AnimationDrawable animation = (AnimationDrawable) mAnimView
                                .getBackground();
                        animation.start();
                        String s="";
                        // A message sent from this device carries a local file path, so it plays
                        // from disk; otherwise the clip is fetched from the chat file base URL
                        // plus the stored content.
                        if (TextUtils.isEmpty(msgList.get(position).getPath())){
                            s=BaseUrl.chatfile_Img()+msgList.get(position).getMsg().getContent();
                        }else {
                            s=msgList.get(position).getPath();
                        }
                        Log.e("mAnimView","mAnimView:"+s);
                        // 播放音频，完成后恢复原图
                        MyMediaManager.playSound(ChatActivity.this, s,
                                new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // When the clip ends, the icon goes back to its idle
                                        // drawable and itemPos is cleared, so the next tap starts
                                        // playback again.
                                        mAnimView
                                                .setBackgroundResource(R.drawable.adj);
                                        itemPos=-1;

                                    }
                                });
                        break;
                    case R.id.toYYContent:
                        // Same toggle as for the user's own clips, but received clips always reset
                        // to the incoming-side idle drawable.
                        if(mAnimView != null)
                        {
                                mAnimView.setBackgroundResource(R.drawable.yadj);
                            if (position==itemPos){
                                MyMediaManager.release();
                                itemPos=-1;
                                return;
                            }
                            mAnimView = null;
                        }
                        itemPos=position;
                        mAnimView = view.findViewById(R.id.id_to_recorder_anim);
                        mAnimView.setBackgroundResource(R.drawable.play_uanim);
                        animation = (AnimationDrawable) mAnimView
                                .getBackground();
                        animation.start();
                        // Received clips always play from the server URL, because only messages
                        // sent from this device carry a local path.
                        s=BaseUrl.chatfile_Img()+msgList.get(position).getMsg().getContent();
                        // 播放音频，完成后恢复原图
                        MyMediaManager.playSound(ChatActivity.this, s,
                                new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mAnimView
                                                .setBackgroundResource(R.drawable.yadj);
                                        itemPos=-1;

                                    }
                                });
                        break;
                }
            }
        });

        // Runs on every layout pass of the root view to detect whether the soft keyboard is up.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()

        {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //判断窗口可见区域大小
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight =getWindow().getDecorView().getRootView().getHeight();
                Log.e("TAG", r.bottom+"#"+screenHeight);
                //软键盘不显示时 screenHeight-r.bottom 为0，显示时r.bottom会变小
                //高度差大于屏幕高度的1/3即认为软键盘弹出了
                boolean isKeyboardShow = screenHeight - r.bottom > screenHeight / 3;
                // For example, with a 1920 px screen, a keyboard that lifts r.bottom to 1100 gives
                // 820 > 640, so it counts as shown; the panel is then closed and the list scrolls
                // to the newest message.
                if (isKeyboardShow){
                    //软件盘显示的逻辑
                    Log.e("onKeyHide","onKeyHide:"+isKeyboardShow);
                    isShowBtView=false;
                    btView.setVisibility(View.GONE);
                    mRecyclerView.smoothScrollToPosition(0);
                }else{
                    //软件盘隐藏的逻辑
                    Log.e("onKeyHide","onKeyHide:"+isKeyboardShow);
                }
            }
        });

        // Tapping the text field closes the extra panel and any open emoji popup, letting the
        // keyboard take over the bottom area.
        emojiEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean pop = emojiPopup.isShowing();
                btView.setVisibility(View.GONE);
                isShowBtView=false;
                if (pop) {
                    emojiPopup.dismiss();
                    imgEmoji.setImageDrawable(getResources().getDrawable(R.mipmap.img_biaoqing));
                }

            }
        });
        // The loading chain starts here: a single chat must first fetch its room id, while a group
        // loads its member map so the adapter has names and photos before history arrives.
        if (chatType==1){
            getRoomid();
        }else {
            getUserInfoList();
        }
    }

    /**
     * Hides the soft keyboard for the focused view. It does nothing when no view has focus or the
     * focused view has no window token.
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果输入法处于活动状态 && 当前焦点view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatMsgEvent messageEvent) {
        // Event type codes: 1 kick, 2 group dissolved, 3 group renamed, 5 location picked for
        // sending, and any other value an incoming message list.
        if (messageEvent.getType()==1){
            // A kick event closes the screen only when it names the current user. MainActivity
            // hands on only kicks from the open room.
            if (messageEvent.getUid()== Constants.userid){
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("警告")
                        .setContentText("您被踢出了群聊")
                        .setConfirmText("好的")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                            }
                        })
                        .show();
            }
        }else if (messageEvent.getType()==2){
            // A dissolve notice closes the screen only when its room id equals the open room.
            if (messageEvent.getRoomId().equals(roomid)){
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("警告")
                        .setContentText("群聊已解散")
                        .setConfirmText("好的")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                            }
                        })
                        .show();
            }
        }else if (messageEvent.getType()==3){
            //修改群聊名称
            toUserName=messageEvent.getTitle();
            // toUserName is updated as well as the title, so group settings opened later receive
            // the new name.
            tvTitle.setText(messageEvent.getTitle());
        }else if (messageEvent.getType()==5){
            //返回的位置信息
            double lat=messageEvent.getLat();
            double log=messageEvent.getLog();
            String address=messageEvent.getTitle();
            String pois=messageEvent.getContent();
            // Sends a type 5 message with the address as content, "lat,lng" as arg1 and the points
            // of interest as arg2, the format the map taps above split on the comma.
            sendMsg(address,5,lat+","+log,pois,"");

        } else {
            //接收到的消息
            List<MsglistModel> message =messageEvent.getList();
            // Only the first message of the event list is shown.
            MsglistModel myMsg=message.get(0);
            Log.e("MsglistModel","MsglistModel:"+myMsg.toString());
            // Messages from other rooms are ignored, as are the current user's own messages, which
            // sendMsg already puts in the list.
            if (myMsg.getRoomid().equals(roomid) &&myMsg.getSender()!=Constants.userid){
                ChatsModel.DataBean dataBean=new ChatsModel.DataBean();
                ChatsModel.DataBean.MsgBean msgBean=new ChatsModel.DataBean.MsgBean();
                msgBean.setArg1(myMsg.getArg1());
                msgBean.setArg2(myMsg.getArg2());
                msgBean.setSender(myMsg.getSender());
                msgBean.setSendername(myMsg.getSendername());
                msgBean.setContent(myMsg.getContent());
                msgBean.setSenderphoto(myMsg.getSenderphoto());
                msgBean.setRoomid(myMsg.getRoomid());
                msgBean.setType(myMsg.getType());
                // sendtime is a string of whole seconds and is parsed to int; a non-numeric value
                // throws NumberFormatException here.
                dataBean.setTime(Integer.parseInt(myMsg.getSendtime()));
                dataBean.setMsg(msgBean);
                Log.e("MsglistModel","myBean:"+dataBean.toString());
                // Rebuilds msgList as the new message followed by all existing ones; for example,
                // [B, A] becomes [C, B, A], so C shows at the bottom.
                mlist.clear();
                mlist.add(dataBean);
                mlist.addAll(msgList);
                msgList.clear();
                msgList.addAll(mlist);
                chatAdapter.notifyDataSetChanged();
            }
        }


    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatEvent messageEvent) {
        // Any ChatEvent closes this screen, whatever it contains.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before teardown, then stops playback, clears the room id in MyApp and
        // unregisters from EventBus.
        hintKeyBoard();
        super.onDestroy();
        MyMediaManager.release();
        MyApp.setRoomid("");
        EventBus.getDefault().unregister(this);

    }
    private void getRoomid() {

        // Each request is signed with a key and stamp taken from HttpUtils.get(); the same pair is
        // used by every server call in this class.
        KeyModel keyModel= HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetOneToOneChatRoomID())
                .addParams("userid", Constants.userid+"")
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .addParams("targetid",toUserid+"")
                .build().execute(new BaseCallback() {
            @Override
            public void onResponse(String response, int id) {
                ChatMsgListModel chatMsgListModel=new Gson().fromJson(response,ChatMsgListModel.class);
                // Only on state 1 is the room id stored and the history load started; any other
                // state or a network error leaves the list empty and roomid unset.
                if (chatMsgListModel.getState()==1){
                    roomid=chatMsgListModel.getData().getRoomid();
                    MyApp.setRoomid(roomid);
                    getMsgList();
                }
                Log.e("sendMSg","onResponse:"+response.toString());

            }
            @Override
            public void onError(Call call, Exception e, int id) {

            }

        });
    }
    /**
     * Fetches the group's members, builds the id-to-member map for the adapter, then loads
     * history.
     */
    private void getUserInfoList() {
        KeyModel keyModel= HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetChatRoomUsersInfo())
                .addParams("userid", Constants.userid+"")
                .addParams("roomid",roomid)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build().execute(new BaseCallback() {
            @Override
            public void onResponse(String response, int id) {
                GetChatRoomUsersInfoModel getChatRoomUsersInfoModel=new Gson().fromJson(response, GetChatRoomUsersInfoModel.class);
                if (getChatRoomUsersInfoModel.getState()==1){
                    mUserInfoList.clear();
                    List<GetChatRoomUsersInfoModel.DataBean.MemberBean> dataBeanList=getChatRoomUsersInfoModel.getData().getMember();
                    mUserInfoList.addAll(dataBeanList);
                    // A fresh map replaces the old one rather than being cleared, and the adapter
                    // is handed the new instance below.
                    userInfoMap =new LinkedHashMap<Integer, GetChatRoomUsersInfoModel.DataBean.MemberBean>();
                    for (int i = 0; i < dataBeanList.size() ; i++) {
                        GetChatRoomUsersInfoModel.DataBean.MemberBean memberBean=dataBeanList.get(i);
                        // Member ids arrive as strings and are parsed to int keys. If an id
                        // repeats, the later member overwrites the earlier one; a non-numeric id
                        // throws NumberFormatException.
                        userInfoMap.put(Integer.parseInt(memberBean.getId()), memberBean);
                    }
                    chatAdapter.setUserInfoMap(userInfoMap);
                    getMsgList();
                }
                Log.e("GetChatRoomUsersInfo","onResponse:"+response.toString());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

        });
    }
    /**
     * Messages shown by the adapter, newest first; index 0 is the latest and sits at the bottom of
     * the reversed list.
     */
    private List<ChatsModel.DataBean> msgList=new ArrayList<>();

    /**
     * Requests page pgaenum of the room's history and appends it after the messages already
     * loaded, so older pages land above on screen.
     */
    private void getMsgList() {
        KeyModel keyModel= HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetChatRoomMsgList())
                .addParams("userid", Constants.userid+"")
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .addParams("roomid",roomid)
                .addParams("pgaenum",pgaenum+"")
                .addParams("pagesize",pagesize+"")
                .build().execute(new BaseCallback() {
            @Override
            public void onResponse(String response, int id) {
                ChatsModel chatsModel =new Gson().fromJson(response, ChatsModel.class);
                // The first page replaces whatever the list held; later pages only append.
                if (pgaenum==1){
                    msgList.clear();
                }

                if (chatsModel.getState()==1){
                    List<ChatsModel.DataBean>msg=chatsModel.getData();
                    msgList.addAll(msg);
                    // An empty page tells the load-more module there is nothing older, and no
                    // further page is requested.
                    if (msg.size()==0){
                        chatAdapter.getLoadMoreModule().loadMoreEnd();
                        return;
                    }else {
                        Log.e("msglistModelpgaenum","pgaenum:"+pgaenum);
                        // Only the first page scrolls to the newest message; later pages keep the
                        // user's position while they read older history.
                        if (pgaenum==1){
                            mRecyclerView.smoothScrollToPosition(0);
                        }
                        // The page number advances only after a non-empty page, so a failed
                        // request retries the same page on the next load-more.
                        pgaenum+=1;
                        chatAdapter.notifyDataSetChanged();
                        chatAdapter.getLoadMoreModule().loadMoreComplete();

                    }
                }else {
                    // A non-1 state marks the load as failed, letting the load-more module offer a
                    // retry.
                    chatAdapter.getLoadMoreModule().loadMoreFail();
                }
                dismiss();


            }

            @Override
            public void onError(Call call, Exception e, int id) {
                chatAdapter.getLoadMoreModule().loadMoreFail();
                dismiss();
            }
        });
    }
    /**
     * Opens the details screen: for a single chat, the partner's profile with id, name and photo;
     * for a group, its settings with the room id, owner and current title.
     */
    public void onClickMore(View view) {
        //更多
        if (chatType==1){
            Intent intent=new Intent(this,SingleChatDataActivity.class);
            intent.putExtra("toUserid",toUserid);
            intent.putExtra("toUserName",toUserName);
            intent.putExtra("toUserHeadImg",toUserHeadImg);
            startActivity(intent);
        }else {
            Intent intent=new Intent(this,GroupChatSettingsActivity.class);
            intent.putExtra("roomid",roomid);
            intent.putExtra("owner",owner);
            intent.putExtra("QName",toUserName);
            startActivity(intent);

        }

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Switches the bar back to text input: the field shows, the recorder hides, and the
            // voice icon replaces the keyboard icon.
            case R.id.imgJianPan:
                //键盘
                emojiEditText.setVisibility(View.VISIBLE);
                mRecorderButton.setVisibility(View.GONE);
                btView.setVisibility(View.GONE);
                imgJianPan.setVisibility(View.GONE);
                imgYY.setVisibility(View.VISIBLE);

                break;
            // Switches to voice input: closes the keyboard, panel and emoji popup, shows the
            // record button, and swaps in the keyboard icon for the way back.
            case R.id.imgYY:
                //语音
                hintKeyBoard();
                emojiEditText.setVisibility(View.GONE);
                mRecorderButton.setVisibility(View.VISIBLE);
                btView.setVisibility(View.GONE);
                isShowBtView=false;
                if (emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                    imgEmoji.setImageDrawable(getResources().getDrawable(R.mipmap.img_biaoqing));
                }
                emojiEditText.clearFocus();
                imgJianPan.setVisibility(View.VISIBLE);
                imgYY.setVisibility(View.GONE);
                break;
            case R.id.imgBack:
                finish();
                break;
            case R.id.tvSend:
                //发送文字
                String msg=emojiEditText.getText().toString();
                // Empty text is not sent; the field is cleared only in sendMsg's callbacks, after
                // the server answers.
                if (!TextUtils.isEmpty(msg)){
                    sendMsg(msg,1,"","","");
                }
                break;
            case R.id.imgYuanJia:
                //添加
                ShowBtView();
                break;
            // Forces text mode with the recorder hidden, then lets showEmoji open or close the
            // popup.
            case R.id.imgEmoji:
                //表情
                imgJianPan.setVisibility(View.GONE);
                imgYY.setVisibility(View.VISIBLE);
                emojiEditText.setVisibility(View.VISIBLE);
                mRecorderButton.setVisibility(View.GONE);
                btView.setVisibility(View.GONE);
                showEmoji();
                break;
            case R.id.linPickImg:
                //相册
                isShowBtView=false;
                btView.setVisibility(View.GONE);
                // Starts single-image picking with camera allowed and cropping off; request code
                // 99 must match the check in onActivityResult.
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setCrop(false) // 设置是否使用图片剪切功能。
                        .setCropRatio(1) // 图片剪切的宽高比。
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .start(this, 99); // 打开相册
                break;
            case R.id.linLocation:
                // The location picker returns its result as a type 5 ChatMsgEvent, which onEvent
                // sends.
                startActivity(new Intent(this,BaiDuMapLocationChatActivity.class));
                break;

        }
    }
    /**
     * Sends one message and shows it locally. Types used here are 1 text, 2 image, 3 voice and 5
     * location. arg1 holds an extension or "lat,lng", arg2 a duration or points of interest, and
     * path a local file for voice.
     */
    private void sendMsg(String sendConnent,int sendType,String arg1,String arg2,String path) {
        JSONObject jsonObject=new JSONObject();
        KeyModel keyModel= HttpUtils.get();
        try {
            MsglistModel msglistModel=new MsglistModel();
            msglistModel.setRoomid(roomid);
            msglistModel.setType(sendType);
            msglistModel.setSender(Integer.parseInt(String.valueOf(Constants.userid)));
            msglistModel.setContent(sendConnent);
            // Milliseconds divided by 1000 give whole seconds; for example, 1234567 ms becomes
            // 1234.
            int timestamp = (int)(new Date().getTime()/1000);
            msglistModel.setSendtime(String.valueOf(timestamp));
            msglistModel.setSendername(Constants.name);
            msglistModel.setSenderphoto(Constants.photo);
            msglistModel.setArg1(arg1);
            msglistModel.setArg2(arg2);
            msglistModel.setPath(path);

            jsonObject.put("userid", Constants.userid);
            // The message model's toString must yield JSON, because it is parsed into a nested
            // JSONObject; a JSONException is caught below, and then nothing is sent or shown.
            jsonObject.put("chatmessage",new JSONObject(msglistModel.toString()));
            jsonObject.put("key", keyModel.getKey());
            jsonObject.put("stamp", keyModel.getTime());


            Log.e("sendMsg","sendMsgJSON:"+jsonObject.toString());
            // A separate display bean mirrors the sent fields, so the message can be shown without
            // waiting for the server echo.
            ChatsModel.DataBean myBean=new ChatsModel.DataBean();
            ChatsModel.DataBean.MsgBean msgBean=new ChatsModel.DataBean.MsgBean();
            msgBean.setArg1(arg1);
            msgBean.setArg2(arg2);
            msgBean.setSender(Integer.parseInt(String.valueOf(Constants.userid)));
            msgBean.setSendername(Constants.name);
            msgBean.setContent(sendConnent);
            msgBean.setSenderphoto(Constants.photo);
            msgBean.setRoomid(roomid);
            msgBean.setType(sendType);
            int msgBeanTime=(int) (new Date().getTime()/1000);
            Log.e("发送时间", "getTime:"+ new Date().getTime());
            Log.e("发送时间", "msgBean:"+ msgBeanTime);
            myBean.setTime(msgBeanTime);
            myBean.setMsg(msgBean);
            myBean.setPath(path);
            // The request body is the JSON built above, posted with a UTF-8 JSON media type.
            OkHttpUtils.postString().mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .url(BaseUrl.SendChatMessage())
                    .content(jsonObject.toString())
                    .build()
                    .execute(new BaseCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            JSONModel model=new Gson().fromJson(response,JSONModel.class);
                            // State 1 marks the bean as sent; any other state marks it failed, and
                            // the adapter can then show the resend marker handled above.
                            if (model.getState().intValue()==1){
                                myBean.setSuccessful(true);
                            }else {
                                myBean.setSuccessful(false);
                            }
                            // Whether the send succeeds or fails, the bean is placed at index 0,
                            // the list scrolls to it, and the input field is cleared.
                            mlist.clear();
                            mlist.add(myBean);
                            mlist.addAll(msgList);
                            msgList.clear();
                            msgList.addAll(mlist);
                            chatAdapter.notifyDataSetChanged();
                            mRecyclerView.smoothScrollToPosition(0);
                            emojiEditText.setText("");
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("onError","onError:"+e.toString());
                            myBean.setSuccessful(false);
                            mlist.clear();
                            mlist.add(myBean);
                            mlist.addAll(msgList);
                            msgList.clear();
                            msgList.addAll(mlist);
                            chatAdapter.notifyDataSetChanged();
                            mRecyclerView.smoothScrollToPosition(0);
                            emojiEditText.setText("");
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the emoji popup and swaps the icon: a keyboard icon while emoji are open, the emoji
     * icon once they close.
     */
    private void showEmoji() {
        isShowBtView=false;

        if (emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            imgEmoji.setImageDrawable(getResources().getDrawable(R.mipmap.img_biaoqing));
        } else {
            imgEmoji.setImageDrawable(getResources().getDrawable(R.mipmap.img_jianpan));
            emojiPopup.toggle();
        }
    }
    /**
     * Toggles the extra panel behind the plus button, rotating the button and closing the keyboard
     * and emoji popup first.
     */
    private void ShowBtView() {
        hintKeyBoard();
        // Rotates 0 to 180 degrees about the icon's centre over 500 ms; fill-after keeps the final
        // angle, so the icon stays turned.
        Animation animation = new RotateAnimation(0f, 180f,
                Animation.RELATIVE_TO_SELF , 0.5f,
                Animation.RELATIVE_TO_SELF , 0.5f);
        animation.setDuration(500);//设置动画持续时间
        animation.setRepeatCount(0);//动画的重复次数
        animation.setFillAfter(true);//设置为true，动画转化结束后被应用

        imgYuanJia.startAnimation(animation);

        // Emoji state is read now, before the delay, and the captured value decides later whether
        // to dismiss the popup.
        boolean pop = emojiPopup.isShowing();
        // The panel toggle and popup dismissal run 50 ms later on the handler, after the keyboard
        // hide request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (pop) {
                    emojiPopup.dismiss();
                    imgEmoji.setImageDrawable(getResources().getDrawable(R.mipmap.img_biaoqing));
                }
                if (!isShowBtView){
                    isShowBtView=true;
                    btView.setVisibility(View.VISIBLE);
                }else {
                    isShowBtView=false;
                    btView.setVisibility(View.GONE);
                }
                // The scroll is posted to btView's queue, so it runs after the visibility change
                // is queued rather than in the same step.
                btView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(0);
                    }
                });
            }
        },50);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the image picker's request code 99; a cancelled pick returns null data and
        // is ignored.
        if(requestCode==99&&data!=null){
            ArrayList<String> images = data.getStringArrayListExtra( ImageSelector.SELECT_RESULT );
            Log.e("相册","相册："+images.toString());
            // An empty selection sends nothing; with single-select on, only the first path is
            // used.
            if (images.size()==0){
                return;
            }
            String SelectStr= images.get(0);
            Glide.with(this)
                    .asBitmap()
                    .load(SelectStr)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The chosen image is decoded to a bitmap and sent inline as Base64 in
                            // the content field.
                            String imgStr=UIUtils.bitmapToBase64(resource);
                            String imgName=new File(SelectStr).getName();
                            // The text after the last dot becomes the extension in arg1;
                            // "photo.jpg" gives "jpg". With no dot, lastIndexOf is -1, so the
                            // whole name is used.
                            String btName=imgName.substring(imgName.lastIndexOf(".")+1);
                            sendMsg(imgStr,2,btName,"","");


                        }
                    });

            // Read from the result but not used further.
            boolean isCamera = data.getBooleanExtra(ImageSelector.IS_CAMERA_IMAGE, false);

        }
    }

        /**
         * Shows one image full screen in a viewer with a custom overlay holding back and save
         * buttons; type 1 hides the save button.
         */
        private void PickShowBigImg(String connent,int type) {
            Log.e("PickShowBigImg", "PickShowBigImg:"+BaseUrl.chatfile_Img()+connent);
            List<String> images = new ArrayList<>();
            images.add(connent);
            View customOverlayView = getLayoutInflater().inflate(R.layout.layout_review_images, null, false);
            StfalconImageViewer<String> imageViewer = new StfalconImageViewer.Builder<>(this, images, new ImageLoader<String>() {
                @Override
                public void loadImage(ImageView imageView, String avatarUrl) {
                    Log.e("images.size()","images.size():"+avatarUrl.length());
                    // Content longer than 64 characters is treated as inline Base64 data and
                    // decoded locally; anything shorter is taken as a file name on the chat file
                    // server. A 30-character name, for example, loads from the base URL plus that
                    // name.
                    if (avatarUrl.length()>64){
                        //内容为Base64图片数据
                        Bitmap bitmap= FileUtil.stringToBitmap(avatarUrl);
                        Glide.with(ChatActivity.this).load(bitmap).placeholder(R.mipmap.img_chat_shibai).into(imageView);

                    }else {
                        //加载网络图片
                        Glide.with(ChatActivity.this).load(BaseUrl.chatfile_Img()+avatarUrl).into(imageView);
                    }
                }
            })
                    .withOverlayView(customOverlayView)
                    .build();
            imageViewer.show();
            ImageView imgBack = customOverlayView.findViewById(R.id.img_back);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageViewer.close();
                }
            });
                //保存图片
                TextView tvUpload = customOverlayView.findViewById(R.id.tvUpload);
                tvUpload.setText("保存");
                if (type==1){
                    tvUpload.setVisibility(View.GONE);
                }
                // Saving downloads the image again from the server URL and writes it to the
                // gallery, then hides the button so it saves only once.
                tvUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Glide.with(ChatActivity.this)
                                .asBitmap()
                                .load(BaseUrl.chatfile_Img()+connent)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        Log.e("tvUpload","tvUpload:"+resource);
                                        BitmapUtils.saveBmp2Gallery(ChatActivity.this, resource);
                                        tvUpload.setVisibility(View.GONE);
                                    }
                                });
                    }
                });

        }

    /**
     * Called when a recording finishes: the file is Base64-encoded and sent as a type 3 message.
     */
    @Override
    public void doFinish(float duration, String filePath) {
        Log.e("doFinish","duration:"+duration+"--filePath--:"+filePath);
        File file=new File(filePath);
        String fileStr=FileUtil.fileToBase64(file);
        String fileName=file.getName();
        // The extension goes in arg1 and the duration in arg2; for example, "rec.amr" gives "amr".
        // The local path lets the sender's own bubble play from disk.
        String bt=fileName.substring(fileName.lastIndexOf(".")+1);
        sendMsg(fileStr,3,bt,String.valueOf(duration),filePath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the pause in onPause, so a clip playing when the screen leaves the foreground
        // continues on return.
        MyMediaManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyMediaManager.pause();
    }
    // 当前正在播放的语音动画视图及其列表位置
    private View mAnimView;
    /**
     * -1 means no clip is playing; otherwise it is the list position of the playing voice bubble,
     * which a second tap compares against to stop playback.
     */
    private int itemPos=-1;
}
