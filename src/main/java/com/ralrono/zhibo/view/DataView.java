/*
 * Inflates a week strip, with header labels over a grid, and rebuilds both on each getData call.
 * getData moves a Calendar back to the Sunday of the given date's week and makes seven DateEntity
 * values. It adds one equal-width header label per entity and hands the entities, plus the
 * followed courses, to a new DateAdapter. A tap on a grid cell marks it selected in the adapter
 * and passes its entity to the select listener. The two footer buttons only forward to the foot
 * listener. Both listeners and one getData call must be in place before the user taps, since the
 * handlers call them without checks.
 */
package com.ralrono.zhibo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.adapter.DateAdapter;
import com.ralrono.zhibo.bean.AttentionCourseInfo;
import com.ralrono.zhibo.bean.DateEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 周日历：显示一周七天（周日至周六），按所关注课程的开课日期着色（DateAdapter），
 * 点击某天回调OnSelectListener，底部有取消、全部两个按钮
 */
public class DataView extends LinearLayout {

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private LinearLayout weekNameView;
    private NoScroolGridView dataGrid;
    private DateAdapter dateAdapter;
    /**
     * Reused across calls and cleared first, so it holds only the latest week. Any type other than
     * "week" leaves it empty, and no days are shown.
     */
    private ArrayList<DateEntity> datas = new ArrayList<>();
    private OnSelectListener onSelectListener;
    private footClickListener footClickListener;
    /**
     * One format both parses the input and labels each entity, so the entity dates and the today
     * string match in form.
     */
    private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 日期选择监听
     */
    public interface OnSelectListener {
        void onSelected(DateEntity dateEntity);
    }

    /**
     * 底部按钮监听：取消、全部
     */
    public interface footClickListener {
        void cancleBtnClick();

        void allBtnClick();
    }

    public DataView(Context context) {
        super(context);
        initView(context);
    }

    public DataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_data, this);
        weekNameView = findViewById(R.id.data_week_name);
        dataGrid = findViewById(R.id.data_grid);
        dataGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's selection is set before the callback, so the listener sees the
                // adapter already updated.
                dateAdapter.setSelectedPosition(position);
                onSelectListener.onSelected(dateAdapter.getItem(position));
            }
        });
        findViewById(R.id.data_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                footClickListener.cancleBtnClick();
            }
        });
        findViewById(R.id.data_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                footClickListener.allBtnClick();
            }
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setFootClickListener(footClickListener footClickListener) {
        this.footClickListener = footClickListener;
    }

    /**
     * 生成并显示日期
     * @param date 所在日期（yyyy-MM-dd），空串为今天
     * @param type 显示范围，"week"：date所在的一周
     * @param list 所关注的课程，其开课日期在日历上标出
     */
    public void getData(String date, String type, List<AttentionCourseInfo.ItemAttention.ItemFocus> list) {
        Calendar calendar = Calendar.getInstance();
        // An empty string keeps today's date, and a string that fails to parse is logged and also
        // falls back to today. date must not be null: null reaches parse, and the ParseException
        // handler does not catch what it throws.
        if (!"".equals(date)) {
            try {
                calendar.setTime(df.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Today's date is formatted with the same pattern, so isToday can compare plain strings.
        String today = df.format(new Date());
        datas.clear();
        if ("week".equals(type)) {
            //退到本周日
            calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_WEEK));
            for (int i = 0; i < 7; i++) {
                DateEntity entity = new DateEntity();
                entity.million = calendar.getTimeInMillis();
                entity.weekNum = calendar.get(Calendar.DAY_OF_WEEK);
                // weekNum runs from 1 to 7, so subtracting one indexes WEEK_NAMES starting from
                // Sunday.
                entity.weekName = WEEK_NAMES[entity.weekNum - 1];
                entity.date = df.format(calendar.getTime());
                entity.isToday = today.equals(entity.date);
                // The day of the month as bare text, such as "5", with no padding.
                entity.day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                datas.add(entity);
                // Adding days rolls over into the next month or year when needed.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        //星期标题
        weekNameView.removeAllViews();
        for (DateEntity entity : datas) {
            TextView weekName = new TextView(getContext());
            weekName.setText(entity.weekName);
            weekName.setGravity(Gravity.CENTER);
            weekName.setTextColor(getResources().getColor(R.color.cellGray));
            // Width 0 with weight 1 splits the row evenly among the labels.
            weekNameView.addView(weekName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // A new adapter on each call discards any earlier selection.
        dateAdapter = new DateAdapter(getContext(), datas, list);
        dataGrid.setAdapter(dateAdapter);
    }
}
