/*
 * Shows a positioned popup from the popup_notification_msg layout, with its width set to the full
 * physical screen width. getPopupWidth delegates to getScreenWidth, which reads the default
 * display through the application context.
 */
package com.calsarel.cloudcall.utils.Xpopu;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.calsarel.cloudcall.Base.MyApp;
import com.calsarel.cloudcall.R;
import com.lxj.xpopup.core.PositionPopupView;

public class NotificationMsgPopup extends PositionPopupView {

    public NotificationMsgPopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();

    }

    public   int getScreenWidth() {
        WindowManager wm = (WindowManager) MyApp.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // Returns -1 when no WindowManager is available, and getPopupWidth passes that value
            // on unchanged as the popup width.
            return -1;
        }
        Point point = new Point();
        // From API 17, getRealSize includes system decoration such as the navigation bar; older
        // versions use getSize, which leaves it out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.x; // 屏幕宽度（像素）
    }
    @Override
    protected int getPopupWidth() {
        return getScreenWidth();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_notification_msg;
    }

}
