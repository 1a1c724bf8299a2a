/*
 * Stacks a play icon, centred and hidden, over a picture that fills the frame. The picture is
 * loaded from a URL by ImageHelper, and showIcon and hideIcon switch the icon.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.ImageHelper;

/**
 * A picture with a small icon over its centre (the play mark of a video thumbnail).
 */
public class IconImageWidget extends FrameLayout {

    private final ImageView mImage;
    private final ImageView mIcon;

    public IconImageWidget(Context context) {
        this(context, null);
    }

    public IconImageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so the picture is drawn under the icon.
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIcon = new ImageView(context);
        mIcon.setImageResource(R.drawable.utils_ic_play);
        // 32dp rounded to pixels: with density 1.5 the icon is 48px square.
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        addView(mIcon, new LayoutParams(size, size, Gravity.CENTER));
        // The icon is hidden until showIcon is called.
        mIcon.setVisibility(GONE);
    }

    public void setImage(String url) {
        ImageHelper.displayDefaultImage(url, mImage);
    }

    /**
     * Gives callers the inner picture itself, for example to set its scale or a click listener.
     */
    public ImageView getImageView() {
        return mImage;
    }

    public void showIcon() {
        mIcon.setVisibility(VISIBLE);
    }

    public void hideIcon() {
        mIcon.setVisibility(GONE);
    }
}
