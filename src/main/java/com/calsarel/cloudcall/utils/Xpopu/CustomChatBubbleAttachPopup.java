/*
 * Shows a bubble menu in the same style as the main attach popup, but it is inflated from
 * custom_chat_bubble_attach_popup and all five items are always wired. Each click starts its
 * activity with the stored Context, or shows a toast for tv4, and then dismisses the popup.
 * Department management is started here as a separate activity, so no cast to MainActivity is
 * needed and no manager check hides that item.
 */
package com.calsarel.cloudcall.utils.Xpopu;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calsarel.cloudcall.Activity.AddContactsActivity;
import com.calsarel.cloudcall.Activity.CreateChatGroupActivity;
import com.calsarel.cloudcall.Activity.Department.DepartmentManagementMainActivity;
import com.calsarel.cloudcall.Activity.EasyCaptureActivity;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.UIUtils;
import com.lxj.xpopup.core.BubbleAttachPopupView;

public class CustomChatBubbleAttachPopup extends BubbleAttachPopupView implements View.OnClickListener{
    // 将一些常量放在Popup内部
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_IS_CONTINUOUS = "key_continuous_scan";
    private Context context;

    public CustomChatBubbleAttachPopup(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Every id in this array must exist in the layout, because a null from findViewById would
        // make setOnClickListener throw.
        for (int id : new int[]{R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4}) findViewById(id).setOnClickListener(this);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_chat_bubble_attach_popup;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv0:
                //扫码
                Intent intent = new Intent(context, EasyCaptureActivity.class);
                context.startActivity(intent);
                dismiss();
                break;

            case R.id.tv1:
                //部门管理
                context.startActivity(new Intent(context, DepartmentManagementMainActivity.class));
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
