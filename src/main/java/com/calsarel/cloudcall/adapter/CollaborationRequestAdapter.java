/*
 * Lists cooperation applications, writing each item's getBumenmc value into tvUserName of the
 * collaboratopm_request_adapter_recy_item layout.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetApplayCooperationListModel;
import com.calsarel.cloudcall.R;

import java.util.List;

public class CollaborationRequestAdapter extends BaseQuickAdapter<GetApplayCooperationListModel.DataBean.Data, BaseViewHolder> {

    /**
     * Both fields keep the constructor arguments; convert reads neither and relies only on the
     * item the base adapter passes in.
     */
    private Context context;
    private List<GetApplayCooperationListModel.DataBean.Data> list;

    public CollaborationRequestAdapter(List<GetApplayCooperationListModel.DataBean.Data> list, Context context) {
        super(R.layout.collaboratopm_request_adapter_recy_item, list);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void convert(BaseViewHolder holder, GetApplayCooperationListModel.DataBean.Data dataBean) {
        holder.setText(R.id.tvUserName, dataBean.getBumenmc());
    }
}
