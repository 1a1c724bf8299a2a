/*
 * Builds the home screen's events and merchandise sections. Each section is styled from the
 * home-screen settings held by the session's client, then filled by an asynchronous request whose
 * callback installs the adapter. When the product response reports products, a one-second timer
 * task runs against the merchandise list. A scroll listener keeps that task's map of visible
 * merchandise view holders current, so the timer and scroll callbacks share the customRunnable and
 * timer fields. Buy-now taps are routed to a product, concert or URL screen, and a nested pager
 * adapter splits featured feeds into pages of three.
 */
package com.obvomex.ObvoMex.ui.home;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.adapter.EventsItineraryAdapter;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.custom.ViewPagerCustom;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRight;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Implements several listener interfaces so the fragment itself can be handed out as a callback,
 * as it is when the merchandise adapter is built with HomeFragment.this.
 */
public class HomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {
    private RecyclerView recyclerViewMerchandise;
    /**
     * Holds the cards from the latest successful product response; stays null until the first one
     * arrives.
     */
    private List<NewsFeedItem> newsFeedItems = null;
    private ViewPagerCustom mViewPager;
    /**
     * Written by the pager adapter's getCount and read by its getItem, so it reflects the page
     * count of the last getCount call.
     */
    private int mNumPages;
    private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
    /**
     * The timer and the task below always change together: a new product response finishes the old
     * task and cancels the old timer before creating both again.
     */
    private Timer timer;
    private SaleTimerTask customRunnable = null;
    /**
     * Set to -1 until a buy-now tap records the tapped index.
     */
    private int updateBuyNowPosition = -1;


