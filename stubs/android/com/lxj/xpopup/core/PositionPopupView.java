// Stand-in for XPopup (see XPopup): a popup at the top of the screen, getPopupWidth() wide.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

public class PositionPopupView extends BasePopupView {
    public PositionPopupView(Context context) {
        super(context);
    }

    protected int getPopupWidth() {
        return 0;
    }

    @Override
    public BasePopupView show() {
        super.show();
        int width = getPopupWidth() > 0 ? getPopupWidth() : LayoutParams.WRAP_CONTENT;
        getChildAt(0).setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return this;
    }
}
