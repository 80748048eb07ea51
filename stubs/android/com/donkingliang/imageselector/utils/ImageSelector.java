// Stand-in for the ImageSelector library (no registry serves it): builder()…start() opens
// ImageSelectorActivity, which picks one image through the system picker and returns its path under
// SELECT_RESULT. The camera, crop and preview options are accepted and not offered.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        public ImageSelectorBuilder useCamera(boolean b) { return this; }

        public ImageSelectorBuilder setCrop(boolean b) { return this; }

        public ImageSelectorBuilder setCropRatio(float ratio) { return this; }

        public ImageSelectorBuilder setSingle(boolean b) { return this; }

        public ImageSelectorBuilder canPreview(boolean b) { return this; }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
        }

        public void start(Fragment fragment, int requestCode) {
            fragment.startActivityForResult(new Intent(fragment.getContext(), ImageSelectorActivity.class), requestCode);
        }
    }
}
