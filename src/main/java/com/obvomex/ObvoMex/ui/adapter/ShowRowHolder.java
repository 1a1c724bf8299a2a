/*
 * Binds a show card into a row, with its title and an image taken from the card image or, failing
 * that, from the thumbnail.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;

/** A row (item_show) of the movies, series and seasons lists. */
class ShowRowHolder extends RecyclerView.ViewHolder {

    private final ImageView image;
    private final TextView title;

    ShowRowHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.iv_show_image);
        title = itemView.findViewById(R.id.tv_show_title);
    }

    void bind(NewsFeedItem item) {
        NewsFeedItemContent content = item.getContent();
        title.setText(content == null ? null : content.getTitle());
        // When content is missing, the row gets no title and no image; an empty card image falls
        // back to the thumbnail's original URL.
        String url = content == null ? null : content.getCard_image();
        if (TextUtils.isEmpty(url) && content != null && content.getImages() != null && content.getImages().getThumbnail() != null) {
            url = content.getImages().getThumbnail().getOriginalUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            Glide.with(image.getContext()).load(url).into(image);
        } else {
            // Clearing cancels any load still pending for a recycled row, so the previous show's
            // picture can't arrive later; the drawable is then emptied.
            Glide.clear(image);
            image.setImageDrawable(null);
        }
    }
}
