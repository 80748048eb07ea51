/*
 * Shows duty groups in a draggable list, where each row gives the group name with its member count
 * and the group's user-name text.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetDutyGroupSetModel;
import com.calsarel.cloudcall.R;

import java.util.List;

/**
 * 新建排班分组列表
 */
public class NewOnDutyPlanAddGroupingAdapter extends BaseQuickAdapter<GetDutyGroupSetModel.DataBean.Data, BaseViewHolder> implements DraggableModule {
    private Context context;
    private List<GetDutyGroupSetModel.DataBean.Data> list;

    public NewOnDutyPlanAddGroupingAdapter(List<GetDutyGroupSetModel.DataBean.Data> data, Context context) {
        super(R.layout.adapter_group_ping_new_onduty_plan_add, data);
        this.context = context;
        this.list = data;
    }
    @Override
    protected void convert(BaseViewHolder helper, GetDutyGroupSetModel.DataBean.Data item) {
        // Name and count combine as "Day (4)" for a group named Day with 4 members.
        helper.setText(R.id.tvName, item.getName() + " (" + item.getUserNum() + ")");//排班组名(当前人数)
        helper.setText(R.id.tvUserInfo, item.getUserNameList());//需要显示用户
    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> adapter) {
        // The drag module lets the list be reordered by dragging.
        return new BaseDraggableModule(this);
    }
}
