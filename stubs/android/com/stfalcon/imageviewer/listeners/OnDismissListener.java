// Stand-in for StfalconImageViewer (no registry serves it; see StfalconImageViewer).
package com.stfalcon.imageviewer.listeners;

public interface OnDismissListener {
    void onDismiss();
}
