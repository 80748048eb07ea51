/*
 * Binds each place row: the name, then distance in metres and address joined as "120m | address",
 * and the tvCheck mark shown only on the picked item.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.BaiDuMapLocationChatModel;
import com.calsarel.cloudcall.R;

import java.util.List;

/**
 * The location picker's row: name, address and distance of a place, with a mark on the picked one.
 */
public class BaiDuMapLocationChatAdapter extends BaseQuickAdapter<BaiDuMapLocationChatModel, BaseViewHolder> {

    public BaiDuMapLocationChatAdapter(List<BaiDuMapLocationChatModel> data, Context context) {
        super(R.layout.adapter_bai_du_map_location_chat, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BaiDuMapLocationChatModel item) {
        holder.setText(R.id.tvName, item.getName());
        holder.setText(R.id.tvAddress, item.getDistance() + "m | " + item.getAddress());
        // BaseViewHolder.setVisible uses INVISIBLE rather than GONE, so the mark keeps its space
        // and rows stay the same width picked or not.
        holder.setVisible(R.id.tvCheck, item.isClick());
    }
}
