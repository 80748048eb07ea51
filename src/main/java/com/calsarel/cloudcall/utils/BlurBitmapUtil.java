/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur, shrinking it by BITMAP_SCALE first
 * so that the blur runs on far fewer pixels, and returns the small blurred bitmap. A lazily
 * created singleton exposes the method and holds no other state.
 */
package com.calsarel.cloudcall.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * 高斯模糊图片处理工具类
 */

public class BlurBitmapUtil {

    /**
     * Divides both sides with integer division. For example, 1080x1920 becomes 67x120, so the
     * result is about 1/16 per side. A side under 16 becomes 0, and createScaledBitmap rejects
     * that.
     */
    private static final int BITMAP_SCALE = 16;
    private static BlurBitmapUtil sInstance;

    private BlurBitmapUtil(){}

    public static BlurBitmapUtil instance(){
        // The instance is created on the first call; later calls return the same object.
        if( null == sInstance){
            synchronized( BlurBitmapUtil.class ){
                if( null == sInstance){
                    sInstance = new BlurBitmapUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 高斯模糊实现方法
     *
     * @param context 上下文对象
     * @param srcBitmap 需要模糊的图片
     * @param radius 模糊半径(0 < radius <= 25)
     * @param width
     * @param height
     * @return 模糊处理后的图片
     */
    public  Bitmap blurBitmap(Context context, Bitmap srcBitmap, float radius, int width, int height){

        // 计算图片缩小后的长宽
        int scaleWidth = width / BITMAP_SCALE;
        int scaleHeight = height / BITMAP_SCALE;

        // 将缩小后的图片做为预渲染的图片。
        Bitmap inputBmp = Bitmap.createScaledBitmap(srcBitmap, scaleWidth, scaleHeight, false);
        // 创建一张渲染后的输出图片。
        Bitmap outputBmp = Bitmap.createBitmap(inputBmp);

        // 创建RenderScript内核对象
        RenderScript rs = RenderScript.create(context);
        // 创建一个模糊效果的RenderScript的工具对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间。
        // 创建Allocation对象的时候其实内存是空的,需要使用copyTo()将数据填充进去。
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBmp);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBmp);

        // 设置渲染的模糊程度, 25f是最大模糊度
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // Below API 17 the radius is not set and the script's default applies; setRadius
            // throws for values outside (0, 25].
            blurScript.setRadius(radius);
        }

        // 设置blurScript对象的输入内存
        blurScript.setInput(tmpIn);
        // 将输出数据保存到输出内存中
        blurScript.forEach(tmpOut);
        // 将数据填充到Allocation中
        tmpOut.copyTo(outputBmp);
        // The allocations, the script and the context hold native memory and threads: release them.
        tmpIn.destroy();
        tmpOut.destroy();
        blurScript.destroy();
        rs.destroy();

        return outputBmp;
    }
}
