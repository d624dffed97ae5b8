/*
 * List adapter for the user's replies: each string in the list fills one row's content TextView.
 * Rows are inflated only when no recycled view is given, and the TextView is cached in a
 * ViewHolder stored as the tag.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrono.zhibo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的回复列表：每行显示一条回复
 */
public class ReplyAdapter extends BaseAdapter {

    Context context;
    /**
     * The empty default is replaced by the constructor argument, kept by reference; the owner must
     * call notifyDataSetChanged after changing it.
     */
    List<String> list = new ArrayList<>();

    public ReplyAdapter(Context context, List<String> list) {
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
        // Only new rows inflate item_my_reply and look up the TextView; recycled rows read it from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_reply, null);
            holder.content = convertView.findViewById(R.id.my_reply_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.content.setText(list.get(position));
        return convertView;
    }

    public class ViewHolder {
        TextView content;
    }
}
