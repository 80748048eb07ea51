/*
 * Lists department users with an avatar and a "name (phone)" line, backed by the list given to the
 * constructor, with load-more support added through the library module.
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

/**
 * 群组信息管理 成员管理
 */
public class MemberManagementAdapter extends BaseQuickAdapter<GetBumenUserListModel.DataBean.Data, BaseViewHolder> implements LoadMoreModule {
    private Context context;
    private List<GetBumenUserListModel.DataBean.Data> list;

    public MemberManagementAdapter(List<GetBumenUserListModel.DataBean.Data> data, Context context) {
        super(R.layout.layout_member_manage_ment_adapter_recy_item, data);
        this.context=context;
        this.list=data;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetBumenUserListModel.DataBean.Data item) {
        // The avatar URL is Head_Img with the photo appended. The raw photo value is also passed
        // so that GlideUtils can handle it separately.
        GlideUtils.load(context,item.getPhoto(), BaseUrl.Head_Img()+item.getPhoto(), helper.getView(R.id.imgHead));
        // Shown as name, space, phone in parentheses, for example "Ann (123)".
        helper.setText(R.id.UserName,item.getName()+" ("+item.getPhone()+")");
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(this);
    }
}
