/*
 * Drives the home screen's toolbar search, content rewards, coin unlocks, purchase bookkeeping and
 * navigation from feed cards. Search runs through the options menu: expanding it hides every menu
 * item and records which were already hidden in invisibleMenuItem, and collapsing, closing or
 * submitting restores the rest. A submitted query opens a feed or audio-player screen. Coin
 * rewards are capped by per-day counts and a video timestamp kept in SharedPref, and coin unlocks
 * spend balance first, then record the unlock locally and on the server. onCreateOptionsMenu must
 * run before onQueryTextSubmit, because it assigns searchView and searchMenuItem.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives query-text, billing, merchandise, back-button, sub-item and IAP-unlock callbacks
 * directly, so the same instance state (menu indices, card lists) is shared across them.
 */
public class HomeFragment extends BaseFragment
    implements SearchView.OnQueryTextListener,
        BillingStateListener,
        OnMerchandiseClick,
        BaseActivity.BackButtonListener,
        OnSubItemClickListener,
        ContentAccessUtil.IapUnlockCallback {
  /**
   * Used as the context for app preferences when a search is submitted.
   */
  private Activity mActivity;
  /**
   * Host activity for dialogs, progress spinners and guest checks; it must be set before any popup
   * or unlock method runs.
   */
  private BaseActivity mBaseActivity;
  private SearchView searchView;
  private MenuItem searchMenuItem;
  /**
   * Set to true by fetchSkuDetailAgain.
   */
  private boolean isFetchingSkuDetailAgain;
  private ResponseList<CTAButtonBean> listCTAButton;
  /**
   * Menu indices that were already hidden when search expanded; rebuilt on every expand and read
   * on collapse and close so those items stay hidden.
   */
  private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
  /**
   * Product ids for which no SKU was found; fetchSkuDetailAgain logs this list.
   */
  private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();

  private TextView mUserPointsTxt;
  private TextView textviewUpgradeLevel;
  private TextView mSupporterMaxLevelTxt,
      mReachedMaxLevelText,
      mSupporterMinLevelTxt;

  /**
   * Carousel cards that updateCarousalData scans to mark a purchased product; it must be non-null
   * before that call.
   */
  private ArrayList<NewsFeedItem> listCarousalCards;

  private void fetchSkuDetailAgain() {
    isFetchingSkuDetailAgain = true;
    Log.e("fetchSkuDetailAgain()", arrayListProductIdNotHavingSku.toString());
  }

  /**
   * Shows a full-screen, transparent-backed purchase dialog whose text includes the SKU price;
   * both buttons only dismiss it.
   */
  public void showInAppPurchasePopup(CustomSku sku) {

    final Dialog dialog = new Dialog(mBaseActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dialog.setContentView(R.layout.dialog_inapp_purchase);

    Window window = dialog.getWindow();
    window.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    // Copying the current attributes first keeps every window setting except the width and height
    // overridden below.
    layoutParams.copyFrom(window.getAttributes());
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

    window.setAttributes(layoutParams);
    // A transparent window background lets the tinted root layout supply the only visible
    // background.
    window.setBackgroundDrawableResource(android.R.color.transparent);
    dialog.show();

    TextView popUpText = dialog.findViewById(R.id.inapp_pop_up_text);

    LinearLayout linearLayout = dialog.findViewById(R.id.emoji_root_layout);

    // The root is tinted with the primary color taken from the CMS for this client.
    linearLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

    Button button = dialog.findViewById(R.id.button_buy_inapp);

    // With a null SKU the popup keeps the text defined in the layout.
    if (sku != null) {
      popUpText.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
    }

    button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            CustomSku sku1 = sku;
            dialog.dismiss();
          }
        });

    Button buttonNo = dialog.findViewById(R.id.button_cancel_inapp);
    buttonNo.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });
  }
  /**
   * Grants coins for viewing content, signed-in non-guest users only. Products and articles are
   * capped at two per type per day. Videos, including social items whose type is video, are capped
   * at one per three minutes. Any other action, such as audiotrack, has no local cap. Example: a
   * third product on the same stored date finds productCount 2 and returns before any balance
   * request.
   */
  private void rewardCoins(double amount, String action, String type) {
    if (AppSession.getInstance().getMainUser() == null
        || AppSession.getInstance().getMainUser().isGuest()) return;

    // Products and articles are rewarded at most twice a day each,
    // videos at most once every three minutes.
    String currentDate = DateUtils.getTodayDate();

    // Actions are compared in lower case, so "Product" and "product" match; action must be
    // non-null, while type is only read when action is socialitem.
    if (action.toLowerCase().equals("product") || action.toLowerCase().equals("article")) {
      // A null or older stored date drops to the reset branch, so the counts always refer to the
      // stored date.
      if (SharedPref.getInstance(getActivity()).getCurrentDate() != null
          && currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate())) {
        // add coin only if today's count for this type is less than 2
        if ((action.toLowerCase().equals("product")
                && SharedPref.getInstance(getActivity()).getProductCount() >= 2)
            || (action.toLowerCase().equals("article")
                && SharedPref.getInstance(getActivity()).getArticleCount() >= 2)) return;
      } else {
        // stored date is not today, so reset the counts
        SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
        // Both counts reset together on a new day, so the first reward of the day starts from
        // zero.
        SharedPref.getInstance(getActivity()).setArticleCount(0);
        SharedPref.getInstance(getActivity()).setProductCount(0);
      }
      // increment the article/product count
      if (action.toLowerCase().equals("product")
          && SharedPref.getInstance(getActivity()).getProductCount() < 2) {
        SharedPref.getInstance(getActivity())
            .setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
      } else if (action.toLowerCase().equals("article")
          && SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
        SharedPref.getInstance(getActivity())
            .setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
      }

    } else if (action.toLowerCase().equals("video")
        || ((action.toLowerCase().equals("socialitem")
            && type.equalsIgnoreCase("video")))) {

      // reward only if more than 3 minutes passed since the last video reward
      if (AppUtils.isTimeIsGreatorThanThreeMinute(
          System.currentTimeMillis(),
          SharedPref.getInstance(getActivity()).getTimeofVedioReward())) {
        // The timestamp is saved before the balance request, so the three-minute window starts
        // even when that request later fails.
        SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
      } else return;
    }

    // Maps the action to the numeric id passed to CoinManager; "Article" lowercases to article and
    // gives 7, and an action matching no branch keeps -1.
    int feedID = -1;
    if (action.toLowerCase().equals("product")) feedID = 9;
    else if (action.toLowerCase().equals("article")) feedID = 7;
    else if (action.toLowerCase().equals("video")
        || ((action.toLowerCase().equals("socialitem")
            && type.equalsIgnoreCase("video")))) feedID = 6;
    else if (action.toLowerCase().equals("audiotrack")) feedID = 8;

    CoinManager.incrementUserBalanceAsync(
        amount,
        false,
        feedID,
        new OnResultListener<Response>() {
          @Override
          public void onResult(Response response) {
            // The callback can arrive after the fragment is gone, and getString needs an attached
            // fragment, so late results are dropped.
            if (!isAlive()) return;
            // Only failures are reported; a successful reward shows nothing.
            if (!response.isSuccess()) {
              mBaseActivity.showMsgServerError(
                  getString(R.string.error_message_coin_api_failed));
            }
          }
        });
  }

  /**
   * Spends the card's coin cost and, only if that succeeds, records the item id as unlocked in the
   * session and sends an UnlockContent request with the user id and item id. The result of that
   * request is not awaited.
   */
  private void requestUnlockCard(NewsFeedItem item) {
    mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
    CoinManager.decrementUserBalanceAsync(
        item.getAccess().getCoinAccessCost(),
        new OnResultListener<Response>() {
          @Override
          public void onResult(Response response) {
            if (!isAlive()) return;
            // The spinner is dismissed before branching, so it clears on both success and failure.
            dismissProgressDialog();

            if (!response.isSuccess()) {
              showResponseError(response);
            } else {
              MainUser user = AppSession.getInstance().getMainUser();
              // The local unlock list changes before the server request and does not depend on its
              // outcome.
              user.addUnlockedContent(String.valueOf(item.getId()));

              APIRequest.Builder builder = RequestBuilder.getBuilder();
              builder.setPathIds(user.getId(), item.getId());
              AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
            }
          }
        });
  }

  /**
   * Adds a placeholder SKU with empty extra fields only when the purchased map exists and lacks
   * this id, so an existing entry is never overwritten.
   */
  private void addPurchasedProductInPurchasedList(String productId) {
    if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
      HashMap<String, CustomSku> bean = InAppItemsBean.getInstance().getPurchasedItems();
      if (!bean.containsKey(productId)) {
        bean.put(productId, new CustomSku(productId, "", ""));
      }
    }
  }

  /**
   * Marks the first CTA card whose product id matches as purchased. Cards with an empty product id
   * are skipped, a bean with no card ends the whole scan, and listCTAButton must be non-null.
   */
  private void updateCTAData(final String productId) {
    for (CTAButtonBean bean : listCTAButton) {

      final NewsFeedItem item = bean.getCard();
      if (item == null) return;
      if (TextUtils.isEmpty(item.getProductId())) continue;
      if (item.getProductId().equals(productId)) {
        item.setPurchased(true);
        break;
      }
    }
  }

  /**
   * Same first-match scan over the carousel cards; items with an empty product id are skipped.
   */
  private void updateCarousalData(final String productId) {
    for (NewsFeedItem item : listCarousalCards) {
      if (TextUtils.isEmpty(item.getProductId())) continue;
      if (item.getProductId().equals(productId)) {
        item.setPurchased(true);
        break;
      }
    }
  }

  /**
   * Picks one text size, in sp, for all five status texts. It starts at 11, drops to 10 when
   * either length exceeds 8 and to 8 when either exceeds 16, and becomes 9.2 whenever the coin
   * name is longer than 9 characters. Example: lengths 12 and 5 with "coins" give 10; lengths of
   * 20 with a 12-character name give 9.2.
   */
  private void setTextSizeonUserStatusBar(int maxlength, int currentleaderBoardlength) {
    String coins_name;
    float coinsLength = 11;

    if (maxlength > 8 || currentleaderBoardlength > 8) {
      coinsLength = 10;
    }
    if (maxlength > 16 || currentleaderBoardlength > 16) {
      coinsLength = 8;
    }

    // With no client, or a blank coin name, the length test below uses the fallback "coins", which
    // is 5 characters and never triggers 9.2.
    if (AppSession.getInstance().getObvoMexClient() == null
        || StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
      coins_name = "coins";
    } else {
      coins_name = AppSession.getInstance().getObvoMexClient().getCoins_name();
    }

    int coin_name_length = coins_name.length();
    if (coin_name_length > 9) {
      coinsLength = (float) 9.2;
    }

    mSupporterMinLevelTxt.setTextSize(coinsLength);
    mReachedMaxLevelText.setTextSize(coinsLength);
    mSupporterMaxLevelTxt.setTextSize(coinsLength);
    textviewUpgradeLevel.setTextSize(coinsLength);
    mUserPointsTxt.setTextSize(coinsLength);
  }

  private void showErrorIAPFetch() {
    mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));
  }

  /**
   * A null SKU means the product could not be fetched, so an error dialog is shown instead of the
   * VIP popup.
   */
  @Override
  public void onIapUnlock(CustomSku sku) {
    if (sku == null) {
      showErrorIAPFetch();
      return;
    }

    AccessControlBean cardData = new AccessControlBean();
    // Set unlock type.
    cardData.setUnlockType(6);
    // The SKU travels inside the access bean so the VIP popup can show this product.
    cardData.setProductSku(sku);

    ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(), cardData);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    inflater.inflate(R.menu.newsfeed_menu, menu);
    searchMenuItem = menu.findItem(R.id.search);

    // Collapsible action view mode is what makes the expand and collapse callbacks below fire.
    searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    searchMenuItem.setTitle(getResources().getString(R.string.ac_search_title));
    AppUtils.changeMenuItemColor(getContext(), menu.findItem(R.id.search).getIcon());

    final Context context = getContext();

    // The search icon appears only when the tab bar is enabled; if it starts hidden, the expand
    // listener records it and it stays hidden after collapse.
    if (Constants.IS_TAB_BAR_ENABLED) {
      searchMenuItem.setVisible(true);
    } else {
      searchMenuItem.setVisible(false);
    }

    MenuItemCompat.setOnActionExpandListener(
        searchMenuItem,
        new MenuItemCompat.OnActionExpandListener() {
          // Guards the collapse callback so items are restored only after a real expand.
          private boolean isSearchViewExpanded;

          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            // disable all menu items when search view is open
            invisibleMenuItem.clear();
            // Example: with three items and item 1 already hidden, invisibleMenuItem becomes [1];
            // all three are hidden now, and items 0 and 2 return on collapse.
            for (int i = 0; i < menu.size(); i++) {

              if (!menu.getItem(i).isVisible()) invisibleMenuItem.add(i);
              menu.getItem(i).setVisible(false);
            }
            // change the visibility condition of custom logo view in toolbar

            isSearchViewExpanded = true;
            // The custom header logo is hidden while the search field occupies the toolbar.
            ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), false);
            return true;
          }

          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            if (isSearchViewExpanded) {
              for (int i = 0; i < menu.size(); i++) {
                if (!invisibleMenuItem.contains(i)) {
                  menu.getItem(i).setVisible(true);
                }
              }
            }
            isSearchViewExpanded = false;
            // change the visibility condition of custom logo view in toolbar
            if (AppSession.getInstance().getObvoMexClient() != null
                && (AppSession.getInstance().getObvoMexClient().getFeedBanner() != null))
              ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), true);
            return true;
          }
        });

    // The fragment itself receives submit and text-change events from the search view.
    searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
    AppUtils.changeSearchViewCursor(context, searchView);
    searchView.setOnQueryTextListener(this);

    // In feed-search mode a fixed hint is used; otherwise the hint is formatted with the plural
    // song, album and genre names.
    if (AppUtils.isFeedSearch()) {
      searchView.setQueryHint(getString(R.string.search_hint_text1));
    } else {
      searchView.setQueryHint(
          String.format(
              getString(R.string.search_hint_aap),
              AppUtils.getSongPluralName(getContext()),
              AppUtils.getAlbumPluralDynamicName(getContext()),
              AppUtils.getGenrePluralDynamicName(getContext())));
    }
    // Closing the field restores the same items as collapse, using the indices recorded at the
    // last expand.
    searchView.setOnCloseListener(
        new SearchView.OnCloseListener() {
          @Override
          public boolean onClose() {

            for (int i = 0; i < menu.size(); i++) {
              if (!invisibleMenuItem.contains(i)) {
                menu.getItem(i).setVisible(true);
              }
            }
            return true;
          }
        });

    // The host must be a HomeActivity, or this cast throws.
    AppUtils.changeBackColor(getContext(), ((HomeActivity) getBaseActivity()).getToolbar());
    AppUtils.changeSearchViewTextColor(getContext(), searchView);
  }

  /**
   * Clears focus and collapses the search, which restores the menu through the collapse callback.
   * It then opens FeedActivity in feed-search mode, or AdvanceAudioPlayerActivity otherwise,
   * passing the query as "search_extra". Returning true marks the submit as handled.
   */
  @Override
  public boolean onQueryTextSubmit(String query) {
    searchView.clearFocus();
    boolean isFeedSearch = AppUtils.isFeedSearch();

    // collapse the search view.
    MenuItemCompat.collapseActionView(searchMenuItem);

    Intent feedActivityIntent;
    if (isFeedSearch) {
      // The preference flag is written before the activity starts, so FeedActivity can read it on
      // launch.
      ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
      feedActivityIntent = new Intent(getActivity(), FeedActivity.class);
    } else {
      feedActivityIntent = new Intent(getActivity(), AdvanceAudioPlayerActivity.class);
    }

    feedActivityIntent.putExtra("search_extra", query);
    startActivity(feedActivityIntent);

    return true;
  }

  /**
   * Shows a full-screen dialog asking the user to enable the emoji keyboard; it requires a
   * non-null ObvoMexClient for the name in the text.
   */
  public void showEmojiKeyBoardPopup() {

    final Dialog dialog = new Dialog(mBaseActivity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    dialog.setContentView(R.layout.dialog_emojikeyboard);

    Window window = dialog.getWindow();
    window.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    layoutParams.copyFrom(window.getAttributes());
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(layoutParams);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    dialog.show();

    TextView popUpText = dialog.findViewById(R.id.emoji_pop_up_text);

    LinearLayout linearLayout = dialog.findViewById(R.id.emoji_root_layout);

    // Get screen width in pixels
    int width = Resources.getSystem().getDisplayMetrics().widthPixels;

    // The root height is half the screen width; on a 1080-pixel-wide display it becomes 540
    // pixels.
    linearLayout.getLayoutParams().height = width / 2;

    popUpText.setText(
        getString(
            R.string.enable_makemoji_keyboard, AppSession.getInstance().getObvoMexClient().getName()));

    Button button = dialog.findViewById(R.id.button_activate_emoji_keyboard);
    AppUtils.changeDrawableSolidColor(getContext(), button.getBackground());

    button.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            dialog.dismiss();
            // This action string opens the system input-method settings screen, where the keyboard
            // can be enabled.
            Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
            startActivity(intent);
          }
        });
  }

  /**
   * Returns true only when the feed needs no unlock, meaning an unlock type outside the listed
   * cases, for example 0 or 5. For types 1, 2, 3, 4 and 8 it may show an unlock or VIP popup and
   * returns false, so the caller stops. A guest on an age- or gender-restricted feed gets the
   * result of the guest check instead.
   */
  private boolean userHasAccess(FeaturedFeeds model) {
    if (AppSession.getInstance().getMainUser().isGuest() && model.isRestrictedByAgeOrGender()) {
      return mBaseActivity.checkGuestUserWithWarning();
    }

    int private_feed_type = model.getUnlockType();
    switch (private_feed_type) {
      case 1:
      {
        if (mBaseActivity.checkGuestUserWithWarning()) {
          ContentAccessUtil.unlockCoinCard(getContext(), AccessControlBean.from(model));
        }
        break;
      }
      case 3:
      {
        // The user-level unlock needs an activity, so it is skipped when the fragment is detached.
        if (mBaseActivity.checkGuestUserWithWarning()
            && getActivity() != null) {
          ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(model));
        }
        break;
      }
      case 4:
      {
        if (mBaseActivity.checkGuestUserWithWarning()) {

          Bundle bundle = new Bundle();
          // Unlike types 2 and 8, this popup receives the access bean describing the locked feed.
          bundle.putParcelable("access_control_bean", AccessControlBean.from(model));
          new DialogActivity.Builder(getActivity())
              .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
              .withExtras(bundle)
              .dimBackground(true)
              .enableCloseButton(true)
              .show();
        }

        break;
      }
      case 2:
      case 8:
      {
        // VIP pop-up without access control extras
        if (mBaseActivity.checkGuestUserWithWarning()) {
          new DialogActivity.Builder(getActivity())
              .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
              .dimBackground(true)
              .enableCloseButton(true)
              .show();
        }

        break;
      }
      default:
        return true;
    }

    return false;
  }

  /**
   * Same spend-then-record flow as the card overload, but it keys the unlock and the server path
   * by getIDWithName.
   */
  private void requestUnlockCard(FeaturedFeeds model) {
    mBaseActivity.showProgressDialog(R.string.dialog_msg_wait);
    CoinManager.decrementUserBalanceAsync(
        model.getAccess().getCoinAccessCost(),
        new OnResultListener<Response>() {
          @Override
          public void onResult(Response response) {
            if (!isAlive()) return;
            dismissProgressDialog();

            if (!response.isSuccess()) {
              showResponseError(response);
            } else {
              MainUser user = AppSession.getInstance().getMainUser();
              user.addUnlockedContent(model.getIDWithName());

              APIRequest.Builder builder = RequestBuilder.getBuilder();
              builder.setPathIds(user.getId(), model.getIDWithName());
              AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());
            }
          }
        });
  }

  /**
   * Opens a card only when the tab bar is enabled; otherwise nothing happens. Cards meant for a
   * topic screen go to FeaturedFeedActivity, and only if their featured feed is known in the
   * session and userHasAccess allows it. All other cards go to FeedActivity.
   */
  private void openFeedActivity(NewsFeedItem model) {
    if (Constants.IS_TAB_BAR_ENABLED) {
      if (AppUtils.shouldOpenInFeedtopicScreen(model)) {
        FeaturedFeeds currentFeed =
            AppSession.getInstance().getFeaturedFeedByID(model.getThemeInfo().getId());

        if (currentFeed != null) {

          // A false result means an unlock or guest prompt may already be showing, so navigation
          // stops here.
          if (!userHasAccess(currentFeed)) return;

          Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
          intent.putExtra("TAB_NAME", String.valueOf(model.getType()));
          intent.putExtra("CARD_DATA", model.toBundle());
          intent.putExtra("selected_featured_feed_id", model.getThemeInfo().getId());
          intent.putExtra("selected_featured_feed_name", model.getThemeInfo().getName());
          intent.putExtra(
              "newsfeed_show_logo_or_title", currentFeed.getLogo_title_toggle());
          intent.putExtra("newsfeed_show_logo_url", currentFeed.getLogo_image());
          intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
          // REORDER_TO_FRONT brings an existing FeaturedFeedActivity in the task to the front
          // rather than stacking another copy.
          intent.setFlags(
              Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          setGetTimeIfRequired(intent, model);
          startActivity(intent);
        }
      } else {

        Intent intent = new Intent(mBaseActivity, FeedActivity.class);
        intent.putExtra("TAB_NAME", String.valueOf(model.getType()));
        intent.putExtra("CARD_DATA", model.toBundle());
        setGetTimeIfRequired(intent, model);
        startActivity(intent);
      }
    }
  }
}
