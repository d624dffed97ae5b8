/*
 * List adapter for live-room chat: each ZbTalkInfoVO fills one row with its desc text. Rows are
 * inflated only when no recycled view is given and keep their TextView in a ViewHolder set as the
 * tag.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.ZbTalkInfoVO;

import java.util.List;

/**
 * 直播间聊天列表：每行一条聊天消息
 */
public class ZbTalkListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so messages the caller appends show only after notifyDataSetChanged is
     * called on this adapter.
     */
    private List<ZbTalkInfoVO> talkInfos;

    public ZbTalkListAdapter(Context context, List<ZbTalkInfoVO> talkInfos) {
        this.context = context;
        this.talkInfos = talkInfos;
    }

    @Override
    public int getCount() {
        return talkInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return talkInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            // Inflates item_zb_talk with a null parent, so the row is not attached to the list
            // here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zb_talk, null);
            vh.talkDesc = convertView.findViewById(R.id.talk_desc);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Set on every call, because a recycled row still holds the previous message.
        vh.talkDesc.setText(talkInfos.get(position).getDesc());
        return convertView;
    }

    private final class ViewHolder {
        TextView talkDesc;
    }
}
