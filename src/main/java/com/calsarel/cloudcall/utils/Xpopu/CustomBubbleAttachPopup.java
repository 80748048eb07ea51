/*
 * Shows a bubble menu attached to an anchor view, built from the custom_bubble_attach_popup
 * layout. Its items open the scanning, add-contact or create-group screens, switch the main screen
 * to department management, or show a toast. onCreate wires every item to this class's onClick and
 * hides the department item and its companion view unless Constants.ismanager is true. Each
 * handled click runs its action and then dismisses the popup.
 */
package com.calsarel.cloudcall.utils.Xpopu;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calsarel.cloudcall.Activity.AddContactsActivity;
import com.calsarel.cloudcall.Activity.CreateChatGroupActivity;
import com.calsarel.cloudcall.Activity.Department.DepartmentManagementMainActivity;
import com.calsarel.cloudcall.Activity.EasyCaptureActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.UIUtils;
import com.lxj.xpopup.core.BubbleAttachPopupView;

public class CustomBubbleAttachPopup extends BubbleAttachPopupView implements View.OnClickListener{
    // 将一些常量放在Popup内部
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";
    /**
     * Used to start activities and, for department management, cast to MainActivity.
     */
    private Context context;

    public CustomBubbleAttachPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
      View  view = findViewById(R.id.view1);
        TextView  tv1 = findViewById(R.id.tv1);
        // The manager flag is read only here, so the visibility of these two views is fixed when
        // the popup is created.
        view.setVisibility(Constants.ismanager?View.VISIBLE:View.GONE);
        tv1.setVisibility(Constants.ismanager?View.VISIBLE:View.GONE);
        findViewById(R.id.tv4).setOnClickListener(this);
        findViewById(R.id.tv3).setOnClickListener(this);
        findViewById(R.id.tv2).setOnClickListener(this);
        tv1.setOnClickListener(this);
        findViewById(R.id.tv0).setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_bubble_attach_popup;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so each id wired in onCreate needs a case here; unmatched ids
        // fall to default and leave the popup open.
        switch (v.getId()) {
            case R.id.tv0:
                //扫码
                Intent intent = new Intent(context, EasyCaptureActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.tv1:
                //部门管理
                ((MainActivity) context).showTab(DepartmentManagementMainActivity.class);
                dismiss();
                break;
            case R.id.tv2:
                //添加联系人
                context.startActivity(new Intent(context, AddContactsActivity.class));
                dismiss();
                break;

            case R.id.tv3:
                //创建群聊
                context.startActivity(new Intent(context, CreateChatGroupActivity.class));
                dismiss();
                break;
            case R.id.tv4:
                UIUtils.showToast("4");
                dismiss();
                break;

            default:
                break;
        }
    }

}
