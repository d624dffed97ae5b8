// 替身：代替 MultiImageSelector 的 me.nereo.multi_image_selector.MultiImageSelector（无注册源提供该库），
// 只含本应用调用的成员：打开 MultiImageSelectorActivity 选本机图片，结果以路径列表放在 EXTRA_RESULT 里返回。
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class MultiImageSelector {

    /** 返回 Intent 里所选图片路径（ArrayList<String>）的键 */
    public static final String EXTRA_RESULT = "select_result";

    private final Context context;
    private int count = 9;

    private MultiImageSelector(Context context) {
        this.context = context;
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector(context);
    }

    /** 本替身的选择页只列出已有图片，不提供拍照项，本应用也只传 false */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /** 最多可选张数 */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // Unlike the library's start, which first checks the storage read permission and only
        // shows a toast when it is missing, this stub opens the picker at once.
        activity.startActivityForResult(createIntent(), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createIntent(), requestCode);
    }

    private Intent createIntent() {
        Intent intent = new Intent(context, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_VIDEO, false);
        return intent;
    }
}
