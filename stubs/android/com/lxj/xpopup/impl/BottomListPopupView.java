// Stand-in for XPopup (see XPopup): the list of CenterListPopupView, at the bottom of the screen.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView extends CenterListPopupView {
    public BottomListPopupView(Context context, CharSequence title, String[] data, OnSelectListener listener) {
        super(context, title, data, listener);
        ((LayoutParams) getChildAt(0).getLayoutParams()).gravity = Gravity.BOTTOM;
    }
}
