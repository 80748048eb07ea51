/*
 * Converts each HTTP response to its body string, logging it, and posts an EventBus Event with the
 * state and error whenever the parsed state is not 1.
 */
package com.calsarel.cloudcall.listener;

import android.util.Log;

import com.google.gson.Gson;
import com.calsarel.cloudcall.Event.Event;
import com.calsarel.cloudcall.Model.JSONModel;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        // body().string() reads and consumes the body once, so dataString is reused for logging,
        // parsing and the return value.
        String dataString = response.body().string();
        Log.e("parseNetworkResponse", "url:" + response.toString());
        Log.e("parseNetworkResponse", "response:" + dataString);//服务器返回数据

        JSONModel jsonModel = new Gson().fromJson(dataString, JSONModel.class);
        if (jsonModel.getState().intValue() == 1) {
            return dataString;
        } else {
            EventBus.getDefault().post(new Event(jsonModel.getState(), jsonModel.getError()));
            return dataString;
        }
    }
}
