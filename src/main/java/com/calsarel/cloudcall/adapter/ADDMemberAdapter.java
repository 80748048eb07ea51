/*
 * Binds each user row: head picture through GlideUtils, the text name(phone), and a check box
 * whose state lives in the item's chebox field rather than in the view, so ticks survive row
 * recycling.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.GlideUtils;

import java.util.List;

/**
 * Users to pick from, each with head, "name(phone)" and a check box kept in the item's chebox.
 */
public class ADDMemberAdapter extends BaseQuickAdapter<ContactListModel.DataBean.Data, BaseViewHolder> {
    private Context context;

    public ADDMemberAdapter(List<ContactListModel.DataBean.Data> data, Context context) {
        super(R.layout.adapter_new_grouping__user_recy_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ContactListModel.DataBean.Data item) {
        GlideUtils.load(context, item.getPhoto(), BaseUrl.Head_Img() + item.getPhoto(), helper.getView(R.id.imgHead));
        helper.setText(R.id.tvName, item.getName() + "(" + item.getPhone() + ")");
        CheckBox checkBox = helper.getView(R.id.mCheckBox);
        // The old listener is removed before setChecked, or restoring a recycled row's state would
        // fire it and write that value into the row's previous item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChebox());
        checkBox.setOnCheckedChangeListener((button, checked) -> item.setChebox(checked));
    }
}
