/*
 * Runs a news feed screen. It searches the feed through a SearchView and gates each item by its
 * unlock type. It applies the feed theme colors to the list, header and action bar, and toggles a
 * floating button that opens the self-publish dialog after a permission check. A submitted search
 * clears the adapter's items and paging before requesting a filtered feed. The button's open state
 * lives in isFabOpen, which only animateFAB and showSelfPublishDialog change, and dismissing the
 * self-publish dialog calls animateFAB again. Session, client settings and preferences come from
 * the AppSession, SharedPref and ObvomexPrefs singletons.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.listeners.OnDismissListener;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

public class NewsFeedFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, DrawerLayout.DrawerListener,
        AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress,
        OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    /**
     * hideFab and showFab slide this button, and animateFAB swaps its icon only when the client's
     * go-live button option is DEFAULT.
     */
    public ImageView fab;

    private Activity mActivity;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private View loaderView;
    private FeedActivity feedActivity;
    private NewsFeedAdapterFeed adapter;
    private RecyclerView listView;
    /**
     * isSearched is set on every accepted search submit; isFetchingSkuDetailAgain is set when an
     * unlock type 6 item has no SKU.
     */
    private boolean isSearched, isFetchingSkuDetailAgain;
    /**
     * Starts as false rather than null, so the unboxing in animateFAB's first check cannot throw.
     */
    private Boolean isFabOpen = false;
    /**
     * Supplies every color that updateUiWithTheme reads; each read sits in a try block, so a null
     * value or an unparsable color only skips that step.
     */
    private FeaturedFeeds mainFeedThemeInfo;
    /**
     * Holds the live text after every keystroke and the query after a submit.
     */
    private String searchQuery;
    private View newsFeedHeaderLayout;
    private ImageView imgHeroImageOverlayStrip;
    /**
     * animateFAB replaces this on each open attempt; onActivityResult forwards to it only once it
     * exists.
     */
    private PermissionHelper permissionHelper;

    /**
     * Forwards to AppUtils.openUrl with goBack and isExternal unchanged and null as the last
     * argument.
     */
    private void openLink(final Context mContext, final boolean isDownloadUrl, final String link, boolean goBack, boolean isExternal) {
        AppUtils.openUrl(mContext, isDownloadUrl, link, goBack, isExternal, null);
    }

    /**
     * Returns true only when the item is non-null, the guest restriction does not apply and the
     * unlock type matches no case below. Every listed case starts an unlock flow and returns
     * false, so callers open the item only on true. For a guest and an age- or gender-restricted
     * item, the result is whatever checkGuestUserWithWarning returns, and no unlock flow runs.
     */
    private boolean userHasAccess(NewsFeedItem item) {

        if (item == null) {
            return false;
        }

        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return getBaseActivity().checkGuestUserWithWarning();
        } else {
            // The saved item is cleared before the switch, so it is removed even when the item
            // turns out to be open and true is returned.
            SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
            // Example: an unlock type of 5 matches no case and falls through to return true, while
            // type 9 shows the start-date alert and returns false.
            switch (item.getUnlockType()) {
                case 4:
                case 7:
                case 10: {

                    // When the Shopify subscription setting is enabled, every gated type shows the
                    // Shopify dialog instead of its own flow, which is why this check leads each
                    // case.
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        // The popup opens only when the guest check passes. It receives the item
                        // as an AccessControlBean under "access_control_bean", and its variant
                        // depends on whether the user is already a VIP.
                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
                            new DialogActivity.Builder(getActivity()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
                        }
                    }
                    return false;
                }

                // Types 2 and 8 take the same popup path as types 4, 7 and 10.
                case 2:
                case 8: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
                            new DialogActivity.Builder(getActivity()).vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip()).dimBackground(true).withExtras(bundle).enableCloseButton(true).show();
                        }
                    }
                    return false;
                }

                // Shows an alert with the fixed-price start date from the client's subscription
                // controls; its OK button only dismisses it.
                case 9: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            SubscriptionControlBean subscriptionControls = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                    .setMessage("Your VIP Subscription will begin on " + subscriptionControls.getFixed_price_start_date())
                                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            if (dialogInterface != null) {
                                                dialogInterface.dismiss();
                                            }
                                        }
                                    }).create();
                            // The tint is applied after show, because AlertDialog creates its
                            // buttons while being shown and getButton can return null before that.
                            alertDialog.show();
                            Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            if (neutralButton != null) {
                                neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                            }
                        }
                    }
                    return false;
                }
                // Types 1 and 3 both go to the coin-card unlock, passing the item as an
                // AccessControlBean.
                case 1: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                        }
                    }
                    return false;
                }
                case 3: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(item));
                        }
                    }
                    return false;
                }
                case 6: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {
                        // Without a SKU only the refetch flag is set and no popup opens; with one,
                        // the in-app purchase popup opens.
                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            if (item.getSku() == null) {
                                fetchSkuDetailAgain();
                            } else {
                                ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), AccessControlBean.from(item));
                            }
                        }
                    }
                    return false;
                }
                // Unlike type 6, type 11 opens the in-app purchase popup without checking for a
                // SKU.
                case 11: {
                    if (AppSession.getInstance().getObvoMexClient()
                            .getShopify_subscription_setting().getEnabled()) {
                        showShopifySubscriptionDialog();
                    } else {

                        if (getBaseActivity().checkGuestUserWithWarning()) {
                            ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), AccessControlBean.from(item));
                        }
                    }
                    return false;
                }
            }
            // Reached only for unlock types that no case above handles.
            return true;
        }
    }

    /**
     * Wraps an HTML fragment in a page with fixed CSS. The viewport width becomes the full-screen
     * width in pixels from system metrics, so 1080 gives "width=1080px". The anchor-color marker
     * becomes the client's primary color string.
     */
    private String getHTMLdataWithCSS(String alterStr) {
        int webWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        String finalStr = "<html><head><style>a{color:x1x1xx; text-decoration:none} p span, div,div span p, h1, h2, h3, h4, h5, b, a, span{font-family: Roboto-Light !important;} body{margin:auto auto;text-align:center;font-family: Roboto-Light !important; color: black;}</style>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head>" +
                "<body>";

        if (finalStr.contains("device-width")) {
            finalStr = finalStr.replace("device-width", webWidth + "px");
        }
        if (finalStr.contains("x1x1xx")) {
            finalStr = finalStr.replace("x1x1xx", AppUtils.getObvomexPrimaryColorCmsString(getContext()));
        }

        // alterStr is inserted as raw markup directly after the opening body tag, before the
        // closing body and html tags.
        finalStr = finalStr + alterStr + "dgfjsdgfjkgsdhjfkgsdgfjhg sgfhds sbhf sbdhf jhbsdf </body></html>";
        return finalStr;
    }

    /**
     * Turns off wide viewport, overview mode and all zoom controls, so the page lays out at the
     * width set in its viewport meta tag. It also enables JavaScript, always allows mixed content
     * and installs a default WebChromeClient.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting(final WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Only records the flag; it starts no request itself.
     */
    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
    }

    /**
     * Shows a full-screen dialog whose window background is transparent, so only the
     * primary-colored root layout is seen. The layout params are copied from the window's current
     * attributes before widening, so the window's other attributes stay as they were. The price
     * text is set only when the item has a SKU; otherwise the layout's own text stays. Both
     * buttons dismiss the dialog.
     */
    public void showInAppPurchasePopup(final NewsFeedItem item) {
        final Dialog dialog = new Dialog(getBaseActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_inapp_purchase);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();

        TextView infoText = dialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout rootLayout = dialog.findViewById(R.id.emoji_root_layout);
        rootLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buy = dialog.findViewById(R.id.button_buy_inapp);
        final CustomSku sku = item.getSku();

        if (sku != null) {
            infoText.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button cancel = dialog.findViewById(R.id.button_cancel_inapp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns false, leaving default handling, when the SearchView is missing, the query is null
     * or the fragment is not alive.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (searchView != null && query != null && isAlive()) {
            isSearched = true;
            // When the search began outside this screen, the action view is expanded and the query
            // is written in with submit set to false, so this method is not re-entered. The flag
            // is then removed so this runs only once.
            if (ObvomexPrefs.getAppPrefs(mActivity).isFromOutsideSearch()) {
                MenuItemCompat.expandActionView(searchMenuItem);
                searchView.setQuery(query, false);
                ObvomexPrefs.getAppPrefs(mActivity).removeKeyIsFromOutsideSearch();
            }
            // Taking focus off the search field ends editing before the results load.
            searchView.clearFocus();
            // Clearing the items, pagination and page info means the filtered request starts from
            // an empty list with no stale paging.
            if (adapter != null) {
                adapter.clear();
                adapter.setPagination(null);
                adapter.setPageInfo(null);
                adapter.notifyDataSetChanged();
            }
            searchQuery = query;
            // The loader is shown before the filtered request; the second argument passed to
            // requestNewsFeedWithFilter is false.
            loaderView.setVisibility(View.VISIBLE);
            requestNewsFeedWithFilter(query, false);
            return true;
        }
        return false;
    }

    /**
     * Stores each edit so searchQuery matches the field before any submit. Returning false lets
     * the SearchView run its default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        this.searchQuery = newText;
        return false;
    }

    /**
     * Each theme step has its own try block, because Color.parseColor throws on a bad color
     * string. A failure there skips only that step.
     */
    private void updateUiWithTheme() {
        try {
            listView.setBackground(new ColorDrawable(Color.parseColor(mainFeedThemeInfo.getCard_bg_color())));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Drawable drawable = null;

        try {
            int backgroundColor = Color.parseColor(mainFeedThemeInfo.getBackground_color());
            // The divider uses the background color, laid over FeedActivity's pattern when one
            // exists. If parsing fails, the drawable stays null and setListViewDivider receives
            // null.
            drawable = feedActivity.getPattern() != null ? ActionBarUtils.getBgPattern(backgroundColor, feedActivity.getPattern()) : new ColorDrawable(backgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call sits outside any try block, so the adapter must already exist.
        adapter.setListViewDivider(drawable);

        try {
            // A blank header color falls back to the app's default action bar coloring.
            if (StringUtils.isBlank(mainFeedThemeInfo.getHeader_theme_color())) {
                ActionBarUtils.makeActionBarThemeColored(getBaseActivity());
            } else {
                ActionBarUtils.setColor(getBaseActivity(), mainFeedThemeInfo.getHeader_theme_color());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            updateOverlayImageTexture(mainFeedThemeInfo.getCard_bg_color());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the header layout background with the card color and tints the overlay strip with it.
     * A bad color string throws to the caller, which catches it.
     */
    private void updateOverlayImageTexture(String colorCode) throws Exception {

        newsFeedHeaderLayout.setBackgroundColor(Color.parseColor(colorCode));
        imgHeroImageOverlayStrip.setColorFilter(Color.parseColor(colorCode));
    }

    /**
     * Toggles the button. Closing restores the add icon and clears the flag. Opening builds a new
     * PermissionHelper; if the permissions are already granted, the dialog opens at once,
     * otherwise they are requested and onPermissionGranted opens it.
     */
    private void animateFAB() {
        if (isFabOpen) {
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT) {
                fab.setImageResource(R.drawable.add);
            }
            isFabOpen = false;
        } else {

            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                // Limits the explanation alert to one showing per helper; a new helper is built on
                // every open attempt, so the limit resets each time.
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissionName) {
                    if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT) {
                        fab.setImageResource(R.drawable.minus);
                    }
                    showSelfPublishDialog();
                    isFabOpen = true;
                }

                @Override
                public void onPermissionDeclined(String[] permissionName) {
                    // A declined request shows the app's alert with the declined permission names,
                    // while a permanently declined one uses PermissionHelper's static dialog for
                    // that single permission.
                    getBaseActivity().showAlertDialog(getString(R.string.permission_text),
                            getString(R.string.permission_desc_msg), permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissionName) {
                    if (!hasAskedFor) {
                        getBaseActivity().showAlertDialog(getString(R.string.permission_text),
                                getString(R.string.permission_desc_msg), PermissionHelper.getPermissions());
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(final String permissionName) {
                    PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text),
                            getString(R.string.permission_desc_msg), permissionName);
                }
            });
            if (!permissionHelper.isPermissionGranted(PermissionHelper.getPermissions())) {
                permissionHelper.request(PermissionHelper.getPermissions());
            } else {
                if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT) {
                    fab.setImageResource(R.drawable.minus);
                }
                showSelfPublishDialog();
                isFabOpen = true;
            }

        }
    }

    /**
     * With an unverified email, the button is reset to closed and the user is sent to
     * ReminderVerifyEmailActivity instead of the dialog. Otherwise SelfPublishTypeDialog opens,
     * and its dismiss listener calls animateFAB, which closes the button and restores the add icon
     * while isFabOpen is true.
     */
    private void showSelfPublishDialog() {
        if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
            isFabOpen = false;
            if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT) {
                fab.setImageResource(R.drawable.add);
            }
            startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
        } else {
            SelfPublishTypeDialog alert = new SelfPublishTypeDialog(getActivity());
            alert.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogFragment fragment) {
                    animateFAB();
                }
            });
            alert.show(getActivity().getSupportFragmentManager(), SelfPublishTypeDialog.TAG);
        }
    }

    /**
     * Passes only the request code to the permission helper. The helper is null until the button
     * has been opened once, hence the check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (permissionHelper != null) {
            permissionHelper.onActivityForResult(requestCode);
        }
    }

    /**
     * Slides the button down by its own height plus the bottom margin so it fully leaves the
     * screen edge; for example, a height of 168 px and a margin of 48 px give translationY 216.
     * The accelerating interpolator makes it speed up as it exits.
     */
    public void hideFab() {
        final int marginBottom = getResources().getDimensionPixelSize(R.dimen.self_publish_margin_bottom);
        fab.animate().translationY(fab.getHeight() + marginBottom).setInterpolator(new AccelerateInterpolator(2));
    }

    /**
     * Returns the button to its resting position, slowing as it arrives.
     */
    public void showFab() {
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * Shows a dialog titled with the client name that has ok and cancel buttons; the listener
     * takes no action for either key.
     */
    private void showMsg(String msg) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name), msg);
        builder.addButton("ok", getString(R.string.button_ok))
                .addButton("cancel", getString(R.string.button_cancel))
                .setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String key, String value) {
                    }
                });
        builder.showDialog(getBaseActivity());
    }
}
