/*
 * Lists departments by name, each with a delete control whose visibility depends on a mode value
 * fixed at construction.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetCooperationListModel;
import com.calsarel.cloudcall.R;

import java.util.List;

/**
 * 添加协作部门适配器
 */
public class ListOfCollaboratingDepartmentsAdapter extends BaseQuickAdapter<GetCooperationListModel.DataBean.Data, BaseViewHolder> {
    private Context context;
    private List<GetCooperationListModel.DataBean.Data> list;
    /**
     * Mode flag that is read only in convert. The value 1 hides the delete control on every row.
     */
    private int type;

    public ListOfCollaboratingDepartmentsAdapter(List<GetCooperationListModel.DataBean.Data> data, Context context,int type) {
        super(R.layout.layout_list_collaboratopm_request_adapter_recy_item,data);
        this.context=context;
        this.list=data;
        this.type=type;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetCooperationListModel.DataBean.Data item) {
        helper.setText(R.id.tvUserName,item.getBumenmc());
        // The delete view is visible for any type except 1, so type 0 or 2 shows it.
        helper.setVisible(R.id.tvDelete,type!=1);
    }
}
