/*
 * Launches the camera or the gallery for a result, and checks email text. takePhoto returns the
 * file path before the camera writes to it. The caller must keep that path and read the file when
 * the TAKE_PICTURE result arrives.
 */
package com.ralrono.zhibo.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 拍照、选择图片等通用工具
 *
 */

public class Utils {

    /**
     * 拍照，照片保存到Common.IMG_PATH下，结果在onActivityResult(Common.TAKE_PICTURE)中返回
     * @param activity
     * @return 照片文件路径
     */
    public static String takePhoto(Activity activity) {
        File dir = new File(Common.IMG_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Naming the file after the current millisecond keeps photos taken one after another
        // apart.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grant flags let the camera app write to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, Common.TAKE_PICTURE);
        return file.getAbsolutePath();
    }

    /**
     * 从图库选择图片，结果在onActivityResult(Common.SELECT_PICTURE)中返回
     * @param activity
     */
    public static void selectPicFromLocal(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, Common.SELECT_PICTURE);
    }

    /**
     * 是否为邮箱地址
     */
    public static boolean isEmail(String email) {
        return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
    }
}
