/*
 * Drives the home screen's side logic: coin rewards for viewed content, coin-paid unlocking of
 * feed cards, routing movie and series feed items to players, finishing an OAuth login returned by
 * another activity, and building the events section. Most work is asynchronous: CoinManager,
 * RestContext and Glide report back through listeners. Those listeners check isAlive before
 * touching the UI, except the events list callback. Login and coin paths share mBaseActivity for
 * dialogs and messages. A successful login writes the user into AppDelegate, the user manager and
 * AppSession, which the reward and unlock code later read back.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ItineraryListActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.EventsItineraryAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.roundedimageview.RoundedImageView;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.visit_mobile.ui.dialogs.CityListDialog;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Registers as several callback types. ContentAccessUtil calls back into onIapUnlock when
 * openRelevantScreenForMoviesAndSeries passes this fragment to its access check.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener, OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {
    /**
     * Shows the progress dialog and server error messages for the coin reward and unlock
     * callbacks.
     */
    private BaseActivity mBaseActivity;

    /**
     * When true, a successful login in onResponseRegister shows the required user status view
     * again.
     */
    private boolean isUserStatusBarshown = false;



    /**
     * Rewards nothing when there is no user or the user is a guest. Products and articles are
     * capped at two rewards per calendar day, using counters in SharedPref keyed by the stored
     * date. Videos are rate limited by a stored timestamp. Any type that passes is mapped to an
     * event code and credited asynchronously. contentType must be non-null because toLowerCase is
     * called on it, while eventType is only read for "socialitem".
     */
    private void rewardCoins(double coinsToReward, String contentType, final String eventType) {
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest())
            return;
        String todayDate = DateUtils.getTodayDate();
        if (contentType.toLowerCase().equals("product") || contentType.toLowerCase().equals("article")) {
            // Same day with the counter already at 2: for example productCount is 2 and another
            // product is viewed, so the method returns before any coin request.
            if (SharedPref.getInstance(getActivity()).getCurrentDate() != null && todayDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
                if ((contentType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() >= 2) || (contentType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)) {
                    //Do nothing.
                    return;
                }
            } else {
                // A new day, or no stored date yet, resets both counters to 0. The first article
                // of the day therefore moves articleCount from 0 to 1.
                SharedPref.getInstance(getActivity()).setCurrentDate(todayDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }
            // The counter is raised before the coin request is sent, so a failed request still
            // uses up one of the two daily slots.
            if (contentType.toLowerCase().equals("product") && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
            } else if (contentType.toLowerCase().equals("article") && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
            }

        } else if (contentType.toLowerCase().equals("video") || (contentType.toLowerCase().equals("socialitem") && eventType.equalsIgnoreCase("video"))) {
            long reTimeOfvideo = SharedPref.getInstance(getActivity()).getTimeofVedioReward();
            // The timestamp is saved only when the check passes, so a rejected view does not
            // restart the waiting period.
            if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), reTimeOfvideo)) {
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
            } else return;
        }
        // Types other than product, article, video and audiotrack keep -1 and are still credited,
        // with no daily cap. Audiotrack likewise has no cap or cooldown.
        int eventCode = -1;
        if (contentType.toLowerCase().equals("product")) {
            eventCode = 9;//9=Product Viewed
        } else if (contentType.toLowerCase().equals("article")) {
            eventCode = 7;//7=Article Viewed
        } else if (contentType.toLowerCase().equals("video") || (contentType.toLowerCase().equals("socialitem") && eventType.equalsIgnoreCase("video"))) {
            eventCode = 6;//6=Video Viewed
        } else if (contentType.toLowerCase().equals("audiotrack")) {
            eventCode = 8;//8=Audio Listened
        }
        // The result is dropped if the fragment is gone. A success is silent, and only a failure
        // shows the coin API error message.
        CoinManager.incrementUserBalanceAsync(coinsToReward, false, eventCode, new OnResultListener<Response>() {
            @Override
            public void onResult(Response coinsResponse) {
                if (!isAlive())
                    return;

                if (!coinsResponse.isSuccess()) {
                    mBaseActivity.showMsgServerError(getString(R.string.error_message_coin_api_failed));
                }
            }
        });
    }

    /**
     * Charges the card's coin access cost, then on success records the unlock locally under
     * getIDWithName() and fires an UnlockContent request for the user id and that same key without
     * reading its result. On failure the response error is shown. The progress dialog is dismissed
     * in both branches, but only while the fragment is alive.
     */
    private void requestUnlockCard(final FeaturedFeeds homeCard) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(homeCard.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response coinsResponse) {
                if (!isAlive())
                    return;

                dismissProgressDialog();

                if (coinsResponse.isSuccess()) {

                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(homeCard.getIDWithName());

                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), homeCard.getIDWithName());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

                } else {
                    showResponseError(coinsResponse);
                }
            }
        });
    }

    /**
     * Same flow as the FeaturedFeeds overload, except the key is the item's numeric id. It is
     * stored as a string in the user's unlocked list and passed as an id in the request path.
     */
    private void requestUnlockCard(final NewsFeedItem homeCard) {
        mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(homeCard.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response coinsResponse) {
                if (!isAlive())
                    return;

                dismissProgressDialog();

                if (coinsResponse.isSuccess()) {

                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    mainUser.addUnlockedContent(String.valueOf(homeCard.getId()));

                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(mainUser.getId(), homeCard.getId());
                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

                } else {
                    showResponseError(coinsResponse);
                }
            }
        });
    }

    public void showLocationDialog() {
        // Casts the host to BaseActivity, so this only works in a BaseActivity.
        if (getActivity() != null)
            new CityListDialog((BaseActivity) getActivity()).show();
    }

    /**
     * Posting to the parent delays the work until after layout, so getHitRect returns real bounds.
     * Each side grows by 50 px: a child at left 10, top 10, right 110, bottom 50 gets a hit rect
     * of left -40, top -40, right 160, bottom 100. The parent holds a single TouchDelegate, so
     * extending a second child of the same parent replaces the first.
     */
    public static void increaseTouchArea(final View viewToExtend) {
        final View parent = (View) viewToExtend.getParent();
        parent.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                viewToExtend.getHitRect(rect);
                rect.top -= 50;    // increase top hit area
                rect.left -= 50;   // increase left hit area
                rect.bottom += 50; // increase bottom hit area
                rect.right += 50;  // increase right hit area
                parent.setTouchDelegate(new TouchDelegate(rect, viewToExtend));
            }
        });
    }


    /**
     * Appends the forum button only while the fragment is alive, the client config exists and its
     * forum menu flag is on. Otherwise the list is left unchanged.
     */
    private void addForumInCTA(ResponseList<CTAButtonBean> dataList) {
        if (isAlive()) {
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            if (obvomexClient != null && obvomexClient.isShow_forum_ham_menu())
                dataList.add(AppUtils.getCTAButtonObjectForForum(getActivity(), obvomexClient.getShow_forum_ham_image()));
        }
    }



    /**
     * A null item is only logged. Otherwise ContentAccessUtil must grant access first, with this
     * fragment as the in-app purchase callback. The item type is matched lowercased, getType must
     * be non-null, and unknown types do nothing.
     */
    public void openRelevantScreenForMoviesAndSeries(NewsFeedItem feedItem, Fragment fragment) {
        if (feedItem != null) {
            if (ContentAccessUtil.userHasAccess(getBaseActivity(), feedItem, this)) {
                switch (feedItem.getType().toLowerCase()) {
                    case "episode":
                        // "episode" and "seasonextra" both go to the series player from the feed
                        // after showing the wait dialog.
                        showProgressDialog(R.string.dialog_msg_wait);
                        AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), fragment);
                        break;
                    case "series":
                        try {
                            // With the season intermediate page enabled, the series opens in
                            // ShowsListActivity with request value 11. Otherwise the item is
                            // wrapped in a NewsFeedResponse and played directly from position 0
                            // using its slug. Any exception, for example missing series settings,
                            // is only printed and nothing opens.
                            if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                                Bundle bundle = new Bundle();
                                bundle.putLong("id", feedItem.getContent().getId());
                                bundle.putString("series_title", feedItem.getContent().getTitle());
                                bundle.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                                ShowsListActivity.start(getBaseActivity(), 11, feedItem);
                            } else {
                                showProgressDialog(R.string.dialog_msg_wait);
                                NewsFeedResponse newsFeedResponse = new NewsFeedResponse();
                                newsFeedResponse.setCard(feedItem);
                                AppUtils.playVideoForMoviesAndSeries("shows", feedItem.getContent().getId(), 0, newsFeedResponse, getBaseActivity(), fragment, "" + feedItem.getSlug(), null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "seasonextra":
                        showProgressDialog(R.string.dialog_msg_wait);
                        AppUtils.playVideoPlayerForSeriesFromFeed(feedItem, getBaseActivity(), fragment);
                        break;
                    case "movie":
                        showProgressDialog(R.string.dialog_msg_wait);
                        try {
                            AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), fragment, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Unlike "movie", this call has no try block, so its exceptions reach the
                    // caller.
                    case "movieextra":
                        showProgressDialog(R.string.dialog_msg_wait);
                        AppUtils.playVideoForMoviesFeed(0, feedItem, getBaseActivity(), fragment, null);
                        break;

                }
            }
        } else {
            AndroidLogger.logErrorMessage(" News Feed item is BLANK =" + feedItem);
        }
    }

    /*
     * Activity result callbacks start here.
     * */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 23 with RESULT_OK continues into login. Other results are passed to
        // the superclass only.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            loginUser(data);
        }
    }

    /*
     * Activity result callback related methods
     * */

    private void loginUser(Intent data) {
        // Builds an OpenID login request from the "code" extra of the returned intent, the device
        // UDID and the "android" device type. A notification token is added only when GCM is
        // enabled. An ErrorFilling from the builder is shown to the user, and a JSONException is
        // only logged.
        showProgressDialog(R.string.dialog_msg_wait);

        try {
            RequestBuilder.FBUserBuilder builder = RequestBuilder.getFBUserBuilder();


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("provider_name", getString(R.string.OAUTH_PROVIDER));
            builder.setProviderName(getString(R.string.OAUTH_PROVIDER));
            builder.setAuthorizationCode(data.getStringExtra("code"));
            builder.setDeviceId(AppDelegate.getUserManager().getUDID());
            builder.setDeviceType("android");
            if (AppDelegate.getInstance().isGCMEnabled()) {
                builder.setNotificationToken(FCMUtils.getNotificationToken(AppDelegate.getInstance().getContext()));
            }

            APIRequest request = builder.build();
            showProgressDialog(R.string.dialog_msg_wait);
            KeyBoard.hide(getActivity());

            // The response arrives asynchronously and is ignored if the fragment is no longer
            // alive.
            RestContext.loginUserWithOpenIdAsync(request, new OnResultListener<Response>() {
                @Override
                public void onResult(Response response) {
                    if (!isAlive())
                        return;

                    onResponseRegister(response);
                }
            });

        } catch (ErrorFilling errorFilling) {
            getBaseActivity().showErrorMessage(errorFilling);
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Assumes a successful response is a MainUser. It is stored in all three holders so later
     * reads from any of them see the same user. Error code 422 goes to the block check, 404 to the
     * username message, and anything else shows the generic login warning.
     */
    private void onResponseRegister(Response response) {
        dismissProgressDialog();

        if (response.isSuccess()) {
            AppDelegate.getInstance().setMainUser((MainUser) response);
            AppDelegate.getUserManager().setUser((MainUser) response);
            AppSession.getInstance().setMainUser((MainUser) response);
            if (isUserStatusBarshown){
                showRequriedUserStatusView();
            }

        } else if (response.getRestError().getErrorCode() == 422) {
            checkIfUserIsBlock(response);
        } else if (response.getRestError().getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            checkIfUsernameNotFound(response);
        } else {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }

    /*
    * If user name is not found
    * */
    private void checkIfUsernameNotFound(Response response) {
        // Expects the status message to be JSON shaped like {"username":{"message":"..."}} and
        // shows that message. If either key is absent, nothing is shown. A parse failure, or a
        // "username" value that is not an object, falls back to the generic warning.
        try {
            String jsonResponse = response.getHttpStatusMsg();
            String msgKey = "username";
            JSONObject jsonObject = new JSONObject(jsonResponse);
            if (jsonObject.has(msgKey)) {
                JSONObject jsonObjectWithUsername = jsonObject.getJSONObject(msgKey);
                if (jsonObjectWithUsername != null) {
                    if (jsonObjectWithUsername.has("message")) {
                        String msg = jsonObjectWithUsername.optString("message");
                        showWarningDialog(msg);
                    }
                }
            }
        } catch (Exception e) {
            showWarningDialog(R.string.warning_msg_login_general_error);
        }
    }


    /*
    * Detaching screen for refresh
    * */
    private void refreshPage() {
        // Detaching and reattaching the same fragment in one transaction recreates its view.
        // Errors, such as committing after state was saved, are only logged.
        try {
            if (getFragmentManager() != null)
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    @Override
    public void onIapUnlock(CustomSku sku) {
        // A null SKU means the purchase product could not be fetched. Otherwise the VIP popup
        // opens for an access bean with unlock type 6 carrying that SKU.
        if (sku == null) {
            showErrorIAPFetch();
        } else {
            AccessControlBean accessControlBean = new AccessControlBean();
            accessControlBean.setUnlockType(6);
            accessControlBean.setProductSku(sku);
            ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), accessControlBean);

        }
    }



    private void initializeEvents(View rootView) {
        // The list id comes from a different R class than the other views. Nested scrolling is
        // turned off so the list moves with its scrolling parent.
        RecyclerView recyclerView = rootView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.rvEvents);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);

        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name())) {
            ((TextView) rootView.findViewById(R.id.tvTitleEvents)).setText(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_name());
        }
        // One configured color tints the title, the "view all" text and the underline together.
        if (!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color())) {
            ((TextView) rootView.findViewById(R.id.tvTitleEvents)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));

            ((TextView) rootView.findViewById(R.id.tvViewAll)).setTextColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
            rootView.findViewById(R.id.underlineView).setBackgroundColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_text_color()));
        }
        ((TextView) rootView.findViewById(R.id.tvViewAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ItineraryListActivity.class);
                startActivity(intent);
            }
        });
        // Rounds the background drawable by 30 when it is a GradientDrawable, so the fallback
        // color shape matches the image radius.
        RoundedImageView eventsBack = rootView.findViewById(R.id.iv_events_background);
        final Drawable backgroundDrawable = eventsBack.getBackground();
        if (backgroundDrawable != null && backgroundDrawable instanceof GradientDrawable) {
            ((GradientDrawable) backgroundDrawable).setCornerRadius(30);
        }
        // If loading fails, the gradient background gets the configured event color instead. Both
        // listener methods return false, so Glide still applies its default handling to
        // eventsBack.
        Glide.with(getActivity())
                .load(AppSession.getInstance().getObvoMexClient().getHome_screen().getMobile_event_bg_image())
                .asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        setEventBackgroundColor(backgroundDrawable);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        eventsBack.setRadius(30);
                        eventsBack.setImageBitmap(resource);
                        eventsBack.setRadius(30);
                        return false;
                    }
                })
                .into(eventsBack);
        // The adapter is set only for a non-null successful response, and the response is cast to
        // ItineraryResponse. On failure the list stays empty.
        RestContext.getHomeScreenEventsDataAsync(new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response != null && response.isSuccess()) {

                    ItineraryResponse eventsResponse = (ItineraryResponse) response;
                    EventsItineraryAdapter itineraryAdapter = new EventsItineraryAdapter(getContext(), eventsResponse, eventsResponse.getItinerary_events(), true);
                    recyclerView.setAdapter(itineraryAdapter);
                }
            }
        });

    }

    /**
     * Colors the background only when it is a GradientDrawable, the client config exists and an
     * event background color is set. A color string that cannot be parsed is printed and the
     * background is left unchanged.
     */
    private void setEventBackgroundColor(Drawable background) {
        if (background != null && background instanceof GradientDrawable && AppSession.getInstance().getObvoMexClient() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color())) {
            try {
                ((GradientDrawable) background).setColor(Color.parseColor(AppSession.getInstance().getObvoMexClient().getHome_screen().getEvent_background_color()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
