/*
 * Empty-string check, and a way to turn a gallery image Uri into a file path.
 */
package com.ralrono.zhibo.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 字符串工具
 *
 */

public class StringUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 取得图片Uri对应的文件路径
     * @param context
     * @param uri 图库返回的content://或file://地址
     * @return 文件路径
     */
    public static String getImageUrl(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // Returns null when the query gives no cursor or no rows. The cursor is closed whether or
        // not a row was found.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
