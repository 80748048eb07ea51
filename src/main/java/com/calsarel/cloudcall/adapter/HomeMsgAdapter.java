/*
 * Renders chat-room list rows. Each row has a time, a title, an unread marker and a preview line.
 * A room of type 1 shows one avatar, found by looking up its user id in the shared
 * Constants.UserMap. Any other room shows a nine-grid of member avatars and the room title. The
 * preview text depends on the type of the room's last message.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetChatRoomListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.View.NineGridImageView;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.DateUtils;
import com.calsarel.cloudcall.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeMsgAdapter extends BaseQuickAdapter<GetChatRoomListModel.DataBean.RoomsBean, BaseViewHolder> {
    /**
     * Passed to GlideUtils for the single avatar. The grid callback receives its own context.
     */
    private Context context;

    public HomeMsgAdapter(List<GetChatRoomListModel.DataBean.RoomsBean> data,Context context) {
        super(R.layout.adapter_home_msg, data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetChatRoomListModel.DataBean.RoomsBean item) {
        helper.setText(R.id.tvTime, DateUtils.getMTime(item.getMsgtime()));//消息时间
        // getType is parsed as an int. Only 1 takes the single-chat branch, and every other number
        // goes to the grid branch.
        if (Integer.parseInt(item.getType())==1){//单独聊天
            // Both avatar views are set on every bind because a recycled row may have shown the
            // other room kind.
            helper.setVisible(R.id.imgHead,true);
            helper.setVisible(R.id.imgHead1,false);
            // If the user id has no UserMap entry, the photo becomes "", so the URL is just the
            // Head_Img prefix. Integer.valueOf throws on a non-numeric id.
            GlideUtils.load(context,Constants.UserMap.get(Integer.valueOf(item.getUserid())) ==null?"":Constants.UserMap.get(Integer.valueOf(item.getUserid())).getPhoto(),
                    BaseUrl.Head_Img()+(Constants.UserMap.get(Integer.valueOf(item.getUserid())) ==null?"":Constants.UserMap.get(Integer.valueOf(item.getUserid())).getPhoto()),helper.getView(R.id.imgHead));

            helper.setText(R.id.usertName,item.getUserName());
            // Logs the resolved avatar URL on each bind of a single-chat row.
            Log.e("imgurlhead","imgurlhead:"+BaseUrl.Head_Img()+(Constants.UserMap.get(Integer.valueOf(item.getUserid())) ==null
                    ?"":Constants.UserMap.get(Integer.valueOf(item.getUserid())).getPhoto()));
        }else {
            helper.setVisible(R.id.imgHead1,true);
            helper.setVisible(R.id.imgHead,false);
            //加载图片
            List<String> list=new ArrayList<>();
            // The member list is walked by index, so it must not be null. Three members give three
            // URLs, each prefixed with Head_Img.
            List<GetChatRoomListModel.DataBean.RoomsBean.MemmberBean> member = item.getMember();
            for (int i = 0; i < member.size(); i++) {
                list.add(BaseUrl.Head_Img()+member.get(i).getPhoto());
            }
            String[] strings = list.toArray(new String[]{});
            NineGridImageView gridView=helper.getView(R.id.imgHead1);
            // A fresh adapter is set on each bind. onDisplayImage loads each URL into its cell
            // with a group placeholder.
            gridView.setAdapter(new NineGridImageView.NineGridImageViewAdapter<String>() {
                @Override
                protected void onDisplayImage(Context context, ImageView imageView, String s) {
                    Glide.with(context).load(s).placeholder(R.mipmap.img_qunliao).into(imageView);
                }

                @Override
                protected ImageView generateImageView(Context context) {
                    // Delegates to the default cell creation, so the grid's own ImageView setup
                    // applies.
                    return super.generateImageView(context);
                }
            });
            // The grid draws one cell per URL in the list built above.
            gridView.setImagesData(list);
            helper.setText(R.id.usertName,item.getTitle());
        }
        // isRead true hides the unread marker with setGone, and false shows it.
        helper.setGone(R.id.tvRead,item.isRead());//未读消息状态
        String content="";
        // Type 1 shows the message text, while 2, 3 and 5 show fixed bracketed labels. Any other
        // type, such as 4, leaves the preview as "".
        if (item.getMsg().getType()==1){
            content=item.getMsg().getContent();
        }else if(item.getMsg().getType()==2){
            content="[图片]";

        } else if(item.getMsg().getType()==3){
            content="[语音]";
        }else if (item.getMsg().getType()==5){
            content="[位置]";
        }
        helper.setText(R.id.content,content);//消息类型
    }
}
