// Stand-in for XPopup (see XPopup): a drawer from the left side, getMaxWidth() wide.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class DrawerPopupView extends BasePopupView {
    public DrawerPopupView(Context context) {
        super(context);
    }

    protected int getMaxWidth() {
        return 0;
    }

    @Override
    public BasePopupView show() {
        super.show();
        int width = getMaxWidth() > 0 ? getMaxWidth() : LayoutParams.WRAP_CONTENT;
        getChildAt(0).setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.START));
        return this;
    }
}
