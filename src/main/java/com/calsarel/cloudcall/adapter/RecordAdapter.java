/*
 * Renders record rows: start time, place, reporter, host and department name, one row per model
 * entry. Load-more support is added through the library module.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.RecordModel;
import com.calsarel.cloudcall.R;

import java.util.List;

/**
 * 记录适配器
 */
public class RecordAdapter extends BaseQuickAdapter<RecordModel.DataBeanX.DataBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;
    private List<RecordModel.DataBeanX.DataBean> list;

    public RecordAdapter(List<RecordModel.DataBeanX.DataBean> data, Context context) {
        super(R.layout.adapter_record, data);
        this.context=context;
        this.list=data;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordModel.DataBeanX.DataBean item) {

        // replaceAll turns every "T" into a space, so a date-T-time string shows with a space
        // between date and time.
        helper.setText(R.id.tvStartTime,item.getKssj().replaceAll("T"," "));//开始时间

        helper.setText(R.id.tvAddress,item.getDidian());//地址

        // An empty reporter string is replaced by a fixed label. Any other value is shown
        // unchanged.
        helper.setText(R.id.TvRecordName,!"".equals(item.getBoanren())?item.getBoanren():"匿名");//报案人

        helper.setText(R.id.TvCalledName,item.getHostname());//主持人

        helper.setText(R.id.TvBuMen,item.getBumenmc());//发送 部门 名称
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(this);
    }
}
