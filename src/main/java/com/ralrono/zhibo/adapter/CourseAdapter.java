/*
 * Fills a list of recommended courses: each row shows the anchor logo loaded through Glide, the
 * course name, the user nickname, a cast icon chosen from the course type, the schedule start
 * time, an enrolment count and the price type name. Rows are sized from the screen width when they
 * are first inflated, and later binds reuse them through the ViewHolder stored as the view's tag.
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
import com.ralrono.zhibo.bean.RecommendCourseInfo;
import com.ralrono.zhibo.common.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor replaces this default with the list it is given, so passing null makes
     * getCount throw a NullPointerException.
     */
    private List<RecommendCourseInfo.ItemRecommend.ItemCourse>listMap=new ArrayList<>();
    public final class ViewHolder{
        public ImageView iv_teach;
        public ImageView iv_recommend;
        public TextView tv_detail;
        public TextView tv_teacher_name;
        public ImageView iv_cast;
        public TextView tv_describe;
        public ImageView iv_identity;
        public  TextView tv_identity_detail;
        private TextView tv_enroll_person;
    }
    public  CourseAdapter(Context context,List<RecommendCourseInfo.ItemRecommend.ItemCourse>listMap){
        this.listMap=listMap;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listMap.size();
    }

    @Override
    public Object getItem(int position) {
        return listMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        int width = ScreenUtil.getScreenWidthPix(context);
        // The row is 90 percent of the screen width and 30 percent of that tall, using integer
        // division: on a 1080 px wide screen that is 972 by 291 px.
        int itemWidth = width*9/10;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend, null);
            // Only newly inflated rows get this size; recycled rows keep the size from their first
            // inflation.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    itemWidth, itemWidth*3/10);
            convertView.setLayoutParams(param);
            holder.iv_cast = convertView.findViewById(R.id.iv_cast);
            holder.iv_identity = convertView.findViewById(R.id.iv_identity);
            holder.iv_recommend = convertView.findViewById(R.id.iv_recommend);
            holder.tv_describe = convertView.findViewById(R.id.tv_describe);
            holder.tv_detail = convertView.findViewById(R.id.tv_detail);
            holder.tv_identity_detail = convertView.findViewById(R.id.tv_identity_detail);
            holder.tv_teacher_name = convertView.findViewById(R.id.tv_teacher_name);
            holder.tv_enroll_person = convertView.findViewById(R.id.tv_enroll_person);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }

        Glide.with(context).load(listMap.get(position).getAnchorLogo()).into(holder.iv_recommend);
        holder.tv_detail.setText(listMap.get(position).getCourseName());
        holder.tv_teacher_name.setText(listMap.get(position).getUserNickName());
        // Only the string "1" selects direct_cast; any other value, null included, shows
        // record_cast, because calling equals on the literal tolerates null.
        if("1".equals(listMap.get(position).getCourse_type())){
            holder.iv_cast.setImageResource(R.mipmap.direct_cast);
        }else {
            holder.iv_cast.setImageResource(R.mipmap.record_cast);
        }
        holder.tv_describe.setText(listMap.get(position).getScheduleStartTime());
        // A null attention count shows 0 people enrolled rather than the text null that string
        // concatenation would produce.
        if(listMap.get(position).getCourseAttentionNum() == null){
            holder.tv_enroll_person.setText("0人报名");
        }else{
            holder.tv_enroll_person.setText(listMap.get(position).getCourseAttentionNum() + "人报名");
        }

        holder.tv_identity_detail.setText(listMap.get(position).getCoursePriceTypeName());
        return convertView;
    }

}
