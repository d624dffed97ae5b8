/*
 * Draws day cells from DateEntity items and styles each one by comparing its date with today's
 * date and, when courses are given, with each course's scheduled day. today is formatted once in
 * the constructor and compared as a string through DataUtils.compare_date, whose results -1, 0 and
 * 1 pick the text colour and background. Each bind first resets the cell's background and colour,
 * so a recycled cell carries no styling from the day it showed before.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.AttentionCourseInfo;
import com.ralrono.zhibo.bean.DateEntity;
import com.ralrono.zhibo.common.DataUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DateEntity> datas;
    private List<AttentionCourseInfo.ItemAttention.ItemFocus> list=new ArrayList<>();
    /**
     * Fixed when the adapter is built, so cells keep comparing against that day for as long as
     * this adapter is in use.
     */
    private String today;
    private int selectedPosition = 0;
    SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd");
    public DateAdapter(Context mContext, ArrayList<DateEntity> datas,List<AttentionCourseInfo.ItemAttention.ItemFocus> list) {
        this.mContext = mContext;
        this.datas = datas;
        this.list=list;
        today = df.format(new Date());
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public DateEntity getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        DateEntity dateEntity = datas.get(position);
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data, null);
            viewHolder.item_data = convertView.findViewById(R.id.item_data);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // The reset to no background and the gray colour is the default every later branch builds
        // on; cells that match no branch, including those whose date is null, keep it.
        viewHolder.item_data.setText(dateEntity.day);
        viewHolder.item_data.setBackgroundResource(0);
        viewHolder.item_data.setTextColor(mContext.getResources().getColor(R.color.cellGray));

        if(list.size()>0) {
            if (dateEntity.date != null) {
                // The loop never breaks and no iteration undoes an earlier one: on a -1 or 1 day a
                // course that does not match sets nothing conflicting, so the day is marked when
                // any course falls on it.
                for (int i = 0; i < list.size(); i++) {
                    // Each start time is reformatted from the slash form with a time into
                    // yyyy-MM-dd, so the comparison is day against day.
                    String curriculum = DataUtils.formatDate(list.get(i).getScheduleStartTime(), "yyyy/MM/dd hh:mm", "yyyy-MM-dd");
                    if (DataUtils.compare_date(dateEntity.date, today) == -1) {
                        viewHolder.item_data.setTextColor(mContext.getResources().getColor(R.color.public_course_enroll));
                        if (DataUtils.compare_date(dateEntity.date, curriculum) == 0) {
                            viewHolder.item_data.setBackgroundResource(R.drawable.select_brfore_bg);
                        }
                    } else if (DataUtils.compare_date(dateEntity.date, today) == 0) {
                        viewHolder.item_data.setBackgroundResource(R.drawable.select_green_bg);
                        viewHolder.item_data.setTextColor(mContext.getResources().getColor(R.color.whiteColor));
                    } else if (DataUtils.compare_date(dateEntity.date, today) == 1) {
                        if (DataUtils.compare_date(dateEntity.date, curriculum) == 0) {
                            viewHolder.item_data.setTextColor(mContext.getResources().getColor(R.color.curriculum_text_unstudy));
                            viewHolder.item_data.setBackgroundResource(R.drawable.select_bg);
                        }
                    }
                }
            }
        }else{
            // With no courses only the comparison with today picks the text colour, and only a 0
            // result gets a background.
            if (dateEntity.date != null) {
                if (DataUtils.compare_date(dateEntity.date, today) == -1) {
                    viewHolder.item_data.setTextColor(mContext.getResources().getColor(R.color.public_course_enroll));
                } else if (DataUtils.compare_date(dateEntity.date, today) == 0) {
                    viewHolder.item_data.setBackgroundResource(R.drawable.select_green_bg);
                    viewHolder.item_data.setTextColor(mContext.getResources().getColor(R.color.whiteColor));
                } else if (DataUtils.compare_date(dateEntity.date, today) == 1) {
                    viewHolder.item_data.setTextColor(mContext.getResources().getColor(R.color.cellGray));
                }
            }
        }

        return convertView;
    }


    public class ViewHolder{
        TextView item_data;
    }
}
