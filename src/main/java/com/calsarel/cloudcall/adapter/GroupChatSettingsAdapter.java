/*
 * Binds chat-room members into rows that show an avatar and, for real members, a name. Two
 * sentinel ids draw fixed icons in place of a member. The constructor's list is the data that
 * BaseQuickAdapter hands to convert for each row it shows.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetChatRoomUsersInfoModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.GlideUtils;

import java.util.List;

/**
 * 群聊设置
 */
public class GroupChatSettingsAdapter extends BaseQuickAdapter<GetChatRoomUsersInfoModel.DataBean.MemberBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;
    private List<GetChatRoomUsersInfoModel.DataBean.MemberBean> list;

    /**
     * data becomes the adapter's backing list, and the list field keeps the same reference.
     */
    public GroupChatSettingsAdapter(List<GetChatRoomUsersInfoModel.DataBean.MemberBean> data,Context context) {
        super(R.layout.adapter_group_chat_setting_recy_item,data);
        this.context=context;
        this.list=data;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetChatRoomUsersInfoModel.DataBean.MemberBean item) {
        ImageView imgHead=helper.getView(R.id.imgHead);//头像
        // The name is cleared first so that a recycled view never carries the previous member's
        // name onto a sentinel row.
        helper.setText(R.id.tvName,"");
        // The id is parsed as a decimal int, where -1 and -2 pick fixed icon resources and any
        // other number is a real member. A non-numeric id makes parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(item.getId())==-1){
            Glide.with(context).load(R.mipmap.img_add_user_jia).placeholder(R.mipmap.img_shibai_user_head).into(imgHead);
        }  else if (Integer.parseInt(item.getId())==-2){
            Glide.with(context).load(R.mipmap.img_add_user_jian).placeholder(R.mipmap.img_shibai_user_head).into(imgHead);
        }else {
            helper.setText(R.id.tvName,item.getName());
            // GlideUtils.load gets both the raw photo value and the full URL, which is
            // BaseUrl.Head_Img() with the photo appended.
            GlideUtils.load(context,item.getPhoto(), BaseUrl.Head_Img()+item.getPhoto(),imgHead);
        }
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(this);
    }
}
