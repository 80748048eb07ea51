/*
 * Saves and lists JPEG images under the app's external Documents directory, and copies a bitmap
 * into the shared DCIM/Camera folder and the system media store. Per-room folders are named by
 * roomID: saveImgRoom writes timestamped files into them and getFilesAllName lists their paths.
 * saveImageToGallery writes to a fixed subfolder and records the file in the static mPhotoFile,
 * which getPhotoFile later returns. saveBmp2Gallery calls saveImageToGallery first, so a gallery
 * save also updates that shared field.
 */
package com.calsarel.cloudcall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BitmapUtils {
    /**
     * Last file set by saveImageToGallery or setPhotoFile; it is static, so all callers share it,
     * and it stays null until the first of those calls.
     */
    private static File mPhotoFile;

    /**
     * 设置照相图片路径，方便其他地方调用
     *
     * @param photoFile
     */
    public static void setPhotoFile(File photoFile) {
        mPhotoFile = photoFile;
    }

    public static File getPhotoFile() {
        return mPhotoFile;
    }


    /**
     * 通过文件夹的名字，获取文件夹中所有的图片名字
     *
     * @return
     */
    public static List<String> getFilesAllName(Activity activity, String roomID) {
        //1.获取文件夹路径
        String rootPath = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
        Log.e("getFilesAllName", "rootPath:" + rootPath);
        //根目录中某个文件夹的对象
        File this_file = new File(rootPath, roomID);
        //2:判断该路径是否为文件夹
        Log.e("getFilesAllName", "isDirectory:" + this_file.isDirectory());
        Log.e("getFilesAllName", "getFilesAllName:" + this_file.getPath());
        //如果不存在,就创建文件夹
        if (!this_file.exists()) {
            //3:创建文件夹
            Log.e("getFilesAllName", "文件夹不存在");
            // mkdirs runs inside the log call, so the folder is created and the result logged in
            // one step; a newly created folder gives an empty list.
            Log.e("getFilesAllName", "mkdirs:" + this_file.mkdirs());
        }else{
            Log.e("getFilesAllName", "文件夹存在");
        }
        //4:遍历
        File[] files = this_file.listFiles();
        //创建一个存放图片路径的数组,来接收get到的图片路径
        List<String> imagePaths = new ArrayList<>();
        //遍历这个文件夹里面的子文件
        for (int i = 0; i < files.length; i++) {
            // Adds the full path of every entry, subfolders included, in whatever order listFiles
            // returns, which is not sorted.
            imagePaths.add(files[i].getPath());
        }

        Log.e("getFilesAllName", "imagePaths：" + imagePaths.toString());
        return imagePaths;
    }

    /**
     * 保存图片到指定文件夹
     *
     * @param activity
     * @param bitmap
     * @param roomID
     */
    public static void saveImgRoom(Activity activity, Bitmap bitmap, String roomID) {
        //1.获取文件夹路径
        String rootPath = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
        //指定一个根目录你
        File dir = new File(rootPath, roomID);
        // 判断root是否存在 ，不存在创建一个
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //2把时间所为内存卡上的图片名字
        String picTime = System.currentTimeMillis() + ".jpg";
        // The name is the current epoch milliseconds plus .jpg, for example 1700000000000.jpg, so
        // two saves in the same millisecond write the same file.
        File file = new File(dir, picTime);
        Log.e("getFilesAllName", "saveImgRoom:" + file.getPath());
        //3.获取输出流
        try {
            // On FileNotFoundException or IOException the user sees a toast and no exception
            // reaches the caller.
            FileOutputStream out = new FileOutputStream(file);
            //压缩输出流,表示把输出流放到内存卡上去
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.e("roomID", "roomID:" + roomID);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            UIUtils.showToast("截图失败");
        } catch (IOException e) {
            e.printStackTrace();
            UIUtils.showToast("截图失败");
        }
    }


    public static void saveImageToGallery(Activity activity, Bitmap bmp, String fileName) {
        String rootPath = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
        // 首先保存图片
        File dir = new File(rootPath, "yingtan");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The extension is appended here, so callers pass a bare name; FileOutputStream truncates
        // any existing file with that name.
        fileName += ".jpg";
        Log.e("fileName", "fileName" + fileName);
        File file = new File(dir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This runs after the try block, so mPhotoFile is set whether or not the write succeeded.
        BitmapUtils.setPhotoFile(file);
    }


    /**
     * 调用系统方法将二进制图片数据插入到系统图库
     *
     * @param mContext
     * @param mBitmap
     */
    public static void saveBmp2Gallery(Context mContext, Bitmap mBitmap) {
        // 首先保存图片
        String fileName = null;
        String date = DateUtils.toDateStr(new Date());
        // Dashes are removed and spaces and colons become underscores for the Documents copy. The
        // cast requires mContext to be an Activity; any other context throws ClassCastException.
        saveImageToGallery((Activity) mContext, mBitmap, date.replaceAll("-", "").replaceAll(" ", "_").replaceAll(":", "_"));
        File file = null;
        File appDir = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + Environment.DIRECTORY_DCIM
                + File.separator
                + "Camera" + File.separator);

        FileOutputStream fos = null;
        try {
            // Unlike the Documents copy, this name uses the raw date text, and the JPEG quality is
            // 90 rather than 100.
            file = new File(appDir, date + ".jpg");

            fileName = file.toString();
            fos = new FileOutputStream(fileName);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.getStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 其次把文件插入到系统图库
        MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                mBitmap, fileName, null);
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the DCIM file so that it appears in gallery listings;
        // insertImage above stores its own entry, titled with fileName.
        intent.setData(Uri.fromFile(file));
        mContext.sendBroadcast(intent);

        // The toast is shown after all three steps, whatever their outcome.
        UIUtils.showToast("图片保存成功");
    }


}
