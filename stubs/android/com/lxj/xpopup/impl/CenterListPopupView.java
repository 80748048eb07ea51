// Stand-in for XPopup (see XPopup): a list of texts (with a title when given); a tap reports the position
// and text to the listener and closes the list.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class CenterListPopupView extends BasePopupView {
    public CenterListPopupView(Context context, CharSequence title, String[] data, OnSelectListener listener) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        box.setPadding(40, 40, 40, 40);
        scroll.addView(box);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (title != null) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            box.addView(tvTitle);
        }
        for (int i = 0; i < data.length; i++) {
            int position = i;
            TextView item = new TextView(context);
            item.setText(data[i]);
            item.setPadding(0, 24, 0, 24);
            item.setOnClickListener(v -> {
                // Builder.autoDismiss never reaches this list, so a tap always closes it before
                // onSelect runs.
                dismiss();
                listener.onSelect(position, data[position]);
            });
            box.addView(item);
        }
    }
}
