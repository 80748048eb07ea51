/*
 * Shows the signed-in user's room records for a time window and lets the user page further back.
 * The view and list are built once in onCreate, which registers for EventBus and loads a 90-day
 * window ending now. A filter event sets the window to a chosen start and end, and pull-to-refresh
 * resets it to the 90-day window; both replace the list. Load-more moves the window back and
 * appends. getData sends the window bounds in Unix seconds and fills mList, which the adapter
 * displays directly.
 */
package com.calsarel.cloudcall.Fragment;

import android.animation.FloatEvaluator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Activity.RecordDetailsActivity;
import com.calsarel.cloudcall.Event.EventRecord;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.RecordModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.RecordAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.DateUtils;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.calsarel.cloudcall.utils.Xpopu.ScreeningCommentPopup;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordFragment extends Fragment {


    /**
     * Inflated in onCreate and returned unchanged by onCreateView, so later view creations hand
     * back this same instance.
     */
    private View rootView;
    private RecyclerView mRecyclerView;
    private RecordAdapter recordAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last filter range as text, empty until the first EventRecord arrives; both are passed to the
     * filter popup, and ":00" is appended to each before parsing.
     */
    private String endTime = "";
    private String starTime = "";
    /**
     * Bounds of the current query window in Unix seconds, sent as the "end" and "start" parameters
     * by getData.
     */
    private int IntendTime = 0;
    private int IntstarTime = 0;
    /**
     * The adapter is given this same list, so clearing or adding here followed by a notify call is
     * what changes the display; click positions index into it.
     */
    private List<RecordModel.DataBeanX.DataBean> mList = new ArrayList<>();

    public RecordFragment() {
    }

    public static RecordFragment getInstance() {
        return new RecordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so filter events are received for the whole fragment lifetime
        // and not only while the view exists.
        EventBus.getDefault().register(this);
        // Built here rather than in onCreateView so that initUI and the first request can run
        // before the view is attached.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fragment_record, null);
        mRecyclerView = rootView.findViewById(R.id.mRecyclerView);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        rootView.findViewById(R.id.tvSaiXuan).setOnClickListener(v -> shaixuan());
        initUI();
        IntendTime = (int) (new Date().getTime() / 1000);
        Log.e("new Date().getTime()", "new Date().getTime():" + new Date().getTime());
        // 90 days is 7,776,000,000 ms, which exceeds int range, hence the long literal; for
        // example now = 1,700,000,000 s gives start 1,692,224,000 s.
        IntstarTime = (int) ((new Date().getTime() - (90L * 24 * 60 * 60 * 1000)) / 1000);
        Log.e("new Date().getTime()", "new Date().getTime()22:" + (new Date().getTime() - (90L * 24 * 60 * 60 * 1000)));
        getData(true);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRecord(EventRecord eventRecord) {
        endTime = eventRecord.getEndTime();
        starTime = eventRecord.getStarTime();
        long starLong = DateUtils.getDate(starTime + ":00").getTime();
        long endLong = DateUtils.getDate(endTime + ":00").getTime();
        Log.e("endTime", "endTime:" + endTime);
        Log.e("endTime", "starTime:" + starTime);
        IntendTime = (int) (endLong / 1000);
        IntstarTime = (int) (starLong / 1000);
        getData(true);
    }

    private void shaixuan() {
        // The click listener passed to the popup has an empty body; the current filter strings are
        // handed over as the popup's starting values.
        ScreeningCommentPopup screeningCommentPopup = new ScreeningCommentPopup(getActivity(), starTime, endTime, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // isDestroyOnDismiss(true), so each tap builds a fresh popup from the current strings.
        new XPopup.Builder(getContext())
                .moveUpToKeyboard(false)
                .isViewMode(true)
                .isDestroyOnDismiss(true)
                .asCustom(screeningCommentPopup)
                .show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return rootView;
    }

    private void initUI() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(manager);
        recordAdapter = new RecordAdapter(mList, getActivity());
        mRecyclerView.setAdapter(recordAdapter);

        // Only clicks on the linItem child are routed to the listener below.
        recordAdapter.addChildClickViewIds(R.id.linItem);
        recordAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Log.e("onItemChildClick", "onItemChildClick:" + position);
                if (view.getId() == R.id.linItem) {
                    Intent intent = new Intent(getActivity(), RecordDetailsActivity.class);
                    // The position indexes mList directly, which stays valid because the adapter
                    // renders that same list.
                    intent.putExtra("roomid", mList.get(position).getRoomid());
                    getActivity().startActivity(intent);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped again by getData's callbacks, whichever of response or
                // error comes back.
                refreshLayout.setRefreshing(true);
                // Refresh discards any filtered window and returns to the last 90 days; starTime
                // and endTime are left untouched, so the popup still shows the old filter.
                IntendTime = (int) (new Date().getTime() / 1000);
                Log.e("new Date().getTime()", "new Date().getTime():" + new Date().getTime());
                IntstarTime = (int) ((new Date().getTime() - (90L * 24 * 60 * 60 * 1000)) / 1000);
                Log.e("new Date().getTime()", "new Date().getTime()22:" + (new Date().getTime() - (90L * 24 * 60 * 60 * 1000)));
                getData(true);
            }
        });

        recordAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each page moves the window back by one day from the previous start. Example:
                // start 1,000,000 gives end 999,999 and start 913,600.
                IntendTime = IntstarTime - 1;
                IntstarTime = IntstarTime - (24 * 60 * 60);
                getData(false);
            }
        });
        // Shown by the adapter whenever mList is empty, such as after a replace that returned no
        // rows.
        recordAdapter.setEmptyView(R.layout.layout_null_data);
    }

    /**
     * replace: true replaces the list (first load, refresh, new filter); false appends a load-more
     * page.
     */
    private void getData(boolean replace) {
        // A fresh key and stamp pair is taken for every request and sent alongside userid.
        KeyModel keyModel = HttpUtils.get();
        // LinkedHashMap keeps the query parameters in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("userid", "" + Constants.userid);
        params.put("key", keyModel.getKey());
        params.put("stamp", keyModel.getTime());
        params.put("start", "" + IntstarTime);
        params.put("end", "" + IntendTime);
        OkHttpUtils
                .get().url(BaseUrl.GetRoomRecords()).params(params)
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the list stays as it is; the spinner stops, and a failed
                        // load-more page offers another try.
                        Log.e("uploadImg", "onError:" + e.toString());
                        refreshLayout.setRefreshing(false);
                        if (!replace) recordAdapter.getLoadMoreModule().loadMoreFail();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("uploadImg", "response:" + response);
                        RecordModel recordModel = new Gson().fromJson(response, RecordModel.class);
                        // The spinner is stopped before the state check, so this happens for any
                        // parsed response; the toast only for state 1.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                            if (recordModel.getState() == 1) UIUtils.showToast("刷新成功");
                        }
                        if (recordModel.getState() == 1) {
                            List<RecordModel.DataBeanX.DataBean> page = recordModel.getData().getData();
                            if (replace) {
                                mList.clear();
                            }
                            // An empty page calls loadMoreEnd so no further load-more is
                            // triggered; notify is still needed because a replace may just have
                            // cleared the list.
                            if (page.size() == 0) {
                                recordAdapter.getLoadMoreModule().loadMoreEnd();
                                recordAdapter.notifyDataSetChanged();
                            } else {
                                mList.addAll(page);
                                recordAdapter.notifyDataSetChanged();
                                // Marks the page done so a later scroll to the bottom can request
                                // the next older day.
                                recordAdapter.getLoadMoreModule().loadMoreComplete();
                            }

                        } else if (!replace) {
                            // A state other than 1 on a load-more page is shown as a failure so
                            // the user can retry that same window; a failed replace only stops the
                            // spinner.
                            recordAdapter.getLoadMoreModule().loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Popup callback that only logs each lifecycle event; onBackPressed returns false.
     */
    static class DemoXPopupListener extends SimpleCallback {
        FloatEvaluator fEvaluator = new FloatEvaluator();
        FloatEvaluator iEvaluator = new FloatEvaluator();

        @Override
        public void onCreated(BasePopupView popupView) {
            Log.e("tag", "onCreated");
        }

        @Override
        public void onShow(BasePopupView popupView) {
            Log.e("tag", "onShow");
        }

        @Override
        public void onDismiss(BasePopupView popupView) {
            Log.e("tag", "onDismiss");
        }

        @Override
        public void beforeDismiss(BasePopupView popupView) {
            Log.e("tag", "beforeDismiss");
        }

        @Override
        public boolean onBackPressed(BasePopupView popupView) {
            Log.e("tag", "拦截的返回按键，按返回键XPopup不会关闭了");
            return false;
        }

        @Override
        public void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {
            super.onDrag(popupView, value, percent, upOrLeft);
            Log.e("tag", "value: " + value + "  percent: " + percent);
        }

        @Override
        public void onKeyBoardStateChanged(BasePopupView popupView, int height) {
            super.onKeyBoardStateChanged(popupView, height);
            Log.e("tag", "onKeyBoardStateChanged height: " + height);
        }

        @Override
        public void onClickOutside(BasePopupView popupView) {
            super.onClickOutside(popupView);
            Log.e("tag", "onClickOutside");
        }
    }

}
