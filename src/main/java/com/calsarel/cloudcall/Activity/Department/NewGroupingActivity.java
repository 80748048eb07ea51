/*
 * Builds a new duty group from the department users passed in and saves it together with the
 * existing groups. The save button gathers the ids of the checked users into a comma-separated
 * string and asks for a group name in a popup. Only a non-empty name of at most 16 characters
 * leads to save. save posts one JSON body holding the whole group set, the received groups plus
 * the new one, and closes the screen when the server answers with state 1.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.GetBumenUserListModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.NewGroupingAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describle 新建分组
 */
public class NewGroupingActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private NewGroupingAdapter adapter;
    private List<GetBumenUserListModel.DataBean.Data> mlist = new ArrayList<>();
    /**
     * Existing groups as name/member objects, parsed from the groups extra. It is never extended
     * in place, so it always matches what the previous screen sent.
     */
    private JSONArray groups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("新建分组");
        // Replaces the empty initial list with the department users from the intent. The adapter
        // is built on this list afterwards, so this line must come first.
        mlist = (List<GetBumenUserListModel.DataBean.Data>) getIntent().getSerializableExtra("data");
        String mgroups = getIntent().getStringExtra("groups");
        try {
            groups = new JSONArray(mgroups);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed groups text falls back to no existing groups, so a save would send only
            // the new group.
            groups = new JSONArray();
        }
        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter = new NewGroupingAdapter(mlist, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.layout_null_data);

        findViewById(R.id.tvmSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userID = "";
                // Collects the checked users in list order, each id followed by a comma. Users 3
                // and 7 checked give "3,7,", the format GroupManagementActivity splits back into
                // ids.
                for (int i = 0; i < mlist.size(); i++) {
                    if (mlist.get(i).isChebox()) {
                        userID = userID + mlist.get(i).getUserid() + ",";
                    }
                }
                // An empty string means nobody is checked. The name prompt opens only when at
                // least one user is.
                if (TextUtils.isEmpty(userID)) {
                    UIUtils.showToast("请选择成员");
                } else {
                    setEdView(userID);
                }
            }
        });
    }

    private void setEdView(String member) {
        new XPopup.Builder(NewGroupingActivity.this)
                .hasStatusBarShadow(false)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .autoOpenSoftInput(true)
                .isDarkTheme(false)
                .isViewMode(true)
                .asInputConfirm("设置分组名称", null, "",
                        "请输入分组名称",
                        new OnInputConfirmListener() {

                            @Override
                            public void onConfirm(String text) {
                                try {
                                    // The length is checked before emptiness. A name that is too
                                    // long shows an error, and nothing is saved.
                                    if (text.length() > 16) {
                                        ShowDialog("错误", "您最多可以输入16个字，当前输入了" + text.length() + "个字", SweetAlertDialog.ERROR_TYPE);
                                        return;
                                    }
                                    // An empty name is ignored without any message.
                                    if (!TextUtils.isEmpty(text)) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("name", text);
                                        jsonObject.put("member", member);
                                        save(jsonObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, R.layout.my_xpopup_center_impl_confirm)
                .show();
    }

    /**
     * 保存分组
     */
    private void save(JSONObject jsonObject) {
        try {
            KeyModel keyModel = HttpUtils.get();
            JSONObject body = new JSONObject();
            body.put("userid", Constants.userid);
            body.put("key", keyModel.getKey());
            body.put("stamp", keyModel.getTime());
            body.put("bumenid", Constants.bumenid);
            // The new group is appended to a copy of the existing groups, so the request carries
            // every group, not just the new one, and a retry after a failure sends it once.
            body.put("groups", new JSONArray(groups.toString()).put(jsonObject));
            // Posted as a JSON string body, unlike the GET loads on the other screens, carrying
            // userid, key, stamp, bumenid and the groups array.
            OkHttpUtils.postString()
                    .url(BaseUrl.SaveDutyGroupSet())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(body.toString())
                    .build()
                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismiss();
                            Log.e("SaveDutyGroupSet", "onError:" + e.toString());
                            // On failure the screen stays open with the checked users, so save can
                            // be tried again.
                            UIUtils.showToast("添加失败");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismiss();
                            JSONModel jsonModel = new Gson().fromJson(response, JSONModel.class);
                            if (jsonModel.getState() == 1) {
                                UIUtils.showToast("添加成功");
                                // Closing returns to the screen that started this one.
                                // GroupManagementActivity reloads its groups in onResume. Any
                                // state other than 1 leaves this screen open with no message.
                                finish();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_new_grouping;
    }
}
