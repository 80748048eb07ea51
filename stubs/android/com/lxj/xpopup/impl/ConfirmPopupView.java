// Stand-in for XPopup (see XPopup): a title, a text, cancel and confirm (id tv_confirm), built in code.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends BasePopupView {
    public ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel, boolean autoDismiss) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        box.setPadding(40, 40, 40, 40);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView tvTitle = new TextView(context), tvContent = new TextView(context);
        TextView tvCancel = new TextView(context), tvConfirm = new TextView(context);
        tvTitle.setText(title);
        tvContent.setText(content);
        tvCancel.setText(cancelText == null ? "取消" : cancelText);
        tvConfirm.setText(confirmText == null ? "确定" : confirmText);
        tvCancel.setVisibility(isHideCancel ? GONE : VISIBLE);
        // id() looks tv_confirm up among the app's resources. When the app defines no such id, it
        // gives 0 and the button keeps id 0.
        tvConfirm.setId(id("tv_confirm"));
        tvCancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        });
        tvConfirm.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm();
            if (autoDismiss) dismiss();
        });
        box.addView(tvTitle);
        box.addView(tvContent);
        box.addView(tvCancel);
        box.addView(tvConfirm);
    }
}
