/*
 * Lists friend requests: the requester's name, department, request time and avatar, one row per
 * model entry. Load-more support comes from the library module.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.NewFriendListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.DateUtils;
import com.calsarel.cloudcall.utils.GlideUtils;

import java.util.List;

public class NewFriendListAdapter extends BaseQuickAdapter<NewFriendListModel.DataBean.Data, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    private List<NewFriendListModel.DataBean.Data> list;

    public NewFriendListAdapter(List<NewFriendListModel.DataBean.Data> data, Context context) {
        super(R.layout.adapter_new_friend_list_recy_item, data);
        this.context = context;
        this.list = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, NewFriendListModel.DataBean.Data item) {
        helper.setText(R.id.tvUserName, item.getName());
        helper.setText(R.id.tvBuMen, item.getBumenmc());
        // The raw sqsj value is formatted by DateUtils.toStrTime before display.
        helper.setText(R.id.tvTime, DateUtils.toStrTime(item.getSqsj()));
        // As in the other lists, the avatar URL is BaseUrl.Head_Img() with the photo value
        // appended.
        GlideUtils.load(context, item.getPhoto(), BaseUrl.Head_Img() + item.getPhoto(), helper.getView(R.id.imgHead));//头像
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(this);
    }
}
