/*
 * Shows a selectable contact list for building a chat group, with load-more support. Each row
 * loads the avatar from BaseUrl.Head_Img() plus the photo value and shows the name, or the phone
 * number when the name is empty. A CheckBox mirrors the item's chebox flag, and its changes are
 * written back to the list, so the caller reads the selection from that list.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.GlideUtils;

import java.util.List;

public class CreateChatGroupAdapter extends BaseQuickAdapter<ContactListModel.DataBean.Data, BaseViewHolder> implements LoadMoreModule {

    private Context context;
    private List<ContactListModel.DataBean.Data> list;

    public CreateChatGroupAdapter(List<ContactListModel.DataBean.Data> list, Context context) {
        super(R.layout.layout_create_chat_group_recy_item, list);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void convert(BaseViewHolder holder, ContactListModel.DataBean.Data dataBean) {
        GlideUtils.load(context, dataBean.getPhoto(), BaseUrl.Head_Img() +
                        dataBean.getPhoto(),
                holder.getView(R.id.imgHead));
        // getName must not be null; an empty name falls back to getPhone converted to text.
        holder.setText(R.id.UserName,
                dataBean.getName().equals("") ? dataBean.getPhone() + ""
                        : dataBean.getName());
        CheckBox mCheckBox = holder.getView(R.id.mCheckBox);
        mCheckBox.setChecked(dataBean.isChebox());
        // The listener looks up the item's position when the box changes and sets chebox on that
        // element of list, so the flag follows the item rather than the holder.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                list.get(getItemPosition(dataBean)).setChebox(isChecked);
            }
        });
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(this);
    }
}
