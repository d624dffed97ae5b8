/*
 * Adapter for the home page's public and member course cells. Each ItemCourse shows an image
 * loaded from getAnchorLogo, the course name, the lecturer's nickname and the enrolment count.
 * Cells are reused through a ViewHolder in the view's tag, so all four views are rewritten on each
 * call.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.RecommendCourseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页公开课/会员课程网格：课程图片、课程名、讲师、报名人数
 */
public class SelectedCourseAdapter extends BaseAdapter {

    Context context;
    /**
     * Kept by reference from the constructor; changes to it appear only after
     * notifyDataSetChanged.
     */
    private List<RecommendCourseInfo.ItemRecommend.ItemCourse> list = new ArrayList<>();

    public SelectedCourseAdapter(Context context, List<RecommendCourseInfo.ItemRecommend.ItemCourse> list) {
        this.context = context;
        this.list = list;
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
        ViewHolder holder = null;
        // A new cell inflates item_selected_course and caches four views; a recycled cell gets
        // them back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selected_course, null);
            holder.iv_course = convertView.findViewById(R.id.iv_selected_course);
            holder.tv_name = convertView.findViewById(R.id.tv_selected_course_name);
            holder.tv_teacher = convertView.findViewById(R.id.tv_selected_course_teacher);
            holder.tv_enroll = convertView.findViewById(R.id.tv_selected_course_enroll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Glide loads the anchor logo into the reused ImageView, replacing any earlier load for
        // that view.
        Glide.with(context).load(list.get(position).getAnchorLogo()).into(holder.iv_course);
        holder.tv_name.setText(list.get(position).getCourseName());
        // Lecturer shown by nickname from the course item itself, with no further lookup.
        holder.tv_teacher.setText(list.get(position).getUserNickName());
        //关注数为空时显示0
        if (list.get(position).getCourseAttentionNum() == null) {
            // e.g. a null count shows 0人报名, while 8 shows 8人报名.
            holder.tv_enroll.setText("0人报名");
        } else {
            holder.tv_enroll.setText(list.get(position).getCourseAttentionNum() + "人报名");
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_course;
        TextView tv_name;
        TextView tv_teacher;
        TextView tv_enroll;
    }
}
