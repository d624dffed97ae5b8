/*
 * Lists the courses the user follows, each row showing the anchor logo loaded with Glide, the
 * course name and the schedule start time. Row size is fixed from the screen width when a row is
 * first inflated, and the ViewHolder in the view's tag lets recycled rows skip the view lookups.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.AttentionCourseInfo;
import com.ralrono.zhibo.common.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CurriculumAdapter extends BaseAdapter {

    Context context;

    /**
     * Replaced by the constructor's argument; a null argument makes getCount throw a
     * NullPointerException.
     */
    List<AttentionCourseInfo.ItemAttention.ItemFocus> list=new ArrayList<>();

    public CurriculumAdapter(Context context, List<AttentionCourseInfo.ItemAttention.ItemFocus> list){
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int width = ScreenUtil.getScreenWidthPix(context);
        // Same sizing as the recommended-course rows: 90 percent of the screen width and 30
        // percent of that tall, so a 720 px screen gives 648 by 194 px.
        int itemWidth = width*9/10;
        ViewHolder holder=null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_curriculum, null);
            // Only new rows get this size; reused rows keep the one they were given.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    itemWidth, itemWidth*3/10);
            convertView.setLayoutParams(param);

            holder.iv_curriculum =convertView.findViewById(R.id.iv_curriculum);
            holder.name=convertView.findViewById(R.id.tv_detail);
            holder.desc=convertView.findViewById(R.id.tv_describe);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        Glide.with(context).load(list.get(position).getAnchorLogo()).into(holder.iv_curriculum);
        holder.name.setText(list.get(position).getCourseName());
        holder.desc.setText(list.get(position).getScheduleStartTime());

        return convertView;
    }


    public class ViewHolder{
        ImageView iv_curriculum;
        TextView name;
        TextView desc;
    }
}
