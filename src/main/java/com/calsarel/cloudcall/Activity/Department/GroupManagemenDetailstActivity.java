/*
 * Edits one duty group of the current department: its name, its member order and its member list.
 * The caller passes every group as a JSON array string, the index pos of the group to show, and
 * the department's user list. The chosen group's comma-separated "member" ids fill mData, which is
 * handed to the adapter together with userMap, keyed by user id. Rename, drag reordering and row
 * deletion only change groups in memory: tvsave posts the whole array to the save endpoint, while
 * deleteItem posts a copy without this group and closes the screen on success. An EventGroupManage
 * event of type 1 replaces groups and reloads the members.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.EventGroupManage;
import com.calsarel.cloudcall.Model.GetBumenUserListModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.GroupManagemenDetailstAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 类描述:部门管理-分组详情
 **/
public class GroupManagemenDetailstActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private GroupManagemenDetailstAdapter adapter;
    /**
     * Member user ids of the shown group in display order; this list object is given to the
     * adapter, so it is changed in place rather than replaced.
     */
    private List<Integer>mData=new ArrayList<>();
    /**
     * Built from the intent's user list keyed by userid; for a repeated id the last entry wins but
     * keeps the first one's position in iteration order.
     */
    private Map<Integer, GetBumenUserListModel.DataBean.Data>userMap=new LinkedHashMap<Integer, GetBumenUserListModel.DataBean.Data>();
    private List<GetBumenUserListModel.DataBean.Data>userInfoList;
    private TextView tvQName;
    /**
     * All groups of the department, each an object with a comma-separated "member" id string
     * (written here with a trailing comma) and a "name"; this whole array is what gets saved, and
     * it is reset to an empty array when parsing fails.
     */
    private JSONArray groups;
    /**
     * Index into groups of the group being edited; it is -1 when the extra is missing, in which
     * case getJSONObject throws and the catch below runs.
     */
    private int pos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so onEvent receives EventGroupManage posts only
        // while this screen exists.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initView() {
        setTtitle("分组详情");
        setBack();
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvsave();
            }
        });
        tvQName=findViewById(R.id.tvQName);
        findViewById(R.id.tvRename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEdView();
            }
        });
        findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem();
            }
        });
        findViewById(R.id.tvAddUser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current member ids, the full groups array as a string and pos, so the
                // add screen starts from the unsaved in-memory state.
                Intent intent=new Intent(GroupManagemenDetailstActivity.this,AddUserGroupManagementActivity.class);
                intent.putExtra("mData",(Serializable)mData);
                intent.putExtra("groups", groups.toString());
                intent.putExtra("pos", pos);
                startActivity(intent);
            }
        });
        String groupsTostr=getIntent().getStringExtra("groups");
        pos=getIntent().getIntExtra("pos",-1);
        userInfoList=(List<GetBumenUserListModel.DataBean.Data>) getIntent().getSerializableExtra("data");
        for (GetBumenUserListModel.DataBean.Data data:userInfoList){
            userMap.put(data.getUserid(),data);
        }

        try {
            groups = new JSONArray(groupsTostr);
            Log.e("groupsgroups","groupsTostr:"+groups.toString());
            // "member" is a comma-separated id string. For example, "12,7,30," splits into [12, 7,
            // 30], because split drops trailing empty strings; a group with no members gives none.
            String  members=groups.getJSONObject(pos).getString("member");
            JSONArray memberIds=new JSONArray();
            String[]ss=members.isEmpty()?new String[0]:members.split(",");
            for (int j=0;j<ss.length;j++){
                memberIds.put(Integer.parseInt(ss[j]));
            }
            String  name=groups.getJSONObject(pos).getString("name");
            tvQName.setText(name);


            for (int i=0;i<memberIds.length();i++){
                mData.add(memberIds.getInt(i));
            }

        } catch (JSONException e) {
            // On bad JSON or a missing pos, the screen continues with an empty groups array, a
            // placeholder title and no members.
            groups=new JSONArray();
            Log.e("groupsgroups","JSONException:"+e.toString());
            tvQName.setText("2222233");
        }


        mRecyclerView=findViewById(R.id.mRecyclerView);
        adapter=new GroupManagemenDetailstAdapter(mData,this,userMap);
        // Dragging reorders the adapter's data; the listener below only animates the row and then
        // copies the new order into groups.
        adapter.getDraggableModule().setDragEnabled(true);
        adapter.getDraggableModule().setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // Fades the lifted row from white to light grey over 300 ms; ValueAnimator.ofArgb
                // needs API 21, so older devices get no highlight.
                int oriColor = Color.rgb(245, 245, 245);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ValueAnimator colorAnimator = ValueAnimator.ofArgb(Color.WHITE,oriColor);
                    colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            viewHolder.itemView.setBackgroundColor((Integer) animation.getAnimatedValue());
                        }
                    });
                    colorAnimator.setDuration(300);
                    colorAnimator.start();
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {

                int oriColor = Color.rgb(245, 245, 245);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Reverses the start animation, returning the dropped row to white.
                    ValueAnimator colorAnimator = ValueAnimator.ofArgb(oriColor,Color.WHITE );

                    colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            viewHolder.itemView.setBackgroundColor((Integer) animation.getAnimatedValue());
                        }

                    });
                    colorAnimator.setDuration(300);
                    colorAnimator.start();

                }

                // Rewrites this group's member string from the adapter's order after the drop,
                // e.g. [7, 12, 30] becomes "7,12,30,", the same trailing-comma form initView
                // parses; nothing is sent until save.
                List<Integer>mDragData=adapter.getData();
                String groupIds="";
                for (int i=0;i<mDragData.size();i++){
                    groupIds+=mDragData.get(i)+",";
                }
                try {
                     groups.getJSONObject(pos).put("member",groupIds);
                    Log.e("groupsgroups","groupsTostr:"+groups.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("groupsgroups","JSONException:"+e.toString());
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        adapter.addChildClickViewIds(R.id.tvDelete);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // A group must keep at least one member, so the last remaining row cannot be
                // removed.
                if (mData.size()==1){
                    UIUtils.showToast("最少保留一位成员");
                    return;
                }
                try {
                    // rebuild the member list without the removed entry
                    String remainingIds="";
                    // The string is built before mData.remove so indices still match the tapped
                    // position; e.g. mData [12, 7, 30] with position 1 gives "12,30,".
                    for (int i=0;i<mData.size();i++){
                        if (i!=position){
                            remainingIds+=mData.get(i)+",";
                        }
                    }
                    groups.getJSONObject(pos).put("member",remainingIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Removes by index through the int overload, not by the Integer id value.
                mData.remove(position);
                adapter.notifyDataSetChanged();

            }
        });

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGroupManage eventBean) {
        // Only type 1 is handled: its string replaces the whole local groups array, so unsaved
        // in-memory edits on this screen are discarded.
        int type=eventBean.getType();
        if (type==1){
            String  groupsTostr=eventBean.getGroups();

            try {
                groups = new JSONArray(groupsTostr);
                String  members=groups.getJSONObject(pos).getString("member");
                JSONArray memberIds=new JSONArray();
                String[]ss=members.isEmpty()?new String[0]:members.split(",");
                for (int j=0;j<ss.length;j++){
                    memberIds.put(Integer.parseInt(ss[j]));
                }

                String  name=groups.getJSONObject(pos).getString("name");
                tvQName.setText(name);

                // Cleared and refilled instead of reassigned, keeping the list object the adapter
                // was given.
                mData.clear();
                for (int i=0;i<memberIds.length();i++){
                    mData.add(memberIds.getInt(i));
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                // The exception is thrown before mData.clear, so on a parse error groups becomes
                // empty while the displayed members stay as they were.
                groups=new JSONArray();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void deleteItem() {
        show("删除中");
        try {
            // Works on a copy made by re-parsing the string form, so the local groups array keeps
            // this group until the server accepts the change.
            JSONArray jsonArray=new JSONArray(groups.toString());
            // A group is deleted by saving the full group list without it, through the same
            // endpoint tvsave uses.
            jsonArray.remove(pos);
            KeyModel model = HttpUtils.get();
            JSONObject jsonObject = new JSONObject();
            // Request body: the caller's id, a fresh key/stamp pair, the department id and the
            // reduced groups array.
            jsonObject.put("userid", Constants.userid);
            jsonObject.put("key", model.getKey());
            jsonObject.put("stamp", model.getTime());
            jsonObject.put("bumenid", Constants.bumenid);
            jsonObject.put("groups", jsonArray);
            Log.e("SaveDutyGroupSet","jsonObject:"+jsonObject.toString());

            OkHttpUtils.postString()
                    .url(BaseUrl.SaveDutyGroupSet())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()

                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismiss();
                            Log.e("SaveDutyGroupSet","onError:"+e.toString());

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismiss();
                             JSONModel json=new Gson().fromJson(response,JSONModel.class);
                            // Only on state 1 is the group also dropped locally and the screen
                            // closed; on any other state or an error only the progress dialog is
                            // hidden.
                            if (json.getState()==1){
                                groups.remove(pos);
                                finish();
                            }


                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void tvsave() {
        show("保存中");
        try {
            KeyModel model = HttpUtils.get();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", Constants.userid);
            jsonObject.put("key", model.getKey());
            jsonObject.put("stamp", model.getTime());
            jsonObject.put("bumenid", Constants.bumenid);
            // Sends the in-memory array for every group of the department, including any rename,
            // reorder or member removal made on this screen.
            jsonObject.put("groups", groups);
            Log.e("groupsgroups","jsonObject:"+jsonObject.toString());

            OkHttpUtils.postString()
                    .url(BaseUrl.SaveDutyGroupSet())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()

                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismiss();
                            Log.e("SaveDutyGroupSet","onError:"+e.toString());

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismiss();
                             JSONModel json=new Gson().fromJson(response,JSONModel.class);
                            // On success the title is refreshed from the group's stored name; on
                            // failure the edits stay only in memory.
                            if (json.getState()==1){
                                try {
                                   JSONObject obj= groups.getJSONObject(pos);
                                   String  name= obj.getString("name");
                                   tvQName.setText(name);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setEdView() {
        // The popup is prefilled with the current title, which may be the placeholder when parsing
        // failed.
        String tvName=tvQName.getText().toString();
        new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .isDarkTheme(false).isViewMode(true)
                .asInputConfirm("设置分组名称", null,tvName,
                        "请输入分组名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                try {
                                    // Names over 16 characters are rejected with an error dialog
                                    // that reports the length, e.g. 20 for a 20-character name;
                                    // empty input is ignored; a valid name updates only groups and
                                    // the title until save.
                                    if (text.length()>16){
                                        ShowDialog("错误","您最多可以输入16个字，当前输入了"+text.length()+"个字",SweetAlertDialog.ERROR_TYPE);
                                        return;
                                    }if (!TextUtils.isEmpty(text)){
                                        JSONObject obj= groups.getJSONObject(pos);
                                        obj.put("name",text);
                                        tvQName.setText(text);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        },
                        new OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        },
                        R.layout.my_xpopup_center_impl_confirm)
                .show();

    }


    @Override
    protected int layoutId() {
        return R.layout.activity_group_managemen_detailst;
    }

}
