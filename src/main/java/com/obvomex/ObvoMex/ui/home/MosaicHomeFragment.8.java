/*
 * Builds the home screen's merchandise grid. It takes the title text and colour from the session's
 * home-screen settings, gathers location, age and gender, and requests product cards from
 * RestContext. When the response arrives, the cards feed a MerchandiseHomeScreenAdapter, and if
 * the response reports products, a SaleTimerTask starts on a one-second Timer. A scroll listener
 * keeps that task's shared map of visible merchandise view holders current, locking the map while
 * it rebuilds it. Buy Now taps reach onBuyNowClicked, which sends the card to a product-variant
 * screen, a concert screen or a URL.
 */
package com.obvomex.ObvoMex.ui.home;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ProductVariantActivity;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.concert.ConcertActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRight;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Home screen fragment; sets up the merchandise section and handles taps on its items.
 */
public class MosaicHomeFragment extends BaseFragment
        implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    /**
     * Drives customRunnable; when a new product response arrives, it is cancelled and purged
     * before a new Timer replaces it.
     */
    private Timer timer;
    /**
     * Stays null until a response with products arrives, so the scroll listener does nothing
     * before then. Its view-holder map is shared with the scroll listener.
     */
    private SaleTimerTask customRunnable = null;
    private MerchandiseHomeScreenAdapter merchandiseHomeScreenAdapter = null;
    private RecyclerView recyclerViewMerchandise = null;
    /**
     * Holds the cards from the last successful response; this same list is handed to the adapter.
     */
    private List<NewsFeedItem> newsFeedItems = null;
    /**
     * Stays -1 until the first Buy Now tap, and is set even when the tapped item is null.
     */
    private int updateBuyNowPosition = -1;
    /**
     * Must run after the view is inflated, because it assigns recyclerViewMerchandise, which
     * openDetailScreen and getViewByPosition read later.
     */
    private void initializeMerchandiseSection(View view) {

        recyclerViewMerchandise = (RecyclerView) view.findViewById(R.id.rvMerchandise);

        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);

        recyclerViewMerchandise.setLayoutManager(mLayoutManager);
        recyclerViewMerchandise.setNestedScrollingEnabled(false);
        recyclerViewMerchandise.addItemDecoration(new SpacesItemDecorationLeftRight(15));


        // The title keeps its layout text unless the session supplies a non-empty merchandise
        // name.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name())) {
            ((TextView) view.findViewById(R.id.tvTitle)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_name());
        }
        // One colour string tints the title, the view-all link and the underline. Color.parseColor
        // throws IllegalArgumentException for a string it cannot parse.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color())) {
            ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
            ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
            view.findViewById(R.id.underlineView_merchandise).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getMerchandise_text_color()));
        }

        ((TextView) view.findViewById(R.id.tvViewMerchandiseAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedActivity.class);
                // FeedActivity receives the tab to show through this extra.
                intent.putExtra("TAB_NAME", "Product");
                startActivity(intent);
            }
        });

        Location location = AppDelegate.getInstance().getCurrentLocation();
        String lat = null;
        String log = null;
        String gender = null;
        String age = null;

        // Without a known location, lat and log stay null and are sent as null.
        if (location != null) {
            lat = "" + location.getLatitude();
            log = "" + location.getLongitude();
        }

        // Age and gender are sent only for a signed-in non-guest user; with no user or a guest,
        // both stay null.
        if (AppSession.getInstance().getMainUser()!=null && !AppSession.getInstance().getMainUser().isGuest()){
            try {
                String birthdayStr = AppSession.getInstance().getMainUser().getBirthDate();
                if (!StringUtils.isBlank(birthdayStr)) {
                    birthdayStr = DateUtils.formatBirthDate(birthdayStr);
                    // The formatted birth date must match MM/dd/yyyy; otherwise parse throws, the
                    // catch logs it, and age stays null.
                    DateTime dtOrg = DateTime.parse(birthdayStr, DateTimeFormat.forPattern("MM/dd/yyyy"));
                    DateTime dtNow = DateTime.now();
                    // Subtracting the birth year from today and reading the year leaves only the
                    // difference in years, so someone born 30 calendar years ago gives "30"
                    // whether or not the birthday has passed.
                    age = "" + dtNow.minusYears(dtOrg.year().get()).getYear();
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }

            gender = AppSession.getInstance().getMainUser().getGender();
            if (gender!=null){
                gender = gender.toLowerCase();
            }
        }

        // The request is asynchronous and the callback runs later. A null or unsuccessful result
        // leaves the grid without an adapter.
        RestContext.getHomeScreenProductDataAsync((BaseActivity) getBaseActivity(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if (result != null && result.isSuccess()) {
                    NewsFeedResponse res = (NewsFeedResponse) result;
                    newsFeedItems = res.getCards();
                    // Each successful response gets a fresh adapter built over the new card list.
                    merchandiseHomeScreenAdapter = new MerchandiseHomeScreenAdapter(getBaseActivity(), MosaicHomeFragment.this, newsFeedItems);

                    try {
                        if (res.isHasProduct()) {
                            // The previous task is finished and its timer cancelled first, so two
                            // tasks never tick over the same grid.
                            if (customRunnable != null) {
                                customRunnable.finishTask();
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                }
                            }
                            // Offset between the local clock and the device time reported by the server
                            long diff = Calendar.getInstance().getTimeInMillis() - res.getDeviceTime();
                            customRunnable = new SaleTimerTask(getActivity(), recyclerViewMerchandise, merchandiseHomeScreenAdapter);
                            // The task receives the clock offset; a local time of 1,000,500 ms
                            // against a reported 1,000,000 ms gives 500.
                            customRunnable.setElapsed_time(diff);
                            timer = new Timer();
                            // The first run is immediate, then one every 1000 ms on the Timer's
                            // own background thread.
                            timer.scheduleAtFixedRate(customRunnable, 0L, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The adapter is set even when timer setup threw, so the cards still appear
                    // without a countdown.
                    recyclerViewMerchandise.setAdapter(merchandiseHomeScreenAdapter);
                }
            }
        }, lat, log, age, gender);

        // This listener is registered on every call, before the response arrives, and only acts
        // once customRunnable exists.
        recyclerViewMerchandise.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (customRunnable != null) {
                    // Track the view holders of the visible merchandise items for the sale timer
                    synchronized (customRunnable.getEventsViewHolderHashMap()) {

                        // The map is cleared and refilled on each scroll event inside the lock.
                        // Other code that synchronises on the same map sees either the old set or
                        // the new one.
                        final HashMap<Integer, MerchandiseHomeScreenAdapter.EventsViewHolder> stringHashMap = customRunnable.getEventsViewHolderHashMap();
                        stringHashMap.clear();

                        // The grid uses a GridLayoutManager, which is a LinearLayoutManager
                        // subclass, so this cast holds.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int visibleItemCount = layoutManager != null ? layoutManager.getChildCount() : 0;
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        int totalVisibleItemPosition = firstVisibleItemPosition + visibleItemCount;
                        if(firstVisibleItemPosition != -1 && totalVisibleItemPosition != -1) {
                            // The range is inclusive at both ends. With the first visible position
                            // 4 and 6 children, positions 4 to 10 are checked, and any index at or
                            // past the card count is skipped by the size test below.
                            for(int i = firstVisibleItemPosition; i <=totalVisibleItemPosition ; i++) {
                                if ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter() != null
                                        && ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems() != null) {
                                    if (i < ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().size()) {
                                        NewsFeedItem newsFeedItem = (NewsFeedItem) ((MerchandiseHomeScreenAdapter) recyclerView.getAdapter()).getNewsFeedItems().get(i);
                                        // Only merchandise cards are keyed into the map, by their
                                        // adapter index.
                                        if (isMerchandiseItem(newsFeedItem)) {
                                            stringHashMap.put(i, (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerView.findViewHolderForLayoutPosition(i));
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

        });

    }

    /**
     * Accepts three product types, compared ignoring case. Internal and Shopify items also need
     * category merchandise_item or concert_ticket, so InternalMerchandise with category "video"
     * returns false. A null item or null product type returns false.
     */
    private boolean isMerchandiseItem(NewsFeedItem newsFeedItem) {
        if (newsFeedItem != null && newsFeedItem.getContent().getProductType() != null
                && (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise")
                || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
            if (newsFeedItem.getContent().getCategory() != null
                    && (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")
                    || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                return true;
            }
            // ExternalMerchandise qualifies whatever its category, including null.
            if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                return true;
            }
        }
        return false;
    }

    private void requestFetchPurchases() {
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }


    @Override
    public boolean onBackButtonPressed() {
        return false;
    }


    @Override
    public void onBuyNowClicked(int position, NewsFeedItem newsFeedItem) {
        // The position is recorded before the null check, so it updates even when nothing opens.
        updateBuyNowPosition = position;
        if (newsFeedItem == null)
            return;

        openDetailScreen(newsFeedItem, position);

    }

    /**
     * Three gates run in order before routing: the visible Buy button must be enabled, the user
     * must have access, and for native screens the guest check must pass.
     */
    private void openDetailScreen(NewsFeedItem feedItem, final int position) {

        // When the item is not laid out, no holder is found and the button check is skipped, so
        // the tap proceeds.
        if (getViewByPosition(position, recyclerViewMerchandise)!=null){
            if (!((MerchandiseHomeScreenAdapter.EventsViewHolder) getViewByPosition(position, recyclerViewMerchandise)).btnBuy.isEnabled()){
                return;
            }
        }

        if (!userHasAccess(feedItem)) {
            return;
        }

        // Only Internal or Shopify items whose type is "product", ignoring case, open native
        // screens. ExternalMerchandise and everything else fall to the URL branch.
        if (feedItem.getContent().getProductType() != null
                && (feedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || feedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))
                && feedItem.getType().toLowerCase().equals("product")) {
            /*
               Category:
               merchandise_item :ProductVariantActivity
               concert_ticket :ConcertActivity
            */
            if (feedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise")) {
                // The analytics interaction event is sent only for Shopify items, and before the
                // guest check, so it fires even if the screen does not open.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getBaseActivity(), null, feedItem);

            }

            // A category other than merchandise_item or concert_ticket passes this check but opens
            // nothing.
            if (getBaseActivity().checkGuestUserWithWarning()) {
                if (!TextUtils.isEmpty(feedItem.getContent().getCategory()) && feedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                    ProductVariantActivity.start(getBaseActivity(), feedItem);
                } else if (!TextUtils.isEmpty(feedItem.getContent().getCategory()) && feedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                    ConcertActivity.start(getBaseActivity(), feedItem);
                }
            }

        } else {
            String url = null;
            url = feedItem.getContent().getUrl();
            // An item with a blank URL does nothing.
            if (StringUtils.isBlank(url)) {
                return;
            }
            // Passes the item's restricted-browser flag unchanged and its
            // open-externally-on-Android flag inverted.
            AppUtils.openUrl(getBaseActivity(), feedItem.getContent().isUse_restricted_internal_browser(), url, !feedItem.getContent().isOpen_externally_on_android(), true, null);

        }

    }


    private void openConcertOrMerchandiseScreen(NewsFeedItem feedItem) {
    }

    private void fetchSkuDetail(ArrayList<String> listSkus) {
    }

    public void getCheckCourseStatus(final String courseId) {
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

    public void getCategories(final String businessId, final int offset, final int limit) {
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }

    /**
     * Looks the holder up by adapter position in recyclerViewMerchandise, not in the recyclerView
     * argument, and returns null when no holder is bound at that position.
     */
    public RecyclerView.ViewHolder getViewByPosition(int pos, RecyclerView recyclerView) {

        final int firstListItemPosition;
        if (recyclerViewMerchandise.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());

            firstListItemPosition = layoutManager.findFirstVisibleItemPosition();
        } else {
            final LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
            firstListItemPosition = layoutManager.findFirstVisibleItemPosition();
        }
        return recyclerViewMerchandise.findViewHolderForAdapterPosition(pos);
    }
}
