/*
 * Shows a bottom popup with six numbered image slots for one room, each slot made of an imgJP
 * placeholder, an imgContent image and an imgDelete view. onCreate binds all eighteen views, gives
 * each one the caller's click listener, hides the content and delete views and then asks the
 * server for the room's picture records. Those records, or a later VideoUploadImageEvent, fill map
 * from slot number to filename, and initData redraws every slot from that map. The EventBus
 * registration made in onCreate is removed in onDismiss.
 */
package com.calsarel.cloudcall.utils.Xpopu;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Event.VideoUploadImageEvent;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.ZhichuModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZhihuCommentPopup extends BottomPopupView {
    private ArrayList<String> data ;
    private View.OnClickListener mOnClickListener;
    private Context context;
    private ImageView imgContent1,imgContent2,imgContent3,imgContent4,imgContent5,imgContent6;
    private ImageView imgJP1,imgJP2,imgJP3,imgJP4,imgJP5,imgJP6;
    private ImageView imgDelete1,imgDelete2,imgDelete3,imgDelete4,imgDelete5,imgDelete6;
    private TextView mtv;
    private String roomid = "";

    /**
     * The listener is stored now but attached only in onCreate; roomid must be set here because
     * getData sends it with the request.
     */
    public ZhihuCommentPopup(Context context,View.OnClickListener mOnClickListener,String roomid) {
        super(context);
        this.context = context;
        this.mOnClickListener = mOnClickListener;
        this.roomid = roomid;
        for(int i = 1;i< 7;i++){
            // Keys 1 to 6 start as the empty string, which initData reads as an empty slot. map is
            // already non-null here because field initializers run right after super(context),
            // before this body, even though the declaration sits further down.
            map.put(i,"");
        }
    }

    //    已选中的图片
    private Map<Integer,String> map = new LinkedHashMap<>();

    /**
     * Requests the room's picture records with the user id, roomid and a key plus stamp pair from
     * HttpUtils.get(). Each returned record writes its filename under its sn, so a record with sn
     * 3 and filename a.jpg fills slot 3; a repeated sn keeps the last filename, and an sn outside
     * 1 to 6 is stored but never drawn.
     */
    private void getData() {
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils
                .get()
                .url(BaseUrl.GetRoomPicRecords())
                .addParams("userid", ""+Constants.userid)
                .addParams("roomid",roomid)
                .addParams("key",keyModel.getKey())
                .addParams("stamp",keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // On failure only a log is written; the slots keep the state onCreate left
                        // them in.
                        Log.e("房间图片","onError:"+e.toString());
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Log.e("房间图片","onResponse:"+response);
                        ZhichuModel model =  new Gson().fromJson(response,ZhichuModel.class);
                        // The record list sits two levels down: the response's data object holds
                        // another data list.
                        List<ZhichuModel.DataBeanX.DataBean> dataBeans = model.getData().getData();
                        for(int m = 0; m < dataBeans.size(); m++){
                            int sn = dataBeans.get(m).getSn();
                            map.put(sn,dataBeans.get(m).getFilename());
                        }
                        // Redraws once, after every record is merged, rather than once per record.
                        initData();
                    }
                });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_bottom_popup;
    }

    // 最大高度为屏幕高度的70%
    @Override
    protected int getMaxHeight() {
        // For example, a 2000 px tall screen gives a maximum height of 1400 px.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .70f);
    }

    VerticalRecyclerView recyclerView;
    @Override
    protected void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDismiss, so upload events are received between
        // those two calls.
        EventBus.getDefault().register(this);
        mtv = findViewById(R.id.mtv);
        mtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        imgJP1 = findViewById(R.id.imgJP1);
        imgJP2 = findViewById(R.id.imgJP2);
        imgJP3 = findViewById(R.id.imgJP3);
        imgJP4 = findViewById(R.id.imgJP4);
        imgJP5 = findViewById(R.id.imgJP5);
        imgJP6 = findViewById(R.id.imgJP6);

        imgContent1 = findViewById(R.id.imgContent1);
        imgContent2 = findViewById(R.id.imgContent2);
        imgContent3 = findViewById(R.id.imgContent3);
        imgContent4 = findViewById(R.id.imgContent4);
        imgContent5 = findViewById(R.id.imgContent5);
        imgContent6 = findViewById(R.id.imgContent6);
//        删除
        imgDelete1 = findViewById(R.id.imgDelete1);
        imgDelete2 = findViewById(R.id.imgDelete2);
        imgDelete3 = findViewById(R.id.imgDelete3);
        imgDelete4 = findViewById(R.id.imgDelete4);
        imgDelete5 = findViewById(R.id.imgDelete5);
        imgDelete6 = findViewById(R.id.imgDelete6);
        // Content, delete and imgJP views all share the one caller listener, which can tell them
        // apart only through the clicked view, such as its id.
        setOnClickView(imgDelete1,imgDelete2,imgDelete3,imgDelete4,imgDelete5,imgDelete6);
        // Delete views start hidden, and initData keeps them hidden in both of its branches.
        setGONE(imgDelete1,imgDelete2,imgDelete3,imgDelete4,imgDelete5,imgDelete6);

