// Stand-in for XPopup (see XPopup): the bottom sheet base; the layout sits at the bottom; onShow() follows
// show() and onDismiss() follows dismiss().
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    protected int getMaxHeight() {
        return 0;
    }

    @Override
    public BasePopupView show() {
        super.show();
        getChildAt(0).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        onShow();
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        onDismiss();
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }
}
