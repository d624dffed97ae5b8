/*
 * Renders discover feed posts: each row shows the poster's avatar, nickname, add time, like count,
 * title, a like icon, and media that depends on the post type. Type "1" posts load up to three
 * images from a comma-separated URL string into the row's container; type "2" posts start a
 * background thread that pulls a video frame with MediaMetadataRetriever and sends it to the
 * handler, which adds it to the container on the handler's thread. The container's tag links the
 * two: getView sets or clears it on each bind, and the handler discards frames whose URL no longer
 * matches.
 */
package com.ralrono.zhibo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrono.zhibo.R;
import com.ralrono.zhibo.bean.DiscoverInfo;
import com.ralrono.zhibo.common.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindAdapter extends BaseAdapter {

    Context context;
    List<DiscoverInfo.FindInfo.DiscoverItem> list = new ArrayList<>();

    public class ViewHolder {
        LinearLayout iv_find;
        LinearLayout snap;
        TextView name;
        TextView time;
        ImageView head;
        TextView likeNum;
        TextView txtContent;
        LinearLayout replyChannel;
        ImageView snapImg;
    }

    public FindAdapter(Context context, List<DiscoverInfo.FindInfo.DiscoverItem> list) {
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

    // shows the video's first frame once it has been extracted
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The no-argument Handler uses the looper of the thread that builds the adapter.
            // Building the adapter on the UI thread is what lets this touch views.
            // The message carries its own row's container; the container's tag is the video it shows now.
            LinearLayout ll_vidio = (LinearLayout) msg.obj;
            if (!msg.getData().getString("url").equals(ll_vidio.getTag())) {
                // The container now shows another row, so this frame is dropped.
                return;
            }
            // The frame Bitmap travels in the message Bundle under the key frame, next to the URL
            // used for the check above.
            Bitmap bm = msg.getData().getParcelable("frame");
            ImageView iv = new ImageView(context);
            iv.setImageBitmap(bm);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ll_vidio.addView(iv);
            // The params are read only after addView, which gives the image the container's
            // default params; before that, getLayoutParams would return null.
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            // The image spans the full screen width and the container's measured height, and
            // center crop trims the frame to fit that box.
            layoutParams.width = ScreenUtil.getScreenWidthPix(ll_vidio.getContext());
            layoutParams.height = ll_vidio.getMeasuredHeight();
            iv.setLayoutParams(layoutParams);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_find, null);

            viewHolder.iv_find = convertView.findViewById(R.id.iv_find);
            viewHolder.head = convertView.findViewById(R.id.iv_find_item_head);
            viewHolder.name = convertView.findViewById(R.id.find_user_nick_name);
            viewHolder.time = convertView.findViewById(R.id.find_user_release_time);
            viewHolder.likeNum = convertView.findViewById(R.id.find_like_num);
            viewHolder.txtContent = convertView.findViewById(R.id.find_txt_content);
            viewHolder.replyChannel = convertView.findViewById(R.id.reply_entrance_find);
            viewHolder.snap = convertView.findViewById(R.id.find_ll_find_like);
            viewHolder.snapImg = convertView.findViewById(R.id.find_iv_snap);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null or empty avatar URL shows the bundled discover_head image instead of a Glide
        // load.
        if(list.get(position).getUserHeaderUrl()!=null && !"".equals(list.get(position).getUserHeaderUrl())) {
            Glide.with(context).load(list.get(position).getUserHeaderUrl()).into(viewHolder.head);
        }else {
            viewHolder.head.setImageResource(R.mipmap.discover_head);
        }

        viewHolder.name.setText(list.get(position).getUserNickname());
        viewHolder.time.setText(list.get(position).getAddTime());
        // The like count is shown only when it is non-null and not "0"; otherwise the find_snap
        // string resource takes its place.
        if(list.get(position).getDiscoverLikeNum()!=null&&!"0".equals(list.get(position).getDiscoverLikeNum())) {
            viewHolder.likeNum.setText(list.get(position).getDiscoverLikeNum());
        }else {
            viewHolder.likeNum.setText(context.getResources().getString(R.string.find_snap));
        }
        viewHolder.txtContent.setText(list.get(position).getDiscoverTitle());
        // The recycled container is cleared so images and the video of the previous row do not stay.
        viewHolder.iv_find.removeAllViews();
        // Clearing the tag also cancels any frame still on its way to this container: the handler
        // compares the message URL with a null tag, the check fails and the frame is dropped.
        viewHolder.iv_find.setTag(null);

        if ("1".equals(list.get(position).getDiscoverType())) {
            // Both branches below show at most three images: "a,b,c,d" gives four URLs, of which
            // the first three are shown, while "a,b" shows two.
            String[] urls = list.get(position).getUrl().split(",");
            if (urls.length > 3) {
                for (int i = 0; i < 3; i++) {
                    ImageView imageView = new ImageView(context);
                    // Weight 1 with wrap_content width makes the images share the container width
                    // equally, with 6 px margins on each side.
                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    mParams.setMargins(6, 0, 6, 0);
                    imageView.setLayoutParams(mParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(context).load(urls[i]).into(imageView);
                    // FIT_CENTER is set last, so it is the scale type the image keeps.
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    viewHolder.iv_find.addView(imageView);
                }
            } else {
                for (int i = 0; i < urls.length; i++) {
                    ImageView imageView = new ImageView(context);
                    LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    mParams.setMargins(6, 0, 6, 0);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setLayoutParams(mParams);
                    Glide.with(context).load(urls[i]).into(imageView);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    viewHolder.iv_find.addView(imageView);
                }
            }
        }
        else if("2".equals(list.get(position).getDiscoverType())){
            // The thread works on this row's own container and URL.
            final LinearLayout ll_vidio = viewHolder.iv_find;
            final String uri = list.get(position).getUrl();
            // The tag records which video this container now shows; a later bind of another post
            // overwrites it, and the handler then drops this thread's frame.
            ll_vidio.setTag(uri);

            // A new thread and retriever are started on every bind of a type "2" row, so scrolling
            // a video post back into view extracts its frame again.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        media.setDataSource(uri, new HashMap());
                        Bundle data = new Bundle();
                        data.putString("url", uri);
                        data.putParcelable("frame", media.getFrameAtTime());
                        Message msg = new Message();
                        msg.obj = ll_vidio;
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } catch (RuntimeException e) {
                        // An unreachable URL or undecodable video leaves the row without a frame.
                        e.printStackTrace();
                    } finally {
                        try {
                            // The retriever is released whether extraction succeeded or failed; an
                            // error from release is printed and ignored.
                            media.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }

        // Any like flag above zero shows the red snap icon; zero or less shows the plain one.
        if (Integer.valueOf(list.get(position).getCurUserHasLike())>0) {
            viewHolder.snapImg.setImageResource(R.mipmap.snap_red);
        }else {
            viewHolder.snapImg.setImageResource(R.mipmap.snap);
        }
        return convertView;
    }

}
