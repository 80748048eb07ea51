/*
 * Shows a QR code for the current user (type 1) or for Constants.bumenid (type 2), chosen by the
 * intent's type extra, which defaults to 1. initView sets the title and tip text. setCodeView then
 * fills the name and avatar and builds the QR payload from Constants. The QR appears only after
 * Glide delivers a bitmap asynchronously; CodeUtils.createQRCode takes that bitmap as its logo and
 * draws an 800-pixel code into img.
 */
package com.calsarel.cloudcall.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.api.BaseUrl;
import com.calsarel.cloudcall.utils.Constants;
import com.king.zxing.util.CodeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class ViewQrCodeActivity extends BaseActivity {
    private ImageView img;
    private RoundedImageView imgHead;
    private TextView tvName;
    private TextView tvbt, tvbtTip;

    @Override
    protected int layoutId() {
        return R.layout.activity_view_qr_code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void initView() {
        imgHead = findViewById(R.id.imgHead);
        img = findViewById(R.id.img);
        tvName = findViewById(R.id.tvName);
        tvbt = findViewById(R.id.tvbt);
        tvbtTip = findViewById(R.id.tvbtTip);
        setBack();
        // Any value other than 1 gets the second title and an empty tip. setCodeView fills the
        // view only for 1 and 2, so any other value leaves the QR and name empty.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            setTtitle("我的二维码");
        } else {
            setTtitle("部门二维码");
        }

        if (type == 1) {
            tvbtTip.setText("扫一扫二维码，添加我为好友");
        } else {
            tvbtTip.setText("");
        }

        setCodeView(type);
    }

    private void setCodeView(final int type) {
        if (type == 1) {
            tvName.setText(Constants.name);
            Glide.with(this).load(BaseUrl.Head_Img() + Constants.photo).placeholder(R.mipmap.img_shibai_user_head).into(imgHead);
            // Falls back to a fixed prompt when Constants.bumenmc is empty.
            tvbt.setText(!TextUtils.isEmpty(Constants.bumenmc) ? Constants.bumenmc : "扫一扫二维码，添加我为好友");
            // With no stored photo, the placeholder image becomes the QR logo; otherwise the
            // user's photo loaded from the server does. The payload is the same either way:
            // Constants.userCode followed by Constants.phone.
            if (TextUtils.isEmpty(Constants.photo)) {

                Glide.with(this)
                        .asBitmap()
                        .load(R.mipmap.img_shibai_user_head)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                Bitmap mCode = CodeUtils.createQRCode(Constants.userCode + Constants.phone, 800, resource);
                                img.setImageBitmap(mCode);
                            }
                        });


            } else {
                Glide.with(this)
                        .asBitmap()
                        .load(BaseUrl.Head_Img() + Constants.photo)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                Bitmap mCode = CodeUtils.createQRCode(Constants.userCode + Constants.phone, 800, resource);
                                img.setImageBitmap(mCode);
                            }
                        });
            }

        } else if (type == 2) {
            tvName.setText(Constants.bumenmc);
            tvbt.setText("扫一扫二维码, 添加我为协作部门");
            Glide.with(this).load(R.mipmap.imgqrcodexiezuo).placeholder(R.mipmap.img_shibai_user_head).into(imgHead);
            Glide.with(this)
                    .asBitmap()
                    .load(R.mipmap.ic_qrbumen)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The payload is Constants.BumenCode followed by bumenid, bumenmc and
                            // userid joined by colons. For bumenid 7, bumenmc A and userid 42, it
                            // is BumenCode followed by 7:A:42.
                            Bitmap mCode = CodeUtils.createQRCode(Constants.BumenCode + Constants.bumenid + ":" + Constants.bumenmc + ":" + Constants.userid, 800, resource);
                            img.setImageBitmap(mCode);
                        }
                    });
        }

    }
}