//        大的图片
        setOnClickView(imgContent1,imgContent2,imgContent3,imgContent4,imgContent5,imgContent6);
        // Content views stay hidden until initData finds a filename for their slot.
        setGONE(imgContent1,imgContent2,imgContent3,imgContent4,imgContent5,imgContent6);

        // imgJP views keep their layout visibility until initData runs.
        setOnClickView(imgJP1,imgJP2,imgJP3,imgJP4,imgJP5,imgJP6);

        // Called last, since its callback ends in initData, which touches every view bound above.
        getData();
    }

    private void setGONE(View ... views){
        for(int i=0; i< views.length; i++){
            View view = views[i];
            view.setVisibility(GONE);
        }
    }

    /**
     * Every view passed in gets the same mOnClickListener instance.
     */
    private void setOnClickView(View ... views){
        for(int i=0; i< views.length; i++){
            View view = views[i];
            view.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "知乎评论 onShow");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onmEvent(VideoUploadImageEvent event) {
        // The event's map replaces the current one as a whole rather than being merged into it,
        // and is then drawn.
        map = event.getMap();
        Log.e("Mymap","map:"+map.toString());
        initData();
    }

    /**
     * Draws each of slots 1 to 6 from map: an empty string shows the imgJP placeholder and hides
     * the image, and any other value hides the placeholder and loads BaseUrl.Room_Img() plus that
     * value into the content view. For example, a.jpg in slot 2 shows imgContent2 loaded from the
     * Room_Img base followed by a.jpg. Each delete view ends hidden whatever the value.
     */
    private void initData(){
        imgJP1.setVisibility(GONE);

        String url1 = map.get(1);
        String url2 = map.get(2);
        String url3 = map.get(3);
        String url4 = map.get(4);
        String url5 = map.get(5);
        String url6 = map.get(6);

        if("".equals(url1)){
//            未选择图片
            imgJP1.setVisibility(View.VISIBLE);
            imgDelete1.setVisibility(View.GONE);
            imgContent1.setVisibility(View.GONE);

        }else{
//            已选择图片
            Log.e("隐藏","222222222222222222");
            imgJP1.setVisibility(GONE);
            imgDelete1.setVisibility(View.GONE);
            imgContent1.setVisibility(View.VISIBLE);
            // The image URL is the Room_Img base with the stored filename appended directly,
            // nothing added between them.
            Glide.with(imgContent1).load(BaseUrl.Room_Img()+url1).into(imgContent1);
        }

        if("".equals(url2)){
            imgJP2.setVisibility(View.VISIBLE);
            imgDelete2.setVisibility(View.GONE);
            imgContent2.setVisibility(View.GONE);
        }else{
            imgJP2.setVisibility(View.GONE);
            imgDelete2.setVisibility(View.GONE);
            imgContent2.setVisibility(View.VISIBLE);
            Glide.with(this).load(BaseUrl.Room_Img()+url2).into(imgContent2);
        }

        if("".equals(url3)){
            imgJP3.setVisibility(View.VISIBLE);
            imgDelete3.setVisibility(View.GONE);
            imgContent3.setVisibility(View.GONE);
        }else{
            imgJP3.setVisibility(View.GONE);
            imgDelete3.setVisibility(View.GONE);
            imgContent3.setVisibility(View.VISIBLE);
            Glide.with(this).load(BaseUrl.Room_Img()+url3).into(imgContent3);
        }

        if("".equals(url4)){
            imgJP4.setVisibility(View.VISIBLE);
            imgDelete4.setVisibility(View.GONE);
            imgContent4.setVisibility(View.GONE);
        }else{
            imgJP4.setVisibility(View.GONE);
            imgDelete4.setVisibility(View.GONE);
            imgContent4.setVisibility(View.VISIBLE);
            Glide.with(this).load(BaseUrl.Room_Img()+url4).into(imgContent4);
        }


        if("".equals(url5)){
            imgJP5.setVisibility(View.VISIBLE);
            imgDelete5.setVisibility(View.GONE);
            imgContent5.setVisibility(View.GONE);
        }else{
            imgJP5.setVisibility(View.GONE);
            imgDelete5.setVisibility(View.GONE);
            imgContent5.setVisibility(View.VISIBLE);
            Glide.with(this).load(BaseUrl.Room_Img()+url5).into(imgContent5);
        }

        if("".equals(url6)){
            imgJP6.setVisibility(View.VISIBLE);
            imgDelete6.setVisibility(View.GONE);
            imgContent6.setVisibility(View.GONE);
        }else{
            imgJP6.setVisibility(View.GONE);
            imgDelete6.setVisibility(View.GONE);
            imgContent6.setVisibility(View.VISIBLE);
            Glide.with(this).load(BaseUrl.Room_Img()+url6).into(imgContent6);
        }
    }

    @Override
    protected void onDismiss() {
        // Pairs with the register call in onCreate, so the dismissed popup stops receiving
        // VideoUploadImageEvent.
        EventBus.getDefault().unregister(this);
    }
}
