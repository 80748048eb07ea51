/*
 * Binds each RoomMsgModel to one row of a RecyclerView list: the message text goes to tvContent
 * and the sender name to tvUserName, then both are tinted according to the sender flag.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.RoomMsgModel;
import com.calsarel.cloudcall.R;

import java.util.List;

public class RoomMsgAdapter extends BaseQuickAdapter<RoomMsgModel, BaseViewHolder> {
    private List<RoomMsgModel> list;
    private Context context;

    public RoomMsgAdapter(List<RoomMsgModel> list, Context context) {
        super(R.layout.layout_room_msg_adapter_item, list);
        this.context = context;
        this.list = list;
    }


    @Override
    protected void convert(BaseViewHolder helper, RoomMsgModel info) {
        helper.setText(R.id.tvContent, info.getMsg());
        helper.setText(R.id.tvUserName, info.getName());
        // Only the content colour depends on the flag. Sender 0 draws it in AppBack and any other
        // value in white, while the name is AppBack in both branches.
        if (info.getSender() == 0) {
            helper.setTextColor(R.id.tvUserName, context.getColor(R.color.AppBack));
            helper.setTextColor(R.id.tvContent, context.getColor(R.color.AppBack));
        } else {
            helper.setTextColor(R.id.tvUserName, context.getColor(R.color.AppBack));
            helper.setTextColor(R.id.tvContent, context.getColor(R.color.white));
        }
    }
}
