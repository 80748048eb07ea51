/*
 * Handles vivo push callbacks: each one first runs the superclass handler and then logs what
 * arrived. The text of a pass-through message and the toString() of a clicked notification are
 * also shown to the user as a toast, while the registration id is only logged.
 */
package com.calsarel.cloudcall.Base;

import android.content.Context;
import android.util.Log;

import com.calsarel.cloudcall.utils.UIUtils;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

//vivo推送

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
        public void onReceiveRegId (Context context, String regId){
        super.onReceiveRegId(context, regId);
        Log.e("PushMessageReceiverImpl", "onReceiveRegId:"+regId);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        super.onTransmissionMessage(context, message);
        Log.e("PushMessageReceiverImpl", "onTransmissionMessage:"+message.getMessage());
        // The raw payload text is shown as it is, with no parsing.
        UIUtils.showToast(message.getMessage());
    }

        @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        super.onNotificationMessageClicked(context, message);
        Log.e("PushMessageReceiverImpl", "onNotificationMessageClicked:"+message.toString());
        UIUtils.showToast(message.toString());
    }


}
