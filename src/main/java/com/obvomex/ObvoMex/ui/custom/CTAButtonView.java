/*
 * Builds a frame with a centre-cropped image filling it and a centred, padded white title above
 * it, on the primary colour. setData writes the title, replaces the background and text colours
 * with the bean's colour strings when they parse, and loads a non-blank image URL through
 * ImageHelper. The bean stored by setCtaButtonBean is separate from the one passed to setData,
 * which is only read for colours.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * One call-to-action button of the home screen: its background image with its title over it, in
 * the button's own colours when it has them.
 */
public class CTAButtonView extends FrameLayout {

    private final ImageView background;
    private final TextView title;
    private CTAButtonBean ctaButtonBean;

    public CTAButtonView(Context context) {
        this(context, null);
    }

    public CTAButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This colour shows wherever the image does not cover, and it remains when the bean gives
        // no usable colour.
        setBackgroundColor(getResources().getColor(R.color.obvomex_primary_color));
        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is added first so the title, added after it, draws on top.
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 8dp converted to pixels for the screen density: at density 2.0 this is 16 px on each
        // side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setCtaButtonBean(CTAButtonBean ctaButtonBean) {
        this.ctaButtonBean = ctaButtonBean;
    }

    public CTAButtonBean getCtaButtonBean() {
        return ctaButtonBean;
    }

    public void setData(String imageUrl, String text, CTAButtonBean bean) {
        title.setText(text);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" turns the
        // background red. Nothing resets the colours, so a colour set by an earlier setData stays
        // when the next bean has none.
        if (bean != null && !StringUtils.isBlank(bean.getIc_background_color())) {
            try {
                setBackgroundColor(Color.parseColor(bean.getIc_background_color()));
            } catch (IllegalArgumentException ignored) {
                // not a colour: the default background stays
            }
        }
        if (bean != null && !StringUtils.isBlank(bean.getIc_text_color())) {
            try {
                title.setTextColor(Color.parseColor(bean.getIc_text_color()));
            } catch (IllegalArgumentException ignored) {
                // not a colour: the default text colour stays
            }
        }
        // A blank URL leaves whatever image the view already shows.
        if (!StringUtils.isBlank(imageUrl)) {
            ImageHelper.displayDefaultImage(imageUrl, background);
        }
    }

    /** Sizes the button in its row: width and height in pixels. */
    public void setViewHeightAndWidth(int width, int height) {
        // Uses LinearLayout.LayoutParams, which fits a LinearLayout parent; any margins or weight
        // set before are replaced.
        setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }
}
