/*
 * Previews an image, given by a path extra, and uploads it to a room given by a roomid extra, with
 * a typed description. The upload button has Glide load the image as a bitmap sized to 100.
 * uploadImg encodes that bitmap as base64 and posts it as JSON with userid, roomid, the
 * description, key and stamp. State 1 closes the screen and posts EventUpload(1). Every failure
 * path closes the loading dialog and shows a toast.
 */
package com.calsarel.cloudcall.Activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.Event.EventUpload;
import com.calsarel.cloudcall.Model.JSONModel;
import com.calsarel.cloudcall.Model.KeyModel;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.HttpUtils;
import com.calsarel.cloudcall.utils.UIUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRoomImgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once from the intent in initView. It is used both for the preview and for the bitmap
     * load at upload time.
     */
    private String path;
    private ImageView img;
    private EditText mEditText;
    private String roomid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvUpload).setOnClickListener(this);
        mEditText = findViewById(R.id.mEditText);
        img = findViewById(R.id.Img);
        path = getIntent().getStringExtra("path");
        roomid = getIntent().getStringExtra("roomid");
        Glide.with(this).load(path).into(img);
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_upload_room_img;
    }


    /**
     * Builds the JSON body from the scaled bitmap and posts it to UploadRoomPic.
     */
    private void uploadImg(Bitmap img) {
        String base64 = UIUtils.bitmapToBase64(img);
        JSONObject js = new JSONObject();
        KeyModel md = HttpUtils.get();
        try {
            js.put("userid",Constants.userid);
            js.put("roomid",roomid);
            // Removes every plain space from the description, so "a b c" becomes "abc". Tabs and
            // line breaks are kept.
            js.put("sm",mEditText.getText().toString().replaceAll(" ",""));
            js.put("key",md.getKey());
            js.put("stamp",md.getTime());
            js.put("base64",base64);
            OkHttpUtils.postString().mediaType(MediaType.parse("application/json; charset=utf-8")).url(BaseUrl.UploadRoomPic()).content(js.toString()).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.e("uploadImg","onError:"+e.toString());
                    dismiss();
                    UIUtils.showToast("上传失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("uploadImg","response:"+response);
                    JSONModel model = new Gson().fromJson(response, JSONModel.class);
                    // Only state 1 closes the screen and posts EventUpload(1). A network error or
                    // another state closes the loading dialog and tells why; the screen stays.
                    if (model.getState() ==  1 ){
                        dismiss();
                        finish();
                        UIUtils.showToast("上传成功");
                        EventBus.getDefault().post(new EventUpload(1));
                    } else {
                        dismiss();
                        UIUtils.showToast(model.getError());
                    }
                }
            });


        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgBack:
            // Both the back icon and Cancel fall through to the same finish.
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvUpload:
                // The loading dialog opens before the asynchronous bitmap load. It is closed by
                // the load failure below or by either outcome of the upload request.
                show("上传中");
                // override(100) sets the target width and height to 100, so Glide scales the image
                // down for that size before it is encoded.
                Glide.with(this).asBitmap().override(100).load(path).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        uploadImg(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // If the image at path cannot be loaded, nothing is sent.
                        dismiss();
                        UIUtils.showToast("上传失败");
                    }
                });

                break;
        }

    }
}
