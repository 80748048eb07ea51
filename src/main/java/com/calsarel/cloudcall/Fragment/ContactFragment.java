/*
 * Shows the user's contacts as a sorted list under a header with entries for new friend requests
 * and collaborating departments. The view is built in onCreate, which also fetches the contact
 * list and the pending request count, and onCreateView just hands back that view. Fetched contacts
 * are kept in cData and mirrored into the shared Constants.lxrList and Constants.UserMap, then
 * initData turns them into display rows in mList, the list the adapter holds. Local additions and
 * removals edit cData and rerun the same rebuild, and a red badge on the header tracks the pending
 * request count alongside MainActivity's tab badge.
 */
package com.calsarel.cloudcall.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Activity.AddContactsActivity;
import com.calsarel.cloudcall.Activity.ChatActivity;
import com.calsarel.cloudcall.Activity.CreateChatGroupActivity;
import com.calsarel.cloudcall.Activity.Department.ListOfCollaboratingDepartmentsActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Activity.NewFriendListActivity;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.ContactModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.NewFriendListModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.ContactAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.listener.PermissionListener;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ContactFragment extends Fragment implements View.OnClickListener{
    private View v;

    /**
     * Display rows. This same list object is handed to the adapter, so initData refills it in
     * place and then notifies the adapter.
     */
    private List<ContactModel> mList = new ArrayList<>();

    private RecyclerView mRecyclerView;

    private ContactAdapter contactAdapter;

    private ImageView AddUser,AddQL;
    //新的朋友个数
    private TextView tvRedDian;
    /**
     * Pending friend requests from the last successful getNewFriend response, null until then.
     */
    private List<NewFriendListModel.DataBean.Data> data;
    /**
     * Raw contacts from the last getData response, plus any added by AddmData or dropped by
     * removeItem. Each rebuild of UserMap and mList starts from here.
     */
    private List<ContactListModel.DataBean.Data> cData = new ArrayList<>();
    /**
     * Returns a new fragment on every call, not a shared one.
     */
    public static ContactFragment getInstance() {
        return new ContactFragment();
    }

    /**
     * -1 means no scroll is in progress. The scroll listener stores the real state and resets it
     * to -1 once scrolling goes idle.
     */
    private int mScrollState = -1;//滚动状态
    private boolean mScrolltype = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScrollState = -1;

        // The view is inflated here, before getData and getNewFriend start, so tvRedDian and the
        // adapter already exist when their callbacks arrive. onCreateView only returns this view.
        v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fragment_msg, null);
        initUI(v);

        getData();
        // The pending-request count is fetched separately and only touches the badges.
        getNewFriend();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initUI(View v) {
        AddQL = v.findViewById(R.id.AddQL);
        AddUser = v.findViewById(R.id.AddUser);

        AddQL.setOnClickListener(this);
        AddUser.setOnClickListener(this);

        mRecyclerView = v.findViewById(R.id.mRecyclerView);

        //        初始化LayoutManager，设置RecyclerView的滚动方向是竖直方向
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        contactAdapter = new ContactAdapter(mList, getActivity());

        // The header holds the new-friend and collaboration entries and the tvRedDian badge, so
        // taps on those entries also go to onClick.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_contact_head_view, null);
        view.findViewById(R.id.linNewFriend).setOnClickListener(this);
        view.findViewById(R.id.linDepartmentOfCollaboration).setOnClickListener(this);

        tvRedDian = view.findViewById(R.id.tvRedDian);

        contactAdapter.addHeaderView(view);
        mRecyclerView.setAdapter(contactAdapter);

        // Only taps on an item's linItem child open a chat. The position is passed straight to
        // startChat, which reads the row from mList.
        contactAdapter.addChildClickViewIds(R.id.linItem);
        contactAdapter.setOnItemChildClickListener((adapter, childView, position) -> {
            startChat(position);
        });

//        滑动监听
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mScrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll callbacks that arrive before any state change are ignored.
                if (mScrollState == -1) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int firstVisibleItemPosition = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }

                // Going idle ends the scroll, so the state goes back to -1.
                if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    //停止
                    mScrollState = -1;
                }
            }
        });
    }

    //开始聊天，跳转页面
    private void startChat(int position) {
        // Audio recording and storage access are requested before a chat opens. The cast below
        // requires the fragment to be hosted by MainActivity.
        String[] strings = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ((MainActivity) getActivity()).requestRuntimePermission(strings, new PermissionListener() {
            @Override
            public void onGranted() {
                // Name and photo are looked up in Constants.UserMap by userid, so the map must
                // hold this contact. It does after getData, AddmData or removeItem, because each
                // builds the map and mList from the same list.
                int userid = mList.get(position).getUserid();
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userid", userid);
                intent.putExtra("type", 1);
                intent.putExtra("toUserName", Constants.UserMap.get(userid).getName());
                intent.putExtra("toUserHeadImg", Constants.UserMap.get(userid).getPhoto());                    //对方头像
                startActivity(intent);

            }

            // On denial nothing is opened and the user stays on this screen.
            @Override
            public void onDenied(List<String> deniedPermissions) {
            }
        });



    }

    //    获取 ContactList
    private void getData() {
        // Each request carries the key and stamp pair from HttpUtils.get() alongside the user id.
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils
                .get()
                .url(BaseUrl.GetContactList())
                .addParams("userid", Constants.userid + "")
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        ContactListModel contactListModel = gson.fromJson(response, ContactListModel.class);
                        // Only state 1 counts as success. Any other state, or a network error,
                        // leaves the current list unchanged.
                        if (contactListModel.getState() == 1) {
                            List<ContactListModel.DataBean.Data> data = contactListModel.getData().getData();
                            Constants.lxrList.clear();              //底下这步将data集合转存到Global静态类中
                            Constants.lxrList.addAll(data);
                            cData.clear();
                            cData.addAll(data);
                            // If two entries share a userid, the later one becomes the map value,
                            // while LinkedHashMap keeps that key at its first position.
                            Map<Integer, ContactListModel.DataBean.Data> map = new LinkedHashMap<>();
                            for (int i = 0; i < data.size(); i++) {
                                map.put(data.get(i).getUserid(), data.get(i));
                            }
                            Constants.UserMap = map;     //底下这步将data的数据按 Userid进行存储
                            initData(data);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }

    /**
     * Rebuilds mList from the given contacts. Each contact becomes a ContactModel with a display
     * name, a full avatar URL and an initials word, then the list is sorted and the adapter
     * refreshed.
     */
    private void initData(List<ContactListModel.DataBean.Data> list){

        mList.clear();
        List<String> mListZM = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            String name = list.get(i).getName();

            // An empty name falls back to the phone number. With the comma separator each
            // character gives one piece, so 张三 gives ZHANG,SAN.
            String pinyin = Pinyin.toPinyin(name.equals("") ? String.valueOf(list.get(i).getPhone()) : list.get(i).getName(), ",");

            String[] split = pinyin.split(",");

            for (int j = 0; j < split.length; j++) {
                // Keeping the first letter of each piece turns ZHANG,SAN into Z and S, which the
                // loop below joins into the word ZS.
                split[j] = split[j].substring(0, 1);
            }

            StringBuffer ZM = new StringBuffer();
            for (int z = 0; z < split.length; z++) {
                ZM.append(split[z]);
            }
            String buMen = list.get(i).getBumenmc();
            String ShowBuMen = TextUtils.isEmpty(buMen)?"":"("+buMen+")";
            // For example, the name 张三 in department 销售 shows as 张三(销售). With no department the
            // brackets are left off.
            String displayName = list.get(i).getName().equals("") ? list.get(i).getPhone() + ShowBuMen: list.get(i).getName() + ShowBuMen;

            String headImg = "";
            // Contacts without a photo keep an empty headImg instead of a bare base URL.
            if (!TextUtils.isEmpty(list.get(i).getPhoto())) {
                headImg = BaseUrl.Head_Img() + list.get(i).getPhoto();
            }
            int userid = list.get(i).getUserid();
            ContactModel contactModel = new ContactModel(displayName, headImg, userid);
            contactModel.setWord(String.valueOf(ZM));

            mList.add(contactModel);

        }

//        排序
        Collections.sort(mList, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel contactModel, ContactModel t1) {
                // Words that start with A to Z come before all others, and otherwise words compare
                // by their uppercase form. For example, ZS sorts before 138, and LS before ZS.
                char[] chars = contactModel.getWord().toUpperCase().toCharArray();
                char[] chars1 = t1.getWord().toUpperCase().toCharArray();
                if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(String.valueOf(chars[0])) && "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(String.valueOf(chars1[0]))) {
                    return 1;
                }
                if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(String.valueOf(chars[0])) && !"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(String.valueOf(chars1[0]))) {
                    return -1;
                }
                return contactModel.getWord().toUpperCase().compareTo(t1.getWord().toUpperCase());
            }
        });


        for (int i = 0; i < mList.size(); i++) {
            if (!mListZM.contains(mList.get(i).getIndexword())) {
                mListZM.add(mList.get(i).getIndexword());
            }
        }

        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    //刷新列表数据
    public void refreshData(){
        getData();
    }

    //实时添加新通讯录成员
    public void AddmData(ContactListModel.DataBean.Data listData){
        // Appends the contact, then rebuilds UserMap and the rows from the whole of cData.
        cData.add(listData);
        Log.e("添加新的联系人","新联系人"+listData.toString());
        Map<Integer,ContactListModel.DataBean.Data> map = new LinkedHashMap<>();
        for (int i = 0; i < cData.size(); i++) {
                map.put(cData.get(i).getUserid(),cData.get(i));
        }
        Constants.UserMap = map;
        initData(cData);
    }

