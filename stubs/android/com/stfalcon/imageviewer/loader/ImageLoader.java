// Stand-in for StfalconImageViewer (no registry serves it; see StfalconImageViewer).
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
