/*
 * Adapter for the courses a lecturer has published. Each ItemPublish row shows an image from
 * getAnchorLogo, the course name, a live or recorded badge, the start time, the enrolment count
 * and the price type name. A new row caches its six views in a ViewHolder set as the tag, and
 * recycled rows reuse it, so each field is set on every call.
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
import com.ralrono.zhibo.bean.MyPublishedCouserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲师已发布的课程：课程图片、课程名、直播/录播、开课时间、报名人数、价格类型
 */
public class PublishedCourseAdapter extends BaseAdapter {

    Context context;
    List<MyPublishedCouserInfo.ItemMy.ItemPublish> list = new ArrayList<>();

    public PublishedCourseAdapter(Context context, List<MyPublishedCouserInfo.ItemMy.ItemPublish> list) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_published_course, null);
            holder.iv_course = convertView.findViewById(R.id.iv_published_course);
            holder.iv_cast = convertView.findViewById(R.id.iv_published_cast);
            holder.tv_name = convertView.findViewById(R.id.tv_published_name);
            holder.tv_time = convertView.findViewById(R.id.tv_published_time);
            holder.tv_enroll = convertView.findViewById(R.id.tv_published_enroll);
            holder.tv_price_type = convertView.findViewById(R.id.tv_published_price_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The course image view is filled from getAnchorLogo, loaded by Glide into the reused
        // ImageView.
        Glide.with(context).load(list.get(position).getAnchorLogo()).into(holder.iv_course);
        holder.tv_name.setText(list.get(position).getCourseName());
        //"1"为直播，其他为录播
        if ("1".equals(list.get(position).getCourse_type())) {
            // The literal-first equals lets a null course type fall through to the recorded badge
            // instead of throwing.
            holder.iv_cast.setImageResource(R.mipmap.direct_cast);
        } else {
            holder.iv_cast.setImageResource(R.mipmap.record_cast);
        }
        // Start time is shown as the raw string the item holds, without reformatting.
        holder.tv_time.setText(list.get(position).getScheduleStartTime());
        // A null attention count shows 0人报名; otherwise the value is joined to the suffix, e.g. 12
        // shows as 12人报名.
        if (list.get(position).getCourseAttentionNum() == null) {
            holder.tv_enroll.setText("0人报名");
        } else {
            holder.tv_enroll.setText(list.get(position).getCourseAttentionNum() + "人报名");
        }
        // Shows the price type by its name string, so no code-to-label mapping happens here.
        holder.tv_price_type.setText(list.get(position).getCoursePriceTypeName());
        return convertView;
    }

    public class ViewHolder {
        ImageView iv_course;
        ImageView iv_cast;
        TextView tv_name;
        TextView tv_time;
        TextView tv_enroll;
        TextView tv_price_type;
    }
}