//实时处理朋友撤回消息
    public void removeItem(int i){
        // The argument is a userid. The loop does not stop at a match, so with duplicates only the
        // last matching entry is removed. With no match nothing is removed, but the map and rows
        // are still rebuilt.
        Log.e("removeItem","uid:"+i);
        int index = -1;
        for (int j = 0; j < cData.size(); j++) {
            if (i == cData.get(j).getUserid())
                index = j;
        }

        if (index != -1)
            cData.remove(index);

        Map<Integer,ContactListModel.DataBean.Data> map = new LinkedHashMap<>();
        for (int k = 0; k < cData.size(); k++) {
            map.put(cData.get(k).getUserid(),cData.get(k));
        }

        Constants.UserMap = map;
        initData(cData);
    }



    //获取申请联系人列表
    public void getNewFriend() {
        Log.e("getNewFriend","getNewFriend");
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils
                .get()
                .url(BaseUrl.GetApplayContactList())
                .addParams("userid",  Constants.userid +"")
                .addParams("key", keyModel.getKey())
                .addParams("stamp",keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError","onError:"+e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Gson gson = new Gson();
                        NewFriendListModel listModel  = gson.fromJson(response, NewFriendListModel.class);
                        // On success the request count drives the MainActivity tab badge,
                        // Constants.contactNum and the header badge, which is hidden at zero.
                        if (listModel.getState() == 1){
                            data = listModel.getData().getData();
                            MainActivity mainActivity = (MainActivity) getActivity();
                            // getActivity() returns null once the fragment is detached, and then
                            // the tab badge update is skipped.
                            if (mainActivity!=null){
                            mainActivity.setmTabNum(data.size());
                            }
                            Constants.contactNum = data.size();
                            tvRedDian.setVisibility(data.size()==0?View.GONE:View.VISIBLE);
                            tvRedDian.setText(String.valueOf(data.size()));
                         }
                     }
             });        }

    /**
     * Sets the header badge from a count given by the caller, hiding it at zero the same way
     * getNewFriend does.
     */
    public void setTabNum(int num) {

        tvRedDian.setVisibility(num == 0?View.GONE:View.VISIBLE);
        tvRedDian.setText(String.valueOf(num));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.AddQL:
                getActivity().startActivity(new Intent(getActivity(), CreateChatGroupActivity.class));
                break;
            case R.id.AddUser:  //添加好友
                getActivity().startActivity(new Intent(getActivity(), AddContactsActivity.class));
                break;
            //新的朋友
            case R.id.linNewFriend:
                // Opening the new-friend list clears all three badge stores before the list screen
                // starts.
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity!=null){
                    mainActivity.setmTabNum(0);
                }
                Constants.contactNum = 0;
                tvRedDian.setVisibility( View.GONE);
                Intent intent = new Intent(getActivity(), NewFriendListActivity.class);
                getActivity().startActivity(intent);
                break;
            //*协同部门
            case R.id.linDepartmentOfCollaboration:
                Intent collaborationIntent = new Intent(getActivity(), ListOfCollaboratingDepartmentsActivity.class);
                collaborationIntent.putExtra("type",1);
                getActivity().startActivity(collaborationIntent);
                break;
        }

    }
}
