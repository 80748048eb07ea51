/*
 * Shows the signed-in user's profile from the static Constants values and lets the user rename,
 * change the avatar, log out or open other settings screens. A rename goes through an input popup
 * with a 16-character limit and then a JSON POST. On success it updates Constants, SPUtils and the
 * label. An avatar change opens an image selector with request code 99, and onActivityResult
 * decodes the chosen image small. uploadImg then posts it as base64 and stores the returned photo
 * name. The host activity is cast to MainActivity for its loading dialog, error dialog and logout
 * calls, so the fragment must live in that activity.
 */
package com.calsarel.cloudcall.Fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Activity.Department.UserGetsPersonaDutyScheduleActivity;
import com.calsarel.cloudcall.Activity.MainActivity;
import com.calsarel.cloudcall.Activity.SettingNewPhonrActivity;
import com.calsarel.cloudcall.Activity.SettingsActivity;
import com.calsarel.cloudcall.Activity.ViewQrCodeActivity;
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
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zhy.http.okhttp.OkHttpUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Views looked up in onCreateView and filled in onResume from Constants.
     */
    private TextView tvUserName;
    private TextView tvBumenName;
    private RoundedImageView imgHead;
    private LinearLayout linCode;
    private TextView tvPhone;

    public SettingFragment() {

    }

    public static SettingFragment getInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment system attaches the returned view.
        View rootView = inflater.inflate(R.layout.layout_fragment_setting, null);
        rootView.findViewById(R.id.tvLoggedOut).setOnClickListener(this);
        rootView.findViewById(R.id.linPhone).setOnClickListener(this);
        rootView.findViewById(R.id.linZhiBan).setOnClickListener(this);
        rootView.findViewById(R.id.linuserName).setOnClickListener(this);
        rootView.findViewById(R.id.linSetting).setOnClickListener(this);
        tvUserName = rootView.findViewById(R.id.tvUserName);
        tvBumenName = rootView.findViewById(R.id.tvBumenName);
        imgHead = rootView.findViewById(R.id.imgHead);
        imgHead.setOnClickListener(this);
        linCode = rootView.findViewById(R.id.linCode);
        linCode.setOnClickListener(this);
        tvPhone = rootView.findViewById(R.id.tvPhone);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so Constants values changed while another screen was on top
        // appear when the user returns; the avatar URL is Head_Img() followed by the stored photo
        // name.
        Glide.with(getActivity()).load(BaseUrl.Head_Img() + Constants.photo).placeholder(R.mipmap.img_shibai_user_head).into(imgHead);
        tvPhone.setText("" + Constants.phone);
        tvUserName.setText(Constants.name);
        tvBumenName.setText(Constants.bumenmc);
    }

    /**
     * Only type 1 (rename) sets real texts; any other type would show the placeholder title, hint
     * and content. The input is prefilled with the current name.
     */
    private void setEdView(int type) {
        String title = "title";
        String hintString = "hint";
        String content = "content";
        if (type == 1) {
            content = tvUserName.getText().toString();
            title = "更改用户名";
            hintString = "请输入新用户名";
        }

        new XPopup.Builder(getActivity())
                .hasStatusBarShadow(false)
                .isDestroyOnDismiss(true)
                .autoOpenSoftInput(true)
                .isDarkTheme(false)
                .isViewMode(true)
                .asInputConfirm(title, null,
                        content,
                        hintString,
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // Over 16 characters shows an error and sends nothing; for example
                                // a 17-character name reports "17".
                                if (text.length() > 16) {
                                    ((MainActivity) getActivity()).ShowDialog("错误", "您最多可以输入16个字，当前输入了" + text.length() + "个字", SweetAlertDialog.ERROR_TYPE);
                                } else {
                                    // An empty entry is ignored without any message.
                                    if (!TextUtils.isEmpty(text) && type == 1)
                                        uploadUserName(text);
                                }
                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                },
                R.layout.my_xpopup_center_impl_confirm)
                .show();
    }

    /**
     * Shows MainActivity's loading dialog; each callback below dismisses it.
     */
    private void uploadUserName(String strUserName) {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.show("修改中");
        Log.e("uploadUserName", "uploadUserName:" + BaseUrl.AppUpdateName());
        try {
            KeyModel keyModel = HttpUtils.get();
            JSONObject jsonObject = new JSONObject();
            // userid is sent as a string here, unlike uploadImg, which puts the raw value.
            jsonObject.put("userid", String.valueOf(Constants.userid));
            jsonObject.put("key", keyModel.getKey());
            jsonObject.put("stamp", keyModel.getTime());
            jsonObject.put("newname", strUserName);
            Log.e("uploadUserName", "uploadUserName:" + jsonObject.toString());
            BaseCallback callback = new BaseCallback() {
                @Override
                public void onError(Call call, final Exception e, int id) {
                    Log.e("onError", "onError:" + e.toString());
                    mainActivity.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("onResponse", "response:" + response.toString());
                    mainActivity.dismiss();
                    Gson gson = new Gson();
                    JSONModel jsonModel = gson.fromJson(response, JSONModel.class);
                    // Only state 1 applies the new name to Constants, preferences and the label;
                    // any other state leaves the old name with no message.
                    if (jsonModel.getState() == 1) {
                        Constants.name = strUserName;
                        SPUtils.putString("myUserName", strUserName);
                        tvUserName.setText(Constants.name);
                    }
                }
            };
            OkHttpUtils.postString()
                    .url(BaseUrl.AppUpdateName())
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(jsonObject.toString())
                    .build()
                    .execute(callback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 99 matches the request code given to ImageSelector in onClick; a null intent, as when
        // the picker returns no data, skips everything.
        if (requestCode == 99 && data != null) {
            // Selection is single, so only the first path is used.
            ArrayList<String> images = data.getStringArrayListExtra(
                    "select_result");
            Log.e("相册", "相册：" + images.toString());
            MainActivity activity = (MainActivity) getActivity();
            // This dialog is closed by uploadImg's callbacks once the upload finishes, or when the
            // image cannot be loaded.
            activity.show("上传中");
            data.getBooleanExtra("is_camera_image", false);
            // override(100) asks Glide for a 100-pixel target size, so a small bitmap is encoded
            // rather than the full photo.
            Glide.with(activity)
                    .asBitmap()
                    .override(100)
                    .load(images.get(0))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            uploadImg(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // A failed decode must close the loading dialog itself because
                            // uploadImg is never reached.
                            activity.dismiss();
                            activity.ShowDialog("错误", "上传失败", SweetAlertDialog.ERROR_TYPE);
                        }
                    });
        }
    }


    /**
     * Encodes the bitmap to base64 and posts it with the key and stamp; a state 1 reply carries
     * the new photo name, which becomes the source for the avatar here and in later onResume
     * calls.
     */
    private void uploadImg(Bitmap bitmap) {
        String base64 = UIUtils.bitmapToBase64(bitmap);
        JSONObject jsonObject = new JSONObject();
        KeyModel keyModel = HttpUtils.get();
        try {
            jsonObject.put("userid", Constants.userid);
            jsonObject.put("key", keyModel.getKey());
            jsonObject.put("stamp", keyModel.getTime());
            jsonObject.put("base64", base64);
            Log.e("uploadImg", "uploadImg:" + jsonObject.toString());
            MainActivity activity = (MainActivity) getActivity();
            BaseCallback callback = new BaseCallback() {
                @Override
                public void onError(Call call, final Exception e, int id) {
                    Log.e("uploadImg", "onError:" + e.toString());
                    activity.dismiss();
                    activity.ShowDialog("错误", "上传失败", SweetAlertDialog.ERROR_TYPE);
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("uploadImg", "response:" + response);
                    Gson gson = new Gson();
                    UserImgHeadModel userImgHeadModel = gson.fromJson(response, UserImgHeadModel.class);
                    if (userImgHeadModel.getState() == 1) {
                        String photo = userImgHeadModel.getData().getData();
                        // Saved both to preferences and to Constants so this screen and later
                        // sessions use the new name.
                        SPUtils.putString(Constants.SPphoto, photo);
                        Constants.photo = photo;
                        Glide.with(activity).load(BaseUrl.Head_Img() + photo).into(imgHead);
                    } else {
                        activity.ShowDialog("错误", "上传失败", SweetAlertDialog.ERROR_TYPE);
                    }
                    // Runs after either branch, so the loading dialog closes on success and on a
                    // rejected upload alike.
                    activity.dismiss();
                }
            };
            OkHttpUtils.postString()
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .url(BaseUrl.AppUpdatePhoto())
                    .content(jsonObject.toString())
                    .build()
                    .execute(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linuserName:
                setEdView(1);
                break;
            case R.id.tvLoggedOut:
                // The socket is stopped before the login screen is started.
                MainActivity activity = (MainActivity) getActivity();
                activity.stopWS();
                activity.startLogin();
                break;
            case R.id.linPhone:
                getActivity().startActivity(new Intent(getActivity(), SettingNewPhonrActivity.class));
                break;
            case R.id.linZhiBan:
                getActivity().startActivity(new Intent(getActivity(), UserGetsPersonaDutyScheduleActivity.class));
                break;
            case R.id.imgHead:
                // Crop ratio 1.0 gives a square image; the result comes back through
                // onActivityResult with code 99.
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setCrop(true)  // 设置是否使用图片剪切功能。
                        .setCropRatio(1.0f)  // 图片剪切的宽高比
                        .setSingle(true)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .start(this, 99); // 打开相册
                break;
            case R.id.linCode:
                Intent intent = new Intent(getActivity(), ViewQrCodeActivity.class);
                // Both this screen and SettingsActivity are opened with "type" set to 1.
                intent.putExtra("type", 1);
                getActivity().startActivity(intent);
                break;
            case R.id.linSetting:
                Intent settings = new Intent(getActivity(), SettingsActivity.class);
                settings.putExtra("type", 1);
                getActivity().startActivity(settings);
                break;
        }
    }
}
