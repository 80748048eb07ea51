/*
 * Shows one row per duty group, with its name, its member count and the text listing its users.
 * Load-more support is added through the library module.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetDutyGroupSetModel;
import com.calsarel.cloudcall.R;

import java.util.List;

/**
 * 群组管理分组adatper
 */
public class GroupManagementAdapter extends BaseQuickAdapter<GetDutyGroupSetModel.DataBean.Data, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    private List<GetDutyGroupSetModel.DataBean.Data> list;
    public GroupManagementAdapter(List<GetDutyGroupSetModel.DataBean.Data> data, Context context) {
        // Rows use adapter_group_1management_recy_item, and tvName, tvUserSize and tvUserInfo must
        // exist in it.
        super(R.layout.adapter_group_1management_recy_item,data);
        this.context=context;
        this.list=data;
    }
    @Override
    protected void convert(BaseViewHolder helper, GetDutyGroupSetModel.DataBean.Data item) {
        helper.setText(R.id.tvName,item.getName());
        // The count is wrapped in parentheses, so a group of 3 shows "(3)".
        helper.setText(R.id.tvUserSize,"("+item.getUserNum()+")");//组内人数
        // The user names come as one prebuilt string from the model and are shown unchanged.
        helper.setText(R.id.tvUserInfo,item.getUserNameList());

    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(this);
    }
}
