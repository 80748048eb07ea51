/*
 * Shows department members for deletion, with load-more support. Each row loads the avatar from
 * BaseUrl.Head_Img() plus the photo value and is labelled with the member's name and phone.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetBumenUserListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.GlideUtils;

import java.util.List;

public class DeleteMemberAdapter extends BaseQuickAdapter<GetBumenUserListModel.DataBean.Data, BaseViewHolder>
        implements LoadMoreModule {

    private Context context;
    private List<GetBumenUserListModel.DataBean.Data> list;

    public DeleteMemberAdapter(List<GetBumenUserListModel.DataBean.Data> list, Context context) {
        super(R.layout.layout_member_manage_ment_adapter_recy_item_delete, list);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void convert(BaseViewHolder holder, GetBumenUserListModel.DataBean.Data dataBean) {
        GlideUtils.load(context, dataBean.getPhoto(), BaseUrl.Head_Img() +
                        dataBean.getPhoto(),
                holder.getView(R.id.imgHead));
        // An empty name shows only the phone; otherwise both appear, so name A with phone 123
        // reads "A (123)". getName must not be null.
        holder.setText(R.id.UserName,
                dataBean.getName().equals("") ? dataBean.getPhone() + "" :
                        dataBean.getName() + " (" + dataBean.getPhone() + ")");
    }

    /**
     * Returns a BaseLoadMoreModule tied to this adapter so the library's load-more handling works
     * for the member list.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(this);
    }
}
