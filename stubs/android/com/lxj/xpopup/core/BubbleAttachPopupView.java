// Stand-in for XPopup (see XPopup): a menu popup attached to a view. It shows its layout at the top
// right of the screen, where the app's "+" sits, over a clear backdrop; a tap beside it dismisses it.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BubbleAttachPopupView extends BasePopupView {
    public BubbleAttachPopupView(Context context) {
        super(context);
        setBackgroundColor(0);
        setOnClickListener(v -> dismiss());
    }

    public BubbleAttachPopupView setArrowWidth(int width) {
        return this;
    }

    public BubbleAttachPopupView setArrowHeight(int height) {
        return this;
    }

    public BubbleAttachPopupView setArrowRadius(int radius) {
        return this;
    }

    @Override
    public BasePopupView show() {
        super.show();
        View menu = getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menu.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.END;
        menu.setLayoutParams(lp);
        return this;
    }
}
