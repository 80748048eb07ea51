package com.calsarel.cloudcall.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calsarel.cloudcall.R;

/**
 * Loads a head picture: the default head when the user has none, else the picture from its URL.
 */
public class GlideUtils {
    public static void load(Context context, String photo, String url, ImageView view) {
        if (TextUtils.isEmpty(photo)) {
            Glide.with(context).load(R.mipmap.img_shibai_user_head).into(view);
        } else {
            Glide.with(context).load(url).placeholder(R.mipmap.img_shibai_user_head).into(view);
        }
    }
}
