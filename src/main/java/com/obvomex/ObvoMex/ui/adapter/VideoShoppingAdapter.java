package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

import java.util.Locale;

/**
 * The video-shopping list beside the player: the products shown with the video, each with its
 * picture, name, the time left of its sale and a buy button that is off once the sale ended.
 * The rows' holders are kept in their views' tags, where the sale timer redraws them.
 */
public class VideoShoppingAdapter extends AdvancedVideoPlayerAdapter {

    public static class VideoRowHolder {
        public final TextView title, saleTimeLeft;
        public final ImageView image;
        public final Button btnsave_continue;

        VideoRowHolder(View view) {
            title = view.findViewById(R.id.tv_product_title);
            saleTimeLeft = view.findViewById(R.id.tv_sale_time_left);
            image = view.findViewById(R.id.iv_product);
            btnsave_continue = view.findViewById(R.id.btnsave_continue);
        }
    }

    private boolean startToEndTimeAdded, videoShoppingTabSelected;

    public VideoShoppingAdapter(Context context) {
        super(context);
    }

    /** Whether the products shown for the whole video (start to end) are in the list. */
    public boolean isStartToEndTimeAdded() {
        return startToEndTimeAdded;
    }

    public void setStartToEndTimeAdded(boolean startToEndTimeAdded) {
        this.startToEndTimeAdded = startToEndTimeAdded;
    }

    public void setVideoShoppingTabSelected(boolean videoShoppingTabSelected) {
        this.videoShoppingTabSelected = videoShoppingTabSelected;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_video_shopping, parent, false);
            convertView.setTag(new VideoRowHolder(convertView));
        }
        VideoRowHolder holder = (VideoRowHolder) convertView.getTag();
        NewsFeedItem item = getItem(position);
        convertView.setBackgroundColor(videoShoppingTabSelected ? highlightedColor : rowColor);
        holder.title.setTextColor(textColor);
        holder.title.setText(item.getContent() != null ? item.getContent().getTitle() : "");
        if (item.getContent() != null) Glide.with(context).load(item.getContent().getCard_image()).into(holder.image);
        long seconds = Math.max(item.getSaleEndTimeLeft(), 0) / 1000;
        holder.saleTimeLeft.setText(item.isSaleEnded() ? context.getString(R.string.sale_ended)
                : seconds > 0 ? String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60) : "");
        holder.btnsave_continue.setEnabled(!item.isSaleEnded());
        return convertView;
    }
}
