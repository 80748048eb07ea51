/*
 * Lists duty shifts with their start and end clock times, their members, and an on-duty marker for
 * a shift that covers the current moment. Load-more support is added through the library module.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetDutyListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 值班列表
 */
public class OnDutyPlanAdapter extends BaseQuickAdapter<GetDutyListModel.DataBeanX.DataBean, BaseViewHolder> implements LoadMoreModule {
    private Context context;
    private List<GetDutyListModel.DataBeanX.DataBean> list;

    public OnDutyPlanAdapter(List<GetDutyListModel.DataBeanX.DataBean> data, Context context) {
        super(R.layout.adapter_on_dytu_plan, data);
        this.context = context;
        this.list = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetDutyListModel.DataBeanX.DataBean item) {

        // start and end are compared below with the current time in seconds, so the marker logic
        // treats them as epoch seconds.
        long start = item.getStart();
        long end = item.getEnd();
        helper.setText(R.id.tvStarTime, DateUtils.toStrTimeHHMM(start));
        helper.setText(R.id.tvEndTime, DateUtils.toStrTimeHHMM(end));
        // Milliseconds are divided by 1000 to match start and end.
        long time = new Date().getTime()/1000L;//系统时间（秒）
        List<GetDutyListModel.DataBeanX.DataBean.MemberBean> member = item.getMember();
        String userInfo="";
        // Every name is followed by a comma, so members A and B show as "A,B,". An empty member
        // list shows "".
        for (int i = 0; i < member.size(); i++) {
            userInfo+=member.get(i).getName()+",";
        }
        helper.setText(R.id.tvUserInfo,userInfo);
        // Both bounds are strict, so a time exactly equal to start or end does not show the
        // marker.
        if (time>start&&time<end){//正在值班中
            helper.setVisible(R.id.tvZhiban,true);
        }else{
            helper.setVisible(R.id.tvZhiban,false);
        }

    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(this);
    }
}
