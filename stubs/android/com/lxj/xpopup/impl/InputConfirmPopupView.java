// Stand-in for XPopup (see XPopup): a title, a text, an input, cancel and confirm. The bound layout holds
// tv_title, tv_content, et_input, tv_cancel and tv_confirm (layout 0: the same views built in code, the
// input and confirm under those ids when the app has them); the input is trimmed before onConfirm.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends BasePopupView {
    private final int layoutId;
    private final CharSequence title, content, inputContent, hint;
    private final OnInputConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private final boolean autoDismiss;

    public InputConfirmPopupView(Context context, int layoutId, CharSequence title, CharSequence content,
                                 CharSequence inputContent, CharSequence hint, OnInputConfirmListener confirmListener,
                                 OnCancelListener cancelListener, boolean autoDismiss) {
        super(context);
        this.layoutId = layoutId;
        this.title = title;
        this.content = content;
        this.inputContent = inputContent;
        this.hint = hint;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.autoDismiss = autoDismiss;
    }

    @Override
    protected int getImplLayoutId() {
        return layoutId;
    }

    @Override
    protected void onCreate() {
        TextView tvTitle, tvContent, tvCancel, tvConfirm;
        EditText input;
        // Layout 0 builds a bare white box of plain views in code in this stub, where XPopup falls
        // back to its own bundled confirm layout.
        if (layoutId == 0) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(0xFFFFFFFF);
            box.setPadding(40, 40, 40, 40);
            addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            box.addView(tvTitle = new TextView(getContext()));
            box.addView(tvContent = new TextView(getContext()));
            box.addView(input = new EditText(getContext()));
            box.addView(tvCancel = new TextView(getContext()));
            box.addView(tvConfirm = new TextView(getContext()));
            tvCancel.setText("取消");
            tvConfirm.setText("确定");
            input.setId(id("et_input"));
            tvConfirm.setId(id("tv_confirm"));
        } else {
            tvTitle = findViewById(id("tv_title"));
            tvContent = findViewById(id("tv_content"));
            input = findViewById(id("et_input"));
            tvCancel = findViewById(id("tv_cancel"));
            tvConfirm = findViewById(id("tv_confirm"));
        }
        tvTitle.setText(title);
        tvContent.setText(content);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        input.setText(inputContent);
        input.setHint(hint);
        tvCancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        });
        tvConfirm.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm(input.getText().toString().trim());
            if (autoDismiss) dismiss();
        });
    }
}
