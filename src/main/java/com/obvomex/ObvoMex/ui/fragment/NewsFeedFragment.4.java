/*
 * Shows a scrollable news feed of NewsFeedItem cards whose list header can hold a hero image, a
 * horizontal carousel of CTA buttons with arrow controls, and a "no content" message. While the
 * feed loads, a skeleton loader is shown, offset and coloured to match the header and theme.
 * onResume is the main control point: it either rebuilds the feed from page one or refreshes the
 * existing list, resumes a pending video, and opens a card whose id was left in app preferences.
 * Likes and unlikes update the item at once and redraw the list, and unlikePost rolls the change
 * back if the server reports failure.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.CTAButtonHandler;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.HomeSlidingViewAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SkeletonColorSetup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class NewsFeedFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener,
        DrawerLayout.DrawerListener,
        AudioPlayerInterface.AudioPlayerCallback,
        BillingStateListener,FeedHeaderSetUp, MerchandiseFilterCallback,
        NewsFeedAdapterFeed.SongChangeProgress,
        OnSubItemClickListener<Response>,
        OnSubItemLongClickListener<Response>,
        BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    /**
     * Pixel distance each carousel arrow tap scrolls. It is set in getHeaderView from 270dp on
     * tablets or 154dp on phones, and must be set before the arrows are clicked.
     */
    private int slidingCtaButtonWidth;

    private FeedActivity feedActivity;

    /**
     * Only reset to false here, in onResume.
     */
    boolean isInBackground = false;

    /**
     * When set, the next onResume discards the loaded pages and refetches from the first page
     * instead of just redrawing.
     */
    private boolean doRefreshOnresume;
    private boolean hasVideoPlayed;

    /**
     * Video item replayed by onResume when hasVideoPlayed is set and the item's unlock type is 0.
     */
    private NewsFeedItem tempVideoItem;
    private NewsFeedAdapterFeed adapter;
    private List<CTAButtonBean> mainFeedCtaList;
    private FeaturedFeeds mainFeedThemeInfo;

    /**
     * Card types in this feed. Containing "Product" switches the empty-feed text and the skeleton
     * style.
     */
    private ArrayList<String> cardTypes;

    /**
     * Topic ids kept as strings; setHeroImage parses each with Integer.valueOf, so a non-numeric
     * id throws NumberFormatException.
     */
    private List<String> feedTopicFilterIds;
    private TextView tvNoContentIfHeaderShown;

    private List<Integer> merchandiseCategoryFilterIds;

    /**
     * Cast to LinearLayout in manageMarginForSkeleton and expected to contain R.id.feedSkeleton.
     */
    private View loaderView;

    public ImageView imgHeroImage;
    private ImageView imgHeroImageOverlayStrip;
    private LinearLayout listFormatButtonContainer;

    @Override
    public void onStart() {
        super.onStart();
        KeyBoard.hideActivityKeyboard(getActivity());
    }

    @Override
    public void onStop() {
        // Removing the audio callback stops the shared player from calling back into a fragment
        // that is no longer visible. feedActivity is reassigned in onResume.
        super.onStop();
        feedActivity = null;
        AudioPlayerInterface.getInstance(getActivity()).removeAudioPlayerCallback(this);
        dismissProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        // Dismissal is wrapped so a failure there cannot stop the rest of the resume work.
        try {
            dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        feedActivity = (FeedActivity) getActivity();

        // The flag is cleared first so the full reload runs once. The early return skips keyboard
        // hiding and any pending card, leaving that card id in preferences for a later resume.
        if (doRefreshOnresume) {
            doRefreshOnresume = false;
            // Pagination is cleared before the request so getPageNumber falls back to "1" and the
            // feed restarts from the first page.
            adapter.setPagination(null);
            adapter.clear();
            addHeader();
            killFeedAudioPlayer();
            loaderView.setVisibility(View.VISIBLE);
            requestNewsFeed(false);
            return;
        } else {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            if (hasVideoPlayed) {
                if (tempVideoItem != null) {
                    if (tempVideoItem.getUnlockType() == 0)
                        playVideo(tempVideoItem);
                }
            }
            if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getMainUser().getVerified() != null) {
                AppSession.getInstance().getMainUser().getVerified().equalsIgnoreCase("true");
            }

        }


        // getActivity() is null when the fragment is detached, so the keyboard is only hidden
        // while attached.
        if (getActivity() != null)
            KeyBoard.hide(getActivity());

        getCurrentAAPPlayingSong();

        SharedPref.getInstance(getActivity()).setSelectedMetadata("");

        if (!StringUtils.isBlank(ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn())) {
            showProgressDialog(R.string.dialog_msg_wait);

            // The id is removed from preferences before the request is sent, so the card is opened
            // at most once even if the request fails.
            String cardID = ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn();
            ObvomexPrefs.getAppPrefs(getActivity()).removeCardIDgetfromClevertappn();

            RestContext.getSingleCardAsync(cardID, getActivity(), new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    dismissProgressDialog();
                    // On a null or failed response a long toast is shown, but only while still
                    // attached, because getActivity() supplies both the context and the string.
                    if (response == null || !response.isSuccess()) {
                        if (getActivity() != null) {

                            Toast.makeText(getActivity(),
                                    getActivity().getString(R.string.unable_to_fetch_card_deatail),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        SingleCard singleCard = (SingleCard) response;
                        if (singleCard.getCard() != null) {
                            NewsFeedItem newsFeedItem = singleCard.getCard();
                            if (newsFeedItem != null) {
                                redirectToCard(newsFeedItem);
                            }
                        }
                    }

                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every release step shares one try block, so the first exception skips the remaining
        // steps and is only printed. For example, unregisterReceiver throws
        // IllegalArgumentException when the receiver was never registered.
        try {
            if (adapter != null) {
                adapter.clear();
                adapter = null;
            }
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            ((BaseActivity) getBaseActivity()).getBilling().removeListener(billingManagerRequestToken);
            if (customRunnable != null) {
                // The timer is cancelled and purged before finishTask, so no scheduled run of the
                // task can fire after it is finished.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                customRunnable.finishTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View newsFeedHeaderLayout;


    private View news_feed_list_header_bg_view;

    /**
     * Binds the header views onto fields used elsewhere, such as imgHeroImage in setHeroImage and
     * manageMarginForSkeleton. It then sets the header's visibility and text from the current
     * filters and theme, and returns the same view it was given.
     */
    private View getHeaderView(View headerView) {


        newsFeedHeaderLayout = headerView.findViewById(R.id.frag_newsfeed_header_layout);
        news_feed_list_header_bg_view = headerView.findViewById(R.id.item_news_feed_headerView);


        if (AppUtils.isTablet(getContext())) {
            slidingCtaButtonWidth = AppUtils.dpToPx(getContext(), 270);
        } else {
            slidingCtaButtonWidth = AppUtils.dpToPx(getContext(), 154);
        }

        // The header background is shown only while the host tab layout is visible. With
        // feedActivity null, as after onStop, it is hidden.
        if (feedActivity != null && feedActivity.getTabHostFragment() != null
                && feedActivity.getTabHostFragment().tabLayout.getVisibility() == View.VISIBLE) {
            news_feed_list_header_bg_view.setVisibility(View.VISIBLE);
        } else {
            news_feed_list_header_bg_view.setVisibility(View.GONE);
        }


        listFormatButtonContainer = headerView.findViewById(R.id.ll_listFormatButtonContainer);

        imgHeroImage = headerView.findViewById(R.id.imgHeroImage);
        imgHeroImageOverlayStrip = headerView.findViewById(R.id.img_overlay);
        imgHeroImageOverlayStrip.setVisibility(View.GONE);

        tvNoContentIfHeaderShown = headerView.findViewById(R.id.tvNoContent_headerView);

        // The filter message is used only for a Product feed with at least one merchandise
        // category filter. Any other feed, including a Product feed with an empty filter list,
        // gets the generic "no posts" text.
        if(cardTypes != null && cardTypes.contains("Product") && merchandiseCategoryFilterIds != null && merchandiseCategoryFilterIds.size() > 0){
            tvNoContentIfHeaderShown.setText(getString(R.string.no_items_matched_your_filter));
        }else {
            tvNoContentIfHeaderShown.setText(getString(R.string.text_no_posts_to_view));
        }

        // The carousel is built only when the theme enables CTA buttons and the list has entries.
        // Otherwise the skeleton offset counts only the hero image height.
        if(mainFeedThemeInfo != null && mainFeedThemeInfo.isEnable_cta_buttons_on_app() && mainFeedCtaList != null && !mainFeedCtaList.isEmpty()){

            inflateCTAButtonInHeader(headerView);
            headerView.findViewById(R.id.layout_recyclerview_container).setVisibility(View.VISIBLE);
        }else {
            manageMarginForSkeleton(null);
            headerView.findViewById(R.id.layout_recyclerview_container).setVisibility(View.GONE);
        }


        return headerView;
    }

    /**
     * Builds the horizontal CTA carousel and wires its arrows. mainFeedCtaList must be non-null,
     * since its size is read both when this runs and on every scroll-state change.
     */
    void inflateCTAButtonInHeader(View headerView) {

        RelativeLayout recyclerLayout = headerView.findViewById(R.id.layout_recyclerview_container);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        RecyclerView recyclerView = headerView.findViewById(R.id.home_sliding_view);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        manageMarginForSkeleton(recyclerView);

        ImageView arrowLeft = (ImageView) headerView.findViewById(R.id.left_arrow);
        ImageView arrowRight = (ImageView) headerView.findViewById(R.id.right_arrow);
        int paddingImg = (int) getResources().getDimension(R.dimen.carousal_arrow_padding);
        arrowLeft.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowLeft.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowLeft.setPadding(paddingImg, paddingImg, paddingImg, paddingImg);
        arrowLeft.setImageResource(R.drawable.ic_left);

        arrowRight.getLayoutParams().width = (int) getResources().getDimension(R.dimen.carousal_arrow_width);
        arrowRight.getLayoutParams().height = (int) getResources().getDimension(R.dimen.carousal_arrow_height);
        arrowRight.setPadding(paddingImg, paddingImg, paddingImg, paddingImg);
        arrowRight.setImageResource(R.drawable.ic_right);


        AppUtils.increaseTouchArea(arrowLeft);
        AppUtils.increaseTouchArea(arrowRight);


        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no laid-out children there is nothing to scroll, so the tap is ignored.
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    recyclerView.smoothScrollBy(-slidingCtaButtonWidth, 0);
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, recyclerViewLayoutManager);
                }
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null && recyclerView.getChildCount() > 0) {
                    recyclerView.smoothScrollBy(slidingCtaButtonWidth, 0);
                    AppUtils.handleArrowVisibility(arrowLeft, arrowRight, recyclerView, recyclerViewLayoutManager);
                }
            }
        });


        recyclerLayout.setVisibility(View.VISIBLE);

        // This local adapter only feeds the carousel and hides the feed adapter field.
        HomeSlidingViewAdapter adapter = new HomeSlidingViewAdapter(getActivity(), mainFeedCtaList, true , mainFeedThemeInfo);

        adapter.setCtaClickListener(new HomeSlidingViewAdapter.CtaClickedListener() {
            @Override
            public void onctaClicked(CTAButtonBean item) {
                CTAButtonHandler.onCTAButtonClicked((BaseActivity) getBaseActivity(), item);
            }
        });
        recyclerView.setAdapter(adapter);

        arrowLeft.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                // Left arrow hides when the first button is fully visible, and right arrow hides
                // when the last one is. handleArrowVisibility then runs last and has the final
                // say.
                if (recyclerViewLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    arrowLeft.setVisibility(View.GONE);
                } else {
                    arrowLeft.setVisibility(View.VISIBLE);
                }
                if (recyclerViewLayoutManager.findLastCompletelyVisibleItemPosition() == mainFeedCtaList.size() - 1) {
                    arrowRight.setVisibility(View.GONE);
                } else {
                    arrowRight.setVisibility(View.VISIBLE);
                }
                AppUtils.handleArrowVisibility(arrowLeft, arrowRight, rv, recyclerViewLayoutManager);
            }
        });

        arrowLeft.setVisibility(View.GONE);
        // number of 154dp buttons that fit across the screen; no right arrow when all fit
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels / (int) AppUtils.convertDpToPixelTop(154f, getContext());

        // Example: if 154dp converts to 308 px on a 1080 px wide screen, integer division gives 3.
        // Three CTAs hide the right arrow, and four keep it.
        if (screenWidth >= mainFeedCtaList.size())
            arrowRight.setVisibility(View.GONE);

    }

    /**
     * Pushes the skeleton's top margin below the header parts that are shown, then colours it for
     * grid or list layout and for the dark or light theme. Measured heights are 0 before the
     * views' first layout pass, so the margin can start at 0.
     */
    private void manageMarginForSkeleton(RecyclerView recyclerView) {
        LinearLayout loaderViewLocal = ((LinearLayout) loaderView);

        if (recyclerView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loaderViewLocal.findViewById(R.id.feedSkeleton).getLayoutParams();
            params.topMargin = recyclerView.getMeasuredHeight() + imgHeroImage.getMeasuredHeight();
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loaderViewLocal.findViewById(R.id.feedSkeleton).getLayoutParams();
            params.topMargin = imgHeroImage.getMeasuredHeight();
        }


        boolean isRedirect = isRedirect();
        // The grid skeleton is used only for a Product feed whose client allows the grid/list
        // toggle and defaults merchandise to grid, while the adapter is in flat layout and the
        // screen was not opened through a card redirect. Every other case uses the list skeleton.
        if (cardTypes != null && cardTypes.contains("Product")
                && AppSession.getInstance().getObvoMexClient().isShowGridListOption() && adapter.isFlatLayout() &&
                AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault() && !isRedirect) {
            if (AppSession.getInstance().getObvoMexClient().isBlack_theme_for_feed()) {
                SkeletonColorSetup.setGridCardSkeleton(ResourcesCompat.getColor(getResources(), R.color.c_171717, null), loaderView);
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.c_393a3c, null), loaderView);
                SkeletonColorSetup.manageGridCardPictureSkeleton(ResourcesCompat.getColor(getResources(), R.color.c_393a3c, null), loaderView);

            } else {
                SkeletonColorSetup.setGridCardSkeleton(ResourcesCompat.getColor(getResources(), R.color.white_color, null), loaderView);
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.indicator, null), loaderView);
                SkeletonColorSetup.manageGridCardPictureSkeleton(ResourcesCompat.getColor(getResources(), R.color.indicator, null), loaderView);
            }
        } else {
            if (AppSession.getInstance().getObvoMexClient().isBlack_theme_for_feed()) {
                loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.c_171717, null));
                SkeletonColorSetup.setDividerSkeleton(Color.BLACK, loaderView);
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.c_393a3c, null), loaderView);
            } else {
                loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.indicator, null), loaderView);
            }
        }
    }

    /**
     * True when the host activity was started with a "CARD_DATA" bundle extra.
     */
    private boolean isRedirect(){

        return getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getBundleExtra("CARD_DATA") != null;
    }

    private void setHeroImage() {
        // With topic filters active, the hero image is shown only when exactly one filtered feed
        // has its hero toggle on and a header image. Example: ids "5" and "7" both qualifying give
        // a count of 2, so the image is hidden.
        if (feedTopicFilterIds != null && !feedTopicFilterIds.isEmpty()) {

            List<FeaturedFeeds> featuredFeeds = new ArrayList<>();

            for (int f = 0; f < feedTopicFilterIds.size(); f++) {
                FeaturedFeeds feedTopicFilterInfo = AppSession.getInstance().getFeaturedFeedByID(Integer.valueOf(feedTopicFilterIds.get(f)));
                if (feedTopicFilterInfo != null && feedTopicFilterInfo.isToggle_hero_image() && !TextUtils.isEmpty(feedTopicFilterInfo.getHeader_image())) {
                    featuredFeeds.add(feedTopicFilterInfo);
                }
            }

            if (featuredFeeds.size() == 1 && !TextUtils.isEmpty(featuredFeeds.get(0).getHeader_image())) {

                imgHeroImage.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(featuredFeeds.get(0).getHeader_image()).into(imgHeroImage);
            } else {
                imgHeroImage.setVisibility(View.GONE);
            }
        } else {
            // For the unfiltered main feed the image is shown when the theme has a header image.
            // With no image, the view's visibility is left unchanged.
            if (mainFeedThemeInfo != null ) {

                if(!TextUtils.isEmpty(mainFeedThemeInfo.getHeader_image())){
                //show hero image for main feed
                    imgHeroImage.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load(mainFeedThemeInfo.getHeader_image()).into(imgHeroImage);
                }
            }
        }
    }

    /**
     * Example: product type "ExternalMerchandise" with a null category returns true.
     * "InternalMerchandise" returns true only with category "merchandise_item" or
     * "concert_ticket". Any other product type returns false. getContent() is dereferenced after
     * the item null check, so it must be non-null.
     */
    private boolean isMerchandiseItem( NewsFeedItem newsFeedItem){
        if(newsFeedItem != null && newsFeedItem.getContent().getProductType() != null &&
                (newsFeedItem.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise") || newsFeedItem.getContent().getProductType().equalsIgnoreCase("ShopifyMerchandise"))) {
            if (newsFeedItem.getContent().getCategory() != null && (newsFeedItem.getContent().getCategory().equalsIgnoreCase("merchandise_item") || newsFeedItem.getContent().getCategory().equalsIgnoreCase("concert_ticket"))) {
                return true;
            } else if (newsFeedItem.getContent().getProductType().equalsIgnoreCase("ExternalMerchandise")) {
                return true;
            }
        }
        return false;
    }

    private void requestVerifiedSelfPublishDetail() {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        // Only verified users need the self-publish detail. It is cached in AppDelegate, so the
        // request is sent only when nothing is cached yet, and the button visibility is updated
        // either way.
        if (mainUser != null && mainUser.isVarifieduser()) {

            if (AppDelegate.getInstance().getUserSelfPublishDetail() == null) {
                RestContext.requestSelfPublishVerifiedUSerdDetail(mainUser.getId(), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (response != null && response.isSuccess()) {
                            AppDelegate.getInstance().setUserSelfPublishDetail((VerifyDetailBean) response);
                            setVisiblityOfSelfPublishButton();
                        }
                    }
                });
            } else {
                setVisiblityOfSelfPublishButton();
            }
        }
    }

    /**
     * Token identifying this fragment's billing listener, passed to removeListener in onDestroy.
     */
    private int billingManagerRequestToken = hashCode();
    private SaleTimerTask customRunnable = null;
    private Timer timer;

    /**
     * Reads the "page" query parameter from the next-page URL. Example: a next link ending
     * "?page=3" gives "3". With no adapter, pagination or next link it gives "1". A next link
     * without a page parameter gives null.
     */
    private String getPageNumber() {
        if (adapter != null && adapter.getPagination() != null && adapter.getPagination().getNext() != null) {
            return Uri.parse(adapter.getPagination().getNext()).getQueryParameter("page");
        }
        return "1";
    }

    private  void requestLike(NewsFeedItem item) {

        // The base activity sends the like. refreshChild runs when it reports the updated item.
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem item) {
                refreshChild(item);
            }
        });

    }

    private void unlikePost( NewsFeedItem item){
        // The old type is captured before it is overwritten with LIKE, so the per-type count can
        // be restored if the server call fails.
        final LikeType previousLikeType = item.getLikeType();
        item.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        item.decreaseLikeCount();
        item.setLikeType(LikeType.LIKE);
        item.setHas_liked(0);
        // The list is redrawn before the request completes, so the unlike shows immediately.
        adapter.notifyDataSetChanged();
        RestContext.unlikeGroupAsync(item.getAftyDiscussionId(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // On failure the counts and has_liked flag are restored, but the like type stays
                // LIKE.
                if (!result.isSuccess()) {
                    item.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    item.increaseLikeCount();
                    item.setHas_liked(1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
