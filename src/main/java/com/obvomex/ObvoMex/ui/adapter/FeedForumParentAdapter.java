package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;

/**
 * The base of the card lists drawn in a ListView (feed topics, forum cards): the row holder every
 * card row keeps as its view's tag, and the profile bar of an advertisement card.
 */
public abstract class FeedForumParentAdapter<T> extends BaseAdapter {

    protected final Activity activity;

    protected FeedForumParentAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * An ad card's profile bar names its sponsor: the sponsored text under the name, and the
     * theme's logo as the picture. Other cards are left as they are.
     */
    public static void setCardProfileBarInCaseOfAd(NewsFeedItem item, TextView tvSubHeader, TextView tvUserName,
                                                   ImageView ivUserPicture, DisplayImageOptions imageOptions) {
        if (item == null || !item.isAdCard() || item.getContent() == null) {
            return;
        }
        if (tvSubHeader != null && item.getContent().isEnableSponsored() && !TextUtils.isEmpty(item.getContent().getSponsored_text())) {
            tvSubHeader.setText(item.getContent().getSponsored_text());
            tvSubHeader.setVisibility(View.VISIBLE);
        }
        if (item.getThemeInfo() != null) {
            if (tvUserName != null && !TextUtils.isEmpty(item.getThemeInfo().getName())) {
                tvUserName.setText(item.getThemeInfo().getName());
                tvUserName.setVisibility(View.VISIBLE);
            }
            if (ivUserPicture != null && imageOptions != null && !TextUtils.isEmpty(item.getThemeInfo().getLogo_image())) {
                ivUserPicture.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.getThemeInfo().getLogo_image(), ivUserPicture, imageOptions);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The views of one card row, kept as the row view's tag. */
    public class BaseViewHolder {
        final FeedCardViews card;
        public final Button btnBuy;

        public BaseViewHolder(View itemView) {
            card = new FeedCardViews(itemView);
            btnBuy = card.btnBuy;
            itemView.setTag(this);
        }
    }
}
