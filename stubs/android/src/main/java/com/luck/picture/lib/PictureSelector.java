// 替身：代替 PictureSelector 2.x 的 com.luck.picture.lib.PictureSelector（无注册源提供该库），只含本应用调用的成员：
// 打开与 MultiImageSelector 共用的 MultiImageSelectorActivity 选本机视频（或图片），
// obtainMultipleResult 把返回的路径包成 LocalMedia 列表。
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PictureSelector {

    //多选时最多可选个数
    private static final int MAX_SELECT_NUM = 9;

    private final Activity activity;
    private final Fragment fragment;
    private int mimeType;
    private int selectionMode = PictureConfig.MULTIPLE;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /** mimeType 为 PictureMimeType.ofVideo() 时列视频，否则列图片 */
    public PictureSelector openGallery(int mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    /** PictureConfig.SINGLE 或 PictureConfig.MULTIPLE */
    public PictureSelector selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** 本替身的选择页只列出已有文件，不提供拍照项，本应用也只传 false */
    public PictureSelector isCamera(boolean isCamera) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT,
                selectionMode == PictureConfig.SINGLE ? 1 : MAX_SELECT_NUM);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_VIDEO, mimeType == PictureMimeType.ofVideo());
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** 从选择页返回的 Intent 取出所选文件 */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
        for (String path : paths) {
            result.add(new LocalMedia(path));
        }
        return result;
    }
}
