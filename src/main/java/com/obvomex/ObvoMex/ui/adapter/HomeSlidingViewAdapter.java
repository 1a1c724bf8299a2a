/*
 * Builds each button in code as a CTAButtonView rather than inflating a layout. onCreateViewHolder
 * sizes the button and onBindViewHolder fills it. The two constructors differ only in the header
 * flag, which widens the margins, and the theme, whose card colour fills buttons that carry no
 * colour of their own. The listener is read at tap time, so it can be set after the adapter is
 * attached.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.ui.custom.CTAButtonView;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;

/**
 * A horizontal carousel of call-to-action buttons (the feed header's and the home's sliding row).
 * A tap on a button goes to the CtaClickedListener.
 */
public class HomeSlidingViewAdapter extends RecyclerView.Adapter<HomeSlidingViewAdapter.ViewHolder> {

    /** Told which button was tapped. */
    public interface CtaClickedListener {
        void onctaClicked(CTAButtonBean item);
    }

    /**
     * This height is in dp and is converted to pixels along with the width, so buttons keep one
     * physical size on every screen density.
     */
    private static final int BUTTON_HEIGHT_DP = 90;

    private final Activity activity;
    private final List<CTAButtonBean> buttons;
    private final boolean isFeedHeader;
    private final FeaturedFeeds theme;
    private CtaClickedListener ctaClickListener;

    public HomeSlidingViewAdapter(Activity activity, List<CTAButtonBean> buttons) {
        this(activity, buttons, false, null);
    }

    /** A feed's carousel, in the feed's theme. */
    public HomeSlidingViewAdapter(Activity activity, List<CTAButtonBean> buttons, boolean isFeedHeader, FeaturedFeeds theme) {
        this.activity = activity;
        this.buttons = buttons;
        this.isFeedHeader = isFeedHeader;
        this.theme = theme;
    }

    public void setCtaClickListener(CtaClickedListener ctaClickListener) {
        this.ctaClickListener = ctaClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CTAButtonView view = new CTAButtonView(activity);
        // Tablets get buttons 270 dp wide and phones get 154 dp, both converted to this device's
        // pixels.
        int width = AppUtils.dpToPx(activity, AppUtils.isTablet(activity) ? 270 : 154);
        int height = AppUtils.dpToPx(activity, BUTTON_HEIGHT_DP);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, height);
        // The margin applies on all four sides, so neighbouring buttons sit 8 dp apart in the feed
        // header (4 + 4) and 4 dp apart elsewhere.
        int margin = AppUtils.dpToPx(activity, isFeedHeader ? 4 : 2);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CTAButtonBean bean = buttons.get(position);
        CTAButtonView view = (CTAButtonView) holder.itemView;
        view.setCtaButtonBean(bean);
        view.setData(bean.getBackground_image(), bean.getTitle(), bean);
        // The theme colour is used only when the theme has one and the button has no background
        // colour of its own.
        if (theme != null && theme.getCard_bg_color() != null && bean.getIc_background_color() == null) {
            try {
                view.setBackgroundColor(android.graphics.Color.parseColor(theme.getCard_bg_color()));
            } catch (IllegalArgumentException ignored) {
                // a colour the server wrote wrongly leaves the default one
            }
        }
        // Captures this position's bean, so a recycled view gets a listener for its new button on
        // each bind.
        view.setOnClickListener(v -> {
            if (ctaClickListener != null) {
                ctaClickListener.onctaClicked(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null button list shows an empty carousel instead of failing.
        return buttons == null ? 0 : buttons.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(CTAButtonView itemView) {
            super(itemView);
        }
    }
}
