/*
 * Lists student comments on a course: each row shows the commenter, the comment text, its add time
 * and a five-star rating built from the course score. Row views are inflated once and reused
 * through the Viewholder tag, while the star row is rebuilt on every bind.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.CommentInfo;

import java.util.ArrayList;
import java.util.List;

public class CourseEvaluteAdapter extends BaseAdapter {

    Context context;
    List<CommentInfo.ItemComment> list=new ArrayList<>();

    public CourseEvaluteAdapter(Context context, List<CommentInfo.ItemComment> list){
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
        Viewholder viewholder;
        if (convertView==null){
            viewholder=new Viewholder();
            View view= LayoutInflater.from(context).inflate(R.layout.item_student_comment,null);
            viewholder.name=view.findViewById(R.id.comment_name);
            viewholder.content=view.findViewById(R.id.comment_content);
            viewholder.time=view.findViewById(R.id.comment_add_time);
            viewholder.star=view.findViewById(R.id.ll_star);
            view.setTag(viewholder);
            convertView=view;
        }else {
            viewholder=(Viewholder)convertView.getTag();
        }

        // Only a null nickname falls back to the mobile number; an empty nickname is shown as it
        // is.
        if(list.get(position).getUserNickName()==null){
            viewholder.name.setText(list.get(position).getUserMobile());
        }else {
            viewholder.name.setText(list.get(position).getUserNickName());
        }

        viewholder.content.setText(list.get(position).getCommentContent());
        viewholder.time.setText(list.get(position).getAddTime());
        int star = Integer.valueOf(list.get(position).getCourseScore());
        // Clearing first matters because a recycled row still holds the previous comment's stars;
        // without it each bind would append five more.
        viewholder.star.removeAllViews();
        // Exactly five icons are added, solid while the index is below the score: a score of 3
        // gives three solid and two hollow, 7 gives five solid, and 0 or less gives all hollow.
        for (int i=0;i<5;i++){
            if(i<star){
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.mipmap.star_solid);
                viewholder.star.addView(iv);
            }else {
                ImageView iv = new ImageView(context);
                iv.setImageResource(R.mipmap.star_hollow);
                viewholder.star.addView(iv);
            }
        }


        return convertView;
    }


    class Viewholder{
        LinearLayout star;
        TextView name;
        TextView content;//输出内容
        TextView time;
    }
}
