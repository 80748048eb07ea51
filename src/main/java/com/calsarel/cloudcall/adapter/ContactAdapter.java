/*
 * Shows a contact list grouped under index words. Each row gets an avatar loaded with Glide, the
 * user name, and a tv_key header whose visibility depends on the previous item's index word. Items
 * with equal index words must sit next to each other for each header to appear once per group.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.ContactModel;
import com.calsarel.cloudcall.R;

import java.util.List;

public class ContactAdapter extends BaseQuickAdapter<ContactModel, BaseViewHolder> {

    private Context context;
    /**
     * Same list given to the base adapter; convert indexes it by adapter position to compare
     * neighbouring index words.
     */
    private List<ContactModel> list;

    public ContactAdapter(List<ContactModel> list, Context context) {
        super(R.layout.adapter_contact, list);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void convert(BaseViewHolder holder, ContactModel contactModel) {
        // Position 0 always shows the index key. From position 1 on, the key is hidden when this
        // item and the one before it share an index word, and shown otherwise. getIndexword must
        // not be null there.
        if (getItemPosition(contactModel) == 0) {
            holder.getView(R.id.tv_key).setVisibility(View.VISIBLE);
        } else {
            if (list.get(getItemPosition(contactModel)).getIndexword()
                    .equals(list.get(getItemPosition(contactModel)-1).getIndexword())) {
                holder.getView(R.id.tv_key).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_key).setVisibility(View.VISIBLE);
            }
        }
        holder.setText(R.id.tv_key, contactModel.getIndexword());
        // DiskCacheStrategy.NONE keeps the avatar out of Glide's disk cache, so it is fetched
        // again unless it is still in memory; img_shibai_user_head shows until it loads.
        Glide.with(context)
                .load(contactModel.getUrl())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.img_shibai_user_head)
                .into((ImageView) holder.getView(R.id.imgHead));

        holder.setText(R.id.UserName, contactModel.getUserName());
    }
}
