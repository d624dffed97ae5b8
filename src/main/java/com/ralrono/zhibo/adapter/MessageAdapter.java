/*
 * List adapter for system messages: each ItemMsg becomes one row showing title, content and time.
 * A new row inflates item_message and caches its three TextViews in a ViewHolder on the view's
 * tag, and a recycled row reuses them.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表：标题、内容、时间
 */
public class MessageAdapter extends BaseAdapter {

    Context context;
    /**
     * Kept by reference from the constructor, so changes the owner makes to this list appear only
     * after notifyDataSetChanged is called.
     */
    List<MessageInfo.ItemMessage.ItemMsg> list = new ArrayList<>();

    public MessageAdapter(Context context, List<MessageInfo.ItemMessage.ItemMsg> list) {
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
        // Only new rows look up their TextViews; the tag set below lets recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            holder.title = convertView.findViewById(R.id.message_title);
            holder.content = convertView.findViewById(R.id.message_content);
            holder.time = convertView.findViewById(R.id.message_add_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All three fields are set on every call, because a recycled row still shows the text of
        // the item it last displayed.
        holder.title.setText(list.get(position).getMsgTitle());
        holder.content.setText(list.get(position).getMsgContent());
        holder.time.setText(list.get(position).getAddTime());
        return convertView;
    }

    public class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
    }
}
