package com.calsarel.cloudcall.Voide;

import android.content.Context;

/**
 * The record player's controller: DKPlayer's standard controls (title, progress, full screen).
 */
public class StandardVideoController extends xyz.doikki.videocontroller.StandardVideoController {
    public StandardVideoController(Context context) {
        super(context);
    }
}
