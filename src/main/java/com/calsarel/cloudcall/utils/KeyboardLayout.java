package com.calsarel.cloudcall.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The chat screen's root: a vertical layout whose size follows the soft keyboard; the screen watches
 * its layouts to tell when the keyboard shows, and the emoji popup sits on it.
 */
public class KeyboardLayout extends LinearLayout {
    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
