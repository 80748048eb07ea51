// Stand-in for the XPopup library (no registry serves it): the Builder options and popups the app calls.
// A popup is a view laid over the activity's content; dismiss takes it off again.
package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.impl.BottomListPopupView;
import com.lxj.xpopup.impl.CenterListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.InputConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {
    public static void fixLongClick(View view) {
    }

    public static class Builder {
        private final Context context;
        private boolean autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Options that only return this are ignored here. In XPopup they change the popup's look,
         * placement or closing, such as on a back press or a tap outside, but no popup in this
         * stub reads them.
         */
        public Builder hasStatusBarShadow(boolean b) { return this; }

        public Builder isDestroyOnDismiss(boolean b) { return this; }

        public Builder autoOpenSoftInput(boolean b) { return this; }

        public Builder isDarkTheme(boolean b) { return this; }

        public Builder isViewMode(boolean b) { return this; }

        public Builder isTouchThrough(boolean b) { return this; }

        public Builder moveUpToKeyboard(boolean b) { return this; }

        public Builder atView(View view) { return this; }

        public Builder isCenterHorizontal(boolean b) { return this; }

        public Builder popupPosition(PopupPosition position) { return this; }

        public Builder hasShadowBg(boolean b) { return this; }

        public Builder offsetY(int offset) { return this; }

        public Builder autoDismiss(boolean b) {
            autoDismiss = b;
            return this;
        }

        public InputConfirmPopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                                                    CharSequence hint, OnInputConfirmListener confirmListener,
                                                    OnCancelListener cancelListener, int bindLayoutId) {
            return new InputConfirmPopupView(context, bindLayoutId, title, content, inputContent, hint,
                    confirmListener, cancelListener, autoDismiss);
        }

        public InputConfirmPopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                                                    CharSequence hint, OnInputConfirmListener confirmListener) {
            return asInputConfirm(title, content, inputContent, hint, confirmListener, null, 0);
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                          CharSequence confirmText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            return new ConfirmPopupView(context, title, content, cancelText, confirmText, confirmListener,
                    cancelListener, isHideCancel, autoDismiss);
        }

        /**
         * Returns the view as given, so no Builder option reaches a custom popup, unlike XPopup,
         * which hands its options to the view.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            return popupView;
        }

        public Builder dismissOnBackPressed(boolean b) { return this; }

        public Builder dismissOnTouchOutside(boolean b) { return this; }

        public Builder isLightNavigationBar(boolean b) { return this; }

        public Builder maxHeight(int height) { return this; }

        public Builder watchView(View view) { return this; }

        public LoadingPopupView asLoading(CharSequence title) {
            return new LoadingPopupView(context, title);
        }

        public CenterListPopupView asCenterList(CharSequence title, String[] data, OnSelectListener listener) {
            return new CenterListPopupView(context, title, data, listener);
        }

        public BottomListPopupView asBottomList(CharSequence title, String[] data, OnSelectListener listener) {
            return new BottomListPopupView(context, title, data, listener);
        }

        /**
         * iconIds is ignored and the list opens centred on the screen, not beside the atView view
         * as an XPopup attach list does.
         */
        public CenterListPopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
            return new CenterListPopupView(context, null, data, listener);
        }
    }
}
