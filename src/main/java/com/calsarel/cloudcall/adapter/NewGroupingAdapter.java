/*
 * Lists department users with a checkbox each. The checked state lives on each model item through
 * its chebox flag, not in the view. This lets the caller read the selection back from the data
 * list, and it keeps recycled rows from showing another row's state.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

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
 * 创建排班adapter
 */
public class NewGroupingAdapter extends BaseQuickAdapter<GetBumenUserListModel.DataBean.Data, BaseViewHolder> implements LoadMoreModule {
    private Context context;
    private List<GetBumenUserListModel.DataBean.Data> list;

    public NewGroupingAdapter(List<GetBumenUserListModel.DataBean.Data> data, Context context) {
        super(R.layout.adapter_new_grouping__user_recy_item, data);
        this.context = context;
        this.list = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetBumenUserListModel.DataBean.Data item) {
        GlideUtils.load(context, item.getPhoto(), BaseUrl.Head_Img() + item.getPhoto(), helper.getView(R.id.imgHead));
        // There is no space before the parenthesis here, for example "Ann(123)".
        helper.setText(R.id.tvName, item.getName() + "(" + item.getPhone() + ")");
        CheckBox checkBox = helper.getView(R.id.mCheckBox);
        // Restore the saved state so a recycled checkbox shows this item's choice, with the
        // listener of the item it showed before taken off first.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChebox());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is looked up when the box is tapped, not captured at bind time, so
                // the flag lands on the item's current index in the constructor's list. If the
                // item is no longer in the adapter data, getItemPosition returns -1 and list.get
                // throws.
                list.get(getItemPosition(item)).setChebox(isChecked);
            }
        });
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(this);
    }
}
