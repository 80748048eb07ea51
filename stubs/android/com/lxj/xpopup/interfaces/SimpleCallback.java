// Stand-in for XPopup (see XPopup): the popup's life events, each doing nothing unless overridden.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * No popup here calls these; XPopup fires them during a popup's life.
 */
public class SimpleCallback {
    public void onCreated(BasePopupView popupView) {
    }

    public void onShow(BasePopupView popupView) {
    }

    public void onDismiss(BasePopupView popupView) {
    }

    public void beforeDismiss(BasePopupView popupView) {
    }

    public boolean onBackPressed(BasePopupView popupView) {
        return false;
    }

    public void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft) {
    }

    public void onKeyBoardStateChanged(BasePopupView popupView, int height) {
    }

    public void onClickOutside(BasePopupView popupView) {
    }
}
