/*
 * Shows and edits the signed-in user's name, phone and head photo, all held in Constants. Taps go
 * through onClick. The name row opens an XPopup input whose confirmed text goes to uploadUserName.
 * The head area opens ImageSelector; its result comes back in onActivityResult, Glide decodes it
 * to a bitmap, and uploadImg sends it. Both uploads post JSON with a key and stamp through
 * OkHttpUtils. On state 1 they write the new value to Constants, SPUtils and the view, so later
 * reads of Constants, such as in ViewQrCodeActivity, see it.
 */
package com.calsarel.cloudcall.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.Model.UserImgHeadModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.listener.BaseCallback;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.SPUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to ImageSelector.start; onActivityResult acts only on results that carry
     * this same code.
     */
    private static final int PICKCODE = 99;
    private TextView tvUserName, tvPhone;
    private CircleImageView imgHead;

    @Override
    protected int layoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        tvUserName = findViewById(R.id.tvUserName);
        tvPhone = findViewById(R.id.tvPhone);
        imgHead = findViewById(R.id.imgHead);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.linUserName).setOnClickListener(this);
        findViewById(R.id.relPickHead).setOnClickListener(this);
        findViewById(R.id.tvReplace).setOnClickListener(this);
        // The image URL is BaseUrl.Head_Img() followed by Constants.photo; uploadImg reuses the
        // same pattern after a new photo is saved.
        Glide.with(this).load(BaseUrl.Head_Img() + Constants.photo).into(imgHead);
        tvUserName.setText(Constants.name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is set on every resume rather than once in initView, so the text shows the current
        // Constants.phone each time this screen returns to the front, such as after the
        // phone-change screens. Concatenating with "" turns the value into text.
        tvPhone.setText("" + Constants.phone);
    }

    /**
     * Opens an input popup prefilled with the current name. Only type 1 is handled: any other type
     * keeps the placeholder strings, and confirming it does nothing. Empty input is ignored, and
     * no request is made for it.
     */
    private void setEdView(final int type) {
        String title = "title", hint = "hint", content = "content";
        if (type == 1) {
            title = "修改用户名";
            hint = "请输入用户名";
            content = tvUserName.getText().toString();
        }
        new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .isDarkTheme(false)
                .isViewMode(true)
                .asInputConfirm(title, null, content, hint,
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (!TextUtils.isEmpty(text)) {
                                    if (type == 1) {
                                        uploadUserName(text);
                                    }
                                }
                            }
                        })
                .show();
    }

    /**
     * Posts the new name together with userid (as a string) and the key and stamp from
     * HttpUtils.get. The progress dialog is closed in both callbacks. A failed request is only
     * logged, with no message shown. Only a response with state 1 updates Constants.name, the
     * myUserName preference and the label; otherwise the screen keeps the old name.
     */
    private void uploadUserName(final String strUserName) {
        show("修改中");

        Log.e("uploadUserName", "uploadUserName:" + BaseUrl.AppUpdateName());
        try {
            // A fresh key and timestamp pair is taken for each request and sent inside the
            // payload.
            KeyModel mStamp = HttpUtils.get();
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("userid", String.valueOf(Constants.userid));
            mJSONObject.put("key", mStamp.getKey());
            mJSONObject.put("stamp", mStamp.getTime());
            mJSONObject.put("newname", strUserName);

            OkHttpUtils.postString()
                    .url(BaseUrl.AppUpdateName())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(mJSONObject.toString())
                    .build()
                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("onError", "onError:" + e.toString());
                            dismiss();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("onResponse", "response:" + response.toString());
                            dismiss();
                            JSONModel model = new Gson().fromJson(response, JSONModel.class);
                            Integer state = model.getState();
                            if (state == 1) {
                                Constants.name = strUserName;
                                SPUtils.putString("myUserName", strUserName);
                                tvUserName.setText(Constants.name);
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the avatar picker's result is handled here, and only when a data intent came back.
        if (requestCode == PICKCODE) {
            if (data != null) {
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                Log.e("相册", "相册：" + pathList.toString());
                // This progress dialog stays up until uploadImg's callback dismisses it, or the
                // image fails to load.
                show("上传中");
                boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
                // The picker runs in single mode, so only the first path is used. Glide delivers
                // the bitmap sized to a 100-pixel target, which keeps the Base64 body built in
                // uploadImg small. If the load fails, uploadImg never runs, so the progress dialog
                // must be closed here.
                Glide.with(this).asBitmap()
                        .override(100)
                        .load(pathList.get(0))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                uploadImg(resource);
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                dismiss();
                                ShowDialog("错误", "上传失败", SweetAlertDialog.ERROR_TYPE);
                            }
                        });
            }
        }
    }

    /**
     * Encodes the bitmap to Base64 and posts it with userid, key and stamp. Unlike uploadUserName,
     * userid goes in as its raw value, not a string. On state 1 the returned photo value, read
     * from the nested data field, is saved and shown. Any other state, or a failed request, shows
     * an error dialog.
     */
    private void uploadImg(Bitmap bitmap) {
        String strHeadImgBase64 = UIUtils.bitmapToBase64(bitmap);
        JSONObject json = new JSONObject();
        KeyModel mKey = HttpUtils.get();
        try {
            json.put("userid", Constants.userid);//用户ID
            json.put("key", mKey.getKey()); //校验KEY
            json.put("stamp", mKey.getTime()); //校验时间戳
            json.put("base64", strHeadImgBase64); //文件内容的base64

            Log.e("uploadImg", "uploadImg:" + json.toString());

            OkHttpUtils
                    .postString()
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .url(BaseUrl.AppUpdatePhoto())
                    .content(json.toString())
                    .build()
                    .execute(new BaseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("uploadImg", "onError:" + e.toString());
                            UserInfoActivity.this.dismiss();

                            ShowDialog("错误", "上传失败", SweetAlertDialog.ERROR_TYPE);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("uploadImg", "response:" + response);

                            UserImgHeadModel mUserImgHeadModel = new Gson().fromJson(response, UserImgHeadModel.class);
                            Integer state = mUserImgHeadModel.getState();
                            if (state == 1) {
                                // This value is later appended to BaseUrl.Head_Img() to form the
                                // image URL, both here and in initView and ViewQrCodeActivity.
                                String mPhoto = mUserImgHeadModel.getData().getData();

                                SPUtils.putString(Constants.SPphoto, mPhoto);
                                Constants.photo = mPhoto;

                                Glide.with(UserInfoActivity.this).load(BaseUrl.Head_Img() + mPhoto).into(imgHead);
                            } else {
                                ShowDialog("错误", "上传失败", SweetAlertDialog.ERROR_TYPE);
                            }
                            // Closed after either branch, so the dialog opened in onActivityResult
                            // ends once any response arrives.
                            UserInfoActivity.this.dismiss();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Each case matches one of the four views given this listener in initView.
        switch (v.getId()) {
            case R.id.imgBack://返回
                finish();
                break;
            case R.id.linUserName://用户名
                setEdView(1);
                break;
            case R.id.relPickHead://设置头像
                // Opens the gallery with a camera option, single choice and a 1:1 crop. The result
                // returns to onActivityResult under PICKCODE.
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setCrop(true)  // 设置是否使用图片剪切功能。
                        .setCropRatio(1.0f)
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .start(this, PICKCODE); // 打开相册
                break;
            case R.id.tvReplace:
                // This screen is not finished, so it stays underneath the verification screen and
                // onResume refreshes the phone when the user comes back.
                startActivity(new Intent(UserInfoActivity.this, ValidationPhoneActivity.class));
                break;
        }
    }
}
