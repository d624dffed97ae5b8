// 替身：代替 MultiImageSelector 与 PictureSelector 2.x 的选图/选视频页面（两库都无注册源提供），两者共用。
// 用 ContentResolver 查 MediaStore 里本机的图片或视频（DATA 列即文件路径），只列 MIME 类型为所要种类
// （image/* 或 video/*）的文件，不管提供者答了什么；列表加复选框，最多选 count 个，
// 按“完成”后把所选路径（ArrayList<String>）放在 MultiImageSelector.EXTRA_RESULT 里返回。界面用代码搭建，不用资源。
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    /** 最多可选个数（int） */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** true 列视频，false 列图片（boolean） */
    public static final String EXTRA_VIDEO = "select_video";

    private int maxCount;
    private boolean video;
    private final ArrayList<String> paths = new ArrayList<>();

    private ListView listView;
    private TextView titleView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        video = getIntent().getBooleanExtra(EXTRA_VIDEO, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView emptyView = new TextView(this);
        emptyView.setPadding(padding, padding, padding, padding);
        emptyView.setText(video ? "没有找到视频" : "没有找到图片");
        root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.setEmptyView(emptyView);
        doneButton = new Button(this);
        doneButton.setText("完成");
        root.addView(doneButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        loadPaths();
        // With maxCount 1 a tap only checks the row and "完成" must still be pressed, unlike the
        // library, whose single mode returns the tapped image and finishes straight away.
        listView.setChoiceMode(maxCount == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        // Each row shows only the file path as text in a list, unlike the library, which shows
        // thumbnails in a grid.
        listView.setAdapter(new ArrayAdapter<>(this,
                maxCount == 1 ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_multiple_choice, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listView.isItemChecked(position) && getSelected().size() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + maxCount + "个",
                            Toast.LENGTH_SHORT).show();
                }
                showCount();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, getSelected());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        showCount();
    }

    //查询本机的图片或视频路径（按 MIME 类型只留所要的种类），新的在前
    private void loadPaths() {
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String kind = video ? "video/" : "image/";
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String mimeType = cursor.getString(1);
                if (path != null && mimeType != null && mimeType.startsWith(kind)) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    //按列表顺序取出已勾选的路径
    private ArrayList<String> getSelected() {
        ArrayList<String> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                selected.add(paths.get(i));
            }
        }
        return selected;
    }

    private void showCount() {
        int count = getSelected().size();
        titleView.setText((video ? "选择视频 " : "选择图片 ") + count + "/" + maxCount);
        doneButton.setEnabled(count > 0);
    }
}
