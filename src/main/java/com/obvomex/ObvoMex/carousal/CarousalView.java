/*
 * Builds a ViewPager in code and gives it one page per carousel card, each an image with a title
 * strip over it. addSlider replaces the cards and rebuilds every page. startAutoSliding and
 * stopAutoSliding start and stop a runnable that reposts itself, moves one page forward every four
 * seconds and wraps to the first page. While a card is touched, scrolling on the optional
 * CScrollView is switched off.
 */
package com.obvomex.ObvoMex.carousal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContentImages;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.CScrollView;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's carousel: the server's carousel cards, one a page (image and title), slid
 * automatically when the server asks for it. A tap on a card goes to the image click listener
 * with the card and its position.
 */
public class CarousalView extends RelativeLayout {

    /** Time a card stays before the carousel slides to the next one, in ms. */
    private static final long SLIDE_INTERVAL = 4000;

    private final ViewPager pager;
    /**
     * A separate copy of the cards, so later changes to the list passed to addSlider do not reach
     * the pager.
     */
    private final List<NewsFeedItem> cards = new ArrayList<>();
    private OnSubItemClickListener onImageClickListener;
    private CScrollView scrollView;
    private boolean gradient;
    /**
     * Read by the slide runnable to decide whether to schedule itself again.
     */
    private boolean autoSliding;

    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            if (cards.size() > 1) {
                // Wraps past the last card: with 3 cards, page 2 moves to (2 + 1) % 3 = 0. With 0
                // or 1 card nothing moves, but the runnable still reschedules.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % cards.size(), true);
            }
            if (autoSliding) postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public CarousalView(Context context) {
        this(context, null);
    }

    public CarousalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // A generated id keeps the pager from clashing with ids of other views.
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new CardAdapter());
        // While a card is swiped, the home screen does not scroll vertically.
        pager.setOnTouchListener((v, event) -> {
            if (scrollView != null) {
                int action = event.getActionMasked();
                // Scrolling goes off on a down or move and back on at up or cancel. Returning
                // false leaves the touch to the pager so it can swipe.
                scrollView.setScrollingEnabled(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
            }
            return false;
        });
    }

    public void setOnImageClickListener(OnSubItemClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    public void setScrollViewRef(CScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /** Shows these cards, replacing those shown; with gradient the titles sit on a dark fade. */
    public void addSlider(ArrayList<NewsFeedItem> cards, boolean autoRotation, boolean gradient) {
        this.cards.clear();
        // A null list just empties the carousel.
        if (cards != null) this.cards.addAll(cards);
        this.gradient = gradient;
        pager.getAdapter().notifyDataSetChanged();
        // After a new set of cards, the pager jumps to the first page without animation.
        pager.setCurrentItem(0, false);
    }

    public void startAutoSliding() {
        // Removing first keeps a single pending slide even when start is called twice.
        removeCallbacks(slide);
        autoSliding = true;
        postDelayed(slide, SLIDE_INTERVAL);
    }

    public void stopAutoSliding() {
        // Cleared before the removal so a slide already running does not post itself again.
        autoSliding = false;
        removeCallbacks(slide);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending slide so that it does not run on a detached view.
        removeCallbacks(slide);
        super.onDetachedFromWindow();
    }

    private static String imageOf(NewsFeedItem card) {
        if (card.getContent() == null || card.getContent().getImages() == null) return null;
        NewsFeedItemContentImages images = card.getContent().getImages();
        // Banner first, then photo, then thumbnail. The result is null when the card has no
        // content, no images or none of the three.
        NewsFeedItemContentImages.Image image = images.getBanner() != null ? images.getBanner()
                : images.getPhoto() != null ? images.getPhoto() : images.getThumbnail();
        return image == null ? null : image.getOriginalUrl();
    }

    private class CardAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so new cards and the gradient setting show.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final NewsFeedItem card = cards.get(position);
            FrameLayout page = new FrameLayout(getContext());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Light gray shows until the image loads, and stays when the card has no image.
            image.setBackgroundColor(Color.LTGRAY);
            page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            String url = imageOf(card);
            if (url != null) ImageHelper.displayDefaultImage(url, image);

            TextView title = new TextView(getContext());
            title.setTextColor(Color.WHITE);
            title.setPadding(24, 16, 24, 16);
            title.setText(card.getContent() != null ? card.getContent().getTitle() : null);
            if (gradient) {
                // Behind the title, mostly opaque black at the bottom fades to clear at the top.
                title.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xCC000000, 0x00000000}));
            } else {
                title.setBackgroundColor(0x66000000);
            }
            page.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

            page.setOnClickListener(v -> {
                // The position captured when the page was built is passed along with the card.
                if (onImageClickListener != null) onImageClickListener.onClick(v, card, position);
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
