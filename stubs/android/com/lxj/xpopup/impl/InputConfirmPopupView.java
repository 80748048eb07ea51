// Stand-in for XPopup (see XPopup): a title, a text, an input, cancel and confirm. The bound layout holds
// tv_title, tv_content, et_input, tv_cancel and tv_confirm; the input is trimmed before onConfirm.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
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
        ((TextView) findViewById(id("tv_title"))).setText(title);
        TextView tvContent = findViewById(id("tv_content"));
        tvContent.setText(content);
        tvContent.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        EditText input = findViewById(id("et_input"));
        input.setText(inputContent);
        input.setHint(hint);
        findViewById(id("tv_cancel")).setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        });
        findViewById(id("tv_confirm")).setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm(input.getText().toString().trim());
            if (autoDismiss) dismiss();
        });
    }
}
