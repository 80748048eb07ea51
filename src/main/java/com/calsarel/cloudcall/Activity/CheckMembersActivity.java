/*
 * Lists the members of the room passed in as the "data" extra and lets the user phone them or
 * restrict them. getDatas fetches the members with a signed key and stamp. It merges app users and
 * the other user list into a map keyed by id plus a list kept in arrival order. From these it
 * fills in, in order, the reporter (barid), the first host, any further hosts, and then every
 * remaining member with a limit switch. Toggling a switch calls limitMember, which posts
 * EventUpload(1) on success. Every phone control dials through callPhone once CALL_PHONE is
 * granted.
 */
package com.calsarel.cloudcall.Activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.EventUpload;
import com.calsarel.cloudcall.Model.GetRoomMemberModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.RoomInfoModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.listener.PermissionListener;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.tencent.mm.opensdk.utils.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class CheckMembersActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout linCY, linCYTitle, linHostTitle, linHost;
    private TextView tvFoundFree, tvFoundFreePhone, tvPeopleCalled, tvPeopleCalledPhone, tvPeopleCalledBuMen, tvRoomId;
    private RoomInfoModel.DataBeanX mdata;
    List<String> listHosts;
    /**
     * Maps user id to member. When the same id appears more than once, the later put wins, so
     * entries from the second list replace those from the first.
     */
    Map<Integer, GetRoomMemberModel.DataBean.DsrUsersBean> usersList = new HashMap<>();
    /**
     * Keeps members in the order they arrived, for building the rows below.
     */
    List<GetRoomMemberModel.DataBean.DsrUsersBean> mlistuser = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so mdata is already set if BaseActivity runs initView from
        // there. initView dereferences it right away.
        mdata = (RoomInfoModel.DataBeanX) getIntent().getSerializableExtra("data");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTtitle("查看房间成员");
        setBack();
        linCY = findViewById(R.id.linCY);
        linCYTitle = findViewById(R.id.linCYTitle);
        linHostTitle = findViewById(R.id.linHostTitle);
        linHost = findViewById(R.id.linHost);
        tvRoomId = findViewById(R.id.tvRoomId);
        tvFoundFree = findViewById(R.id.tvFoundFree);
        tvFoundFreePhone = findViewById(R.id.tvFoundFreePhone);
        tvPeopleCalled = findViewById(R.id.tvPeopleCalled);
        tvPeopleCalledPhone = findViewById(R.id.tvPeopleCalledPhone);
        tvPeopleCalledBuMen = findViewById(R.id.tvPeopleCalledBuMen);
        tvRoomId.setText(mdata.getData().getRoomid());
        findViewById(R.id.imgFoundFreePhone).setOnClickListener(this);
        findViewById(R.id.imgPeopleCalledPhone).setOnClickListener(this);
        tvFoundFreePhone.setOnClickListener(this);
        tvPeopleCalledPhone.setOnClickListener(this);
        getDatas();


    }

    //遍历集合，匹配出所有成员（主持人除外）


    private void getDatas() {
        Log.e("GetRoomMember", "getDatas:getDatas");
        KeyModel model = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetRoomMember()).addParams("userid", Constants.userid + "")
                .addParams("roomid", mdata.getData().getRoomid())
                .addParams("key", model.getKey())
                .addParams("stamp", model.getTime())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request is only logged, and the views keep their layout defaults.
                Log.e("GetRoomMember", "Exception:" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("GetRoomMember", "response:" + response.toString());


                GetRoomMemberModel model = new Gson().fromJson(response, GetRoomMemberModel.class);
                // Only state 1 fills the screen. Any other state leaves it unchanged.
                if (model.getState() == 1) {
                    //获取到房间的成员
                    GetRoomMemberModel.DataBean data = model.getData();
                    int barid = mdata.getData().getBarid();

                    // hosts is a comma-separated list of ids. For example, "12,34" gives
                    // ["12","34"]: host 12 is shown as the called person, and 34 goes into the
                    // extra-host section.
                    String[] split = mdata.getData().getHosts().split(",");
                    listHosts = Arrays.asList(split);
                    for (int i = 0; i < data.getAppUsers().size(); i++) {
                        GetRoomMemberModel.DataBean.AppUsersBean appUsersBean = data.getAppUsers().get(i);
                        GetRoomMemberModel.DataBean.DsrUsersBean bean = new GetRoomMemberModel.DataBean.DsrUsersBean(appUsersBean.getId(), appUsersBean.getPhone(), appUsersBean.getName(), appUsersBean.getBumenjc(), appUsersBean.getBumenid());
                        usersList.put(appUsersBean.getId(), bean);
                        mlistuser.add(bean);
                    }
                    for (int i = 0; i < data.getDsrUsers().size(); i++) {
                        GetRoomMemberModel.DataBean.DsrUsersBean dsrUsersBean = data.getDsrUsers().get(i);
                        GetRoomMemberModel.DataBean.DsrUsersBean bean = new GetRoomMemberModel.DataBean.DsrUsersBean(dsrUsersBean.getId(), dsrUsersBean.getPhone(), dsrUsersBean.getName(), dsrUsersBean.getBumenjc(), dsrUsersBean.getBumenid());
                        usersList.put(dsrUsersBean.getId(), bean);
                        mlistuser.add(bean);
                    }
                    // barid and every host id must be keys in usersList. get returns null for a
                    // missing key, and getName would then throw.
                    tvFoundFree.setText(usersList.get(barid).getName());
                    tvFoundFreePhone.setText(usersList.get(barid).getPhone() + "");
                    tvPeopleCalled.setText(usersList.get(Integer.parseInt(listHosts.get(0))).getName());
                    tvPeopleCalledBuMen.setText(mdata.getData().getBumenmc());
                    tvPeopleCalledPhone.setText(usersList.get(Integer.parseInt(listHosts.get(0))).getPhone() + "");

                    // With only one host there are no extra hosts, so that section title is
                    // hidden.
                    if (listHosts.size() == 1) {
                        linHostTitle.setVisibility(View.GONE);
                    } else {
                        linHostTitle.setVisibility(View.VISIBLE);
                        for (int i = 1; i < listHosts.size(); i++) {
                            View inflate = getLayoutInflater().inflate(R.layout.layout_room_info_host, null);
                            TextView tv2 = inflate.findViewById(R.id.tv2);
                            TextView tv3 = inflate.findViewById(R.id.tv3);
                            TextView tv4 = inflate.findViewById(R.id.tv4);
                            tv2.setText(usersList.get(Integer.parseInt(listHosts.get(i))).getName());
                            tv4.setText(usersList.get(Integer.parseInt(listHosts.get(i))).getBumenjc());
                            tv3.setText(usersList.get(Integer.parseInt(listHosts.get(i))).getPhone() + "");
                            // The anonymous listener can capture only an effectively final copy of
                            // the loop index.
                            int finalI = i;
                            inflate.findViewById(R.id.imgPhone).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    callPhone(usersList.get(Integer.parseInt(listHosts.get(finalI))).getPhone() + "");
                                }
                            });
                            linHost.addView(inflate);
                        }
                    }
                    // Two users in total means just the reporter and one host, so there are no
                    // other members to list.
                    if (usersList.size() == 2) {
                        linCYTitle.setVisibility(View.GONE);
                    } else {
                        linCYTitle.setVisibility(View.VISIBLE);
                        for (int i = 0; i < mlistuser.size(); i++) {
                            int memberId = mlistuser.get(i).getId();
                            // Skips hosts and the reporter. With hosts ["12","34"] and barid 5,
                            // member 40 gets a row but member 12 does not.
                            if (!listHosts.contains(String.valueOf(memberId)) && memberId != barid) {

                                View inflate = getLayoutInflater().inflate(R.layout.layout_room_info_host, null);
                                TextView tv2 = inflate.findViewById(R.id.tv2);
                                TextView tv3 = inflate.findViewById(R.id.tv3);
                                TextView tv4 = inflate.findViewById(R.id.tv4);
                                inflate.findViewById(R.id.tvRight).setVisibility(View.VISIBLE);
                                Switch aSwitch = inflate.findViewById(R.id.mSwitch);
                                aSwitch.setVisibility(View.VISIBLE);
                                // The initial state is set before the listener is attached, so it
                                // does not send a limit request.
                                aSwitch.setChecked(data.getLimit().contains(String.valueOf(memberId)));
                                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        show("设置中");
                                        limitMember(memberId, isChecked, aSwitch);
                                    }
                                });
                                tv2.setText(usersList.get(memberId).getName());
                                tv4.setText(usersList.get(memberId).getBumenjc());
                                tv3.setText(usersList.get(memberId).getPhone() + "");
                                inflate.findViewById(R.id.imgPhone).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callPhone(usersList.get(memberId).getPhone() + "");
                                    }
                                });
                                linCY.addView(inflate);
                            }
                        }
                        // If the filter left no rows, the members title is hidden after all.
                        if (linCY.getChildCount() == 0) {
                            linCYTitle.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });
    }

    /**
     * Sends limit 1 when the switch is turned on and 2 when it is turned off. A failure only shows
     * a toast, so the switch stays in its new position.
     */
    private void limitMember(int id, boolean isChecked, Switch aSwitch) {
        KeyModel model = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.LimitRoomMember()).addParams("userid", Constants.userid + "")
                .addParams("roomid", mdata.getData().getRoomid())
                .addParams("memberid", String.valueOf(id))
                .addParams("limit", (isChecked ? "1" : "2"))
                .addParams("key", model.getKey())
                .addParams("stamp", model.getTime())
                .build().execute(new BaseCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                UIUtils.showToast("设置失败");
                dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                JSONModel model = new Gson().fromJson(response, JSONModel.class);
                if (model.getState() == 1) {
                    // Success is announced on the default EventBus for any subscriber to
                    // EventUpload.
                    EventBus.getDefault().post(new EventUpload(1));
                } else {
                    UIUtils.showToast("设置失败");
                }
                // Closes the "设置中" loading indicator that the switch listener opened, on success
                // and on failure alike.
                dismiss();
            }
        });

    }

    /**
     * ACTION_CALL dials straight away rather than opening the dialer, which is why CALL_PHONE must
     * be granted at runtime. If it is denied, nothing happens.
     */
    public void callPhone(String phoneNum) {
        requestRuntimePermission(new String[]{Manifest.permission.CALL_PHONE}, new PermissionListener() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + phoneNum);
                intent.setData(data);
                startActivity(intent);
            }

            @Override
            public void onDenied(List<String> deniedPermission) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgFoundFreePhone://报案人
            case R.id.tvFoundFreePhone:
                // The number is taken from the text view that getDatas filled, so until that
                // succeeds the view's current text is dialed.
                callPhone(tvFoundFreePhone.getText().toString());
                break;
            case R.id.imgPeopleCalledPhone://被报案人
            case R.id.tvPeopleCalledPhone:
                callPhone(tvPeopleCalledPhone.getText().toString());
                break;
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_check_members;
    }
}
