/*
 * Shows a record's photos, loading each one by its file name under the room image base URL.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.RoomInfoModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;

import java.util.List;

/**
 * 会议室记录详情图片adapter
 */
public class RecordDetailsAdapter extends BaseQuickAdapter<RoomInfoModel.DataBeanX.DataBean.PhotosBean, BaseViewHolder> {
    private Context context;
    private List<RoomInfoModel.DataBeanX.DataBean.PhotosBean> list;

    public RecordDetailsAdapter(List<RoomInfoModel.DataBeanX.DataBean.PhotosBean> data, Context context) {
        super(R.layout.adapter_record_detail, data);
        this.context=context;
        this.list=data;
    }



    @Override
    protected void convert(BaseViewHolder holder, RoomInfoModel.DataBeanX.DataBean.PhotosBean bean) {
        // The URL is BaseUrl.Room_Img() with the file name appended. No placeholder is set, so the
        // cell stays as it is until the image loads.
        Glide.with(context).load(BaseUrl.Room_Img()+bean.getFilename()).into((ImageView) holder.getView(R.id.img));
    }
}