    private void initializeEvents(View view) {
        RecyclerView recyclerView = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.rvEvents);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);

        // The section title keeps its layout text unless the settings supply a non-empty event
        // name.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name())) {
            ((TextView) view.findViewById(R.id.tvTitleEvents)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name());
        }

        // One colour string tints the title, the view-all link and the underline; it goes to
        // Color.parseColor unguarded here, unlike the background colour.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color())) {
            ((TextView) view.findViewById(R.id.tvTitleEvents)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            ((TextView) view.findViewById(R.id.tvViewAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            view.findViewById(R.id.underlineView).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
        }

        ((TextView) view.findViewById(R.id.tvViewAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ItineraryListActivity.class);
                startActivity(intent);
            }
        });


        // The corner radius is applied to a GradientDrawable background only, so a background of
        // any other kind keeps its shape.
        final RoundedImageView roundedImageView = view.findViewById(R.id.iv_events_background);
        Drawable background = roundedImageView.getBackground();
        if (background != null && background instanceof GradientDrawable) {
            ((GradientDrawable) background).setCornerRadius(30);
        }

        // Loads the configured background image as a bitmap. Both listener methods return false,
        // so Glide still does its normal handling of the target after the callback runs.
        Glide.with(getActivity())
                .load(AppSession.getInstance().getObvoMexClient().getHome_screen().getMobile_event_bg_image())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // When the image can't load, the configured background colour is used as a
                        // fallback on the same drawable.
                        setEventBackgroundColor(background);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The radius is set both before and after the bitmap is assigned, so the
                        // rounding holds whether or not setImageBitmap resets it.
                        roundedImageView.setRadius(30);
                        roundedImageView.setImageBitmap(resource);
                        roundedImageView.setRadius(30);
                        return false;
                    }
                })
                .into(roundedImageView);


        // The list stays without an adapter, and so shows nothing, when the response is null or
        // unsuccessful.
        RestContext.getHomeScreenEventsDataAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response != null && response.isSuccess()) {
                    ItineraryResponse itineraryResponse = (ItineraryResponse) response;
                    EventsItineraryAdapter adapter = new EventsItineraryAdapter(getContext(), itineraryResponse, itineraryResponse.getItinerary_events(), true);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    private void setEventBackgroundColor(Drawable background) {
        // Each condition is checked before the next one dereferences the client, and a colour
        // string that fails to parse is caught and logged, leaving the background unchanged.
        if (background != null && background instanceof GradientDrawable && AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color())) {
            try {
                ((GradientDrawable) background).setColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeMerchandiseSection(View view) {
        recyclerViewMerchandise = view.findViewById(R.id.rvMerchandise);

        // Two columns, with 15 passed to the decoration for left and right spacing.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerViewMerchandise.setLayoutManager(mLayoutManager);
        recyclerViewMerchandise.setNestedScrollingEnabled(false);
        recyclerViewMerchandise.addItemDecoration(new SpacesItemDecorationLeftRight(15));

        // The merchandise colour is applied only when a merchandise name is also set, so a colour
        // with an empty name is ignored.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name())) {
            ((TextView) view.findViewById(R.id.tvTitle)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name());
            if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color())) {
                ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
                ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
                view.findViewById(R.id.underlineView_merchandise).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
            }
        }
        ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FeedActivity.class);
                // Opens the feed screen with the "Product" tab name extra.
                intent.putExtra("TAB_NAME", "Product");
                startActivity(intent);
            }
        });


        // Coordinates are sent as strings, or as null when no current location is known.
        final String latitude;
        final String longitude;
        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        } else {
            latitude = null;
            longitude = null;
        }

        String age = null;
        String gender = null;
        // Age and gender stay null for a guest or a missing user, so the request is made without
        // them.
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            try {
                if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    DateTime newDateTime = DateTime.parse(DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));
                    // Subtracting the birth year from the current date and reading the year gives
                    // a whole-year difference that ignores month and day. A birth year 30 years
                    // back yields "30" even if this year's birthday hasn't come yet. A parse
                    // failure is logged and age stays null.
                    age = DateTime.now().minusYears(newDateTime.year().get()).getYear() + "";
                }
            } catch (Exception e1) {
                AndroidLogger.logException(e1.getMessage());
            }
            gender = AppSession.getInstance().getMainUser().getGender();
            if (gender != null) {
                // Gender is lowercased before it is sent.
                gender = gender.toLowerCase();
            }
        }


        RestContext.getHomeScreenProductDataAsync((BaseActivity) getBaseActivity(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response != null && response.isSuccess()) {
                    NewsFeedResponse newsFeedResponse = (NewsFeedResponse) response;
                    newsFeedItems = (((NewsFeedResponse) response)).getCards();

                    // The adapter is created before the timer task because the task is constructed
                    // with it and with the list.
                    merchandiseHomeScreenAdapter = new MerchandiseHomeScreenAdapter(getBaseActivity(), HomeFragment.this, newsFeedItems);

                    // Restart the sale countdown when the response contains products
                    try {
                        if (newsFeedResponse.isHasProduct()) {
                            // Finishes the previous task and cancels and purges its timer first,
                            // so two countdowns never tick against the same list after a reload.
                            if (customRunnable != null) {
                                customRunnable.finishTask();
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                            }


                            long elapseTime = 0;
                            // Elapsed time is the current device clock minus the device time
                            // carried in the response, and it is handed to the task. For example,
                            // 2500 ms later than that stamp gives 2500.
                            elapseTime = Calendar.getInstance().getTimeInMillis() - newsFeedResponse.getDeviceTime();
                            customRunnable = new SaleTimerTask(getActivity(), recyclerViewMerchandise, merchandiseHomeScreenAdapter);
                            customRunnable.setElapsed_time(elapseTime);
                            timer = new Timer();
                            // Runs immediately and then every 1000 ms on the timer's own
                            // background thread.
                            timer.scheduleAtFixedRate(customRunnable, 0, 1000);

                        }
                    } catch (Exception e) {
                        // Any failure while restarting the countdown is only logged, so the
                        // adapter below is still installed.
                        e.printStackTrace();
                    }

                    recyclerViewMerchandise.setAdapter(merchandiseHomeScreenAdapter);
                }
            }
        }, latitude, longitude, age, gender);


        recyclerViewMerchandise.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (customRunnable != null) {
                    // The map is cleared and rebuilt while its own lock is held, so any other code
                    // that locks the same map sees it either before or after the rebuild.
                    synchronized (customRunnable.getEventsViewHolderHashMap()) {
                        customRunnable.getEventsViewHolderHashMap().clear();
                        // The cast holds because GridLayoutManager extends LinearLayoutManager.
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                        // Candidates run from the first visible position through first plus child
                        // count, inclusive. With the first visible at 4 and 6 children, positions
                        // 4 to 10 are checked.
                        int sum = visibleItemCount + firstVisibleItem;


                        if (firstVisibleItem != -1 && sum != -1) {
                            for (int j = firstVisibleItem; j <= sum; j++) {
                                try {
                                    // Positions at or past the adapter's item count are skipped,
                                    // which covers the extra position at the top of the inclusive
                                    // range.
                                    if (recyclerView.getAdapter() != null
                                            && ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems() != null
                                            && j < ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().size()) {


                                        final NewsFeedItem newsFeedItem = ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().get(j);
                                        boolean isMerchandise = isMerchandiseItem(newsFeedItem);
                                        if (isMerchandise) {
                                            // Only merchandise rows are registered.
                                            // findViewHolderForLayoutPosition may return null for
                                            // a position that isn't laid out, and that null is
                                            // stored as is.
                                            customRunnable.getEventsViewHolderHashMap().put(j, (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerView.findViewHolderForLayoutPosition(j));
                                        }

                                    }
                                } catch (Exception e) {
                                    // A failure on one position is logged and the loop moves on to
                                    // the next.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
        });
    }

    private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {
        boolean isMerchandiseItem = false;

        // Internal and Shopify products qualify only with category merchandise_item or
        // concert_ticket, while an external product qualifies with any category. An
        // "ExternalMerchandise" item with a null category returns true, and an
        // "InternalMerchandise" item with category "other" returns false. A null item or null
        // product type returns false.
        if (newsFeedItem != null && newsFeedItem.getContent().getProductType() != null && (
                newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                        || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise") ||
                        newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
            if (newsFeedItem.getContent().getCategory() != null && (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item") || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                isMerchandiseItem = true;
            } else if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                isMerchandiseItem = true;
            }

        }
        return isMerchandiseItem;
    }


    @Override
    public void onBuyNowClicked(int index, NewsFeedItem newsFeedItem) {
        // The index is recorded even when the item is null and nothing opens.
        updateBuyNowPosition = index;
        if (newsFeedItem != null) {
            openDetailScreen(newsFeedItem, index);
        }


    }

    private void openDetailScreen(NewsFeedItem newsFeedItem, int position) {
        // Ignores the tap when the row is on screen and its buy button is disabled. When the row
        // isn't laid out, the button check is skipped.
        if (getViewByPosition(position, recyclerViewMerchandise) != null && !((MerchandiseHomeScreenAdapter.EventsViewHolder) getViewByPosition(position, recyclerViewMerchandise)).btnBuy.isEnabled()) {
            return;
        }
        // Stops here when userHasAccess returns false.
        final boolean userHasAccess = userHasAccess(newsFeedItem);
        if (!userHasAccess) {
            return;
        }

        // Internal and Shopify items whose type is "product" (any case) are handled natively.
        // Every other item falls through to its URL.
        if (newsFeedItem.getContent().getProductType() != null && (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) && newsFeedItem.getType().toLowerCase().equals("product")) {
            if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                // Only Shopify products send an analytics interaction event, and it is sent before
                // the guest check, so guests are counted too.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getBaseActivity(), null, newsFeedItem);
            }

            // Nothing opens when checkGuestUserWithWarning returns false. A native product with
            // any category other than merchandise_item or concert_ticket also opens nothing, yet
            // still returns here rather than trying its URL.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                    ProductVariantActivity.start(getBaseActivity(), newsFeedItem);
                } else if (!TextUtils.isEmpty(newsFeedItem.getContent().getCategory()) && newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))
                    ConcertActivity.start(getBaseActivity(), newsFeedItem);
            }
            return;
        }

        String url = newsFeedItem.getContent().getUrl();
        // Items without a URL are ignored.
        if (StringUtils.isBlank(url)) {
            return;
        }

        // The restricted-browser flag is passed as is, while the open-externally flag is negated
        // before it is passed.
        AppUtils.openUrl(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), url, !newsFeedItem.getContent().isOpen_externally_on_android(), true, null);
    }

    /**
     * The returned holder is whatever the merchandise list has bound at that adapter position.
     * RecyclerView returns null when that position isn't currently laid out, and callers rely on
     * that null check.
     */
    public RecyclerView.ViewHolder getViewByPosition(int position, RecyclerView recyclerView) {
        if (recyclerViewMerchandise.getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            return recyclerViewMerchandise.findViewHolderForAdapterPosition(position);
        }
        ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        return recyclerViewMerchandise.findViewHolderForAdapterPosition(position);
    }

    public void getCheckCourseStatus(String courseId) {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }

    public void getBusinessDetails() {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }

    public void getCategories(String id, int offset, int limit) {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }

    private void initializeWebView() {
    }

    private void requestFetchPurchases() {
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false reports the text change as unhandled, so SearchView carries out its
        // default behaviour.
        return false;
    }

    /**
     * Plain holder for an image, a title and a badge string.
     */
    public class FeedBean {
        public String image;
        public String title;
        public String badge;

        public FeedBean(String image, String title, String badge) {
            this.image = image;
            this.title = title;
            this.badge = badge;
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        List<FeaturedFeeds> featureFeedList;
        private ObvoMexClient.SHAPE_FEED_TOPIC featuredFeedShape;

        public ScreenSlidePagerAdapter() {
            super(getChildFragmentManager());
        }

        /**
         * The list and shape are passed unchanged into every page fragment that getItem creates.
         */
        public ScreenSlidePagerAdapter(FragmentManager fragmentManager, List<FeaturedFeeds> featureFeedList, ObvoMexClient.SHAPE_FEED_TOPIC featuredFeedShape) {
            super(fragmentManager);
            this.featureFeedList = featureFeedList;
            this.featuredFeedShape = featuredFeedShape;
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets the full feed list plus its own position and the page count stored
            // by getCount, so getCount must have run before pages are created.
            ScreenSlidePageFragment screenSlidePageFragment = ScreenSlidePageFragment.getInstance(position, featureFeedList, mNumPages, featuredFeedShape);
            screenSlidePageFragment.setViewPager(mViewPager);
            return screenSlidePageFragment;
        }

        @Override
        public int getCount() {
            // Three featured feeds per page
            mNumPages = (featureFeedList.size() / 3);
            if (featureFeedList.size() % 3 > 0) {
                mNumPages++;
            }
            return mNumPages;
        }
    }

}
