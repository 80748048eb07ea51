// Stand-in for XPopup (see XPopup): a loading text laid over the activity until dismissed.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    public LoadingPopupView(Context context, CharSequence title) {
        super(context);
        TextView text = new TextView(context);
        text.setText(title);
        text.setBackgroundColor(0xFFFFFFFF);
        text.setPadding(40, 40, 40, 40);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void smartDismiss() {
        dismiss();
    }
}
