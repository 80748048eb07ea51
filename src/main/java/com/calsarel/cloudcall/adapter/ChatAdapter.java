/*
 * Binds chat messages into one shared row layout for a list, through the quick-adapter library's
 * convert hook, with load-more support. Each bind first hides the sections of the row. It then
 * decides whether to show a time label by comparing the message with the next item in the list.
 * Last, it reveals one section, chosen by message type and by whether Constants.userid sent the
 * message. Own messages use Constants.name and Constants.photo; others use the toUser fields when
 * chatType is 1 and the userInfoMap lookup otherwise. The setters only assign fields, so callers
 * set them before rows are bound or rebind rows afterwards.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Activity.BaiduMapActivity;
import com.calsarel.cloudcall.Model.ChatsModel;
import com.calsarel.cloudcall.Model.GetChatRoomUsersInfoModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.DateUtils;
import com.calsarel.cloudcall.utils.FileUtil;
import com.calsarel.cloudcall.utils.GlideUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseQuickAdapter<ChatsModel.DataBean, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    /**
     * Same list handed to the base adapter; convert indexes it by adapter position to read the
     * neighbouring message's time, so it must stay the list the adapter shows.
     */
    private List<ChatsModel.DataBean> list;
    /**
     * Widest and narrowest widths in pixels for the type 3 bubble, set once in the constructor
     * from the display width and reused on every bind.
     */
    private int mMaxItemWidth;
    private int mMinItemWidth;
    /**
     * Any value other than 1 takes the path that looks senders up in userInfoMap.
     */
    private int chatType = 1;//  1:单聊；2：群聊
    /**
     * Name and avatar value used for every incoming message when chatType is 1; the avatar value
     * is appended to BaseUrl.Head_Img() when loaded.
     */
    private String toUserHeadImg = "";
    private String toUserName = "";
    /**
     * Maps a sender id to member info; empty until the room's members have loaded.
     */
    Map<Integer, GetChatRoomUsersInfoModel.DataBean.MemberBean> userInfoMap = new HashMap<>();

    public Map<Integer, GetChatRoomUsersInfoModel.DataBean.MemberBean> getUserInfoMap() {
        return userInfoMap;
    }

    /**
     * Replaces the map reference without notifying the adapter, so rows already bound keep their
     * blank names and default avatars until they are bound again.
     */
    public void setUserInfoMap(Map<Integer, GetChatRoomUsersInfoModel.DataBean.MemberBean> userInfoMap) {
        this.userInfoMap = userInfoMap;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setToUserHeadImg(String toUserHeadImg) {
        this.toUserHeadImg = toUserHeadImg;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    /**
     * Passes the list to the base adapter with the adapter_chat layout and measures the default
     * display once here, so binds reuse the widths instead of querying the WindowManager each
     * time.
     */
    public ChatAdapter(List<ChatsModel.DataBean> list, Context context) {
        super(R.layout.adapter_chat, list);
        this.context = context;
        this.list = list;

        //在合适的时候测量一次

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // Integer casts truncate: on a 1080 px wide display, 0.6 × 1080 gives 648 and 0.1 × 1080
        // gives 108.
        mMaxItemWidth = (int) (outMetrics.widthPixels * 0.6f);
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.1f);
    }

    /**
     * Returning a BaseLoadMoreModule bound to this adapter enables the library's load-more
     * handling for the chat list.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(this);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChatsModel.DataBean dataBean) {
        // Holders are recycled, so the sections and icons toggled below are reset first; otherwise
        // a holder that last showed an image message would still show it when rebound to a text
        // message.
        holder.setGone(R.id.toViewMsg, true);
        holder.setGone(R.id.myViewMsg, true);
        holder.setGone(R.id.tvTime, true);
        holder.setGone(R.id.toViewImg, true);
        holder.setGone(R.id.myViewImg, true);
        holder.setGone(R.id.imgSHibaiImg, true);
        holder.setGone(R.id.imgSHibaiText, true);
        holder.setGone(R.id.myViewYY, true);
        holder.setGone(R.id.toViewYY, true);
        holder.setGone(R.id.myViewPlace, true);
        holder.setGone(R.id.imgSHibaiPlace, true);
        holder.setGone(R.id.toViewMap, true);

        // getTime is converted through its string form; a value that is not a plain integer throws
        // NumberFormatException here, and the same holds for the neighbour's time below.
        long time = Long.parseLong(
                String.valueOf(dataBean.getTime()));

        // The last item in the list always shows its time, formatted by DateUtils.getMTime from
        // the raw value.
        if (getItemPosition(dataBean) == list.size() - 1) {
            holder.setGone(R.id.tvTime, false);
            holder.setText(R.id.tvTime,
                    DateUtils.getMTime(
                            time));
        } else {
            // For any other item the label shows only when its time exceeds the next item's by
            // more than 600, and getShortTime receives the value times 1000. Example: time 10000
            // and next 9300 gives 10000 − 9300 − 600 = 100 > 0, so the label shows; with next 9500
            // the result is −100 and it stays hidden.
            long overTenMinutes = time - Long.parseLong(
                    String.valueOf(list.get(getItemPosition(dataBean) +
                            1).getTime())) - 600;
            Log.e("ada[yertoime", "yertoime:" + overTenMinutes + "   ," + dataBean.getMsg().getContent());
            if (overTenMinutes > 0) {
                holder.setGone(R.id.tvTime, false);
                holder.setText(R.id.tvTime,
                        DateUtils.getShortTime(
                                time * 1000));
            }
        }

            // Type codes handled are 1, 2, 3 and 5; any other type leaves every message section
            // hidden and shows at most the time label.
            switch (dataBean.getMsg().getType()) {
                case 1:
                    // A sender equal to Constants.userid selects the my-prefixed views, filled
                    // from the current user's profile; imgSHibaiText is gone when isSuccessful is
                    // true and visible otherwise.
                    if (dataBean.getMsg().getSender() == Constants.userid) {
                        holder.setGone(R.id.myViewMsg, false);
                        GlideUtils.load(context, Constants.photo, BaseUrl.Head_Img()
                                        + Constants.photo,
                                holder.getView(R.id.myMsgHead));
                        holder.setText(R.id.myMsgUserName, Constants.name);
                        holder.setText(R.id.myMsgContent, dataBean.getMsg().getContent());
                        holder.setGone(R.id.imgSHibaiText, dataBean.isSuccessful());
                    } else {
                        // For chatType 1, every incoming row shows the single peer's name and
                        // avatar. Otherwise the sender id is looked up in userInfoMap. An unknown
                        // sender, for example before members load, gets an empty name and the
                        // img_shibai_user_head drawable. Each branch below repeats this lookup on
                        // its own views.
                        if (chatType == 1) {
                            holder.setText(R.id.toMsgUserName, toUserName);
                            GlideUtils.load(context, toUserHeadImg, BaseUrl.Head_Img()
                                            + toUserHeadImg,
                                    holder.getView(R.id.toMsgHead));
                        } else {
                            if (userInfoMap.get(dataBean.getMsg().getSender())
                                    != null) {
                                holder.setText(R.id.toMsgUserName,
                                        userInfoMap.get(dataBean.getMsg().getSender()).getName());
                                GlideUtils.load(context, userInfoMap.get(dataBean.getMsg().getSender())
                                                .getPhoto(), BaseUrl.Head_Img() +
                                                userInfoMap.get(dataBean.getMsg().getSender())
                                                        .getPhoto(),
                                        holder.getView(R.id.toMsgHead));
                            } else {
                                holder.setText(R.id.toMsgUserName,
                                        "");
                                Glide.with(context)
                                        .load(R.mipmap.img_shibai_user_head)
                                        .placeholder(R.mipmap.img_shibai_user_head)
                                        .into((ImageView) holder.getView(R.id.toMsgHead));
                            }

                        }
                        holder.setText(R.id.toMsgContent, dataBean.getMsg().getContent());
                        holder.setGone(R.id.toViewMsg, false);
                    }
                    break;
                case 2:
                    if (dataBean.getMsg().getSender() == Constants.userid) {
                        holder.setGone(R.id.myViewImg, false);
                        GlideUtils.load(context, Constants.photo, BaseUrl.Head_Img()
                                        + Constants.photo,
                                holder.getView(R.id.myImgHead));
                        holder.setText(R.id.myImgUserName, Constants.name);
                        holder.setGone(R.id.imgSHibaiImg, dataBean.isSuccessful());
                        if (dataBean.getMsg().getContent().length() > 64) {
                            Bitmap bitmap = FileUtil.stringToBitmap(dataBean.getMsg().getContent());
                            Glide.with(context)
                                    .load(bitmap)
                                    .placeholder(R.mipmap.img_chat_shibai)
                                    .into((ImageView) holder.getView(R.id.myImgContent));
                        } else {
                            Glide.with(context)
                                    .load(BaseUrl.chatfile_Img() + dataBean.getMsg().getContent())
                                    .placeholder(R.mipmap.img_chat_shibai)
                                    .into((ImageView) holder.getView(R.id.myImgContent));
                        }

                    } else {
                        if (chatType == 1) {
                            holder.setText(R.id.toImgUserName, toUserName);
                            GlideUtils.load(context, toUserHeadImg, BaseUrl.Head_Img()
                                            + toUserHeadImg,
                                    holder.getView(R.id.toImgHead));
                        } else {
                            if (userInfoMap.get(dataBean.getMsg().getSender())
                                    != null) {
                                holder.setText(R.id.toImgUserName,
                                        userInfoMap.get(dataBean.getMsg().getSender()).getName());
                                GlideUtils.load(context, userInfoMap.get(dataBean.getMsg().getSender())
                                                .getPhoto(), BaseUrl.Head_Img() +
                                                userInfoMap.get(dataBean.getMsg().getSender())
                                                        .getPhoto(),
                                        holder.getView(R.id.toImgHead));
                            } else {
                                holder.setText(R.id.toImgUserName,
                                        "");
                                Glide.with(context)
                                        .load(R.mipmap.img_shibai_user_head)
                                        .placeholder(R.mipmap.img_shibai_user_head)
                                        .into((ImageView) holder.getView(R.id.toImgHead));
                            }

                        }
                        holder.setGone(R.id.toViewImg, false);
                        Glide.with(context)
                                .load(BaseUrl.chatfile_Img() + dataBean.getMsg().getContent())
                                .placeholder(R.mipmap.img_chat_shibai)
                                .into((ImageView) holder.getView(R.id.toImgContent));
                    }
                    break;
                case 3:
                    if (dataBean.getMsg().getSender() == Constants.userid) {
                        holder.setGone(R.id.myViewYY, false);
                        GlideUtils.load(context, Constants.photo, BaseUrl.Head_Img()
                                        + Constants.photo,
                                holder.getView(R.id.myYYHead));
                        holder.setText(R.id.myYYUserName, Constants.name);
                        holder.setGone(R.id.imgSHibaiYY, dataBean.isSuccessful());
                        // arg2 holds the duration as a decimal string, and the label rounds it, so
                        // 10.4 shows as 10" and 10.5 as 11"; a non-numeric arg2 throws
                        // NumberFormatException.
                        holder.setText(R.id.id_duration, Math.round(Float.parseFloat(dataBean.getMsg().getArg2())) + "\"");


                        View mYYContent = holder.getView(R.id.myYYContent);
                        ViewGroup.LayoutParams layoutParams = mYYContent.getLayoutParams();
                        // Width grows linearly with arg2. mMaxItemWidth / 80 is integer division,
                        // so with 648 it is 8. A duration of 10.4 then gives 108 + 8 × 10.4 =
                        // 191.2, cast down to 191 px.
                        layoutParams.width = (int) (mMinItemWidth + (mMaxItemWidth / 80 * Float.parseFloat(dataBean.getMsg().getArg2())));
                        mYYContent.setLayoutParams(layoutParams);

                    } else {
                        // Incoming bubbles use the same width formula and rounded label as the own
                        // branch, but toggle no imgSHibai icon.
                        holder.setGone(R.id.toViewYY, false);
                        if (chatType == 1) {
                            holder.setText(R.id.toYYUserName, toUserName);
                            GlideUtils.load(context, toUserHeadImg, BaseUrl.Head_Img()
                                            + toUserHeadImg,
                                    holder.getView(R.id.toYYHead));
                        } else {
                            if (userInfoMap.get(dataBean.getMsg().getSender())
                                    != null) {
                                holder.setText(R.id.toYYUserName,
                                        userInfoMap.get(dataBean.getMsg().getSender()).getName());
                                GlideUtils.load(context, userInfoMap.get(dataBean.getMsg().getSender())
                                                .getPhoto(), BaseUrl.Head_Img() +
                                                userInfoMap.get(dataBean.getMsg().getSender())
                                                        .getPhoto(),
                                        holder.getView(R.id.toYYHead));
                            } else {
                                holder.setText(R.id.toYYUserName,
                                        "");
                                Glide.with(context)
                                        .load(R.mipmap.img_shibai_user_head)
                                        .placeholder(R.mipmap.img_shibai_user_head)
                                        .into((ImageView) holder.getView(R.id.toYYHead));
                            }
                        }
                        holder.setText(R.id.to_id_duration,Math.round(Float.parseFloat(dataBean.getMsg().getArg2())) + "\"");
                        View toYYContent = holder.getView(R.id.toYYContent);
                        ViewGroup.LayoutParams layoutParams = toYYContent.getLayoutParams();
                        layoutParams.width = (int) (mMinItemWidth + (mMaxItemWidth / 80 * Float.parseFloat(dataBean.getMsg().getArg2())));
                        toYYContent.setLayoutParams(layoutParams);
                    }
                    break;
                case 5:
                    // arg1 holds a comma-separated pair, parsed as latitude then longitude;
                    // content and arg2 fill the two text lines. An arg1 with fewer than two parts
                    // throws ArrayIndexOutOfBoundsException when parsed.
                    if (dataBean.getMsg().getSender() == Constants.userid) {
                        holder.setGone(R.id.myViewPlace, false);
                        GlideUtils.load(context, Constants.photo, BaseUrl.Head_Img()
                                        + Constants.photo,
                                holder.getView(R.id.myMapHead));
                        holder.setText(R.id.myPlaceUserName, Constants.name);
                        holder.setText(R.id.myMapName, dataBean.getMsg().getContent());
                        holder.setText(R.id.myMapContent, dataBean.getMsg().getArg2());
                        MapView mMapView = holder.getView(R.id.myMap);
                        String[] split = dataBean.getMsg().getArg1().split(",");
                        // Tapping the preview opens BaiduMapActivity with the coordinates as
                        // double extras lat and lng; the listener is replaced on each bind, so it
                        // carries the current message's split array.
                        mMapView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, BaiduMapActivity.class);
                                intent.putExtra("lat", Double.parseDouble(split[0]));
                                intent.putExtra("lng", Double.parseDouble(split[1]));
                                context.startActivity(intent);
                            }
                        });
                        LatLng point = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.mipmap.ic_dangqianweizhi);

                        MarkerOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bitmap);

                        // The marker uses the current-location icon to mark the shared point; a
                        // recycled view's earlier markers go first.
                        mMapView.getMap().clear();
                        mMapView.getMap().addOverlay(option);

                        MapStatus.Builder builder = new MapStatus.Builder();

                        // The preview is fixed: zoom buttons, scale bar and gestures are turned
                        // off, and the camera is animated to the point at zoom level 18.
                        mMapView.showZoomControls(false);

                        mMapView.showScaleControl(false);

                        builder.target(point).zoom(18.0f);

                        UiSettings mUiSettings = mMapView.getMap().getUiSettings();

                        mUiSettings.setAllGesturesEnabled(false);
                        mUiSettings.setOverlookingGesturesEnabled(false);
                        mUiSettings.setZoomGesturesEnabled(false);

                        mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                        holder.setGone(R.id.imgSHibaiPlace, dataBean.isSuccessful());

                    } else {
                        if (chatType == 1) {
                            holder.setText(R.id.toMapUserName, toUserName);

                            GlideUtils.load(context, toUserHeadImg, BaseUrl.Head_Img()
                                            + toUserHeadImg,
                                    holder.getView(R.id.toMapHead));
                        } else {
                            if (userInfoMap.get(dataBean.getMsg().getSender())
                                    != null) {
                                holder.setText(R.id.toMapUserName,
                                        userInfoMap.get(dataBean.getMsg().getSender()).getName());
                                GlideUtils.load(context, userInfoMap.get(dataBean.getMsg().getSender())
                                                .getPhoto(), BaseUrl.Head_Img() +
                                                userInfoMap.get(dataBean.getMsg().getSender())
                                                        .getPhoto(),
                                        holder.getView(R.id.toMapHead));
                            } else {
                                holder.setText(R.id.toMapUserName,
                                        "");
                                Glide.with(context)
                                        .load(R.mipmap.img_shibai_user_head)
                                        .placeholder(R.mipmap.img_shibai_user_head)
                                        .into((ImageView) holder.getView(R.id.toMapHead));
                            }

                        }

                        // Received locations repeat the own-message map setup on the toMap views,
                        // including clearing old overlays first, but toggle no imgSHibaiPlace
                        // icon.
                        holder.setGone(R.id.toViewMap, false);

                        holder.setText(R.id.toMapName, dataBean.getMsg().getContent());
                        holder.setText(R.id.toMapContent, dataBean.getMsg().getArg2());

                        MapView mMapView = holder.getView(R.id.toMap);
                        String[] split = dataBean.getMsg().getArg1().split(",");
                        mMapView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, BaiduMapActivity.class);
                                intent.putExtra("lat", Double.parseDouble(split[0]));
                                intent.putExtra("lng", Double.parseDouble(split[1]));
                                context.startActivity(intent);
                            }
                        });
                        LatLng point = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.mipmap.ic_dangqianweizhi);

                        MarkerOptions option = new MarkerOptions()
                                .position(point)
                                .icon(bitmap);

                        mMapView.getMap().clear();
                        mMapView.getMap().addOverlay(option);

                        MapStatus.Builder builder = new MapStatus.Builder();

                        mMapView.showZoomControls(false);

                        mMapView.showScaleControl(false);

                        UiSettings mUiSettings = mMapView.getMap().getUiSettings();

                        mUiSettings.setAllGesturesEnabled(false);
                        mUiSettings.setOverlookingGesturesEnabled(false);
                        mUiSettings.setZoomGesturesEnabled(false);

                        builder.target(point).zoom(18.0f);

                        mMapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    }
                    break;
            }

    }

}
