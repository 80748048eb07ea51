/*
 * Edits test-mode server settings. A check box turns test mode on or off, saving it in SPUtils and
 * in Constants.isCeshi. Three text views show the stored websocket, http and image addresses.
 * Tapping one opens an input popup, and non-empty input is saved under that view's SPUtils key and
 * shown in the view.
 */
package com.calsarel.cloudcall.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsarel.cloudcall.Base.BaseActivity;
import com.calsarel.cloudcall.R;
import com.calsarel.cloudcall.utils.Constants;
import com.calsarel.cloudcall.utils.SPUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class MainActivity4 extends BaseActivity implements View.OnClickListener {


    private TextView tvWs,tvhttp,tvimgurl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }





    @Override
    protected void initView() {
        setBack();
        setTtitle("测试");
        CheckBox cbcb=findViewById(R.id.cb);
         tvWs=findViewById(R.id.tvWs);
         tvhttp=findViewById(R.id.tvhttp);
         tvimgurl=findViewById(R.id.tvimgurl);

         String ceshihttp= SPUtils.getString(Constants.SPceshiurl,"");
        String ceshiimg= SPUtils.getString(Constants.SPceshiurlimg,"");
         String ceshiws= SPUtils.getString(Constants.SPceshiwsurl,"");
        // The saved state is applied before the listener is attached, so this setChecked does not
        // trigger a write back.
        cbcb.setChecked(SPUtils.getBoolean(Constants.SPisCeshi, false));
        tvWs.setText(ceshiws);
        tvhttp.setText(ceshihttp);
        tvimgurl.setText(ceshiimg);
        tvWs.setOnClickListener(this);
        tvhttp.setOnClickListener(this);
        tvimgurl.setOnClickListener(this);
        cbcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isceshi) {
                SPUtils.putBoolean(Constants.SPisCeshi, isceshi);
                // Both the stored flag and the in-memory Constants.isCeshi change, so the running
                // process sees the new mode at once.
                Constants.isCeshi = isceshi;

            }
        });

    }

    /**
     * Types 1, 2 and 3 pick the ws, http and image address; any other value leaves title and hint
     * empty.
     */
    private void sendMsg(int type) {
        String title = "";
        String hint = "";
        if (type==1){
            title = "ws";
            hint = "请输入"+title+"连接地址";
        }else if (type==2){
            title = "http";
            hint = "请输入"+title+"地址";
        }else if (type==3){
            title = "imgUrl";
            hint = "请输入"+title+"连接地址";
        }

        new XPopup.Builder(this)
                .hasStatusBarShadow(false)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .autoOpenSoftInput(true)
                .isDarkTheme(false)
                .isViewMode(true)
                .asInputConfirm(title, "", "", hint,
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {

                                // Empty input is ignored, so a stored address cannot be cleared
                                // from this popup.
                                if (!TextUtils.isEmpty(text)){
                                    if (type==1){
                                        SPUtils.putString(Constants.SPceshiwsurl,text);
                                        tvWs.setText(text);
                                    }else if (type==2){
                                        SPUtils.putString(Constants.SPceshiurl,text);
                                        tvhttp.setText(text);
                                    }else {
                                        SPUtils.putString(Constants.SPceshiurlimg,text);
                                        tvimgurl.setText(text);
                                    }

                                }



                            }
                        }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, R.layout._xpopu_str_edit)
                .show();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvWs:
                sendMsg(1);
                break;
            case R.id.tvhttp:
                sendMsg(2);
                break;
            case R.id.tvimgurl:
                sendMsg(3);
                break;

        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_main7;
    }
}
