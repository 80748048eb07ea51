/*
 * Lists duty slots, one row per slot, showing its start and end time and the names of its members,
 * and supplies the base adapter's drag module. Both times are formatted by DateUtils.toStrTimeHHMM
 * from the raw start and end values.
 */
package com.calsarel.cloudcall.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calsarel.cloudcall.Model.GetDutyListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.DateUtils;

import java.util.List;

public class UserGetsPersonaDutyScheduleAdapter extends BaseQuickAdapter<GetDutyListModel.DataBeanX.DataBean, BaseViewHolder> implements DraggableModule {
    private List<GetDutyListModel.DataBeanX.DataBean> list;
    private Context context;

    public UserGetsPersonaDutyScheduleAdapter(List<GetDutyListModel.DataBeanX.DataBean> list, Context context) {
        super(R.layout.adapter_usergetspersonadutyschedule_1management_recy_item, list);
        this.context = context;
        this.list = list;
    }

    @Override
    protected void convert(BaseViewHolder helper, GetDutyListModel.DataBeanX.DataBean info) {
        // start is read as an int and end as a long, and both are passed to the same formatter
        // name.
        int start = info.getStart();
        long end = info.getEnd();
        helper.setText(R.id.tvStarTime, DateUtils.toStrTimeHHMM(start));
        helper.setText(R.id.tvEndTime, DateUtils.toStrTimeHHMM(end));
        List<GetDutyListModel.DataBeanX.DataBean.MemberBean> member = info.getMember();
        // Each name is followed by a comma, so members A and B give "A,B," and an empty member
        // list gives an empty label; a null list makes member.size() throw.
        String userInfo = "";
        for (int i = 0; i < member.size(); i++) {
            GetDutyListModel.DataBeanX.DataBean.MemberBean memberBean = member.get(i);
            userInfo = userInfo + memberBean.getName() + ",";
        }
        helper.setText(R.id.tvUserInfo, userInfo);
    }

    @NonNull
    @Override
    public BaseDraggableModule addDraggableModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseDraggableModule(this);
    }
}
