/*
 * Shows the rooms in a RecyclerView whose adapter is built over mList. getData() refills mList
 * from the server and redraws the rows, and a tap maps its position back into mList to open that
 * room. getData() uses the adapter made in onCreateView(), and onResume() calls it only after the
 * view exists. A failed request, or an answer with any state other than 1, leaves the rows
 * unchanged.
 */
package com.calsarel.cloudcall.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsarel.cloudcall.Activity.ChatActivity;
import com.calsarel.cloudcall.Model.ContactListModel;
import com.calsarel.cloudcall.Model.GetChatRoomListModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.HomeMsgAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The 消息 tab: the user's chat rooms (GetChatRoomList), latest first. A tap opens the room's chat
 * with the extras ChatActivity reads for its kind; the list loads again whenever the tab's screen
 * comes back and when a message arrives.
 */
public class HomeFragment extends Fragment {
    /**
     * Final and only ever cleared and refilled, so the click handler indexes the same list object
     * that was given to the adapter.
     */
    private final List<GetChatRoomListModel.DataBean.RoomsBean> mList = new ArrayList<>();
    private HomeMsgAdapter adapter;

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_fragment_home, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.homeRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HomeMsgAdapter(mList, getActivity());
        recyclerView.setAdapter(adapter);
        // A position matches a row only while mList and the adapter agree, which getData() keeps
        // by notifying after each refill.
        adapter.setOnItemClickListener((a, view, position) -> openRoom(mList.get(position)));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the rooms each time the tab's screen returns, such as when coming back from a
        // chat.
        getData();
    }

    private void openRoom(GetChatRoomListModel.DataBean.RoomsBean room) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // type arrives as text, so a non-numeric value makes parseInt throw NumberFormatException.
        // For any type other than 1, the group's title goes under the same toUserName key that a
        // one-to-one chat uses for the other user's name.
        int type = Integer.parseInt(room.getType());
        intent.putExtra("type", type);
        if (type == 1) {
            ContactListModel.DataBean.Data user = Constants.UserMap.get(room.getUserid());
            intent.putExtra("userid", room.getUserid());
            intent.putExtra("toUserName", room.getUserName());
            // The photo comes from the cached contacts keyed by user id; a userid such as 42 that
            // is missing from Constants.UserMap gives "", not null.
            intent.putExtra("toUserHeadImg", user == null ? "" : user.getPhoto());
        } else {
            intent.putExtra("roomid", room.getRoomid());
            intent.putExtra("owner", room.getOwner());
            intent.putExtra("toUserName", room.getTitle());
        }
        startActivity(intent);
    }

    public void getData() {
        KeyModel keyModel = HttpUtils.get();
        OkHttpUtils.get().url(BaseUrl.GetChatRoomList())
                .addParams("userid", Constants.userid + "")
                .addParams("key", keyModel.getKey())
                .addParams("stamp", keyModel.getTime())
                .build().execute(new BaseCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        GetChatRoomListModel model = new Gson().fromJson(response, GetChatRoomListModel.class);
                        // Only state 1 replaces the rows, and the adapter is told only after the
                        // list holds all the new ones.
                        if (model.getState() == 1) {
                            mList.clear();
                            mList.addAll(model.getData().getRooms());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }
                });
    }
}
