/*
 * Renders each duty member as a row with a head photo and a name(phone) label, and supplies the
 * base adapter's drag module. The photo address is BaseUrl.Head_Img(), whose path ends in a slash,
 * followed by the member's photo file name.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetDutyListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.GlideUtils;

import java.util.List;

public class UpdateDutyMemberAdapter extends BaseQuickAdapter<GetDutyListModel.DataBeanX.DataBean.MemberBean, BaseViewHolder> implements DraggableModule {
    private List<GetDutyListModel.DataBeanX.DataBean.MemberBean> list;
    private Context context;

    public UpdateDutyMemberAdapter(List<GetDutyListModel.DataBeanX.DataBean.MemberBean> list, Context context) {
        super(R.layout.adapter_upload_date_duty_menber_recy_item, list);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetDutyListModel.DataBeanX.DataBean.MemberBean info) {
        // Disk caching is off, so a photo replaced at the same address is fetched again, with the
        // placeholder shown until it arrives.
        Glide.with(context)
                .load(BaseUrl.Head_Img() + info.getPhoto())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.img_shibai_user_head)
                .into((ImageView) helper.getView(R.id.imgHead));

        // A second load then goes through GlideUtils into the same ImageView, with the photo name
        // and the same address.
        GlideUtils.load(context, info.getPhoto(), BaseUrl.Head_Img() + info.getPhoto(), helper.getView(R.id.imgHead));
        // A member named A with phone 100 renders as A(100), and a null name or phone appears as
        // the text null.
        helper.setText(R.id.tvName, info.getName() + "(" + info.getPhone() + ")");
    }

    @NonNull
    @Override
    public BaseDraggableModule addDraggableModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseDraggableModule(this);
    }
}
