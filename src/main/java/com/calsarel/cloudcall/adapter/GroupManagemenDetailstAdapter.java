/*
 * Shows a draggable list of user ids, looking up each id in a map given at construction to get the
 * avatar, name and phone. Every id in the list needs an entry in that map. If one is missing,
 * userMap.get returns null and the getter calls on it throw NullPointerException.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetBumenUserListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;

import java.util.List;
import java.util.Map;

/**
 * 排班详情adapter
 */
public class GroupManagemenDetailstAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> implements DraggableModule {
    private Context context;
    private List<Integer> list;
    /**
     * Keyed by user id and held by reference, so later changes by the caller show up on the next
     * bind.
     */
    private Map<Integer, GetBumenUserListModel.DataBean.Data> userMap;
    public GroupManagemenDetailstAdapter(List<Integer> data, Context context, Map<Integer, GetBumenUserListModel.DataBean.Data> userMap) {
        super(R.layout.adapter_detailstem_grouping__user_recy_item, data);
        this.context=context;
        this.list=data;
        this.userMap=userMap;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        ImageView head=helper.getView(R.id.imgHead);
        // DiskCacheStrategy.NONE skips Glide's disk cache, so the avatar is fetched again rather
        // than read from disk.
        Glide.with(context).load(BaseUrl.Head_Img()+userMap.get(item).getPhoto()).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.mipmap.img_shibai_user_head).into(head);
        // Name and phone are joined as name, space, phone in parentheses, for example "Ann (123)".
        helper.setText(R.id.tvName,userMap.get(item).getName()+" ("+userMap.get(item).getPhone()+")");
    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseDraggableModule(this);
    }
}
