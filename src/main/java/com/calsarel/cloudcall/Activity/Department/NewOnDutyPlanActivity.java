/*
 * Builds a new duty rotation plan for the current department and posts it to the server. On start
 * it loads the department's users into userMap. Only after that succeeds does it load the saved
 * duty groups, turning each group's member ids into names for the list. The user picks a start
 * time, an end time and a shift length in hours. save turns the time span into a number of shifts,
 * fills that many slots by cycling through mList in order, and sends the start, cycle length and
 * each slot's member string as JSON.
 */
package com.calsarel.cloudcall.Activity.Department;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.GetBumenUserListModel;
import com.calsarel.cloudcall.Model.GetDutyGroupSetModel;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.adapter.NewOnDutyPlanAddGroupingAdapter;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.DateUtils;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
新建计划表
* */
public class NewOnDutyPlanActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * Start and end hold date-and-minute text that save parses after adding ":00"; tvDutyTime
     * holds the shift length in whole hours as text.
     */
    private TextView tvStartTime,tvEndTime,tvDutyTime;
    private RecyclerView mRecyclerView;
    private NewOnDutyPlanAddGroupingAdapter adapter;
    /**
     * Duty groups shown in the list and used by save as the rotation order. initData replaces the
     * whole list and the delete button shrinks it.
     */
    private List<GetDutyGroupSetModel.DataBean.Data> mList=new ArrayList<>();
    /**
     * Department users keyed by user id. getUserInfo fills it before initData runs, so member ids
     * can be turned into names.
     */
    private Map<Integer,GetBumenUserListModel.DataBean.Data> userMap=new LinkedHashMap<>();
    private List<GetBumenUserListModel.DataBean.Data> userList=new ArrayList<>();
    /**
     * Set by initData to one {name, member} object per fetched group; save builds its own local
     * array instead of reading this one.
     */
    private JSONArray jsonArray;
    @Override
    protected int layoutId() {
        return R.layout.activity_new_on_duty_plan;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setBack();
        setTtitle("新建计划表");
        tvStartTime=findViewById(R.id.tvStartTime);
        tvEndTime=findViewById(R.id.tvEndTime);
        findViewById(R.id.rel1).setOnClickListener(this);
        findViewById(R.id.rel2).setOnClickListener(this);
        tvDutyTime=findViewById(R.id.tvDutyTime);
        tvDutyTime.setOnClickListener(this);
        // The start defaults to today at 08:30 and the shift to 24 hours. The end keeps its layout
        // text until the user picks a time, and save checks for that.
        String curDay=DateUtils.toDateStrYYMMDD(new Date());
        String startTime= curDay+" 08:30";
        tvStartTime.setText(startTime);
        tvDutyTime.setText("24");
        findViewById(R.id.tvmSave).setOnClickListener(this);
        mRecyclerView           =findViewById(R.id.mRecyclerView);
        adapter                 = new NewOnDutyPlanAddGroupingAdapter(mList,this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Rows can be reordered by dragging through the adapter's draggable module; the listener
        // below only gives visual feedback.
        adapter.getDraggableModule().setDragEnabled(true);
        adapter.getDraggableModule().setOnItemDragListener(new OnItemDragListener() {

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // Fades the lifted row from white to light grey over 300 ms; ValueAnimator.ofArgb
                // needs API 21, so older devices get no fade.
                int startColor = Color.rgb(255, 255, 255);
                int endColor = Color.rgb(245, 245, 245);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ValueAnimator v = ValueAnimator.ofArgb(startColor, endColor);
                    v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            viewHolder.itemView.setBackgroundColor((int) animation.getAnimatedValue());
                        }
                    });
                    v.setDuration(300);
                    v.start();
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                // Reverses the drag-start fade, returning the row to white over 300 ms.
                int startColor = Color.rgb(245, 245, 245);
                int endColor = Color.rgb(255, 255, 255);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ValueAnimator v = ValueAnimator.ofArgb(startColor, endColor);
                    v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            viewHolder.itemView.setBackgroundColor((int) animation.getAnimatedValue());
                        }
                    });
                    v.setDuration(300);
                    v.start();
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        adapter.addChildClickViewIds(R.id.tvDelete);
        adapter.setEmptyView(R.layout.layout_null_data);
        adapter.addChildClickViewIds(R.id.tvDelete);
        // Deleting a group refuses to remove the last one, so mList is never emptied from this
        // handler.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if(mList.size()==1){
                ShowDialog("错误","最少保留一个分组",SweetAlertDialog.ERROR_TYPE);
                return;
            }
            mList.remove(position);
            adapter.notifyDataSetChanged();
        });
        // Starts the fetch chain: users first, then groups from inside the user fetch's success
        // callback.
        getUserInfo();
    }
    /**
     * Opens a date-time picker; type 1 writes the chosen time to the start field, and any other
     * type writes it to the end field.
     */
    private void  chooseTime(int type){
        Calendar calendar=Calendar.getInstance();
        // For the end picker, the initial date is one full rotation after the start: shift hours
        // times group count. E.g. 24 h with 3 groups gives 24*3*3,600,000 = 259,200,000 ms, so the
        // picker opens three days after the start at the same time. The long cast comes first so
        // every multiplication is done in long; in int, anything past about 596 hours of
        // milliseconds would wrap.
        if(type==2){
            String strDutyTime=tvDutyTime.getText().toString();
            int dutyTimeInt=Integer.parseInt(strDutyTime);
            //多少个小时转换为整数
            long rotationMillis=(long)dutyTimeInt*mList.size()*60*60*1000;
            long assumeTime= DateUtils.getDate(tvStartTime.getText().toString()+":00").getTime();
            long time=rotationMillis+assumeTime;
            calendar.setTime(new Date(time));
            String dateTime = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
            Log.e("","时间"+dateTime);
        }
        // The picker opens at calendar, which is now for the start picker. It shows year to minute
        // with seconds off (last flag false), matching the ":00" that save appends.
        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String dateTime=DateUtils.toDateStrYYMMDD_HHMM(date);
                if(type==1){
                    tvStartTime.setText(dateTime);
                }else{
                    tvEndTime.setText(dateTime);
                }
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).setDate(calendar).build().show();
    }
    /**
     * Loads the department's saved duty groups. For each group it records a name/member JSON
     * object, counts the member ids and joins the names found in userMap, then replaces mList and
     * refreshes the list. It is only called after getUserInfo succeeds, so userMap is already
     * filled.
     */
    private void initData(){
        KeyModel keyModel= HttpUtils.get();
        OkHttpUtils.get()
                .url(BaseUrl.GetDutyGroupSet())
                .addParams("userid",""+ Constants.userid)
                .addParams("bumenid",""+ Constants.bumenid)
                .addParams("key",keyModel.getKey())
                .addParams("stamp",keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {Log.e("GetDutyGroupSet","UserMap:"+userMap.toString());}

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("GetBumenUserList","onError:"+userMap.toString());
                        GetDutyGroupSetModel newModel=new Gson().fromJson(response,GetDutyGroupSetModel.class);
                        // Any state other than 1 leaves mList and the list unchanged.
                        if(newModel.getState()==1){
                            List<GetDutyGroupSetModel.DataBean.Data> list=newModel.getData().getData();
                            jsonArray =new JSONArray();
                            for(GetDutyGroupSetModel.DataBean.Data data:list){
                                String member=data.getMember();
                                JSONObject jsonObject;
                                try {
                                    jsonObject=new JSONObject();
                                    jsonObject.put("name",data.getName());
                                    jsonObject.put("member",member);
                                    jsonArray.put(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // member is a comma-separated list of user ids; a group with no
                                // members has none.
                                String[] userIdsStr=member.isEmpty()?new String[0]:member.split(",");
                                String userNameList="";
                                // Ids missing from userMap are logged and left out of the name
                                // list but still counted. E.g. "3,7" with only 3 known gives
                                // userNum 2 and a single name followed by a comma.
                                for(String user:userIdsStr){
                                    int userId=Integer.parseInt(user);
                                    if(userMap.get(userId)==null){
                                        Log.e("GetBumenUserList","null"+"---"+"userID:"+userId);
                                    }
                                    GetBumenUserListModel.DataBean.Data userData=userMap.get(userId);
                                    if(userData!=null){
                                        userNameList += userData.getName()+",";
                                    }
                                }
                                data.setUserNum(userIdsStr.length);
                                data.setUserNameList(userNameList);
                            }
                            // mList is cleared and refilled rather than reassigned, so it stays
                            // the same list object that was passed to the adapter.
                            mList.clear();
                            mList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    //获取部门成员
    private void getUserInfo() {
        // Fetches department users, rebuilds userList and adds each one to userMap by id, and goes
        // on to initData only on state 1. On an error or any other state the groups are never
        // loaded, and mList stays empty.
        KeyModel keyModel= HttpUtils.get();
        OkHttpUtils.get()
                .url(BaseUrl.GetBumenUserList())
                .addParams("userid",""+ Constants.userid)
                .addParams("bumenid",""+ Constants.bumenid)
                .addParams("key",keyModel.getKey())
                .addParams("stamp",keyModel.getTime())
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("GetBumenUserList","onError:"+e.toString());
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        GetBumenUserListModel newModel=new Gson().fromJson(response,GetBumenUserListModel.class);
                        if(newModel.getState()==1){
                            List<GetBumenUserListModel.DataBean.Data> list=newModel.getData().getData();
                            userList.clear();
                            userList.addAll(list);
                            for(GetBumenUserListModel.DataBean.Data data:list){
                                userMap.put(data.getUserid(),data);
                            }
                            initData();
                        }
                    }
                });
    }
    /**
     * Checks the two times, works out how many shifts fit the span, fills that many slots from
     * mList in order, and posts the plan.
     */
    private void save(){
        String endTimeStr=tvEndTime.getText().toString();
        String startTimeStr=tvStartTime.getText().toString();
        String dutyTime=tvDutyTime.getText().toString();
        // If the end field still holds this literal text, no end time has been picked.
        if("选择".equals(endTimeStr)){
            UIUtils.showToast("请设置结束时间");
            return;
        }
        // Both fields have minute precision; ":00" adds the seconds part that DateUtils.getDate is
        // given here.
        endTimeStr=endTimeStr+(":00");
        startTimeStr=startTimeStr+(":00");
        long startTime=DateUtils.getDate(startTimeStr).getTime();
        long endTime=DateUtils.getDate(endTimeStr).getTime();
        long timeSpace=endTime-startTime;
        // An end time equal to or earlier than the start is rejected.
        if(timeSpace<=0){
            UIUtils.showToast("结束时间应大于开始时间");
            return;
        }
        // Example: a span of 35 h 30 min is 127,800 s. hours = 127,800/3600 = 35 and minutes =
        // 127,800/60 % 60 = 30. Any leftover minutes add a whole hour, so the span rounds up to
        // 36.
        int timeSpaceInt= (int) (timeSpace/1000);
        //相隔的的时间
        int hours=timeSpaceInt/3600;
        int minutes=timeSpaceInt/60%60;
        Log.e("ceil1","hours:"+hours);
        Log.e("ceil1","minutes:"+minutes);
        long spanHours;
        if(minutes==0){
            spanHours=hours;
        }else{
            spanHours=(hours)+1;
        }
        //多少组组员
        int groupNum;
        // Example: 08:30 to 20:00 the next day is 35 h 30 min, which gives spanHours = 36. With a 24-hour
        // duty, 36/24 = 1.5, rounded up to 2 groups. A span shorter than one shift still needs 1
        // group.
        if(spanHours<Long.parseLong(dutyTime)){
            groupNum=1;
        }else{
            double result=(double) spanHours/Long.parseLong(dutyTime);
            groupNum= (int) Math.ceil(result);
        }
        Log.e("ceil1","需要多少个分组:"+groupNum);
        // With no groups (none set up, or they failed to load) there is nothing to cycle through.
        if(mList.isEmpty()){
            ShowDialog("错误","最少保留一个分组",SweetAlertDialog.ERROR_TYPE);
            return;
        }
        // The division is on ints. The groupNum slots are filled by repeating all of mList copyNum
        // times, then adding the first surplusNum groups. E.g. 5 slots over groups A,B gives
        // copyNum 2 and surplusNum 1, so the order is A,B,A,B,A. surplusNum is always below
        // mList.size(), so mList.get(i) stays in range.
        int copyNum= (int) Math.floor(groupNum/mList.size());
        int surplusNum=groupNum-(copyNum*mList.size());

        Log.e("ceil1","需要复制的次数:"+copyNum);
        Log.e("ceil1","余数:"+surplusNum);
        List<GetDutyGroupSetModel.DataBean.Data> jsonListNew=new ArrayList<>();
        for(int i=0;i<copyNum;i++){
            jsonListNew.addAll(mList);
        }
        for(int i=0;i<surplusNum;i++){
            jsonListNew.add(mList.get(i));
        }

        // The server gets only each slot's member string, one per shift in rotation order; this
        // local array hides the field of the same name.
        JSONArray jsonArray=new JSONArray();
        for(int i=0;i<jsonListNew.size();i++){
            jsonArray.put(jsonListNew.get(i).getMember());
        }
        Log.e("jsonArray","jsonArray:"+jsonArray.toString());
        show("添加中");
        try {
            KeyModel keyModel=HttpUtils.get();
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("userid", Constants.userid);
            jsonObject.put("key",keyModel.getKey());
            jsonObject.put("stamp",keyModel.getTime());
            jsonObject.put("bumenid", Constants.bumenid);

            String s=startTimeStr.replaceAll(" ","T");
            // start is sent in whole seconds, rounded from milliseconds, and cycle is the shift
            // length in hours.
            long millis = DateUtils.getDateHHMM(startTimeStr).getTime();
             Log.e("ResetDutyPlan","s:"+millis);
            jsonObject.put("start",Math.round(millis/1000d));
            jsonObject.put("cycle",Integer.parseInt(dutyTime));
            jsonObject.put("groups",jsonArray);
            Log.e("ResetDutyPlan","ResetDutyPlan:"+jsonObject.toString());
            OkHttpUtils
                    .postString()
                    .url(BaseUrl.ResetDutyPlan())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(new BaseCallback() {
                        // On a network failure the progress dialog closes and the screen stays
                        // open, so the user can save again.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismiss();
                            Log.e("InvitUserIntoGroupChat","onError:"+e.toString());
                        }

                        @Override
                        public void onResponse(String response, int id){
                            Log.e("InvitUserIntoGroupChat","onError:"+response.toString());
                            dismiss();
                            JSONModel jsonModel=new Gson().fromJson(response,JSONModel.class);
                            // Only state 1 shows the success toast and closes the screen; any
                            // other state just dismisses the dialog.
                            if(jsonModel.getState()==1){
                                UIUtils.showToast("添加成功");
                                finish();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * rel1 and rel2 open the start and end pickers, tvmSave runs save, and tvDutyTime opens an
     * input popup prefilled with the current shift length.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel1:
                chooseTime(1);
                break;
            case R.id.rel2:
                chooseTime(2);
                break;
            case R.id.tvmSave:
                save();
                break;
            case R.id.tvDutyTime:
                new XPopup.Builder(this)
                        .hasStatusBarShadow(false)
                        .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                        .autoOpenSoftInput(true)
                        .isDarkTheme(false)
                        .isViewMode(true)
                        .asInputConfirm("值班时长", null, tvDutyTime.getText().toString(), "请输入值班时长",
                                new OnInputConfirmListener() {
                                    @Override
                                    public void onConfirm(String text) {
                                        // The shift length changes only when the input is
                                        // non-empty and greater than zero, which keeps save from
                                        // dividing by zero hours.
                                        if(!TextUtils.isEmpty(text) && Integer.parseInt(text)>0){
                                            tvDutyTime.setText(text);
                                        }
                                    }
                                },
                                new OnCancelListener() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, R.layout._xpopup_center_impl_confirm1)
                        .show();
                break;
        }
    }
}
