/*
 * Drives the home screen: it keeps the purchase flags on carousel cards and CTA button cards in
 * step with the purchased map held by InAppItemsBean, and it runs the action-bar search item. It
 * also rebuilds the header on resume and opens any card whose id was left in prefs, and it tears
 * down the receiver, billing listener and sale timer on destroy. Purchase updates all work the
 * same way: they find a card by product id and set it purchased, and they never clear the flag.
 * updateStatusBarTheme paints the user status bar from CMS colours, and every unparsable colour
 * falls back to a fixed grey, white or black.
 */
package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.USBBean;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.carousal.CarousalView;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.OnMerchandiseClick;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseHomeScreenAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Acts as the search listener, billing listener, merchandise and sub-item click handler,
 * back-button listener and IAP unlock callback, so the host activity and billing code call back
 * into this one object.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingStateListener,
        OnMerchandiseClick, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private SearchView searchView;
    private MenuItem searchMenuItem;
    private BaseActivity mBaseActivity;
    private Activity mActivity;
    private View layoutTopHeader;
    private CarousalView mCarousalView;
    private ImageView statusBarBg;
    private ImageView imageviewHeaderDc;
    private TextView mUserPoints, mReachedMaxLevelText, mUserPointsTxt, mRegisterText, mSupporterMinLevelTxt, mSupporterMaxLevelTxt, mtextview_lifetime;
    private TextView textviewUpgradeLevel;
    private Button buttonRegister, buttonLogin;
    private ProgressBar progressLevel;
    private ArrayList<NewsFeedItem> listCarousalCards;
    private ResponseList<CTAButtonBean> listCtaButtons;
    /**
     * Fixed when the fragment is created and passed to the billing object in onDestroy, so it must
     * stay the same for the fragment's whole life to remove the right listener.
     */
    private int billingManagerRequestToken = hashCode();
    private boolean isUserStatusBarshown = false;
    /**
     * Holds menu indices that were already hidden before search expanded, so collapsing or closing
     * search shows only the items that were visible before.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();
    private boolean isOpenUrl;
    /**
     * When set, the next onResume calls refreshPage and skips the rest of the resume work,
     * including the pending-card check.
     */
    private boolean doRefreshOnResume = false;
    private boolean isInBackground = false;
    private Timer timer;
    private SaleTimerTask customRunnable = null;

    private RecyclerView recyclerViewMerchandise = null;
    private List<NewsFeedItem> newsFeedItems = null;
    /**
     * -1 means no merchandise row is waiting for a lock re-check; updateLockContent consumes any
     * other value.
     */
    private int updateBuyNowPosition = -1;
    /**
     * Only ever sets cards to purchased, never back; a null list or a null purchased map makes
     * this a no-op, and buttons with no card or a blank product id are skipped.
     */
    private void addPurchasedProductsInCTAButtonResponse(ResponseList<CTAButtonBean> listCtaButton) {
        HashMap<String, CustomSku> purchasedList = InAppItemsBean.getInstance().getPurchasedItems();
        if (listCtaButton != null && purchasedList != null) {
            for (CTAButtonBean reponse : listCtaButton) {
                NewsFeedItem card = reponse.getCard();
                if (card != null && !TextUtils.isEmpty(card.getProductId())) {
                    if (purchasedList.containsKey(card.getProductId())) {
                        card.setPurchased(true);
                    }

                }


            }
        }
    }
    /**
     * Collects the product ids still to be priced. For buttons A (card, p1, already purchased), B
     * (card, p2) and C (link, p3) it returns [p2]. A null purchased map yields an empty list,
     * because the check requires the map to be present. Repeated ids are kept.
     */
    private ArrayList<String> getProductIdFromCTAButtonList(ResponseList<CTAButtonBean> listCtaButton) {
        ArrayList<String> listProductId = new ArrayList<>();
        HashMap<String, CustomSku> purchasedList = InAppItemsBean.getInstance().getPurchasedItems();
        for (CTAButtonBean reponse : listCtaButton) {
            NewsFeedItem card = reponse.getCard();
            if (reponse.getButton_type().equalsIgnoreCase("card") && card != null) {
                if (card.getProductId() != null && !card.getProductId().equals("") && purchasedList != null && !purchasedList.containsKey(card.getProductId())) {
                    listProductId.add(card.getProductId());
                }
            }


        }
        return listProductId;
    }

    /**
     * Stores the raw activity for prefs and resource lookups and, when the host is a BaseActivity,
     * registers this fragment to receive back presses.
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.mActivity = act;
        if (act instanceof BaseActivity) {
            ((BaseActivity) getBaseActivity()).setBackButtonListener(this);
        }
    }
    /**
     * Marks the fragment as visible, then applies any pending lock re-check before a refresh can
     * rebuild the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        isInBackground = false;
        updateLockContent();
        if (doRefreshOnResume) {
            doRefreshOnResume = false;
            refreshPage();
        }else {
            // Collapses a search left open when the user navigated away, which also restores the
            // menu items through the collapse listener.
            if (searchMenuItem != null) {
                searchMenuItem.collapseActionView();
            }

            if (Constants.IS_TAB_BAR_ENABLED) {
                ActionBarUtils.setDisplayShowCustomEnabled(mBaseActivity, true);
                ActionBarUtils.show(mBaseActivity);

            } else {
                ActionBarUtils.hide(mBaseActivity);


            }
            // Shows the status header only if it was shown before; otherwise it stays hidden.
            if (isUserStatusBarshown) {
                showRequriedUserStatusView();

            } else {
                layoutTopHeader.setVisibility(View.GONE);

            }
            // Restarts the auto-sliding that onPause stopped.
            if (mCarousalView != null) {
                mCarousalView.startAutoSliding();
            }
            // A card id left in prefs means a card should be opened on arrival; it is removed
            // before the request so a later resume does not open it again.
            String cardId = ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn();
            if (!StringUtils.isBlank(cardId)) {
                showProgressDialog(R.string.dialog_msg_wait);
                cardId = ObvomexPrefs.getAppPrefs(getActivity()).getCardIDgetfromClevertappn();
                ObvomexPrefs.getAppPrefs(getActivity()).removeCardIDgetfromClevertappn();
                RestContext.getSingleCardAsync(cardId, (getActivity()), new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        dismissProgressDialog();
                        // A successful response is treated as a SingleCard; a failure shows a
                        // toast only while the fragment is still attached.
                        if (response != null && response.isSuccess()) {
                            SingleCard singleCard = (SingleCard) response;
                            if (singleCard.getCard() != null) {
                                NewsFeedItem item = singleCard.getCard();
                                openFeedActivity(item);
                            }
                        } else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), getActivity().getString(R.string.unable_to_fetch_card_deatail), Toast.LENGTH_LONG).show();
                        }


                    }

                });
            }
        }
    }
    /**
     * Re-runs the lock check on the merchandise row at updateBuyNowPosition so a purchase made
     * elsewhere unlocks it on return. If the row is off screen the holder is null and the check is
     * skipped, but the position is still reset.
     */
    private void updateLockContent(){
        if(updateBuyNowPosition == -1){
            return;
        }
        try {
            MerchandiseHomeScreenAdapter.EventsViewHolder holderView = null;
            // If this throws, for example while the list view is not yet built, the reset below is
            // skipped, so the position stays pending for the next resume.
            holderView = (MerchandiseHomeScreenAdapter.EventsViewHolder) recyclerViewMerchandise.findViewHolderForLayoutPosition(updateBuyNowPosition);
            NewsFeedItem recommended = null;
            if (newsFeedItems != null && updateBuyNowPosition < newsFeedItems.size()) {
                recommended = newsFeedItems.get(updateBuyNowPosition);
                if(holderView != null)
                    ((LockLayout)holderView.locked_layout).checkLockCondition(recommended);
            }
            updateBuyNowPosition = -1;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * isOpenUrl marks a return from an opened URL; the user is refreshed once and the flag is
     * cleared.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isOpenUrl) {
            AppUtils.updateUser(getBaseActivity());
            isOpenUrl = false;
        }

    }

    /**
     * Sliding stops while in the background and resumes in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        isInBackground = true;
        if (mCarousalView != null) {
            mCarousalView.stopAutoSliding();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("on stop");

    }

    /**
     * The cleanups sit in two try blocks, so a failure in the receiver or billing step does not
     * stop the timer from being cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("on destroy");
        try {
            getBaseActivity().unregisterReceiver(contentChangedReceiver);
            mBaseActivity.getBilling().removeListener(billingManagerRequestToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The timer is cancelled and purged only when a sale task exists, and finishTask then
            // ends that task itself.
            if (customRunnable != null) {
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
    /**
     * Marks the first CTA card with a matching product id as purchased. A button with no card ends
     * the scan, so only buttons before it are checked; listCtaButtons must be non-null.
     */
    private void updateCTAData(String productId){
        for (CTAButtonBean cTAButtonBean : listCtaButtons) {
            NewsFeedItem newsFeedItem = cTAButtonBean.getCard();
            if (newsFeedItem == null)
                break;
            if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId)) {
                newsFeedItem.setPurchased(true);
                break;
            }
        }
    }
    /**
     * Searches the carousel first and returns at the first match, so a product found there is not
     * also marked in the CTA list. Only when the carousel has no match do the CTA buttons get
     * scanned, skipping buttons without a card.
     */
    private void updateCarousalAndCTAForPurchasedProduct(String productId){

        if(listCarousalCards != null) {
            // update in carousal
            for (NewsFeedItem carousalItem : listCarousalCards) {

                if (!TextUtils.isEmpty(carousalItem.getProductId()) && carousalItem.getProductId().equals(productId)) {
                    carousalItem.setPurchased(true);
                    return;
                }
            }

        }
        if(listCtaButtons != null) {
            //update in cta
            for (CTAButtonBean cTAButtonBean : listCtaButtons) {
                NewsFeedItem newsFeedItem = cTAButtonBean.getCard();
                if (newsFeedItem == null)
                    continue;
                if (!TextUtils.isEmpty(newsFeedItem.getProductId()) && newsFeedItem.getProductId().equals(productId)) {
                    newsFeedItem.setPurchased(true);
                    break;
                }
            }
        }

    }
    /**
     * Records a bought product with a placeholder CustomSku that has empty strings, so later
     * containsKey checks treat it as purchased. An existing entry is left untouched, and a null
     * map records nothing.
     */
    private void addPurchasedProductInPurchasedList(String productId) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> purchasedList = InAppItemsBean.getInstance().getPurchasedItems();
            if (!purchasedList.containsKey(productId)) {
                CustomSku sku = new CustomSku(productId, "", "");
                purchasedList.put(productId, sku);
            }


        }
    }

    /**
     * Marks only the first carousel card whose product id matches; listCarousalCards must be
     * non-null.
     */
    private void updateCarousalData(String productId){
        for (NewsFeedItem card : listCarousalCards) {
            if (!TextUtils.isEmpty(card.getProductId()) && card.getProductId().equals(productId)) {
                card.setPurchased(true);
                break;
            }
        }
    }
    /**
     * Appends only the buttons flagged for the home CTA area. The list is not cleared first, so
     * calling this twice with the same response adds the buttons twice.
     */
    private void displayCTAButtonData(ResponseList<CTAButtonBean> response){
        for (CTAButtonBean CTAButtonBean : response) {
            if (CTAButtonBean.isIncludeInHomeCTA()) {
                listCtaButtons.add(CTAButtonBean);
            }
        }
    }
    private void showErrorIAPFetch(){
        mBaseActivity.showWarningDialog(mBaseActivity.getString(R.string.inapp_fetch_product_error));

    }

    /**
     * Builds the search menu. The search item is shown only when the tab bar is enabled, because
     * without it the action bar is hidden in onResume.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.newsfeed_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchMenuItem.setTitle(getResources().getString(R.string.ac_search_title));
        Drawable icon = searchMenuItem.getIcon();
        AppUtils.changeMenuItemColor(getContext(), icon);

        if (Constants.IS_TAB_BAR_ENABLED) {
            searchMenuItem.setVisible(true);
        } else {
            searchMenuItem.setVisible(false);
        }

        // Expanding hides every menu item, noting which ones were already hidden. Collapsing
        // restores the rest only if this listener saw the expansion.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            private boolean isSearchViewExpanded;

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                invisibleMenuItem.clear();
                for (int i = 0; i < menu.size(); i++) {
                    if(!menu.getItem(i).isVisible()){
                        invisibleMenuItem.add(i);
                    }
                    menu.getItem(i).setVisible(false);
                }
                isSearchViewExpanded = true;
                // The header logo is switched off while the search field is open.
                ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), false);

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (isSearchViewExpanded) {
                    for (int i = 0; i < menu.size(); i++) {
                        if(!invisibleMenuItem.contains(i))
                            menu.getItem(i).setVisible(true);

                    }
                }
                isSearchViewExpanded = false;
                // The logo comes back only when the client has a feed banner to show.
                if (AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getFeedBanner() != null) {
                    ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), true);
                }
                return true;
            }

        });
        // The search view is the item's action view, so query submits come back to
        // onQueryTextSubmit.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);

        // The hint follows the search target: feed search gets a fixed hint, and otherwise the
        // hint lists the dynamic song, album and genre plural names.
        if (AppUtils.isFeedSearch()) {
            searchView.setQueryHint(getString(R.string.search_hint_text1));
        } else {
            searchView.setQueryHint(String.format(getString(R.string.search_hint_aap), AppUtils.getSongPluralName(getContext()), AppUtils.getAlbumPluralDynamicName(getContext()), AppUtils.getGenrePluralDynamicName(getContext())));
        }
        // Closing the search view restores the same items as collapsing, using the recorded hidden
        // indices.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                for (int i = 0; i < menu.size(); i++) {
                    if(!invisibleMenuItem.contains(i))
                        menu.getItem(i).setVisible(true);
                }
                return true;  // OK to close
            }
        });


        // Assumes the host is a HomeActivity, since its toolbar is recoloured to match the search
        // view.
        AppUtils.changeBackColor(getContext(), ((HomeActivity) getBaseActivity()).getToolbar());
        AppUtils.changeSearchViewTextColor(getContext(), searchView);

    }

    /**
     * Collapses the search and starts a new screen with the query in "search_extra": FeedActivity
     * for feed search, which also sets the from-outside pref, and AdvanceAudioPlayerActivity
     * otherwise.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        searchView.clearFocus();
        boolean searchType = AppUtils.isFeedSearch();
        MenuItemCompat.collapseActionView(searchMenuItem);
        Intent intent = null;
        if (searchType) {

            ObvomexPrefs.getAppPrefs(mActivity).setIsFromOutside(true);
            intent = new Intent(getActivity(), FeedActivity.class);
        } else {
            intent = new Intent(getActivity(), AdvanceAudioPlayerActivity.class);
        }

        intent.putExtra("search_extra", newText);
        startActivity(intent);

        return true;
    }

    /**
     * Handles a tap on a carousel or CTA card. A card that fails the group check does nothing;
     * otherwise analytics are sent before the card is opened.
     */
    @Override
    public void onClick(View v, Object object, int position) {

        NewsFeedItem newsFeedItem = (NewsFeedItem) object;
        if (!RestContext.isCardValidateAsGroups(newsFeedItem)) {
            return;
        }
        String identifier = "";
        HashMap<String, Object> prop = new HashMap<String, Object>();
        if (newsFeedItem != null) {
            prop.put("Content Type", newsFeedItem.getTypeForClevertap());
            identifier = newsFeedItem.getDisplayTitle(getContext());
            // Caps the analytics title at 1024 characters, so a 1500-character title is sent as
            // its first 1024. The GA event below still gets the full title.
            if (!StringUtils.isBlank(identifier) && identifier.length() > 1024) {
                identifier = identifier.substring(0, 1024);
            }
            prop.put("Post Name Carousel", identifier);
            AppUtils.setCleverTabMetaTags(prop, AppDelegate.getInstance().getObvomexClient(), newsFeedItem);

            TammAnalyticsManager.callFeedInteraction(newsFeedItem.getId(),newsFeedItem.getType());
            TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedInteraction", false, null, false, null, null, null, null, null);

            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Interactions", prop);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(newsFeedItem.getType(), "Feed Content Interactions", newsFeedItem.getDisplayTitle(getContext()));
            onCardClicked(newsFeedItem);
        }

     }


    /**
     * Styles the user status bar from the USB settings. Each CMS colour is parsed in its own try
     * block, so a missing or malformed value, which makes Color.parseColor throw, keeps that one
     * colour at its default without affecting the others.
     */
    private void updateStatusBarTheme() {
        USBBean usb = AppSession.getInstance().getObvoMexClient().getHome_screen().getUser_status_bar();

        if (!StringUtils.isBlank(usb.getUsb_logo())) {
            imageviewHeaderDc.setVisibility(View.VISIBLE);
            ImageHelper.displayHomeAvatarImage(usb.getUsb_logo(), imageviewHeaderDc);
        }else{
            imageviewHeaderDc.setVisibility(View.GONE);
        }

        int backColor = Color.parseColor("#D3D3D3");

        // If the login font colour fails, both buttons fall back to white text rather than the
        // grey start value.
        try {
            backColor = Color.parseColor(usb.getLogin_font_color());
            buttonLogin.setTextColor(backColor);
            buttonRegister.setTextColor(backColor);
        } catch (Exception e) {
            buttonLogin.setTextColor(Color.parseColor("#FFFFFF"));
            buttonRegister.setTextColor(Color.parseColor("#FFFFFF"));
        }

        int supporDescColor = Color.parseColor("#D3D3D3");
        try {
            supporDescColor = Color.parseColor(usb.getFirst_font_color());
        } catch (Exception e) {

        }
        mSupporterMinLevelTxt.setTextColor(supporDescColor);
        mSupporterMaxLevelTxt.setTextColor(supporDescColor);
        mReachedMaxLevelText.setTextColor(supporDescColor);

        int supporPointsColor = Color.parseColor("#A9A9A9");
        // A bad second font colour turns the register text black, while the points texts below
        // keep the grey default.
        try {
            supporPointsColor = Color.parseColor(usb.getSecond_font_color());
            mRegisterText.setTextColor(supporPointsColor);
        } catch (Exception e) {
            mRegisterText.setTextColor(Color.BLACK);
        }

        mUserPoints.setTextColor(supporPointsColor);
        textviewUpgradeLevel.setTextColor(supporPointsColor);
        mtextview_lifetime.setTextColor(supporPointsColor);
        mUserPointsTxt.setTextColor(supporPointsColor);

        int buttonBgLogin = Color.parseColor("#555555");
        try {
            buttonBgLogin = Color.parseColor(usb.getLogin_button_color());
        } catch (Exception e) {

        }
        buttonLogin.setBackgroundColor(buttonBgLogin);

        int buttonBgReg = Color.parseColor("#555555");
        try {
            buttonBgReg = Color.parseColor(usb.getRegister_button_color());
        } catch (Exception e) {

        }
        buttonRegister.setBackgroundColor(buttonBgReg);

        int color_fill = Color.parseColor("#FFFFFF");
        int color_border = Color.parseColor("#A9A9A9");
        try {
            color_fill = Color.parseColor(usb.getUsb_fill());
        } catch (Exception e) {

        }
        // With the outline option off the border is transparent, and an unparsable border colour
        // keeps the grey default.
        try {
            if (usb.isUsb_outline_color()) {
                color_border = Color.parseColor(usb.getUsb_border());
            } else {
                color_border = Color.TRANSPARENT;
            }
        } catch (Exception e) {

        }

        Drawable pattern = null;
        if (usb.isUsb_apply_texture())
            pattern = ContextCompat.getDrawable(mBaseActivity, R.drawable.repeat_pattern_file);

        // With a background image, the image fills statusBarBg, and the outline is drawn as
        // padding around a transparent-filled bordered drawable. Without one, the image view is
        // hidden and the header is painted with the fill, border and optional texture.
        if(!StringUtils.isBlank(usb.getUsb_bg_image())) {
            ImageHelper.displayDefaultImage(usb.getUsb_bg_image(), statusBarBg);
            if(usb.isUsb_outline_color()) {
                int padding = AppUtils.getPxFromDip(mActivity, mActivity.getResources().getInteger(R.integer.home_stroke_size));
                statusBarBg.setPadding(padding,padding,padding,padding);
                statusBarBg.setBackground(AppUtils.getFillDrawable(mBaseActivity, Color.TRANSPARENT, color_border, null));
            }
            layoutTopHeader.setBackgroundColor(Color.TRANSPARENT);
        }else{
            statusBarBg.setVisibility(View.GONE);
            layoutTopHeader.setBackground(AppUtils.getFillDrawable(mBaseActivity, color_fill, color_border, pattern));
        }

        int supporDescbackColor = Color.parseColor("#D3D3D3");
        int supporPbokcolor = Color.parseColor("#A9A9A9");
        try {
            supporDescbackColor = Color.parseColor(usb.getFirst_font_color());
        } catch (Exception e) {

        }
        // The progress bar track uses the first font colour and the progress uses the CMS primary
        // colour, each with a grey fallback.
        try {
            supporPbokcolor = AppUtils.getObvomexPrimaryColorCms(getActivity());
        } catch (Exception e) {

        }
        int finalSupporDescbackColor = supporDescbackColor;
        int finalSupporPbokcolor = supporPbokcolor;
        AppUtils.setProgressDrawable(progressLevel, finalSupporDescbackColor, finalSupporPbokcolor);
    }
}
