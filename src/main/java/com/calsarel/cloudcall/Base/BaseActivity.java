/*
 * Base for every screen: onCreate sets the layout from layoutId() and then calls initView(), so
 * subclasses look up their views there without overriding onCreate. It also keeps at most one
 * loading dialog at a time through show and dismiss, shows message dialogs, and wraps runtime
 * permission requests so that one listener hears the combined result.
 */
package com.calsarel.cloudcall.Base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.listener.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Sets the layout, then lets the screen find its views; the title bar, the loading and message
 * dialogs and the runtime permissions of every screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private SweetAlertDialog loading;
    private PermissionListener permissionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView runs after setContentView, so findViewById finds the
        // layout's views.
        setContentView(layoutId());
        initView();
    }

    protected abstract int layoutId();

    protected abstract void initView();

    /**
     * The title helpers expect the layout to include titleBack, titleText and titleRight.
     */
    public void setBack() {
        findViewById(R.id.titleBack).setOnClickListener(v -> finish());
    }

    public void setTtitle(String title) {
        ((TextView) findViewById(R.id.titleText)).setText(title);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        TextView right = findViewById(R.id.titleRight);
        right.setText(text);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(listener);
    }

    public void show(String msg) {
        // Closing any earlier dialog first keeps at most one, so dismiss() always closes what the
        // last show() opened; back presses cannot cancel it.
        dismiss();
        loading = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(msg);
        loading.setCancelable(false);
        loading.show();
    }

    public void dismiss() {
        // Does nothing when no dialog is open, so callbacks may call it more than once.
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    public void ShowDialog(String title, String message, int type) {
        new SweetAlertDialog(this, type).setTitleText(title).setContentText(message).show();
    }

    public void requestRuntimePermission(String[] permissions, PermissionListener listener) {
        // Only the latest listener is kept; a second request made before the first one answers
        // replaces it.
        permissionListener = listener;
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        // When all permissions are already held, the listener runs at once and no system prompt
        // appears; otherwise only the missing ones are requested, under code 1.
        if (missing.isEmpty()) {
            listener.onGranted();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Only the permissions the system reports back are checked; for example, asking for
            // camera and microphone with camera already held and microphone refused gives
            // onDenied([microphone]).
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        if (denied.isEmpty()) {
            permissionListener.onGranted();
        } else {
            permissionListener.onDenied(denied);
        }
    }
}
