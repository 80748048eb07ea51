package com.calsarel.cloudcall.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calsarel.cloudcall.R;

/**
 * Loads a head picture: the placeholder head when the user has no photo, else the picture at url.
 */
public class GlideUtils {
    public static void load(Context context, String photo, String url, ImageView imageView) {
        if (TextUtils.isEmpty(photo)) {
            imageView.setImageResource(R.mipmap.img_shibai_user_head);
        } else {
            Glide.with(context).load(url).placeholder(R.mipmap.img_shibai_user_head).into(imageView);
        }
    }
}
