/*
 * Edits the members of one duty plan passed in as "data": rows can be dragged into a new order,
 * deleted, or added from AddDutyMemberActivity. Each change sends the whole ordered,
 * comma-separated user id string at once. memberlist is shared with the adapter, and saved holds
 * the list the server last accepted. restore copies saved back when the upload fails or the
 * response has a state other than 1. Added users arrive as an EventBus AddUserEvent, so the
 * activity registers in onCreate and unregisters in onDestroy.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.AddUserEvent;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.GetBumenUserListModel;
import com.calsarel.cloudcall.Model.GetDutyGroupSetModel;
import com.calsarel.cloudcall.Model.GetDutyListModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.UpdateDutyMemberAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改值班成员
 */
public class UpdateDutyMemberActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private UpdateDutyMemberAdapter adapter;
    /**
     * The adapter's own list: drag moves, deletes and added users all change it in place, and its
     * order is the order that is uploaded.
     */
    private List<GetDutyListModel.DataBeanX.DataBean.MemberBean> memberlist = new ArrayList<>();
    /**
     * The members as the server last took them; a change it did not take is undone to these.
     */
    private List<GetDutyListModel.DataBeanX.DataBean.MemberBean> saved = new ArrayList<>();
    private List<GetDutyGroupSetModel.DataBean.Data> mList = new ArrayList<>();
    private GetDutyListModel.DataBeanX.DataBean data;
    private List<GetBumenUserListModel.DataBean.Data> userList = new ArrayList<>();
    /**
     * Department users keyed by user id; the LinkedHashMap keeps the server's order, and a
     * repeated id keeps the later entry.
     */
    private Map<Integer, GetBumenUserListModel.DataBean.Data> userMap = new LinkedHashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must be registered before AddDutyMemberActivity posts AddUserEvent, and
        // this call stays paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("值班成员");
        findViewById(R.id.tvAddUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This local list shadows the mList field; it carries the current member ids as
                // Integers to AddDutyMemberActivity as a Serializable ArrayList under "mData".
                List<Integer> mList = new ArrayList<>();

                String arr = "";
                for (int i = 0; i < memberlist.size(); i++) {
                    arr += memberlist.get(i).getUserid() + ",";
                    mList.add(Integer.valueOf(memberlist.get(i).getUserid()));
                }
                Intent intent = new Intent(UpdateDutyMemberActivity.this, AddDutyMemberActivity.class);
                intent.putExtra("mData", (Serializable) mList);
                startActivity(intent);
            }
        });
        // The plan comes from the "data" extra that OnDutyPlanActivity sets, and the rest of the
        // screen depends on it, including dutyid for every upload.
        data = (GetDutyListModel.DataBeanX.DataBean) getIntent().getSerializableExtra("data");
        memberlist.clear();
        memberlist.addAll(data.getMember());
        // saved starts as a copy of the incoming members, so if the first upload fails, the list
        // goes back to what the plan held when the screen opened.
        saved.addAll(memberlist);
        Log.e("myData", "myData:" + data.toString());

        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter = new UpdateDutyMemberAdapter(memberlist, this);
        // The draggable module moves rows inside memberlist while the user drags; the new order is
        // uploaded only once the drag ends.
        adapter.getDraggableModule().setDragEnabled(true);
        adapter.getDraggableModule().setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder holder, int pos) {

                // While a row is held, its background fades from white to light grey over 300 ms,
                // and onItemDragEnd runs the reverse; ValueAnimator.ofArgb needs API 21, so older
                // devices skip the colour change.
                int endColor = Color.rgb(245, 245, 245);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ValueAnimator v = ValueAnimator.ofArgb(Color.WHITE, endColor);
                    v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            holder.itemView.setBackgroundColor((int) animation.getAnimatedValue());
                        }
                    });
                    v.setDuration(300);
                    v.start();
                }

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder pressedholder, int frompos, RecyclerView.ViewHolder target, int topos) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder holder, int pos) {


                int startColor = Color.rgb(245, 245, 245);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ValueAnimator v = ValueAnimator.ofArgb(startColor, Color.WHITE);
                    v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            holder.itemView.setBackgroundColor((int) animation.getAnimatedValue());
                        }
                    });
                    v.setDuration(300);
                    v.start();
                }

                // Example: after a drag leaves users 7, 3 and 9 in that order, arr is "7,3,9,",
                // trailing comma included, and it is sent as is.
                String arr = "";
                for (int i = 0; i < memberlist.size(); i++) {
                    arr += memberlist.get(i).getUserid() + ",";
                }
                uploadData(arr);


            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);

        // Only taps on the tvDelete view reach the listener below.
        adapter.addChildClickViewIds(R.id.tvDelete);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {

                // At least one member must remain: with a single row the tap only shows a toast,
                // and nothing is sent.
                if (memberlist.size() == 1) {
                    UIUtils.showToast("最少保留一位成员");
                    return;
                }
                // The row disappears at once, before the server answers; if the upload fails or is
                // refused, restore puts it back.
                memberlist.remove(i);
                baseQuickAdapter.notifyDataSetChanged();
                String arr = "";
                for (int j = 0; j < memberlist.size(); j++) {
                    arr += memberlist.get(j).getUserid() + ",";
                }

                uploadData(arr);
            }
        });

    }


    /**
     * Sends the whole ordered member string for this duty. The dialog from show() is dismissed on
     * both the error and the response path; on a failure the list goes back to the saved members.
     */
    private void uploadData(String str) {
        // The dialog from show() stays up until one of the two callbacks dismisses it.
        show("修改中");
        Log.e("UpdateDutyMember", "UpdateDutyMember:" + str);
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get()
                .url(BaseUrl.UpdateDutyMember())
                .addParams("userid", "" + Constants.userid)
                .addParams("bumenid", "" + Constants.bumenid)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .addParams("dutyid", data.getDutyid() + "")
                .addParams("member", str)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("UpdateDutyMember", "onError:" + e.toString());
                        dismiss();
                        UIUtils.showToast("修改失败");
                        restore();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("UpdateDutyMember", "onResponse:" + response.toString());
                        // The response is parsed with GetDutyListModel only to read its state.
                        GetDutyListModel gsonModel = new Gson().fromJson(response, GetDutyListModel.class);

                        dismiss();
                        if (gsonModel.getState() == 1) {
                            // A new copy is made so that later in-place edits of memberlist do not
                            // also change saved.
                            saved = new ArrayList<>(memberlist);
                        } else {
                            restore();
                        }
                    }
                });
    }

    /**
     * The list object is refilled rather than replaced, because the adapter keeps a reference to
     * memberlist.
     */
    private void restore() {
        memberlist.clear();
        memberlist.addAll(saved);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected int layoutId() {
        return R.layout.activity_update_duty_member;
    }


    /**
     * Refills userList from the department user list and writes each user into userMap without
     * clearing it first, so ids missing from a later response keep their old entries.
     */
    private void getUserInfo() {
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get()
                .url(BaseUrl.GetBumenUserList())
                .addParams("userid", "" + Constants.userid)
                .addParams("bumenid", "" + Constants.bumenid)
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetBumenUserList", "onError:" + e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        GetBumenUserListModel gsonModel = new Gson().fromJson(response, GetBumenUserListModel.class);
                        if (gsonModel.getState() == 1) {
                            List<GetBumenUserListModel.DataBean.Data> list = gsonModel.getData().getData();
                            userList.clear();
                            userList.addAll(list);

                            for (GetBumenUserListModel.DataBean.Data data : list) {
                                userMap.put(data.getUserid(), data);
                            }

                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddUserEvent event) {
        // The users picked in AddDutyMemberActivity, given as contact records.
        List<ContactListModel.DataBean.Data> messgae = event.getMessgae();
        Log.e("AddUserEvent", "messgae:" + messgae.toString());

        StringBuilder userids = new StringBuilder();
        // Picked users go after the current members, which keep their order: with members [7, 3]
        // and a pick of [5], the upload string is "7,3,5,"; nothing here skips an id that is
        // already a member.
        List<GetDutyListModel.DataBeanX.DataBean.MemberBean> list = new ArrayList<>();
        list.addAll(memberlist);

        for (int i = 0; i < messgae.size(); i++) {
            // Only user id, name, phone and photo are copied into each new member row.
            GetDutyListModel.DataBeanX.DataBean.MemberBean model = new GetDutyListModel.DataBeanX.DataBean.MemberBean();
            model.setUserid(messgae.get(i).getUserid());
            model.setName(messgae.get(i).getName());
            model.setPhone(messgae.get(i).getPhone());
            model.setPhoto(messgae.get(i).getPhoto());
            list.add(model);
        }

        memberlist.clear();
        memberlist.addAll(list);

        for (int i = 0; i < list.size(); i++) {
            userids.append(list.get(i).getUserid());
            userids.append(",");
        }

        // The rows are refreshed before the upload, so a failed upload leaves restore to remove
        // the added users again.
        adapter.notifyDataSetChanged();
        uploadData(userids.toString());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching the activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
