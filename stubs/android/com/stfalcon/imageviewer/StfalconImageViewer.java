// Stand-in for StfalconImageViewer (no registry serves it): a full-screen dialog showing the first image
// through the caller's loader, with the caller's overlay view on top; closing it tells the dismiss listener.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stfalcon.imageviewer.listeners.OnDismissListener;
import com.stfalcon.imageviewer.loader.ImageLoader;

import java.util.List;

public class StfalconImageViewer<T> {
    private final Dialog dialog;

    private StfalconImageViewer(Builder<T> b) {
        dialog = new Dialog(b.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(b.context);
        ImageView image = new ImageView(b.context);
        root.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the first image is loaded and there is no paging, unlike StfalconImageViewer, which
        // lets the user swipe through every image in the list.
        if (!b.images.isEmpty()) b.loader.loadImage(image, b.images.get(0));
        if (b.overlay != null) root.addView(b.overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(root);
        if (b.dismissListener != null) dialog.setOnDismissListener(d -> b.dismissListener.onDismiss());
    }

    public void show() {
        dialog.show();
    }

    /**
     * close() and dismiss() both just dismiss the dialog here; the library's close() runs a
     * closing animation first.
     */
    public void close() {
        dialog.dismiss();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> loader;
        private View overlay;
        private OnDismissListener dismissListener;

        public Builder(Context context, List<T> images, ImageLoader<T> loader) {
            this.context = context;
            this.images = images;
            this.loader = loader;
        }

        public Builder<T> withOverlayView(View view) {
            overlay = view;
            return this;
        }

        public Builder<T> withDismissListener(OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public StfalconImageViewer<T> build() {
            return new StfalconImageViewer<>(this);
        }
    }
}
