/*
 * Shows audio-track search results in a paged list and sends taps to playback, the add-to-playlist
 * popup or an unlock prompt, depending on each card's unlock type. searchCall clears the adapter
 * and calls requestSearchItem, which fetches a page on a worker thread; onNewsFeedResponse then
 * adds the cards on the main thread and stores the page's pagination. A UUID request tag shared by
 * these calls lets a result from a search the user has since replaced be dropped before it is
 * shown. The loading flag gates paging on scroll: it is cleared when a page request starts and set
 * again when a page arrives. Download callbacks from the base fragment are passed on as per-card
 * progress updates to the adapter.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Dialog;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.InAppItemsBean;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.DividerItemDecoration;
import com.obvomex.ObvoMex.ui.activity.AdvanceAudioPlayerActivity;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.AudioPlayerAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AapSearchFragment extends BaseFragment implements BillingStateListener, AudioPlayerAdapter.OnItemClickListener, AapSearchParentFragment.OnFragmentChangedListener, BaseFragment.DownloaderListener{
    private RecyclerView epishodListView;
    private AudioPlayerAdapter aapSearchAdapter;
    private LinearLayoutManager mEpishodLayoutManager;
    private ProgressBar progressBarEpishod;
    private ProgressBar progressBarCenter;
    private TextView tvEmptyList;
    /**
     * True while a scroll may start a page request; cleared as soon as one starts so repeated
     * scroll events cannot queue duplicates.
     */
    private boolean loading = true;
    /**
     * searchQuery is the text sent with each request, while currentQuery is the last text
     * searchCall actually ran, kept so a repeat of the same text can be skipped.
     */
    private String searchQuery = "";
    private String currentQuery = "";
    /**
     * Recomputed from the layout manager on every downward scroll to decide whether the last row
     * is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private AapSearchParentFragment parentFragment;
    /**
     * While false, requestSearchItem goes to requestFetchPurchases instead of the network.
     */
    private boolean isPurchasesFetched;
    /**
     * Coordinates keep their previous value, or stay null, when the activity has no current
     * location.
     */
    private String latitude;
    private String longitude;
    /**
     * When a response holds product ids not yet purchased, the response and its request tag are
     * parked in these fields instead of being displayed.
     */
    private ArrayList<String> listProductId;
    private boolean isCallToOnNewsFeedResponsePending;
    private String pendingCurrentRequestTag;
    private AapSearchResponse pendingNewsFeedResponse;
    /**
     * Tag of the newest request; each worker thread compares its own captured copy against it to
     * tell whether a newer search has started.
     */
    private volatile String requestTag;
    private int billingManagerRequestToken = hashCode();
    /**
     * clickedItem and hasAskedForUserAccess let onResume retry playback after the user comes back
     * from an unlock prompt.
     */
    private NewsFeedItem clickedItem;
    private boolean hasAskedForUserAccess;
    private ArrayList<String> arrayListProductIdNotHavingSku = new ArrayList<>();
    private boolean isFetchingSkuDetailAgain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is created here with no pagination, so the first getPageNumber call yields
        // "1".
        View view =  inflater.inflate(R.layout.aap_search_fragment, container, false);
        epishodListView = (RecyclerView) view.findViewById(R.id.recyclerView);
        epishodListView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        progressBarEpishod = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressBar);
        progressBarCenter = view.findViewById(R.id.progressBarCenter);
        AppUtils.changeIndeterminateProgressColor(getContext(), progressBarCenter);
        AppUtils.changeIndeterminateProgressColor(getContext(), progressBarEpishod);
        tvEmptyList = view.findViewById(R.id.tvEmptyList);
        aapSearchAdapter =  new AudioPlayerAdapter(getActivity(), false,false,true);
        aapSearchAdapter.setItemClickListener(this);
        epishodListView.setAdapter(aapSearchAdapter);
        mEpishodLayoutManager = new LinearLayoutManager(getActivity());
        epishodListView.setLayoutManager(mEpishodLayoutManager);
        // Marked as fetched so the first requestSearchItem call goes straight to the network.
        isPurchasesFetched = true;
        showLoadingProgress();
        removeEmptyTextVisibility();
        // Takes the text already in the host activity's search view so a query typed before this
        // fragment existed is searched right away; the cast requires the host to be
        // AdvanceAudioPlayerActivity.
        SearchView searchView = ((AdvanceAudioPlayerActivity)getActivity()).getSearchView();
        if(searchView != null) {
            searchQuery = searchView.getQuery().toString();
        }
        requestSearchItem(searchQuery);
        epishodListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can bring the end of the list into view.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mEpishodLayoutManager.getChildCount();
                    totalItemCount = mEpishodLayoutManager.getItemCount();
                    pastVisiblesItems = mEpishodLayoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        // Example: 5 visible rows starting at position 15 in a 20-item list gives
                        // 5 + 15 = 20 >= 20, so the last row is showing and the next page is due.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            loading = false;
                            // With no next link, no request is sent and loading stays false until
                            // onNewsFeedResponse sets it again.
                            if(aapSearchAdapter != null && aapSearchAdapter.getPagination() != null && aapSearchAdapter.getPagination().getNext() != null) {
                                // The footer loader row shows until onNewsFeedResponse removes it
                                // when the page arrives.
                                aapSearchAdapter.addLoader();
                                requestSearchItem(searchQuery);
                            }
                        }
                    }
                }
            }
        });

        initDownloder();
        return view;
    }

    /**
     * Reads the "page" query parameter of the pagination's next URL: a next link ending in
     * "?page=3" gives "3". Uri.getQueryParameter returns null if that parameter is absent, and a
     * fresh search with no pagination gives "1".
     */
    private String getPageNumber(){
        if(aapSearchAdapter != null && aapSearchAdapter.getPagination() != null && aapSearchAdapter.getPagination().getNext() != null) {
            Uri uri = Uri.parse(aapSearchAdapter.getPagination().getNext());
            return uri.getQueryParameter("page");
        }else{
            return "1";
        }
    }

    /**
     * Loads one page for the given query. Location is read on the calling thread, and the network
     * call and response parsing run on a new thread that hands the result to onNewsFeedResponse.
     */
    private void requestSearchItem(final String searchQuery){
        if(!isPurchasesFetched){
            requestFetchPurchases();
            return;
        }
        // The activity's location is read only while the fragment is alive, before the worker
        // thread starts.
        if (isAlive()) {
            Location location = ((AdvanceAudioPlayerActivity) getActivity()).getCurrentLocationObject();
            if(location != null){
                latitude = location.getLatitude()+"";
                longitude = location.getLongitude()+"";
            }
        }
        // Only the AudioTrack card type is asked for.
        cardTypes = new ArrayList<>();
        cardTypes.add("AudioTrack");
        // A fresh tag for each request; the final copy lets the worker notice that requestTag was
        // replaced by a later call.
        requestTag = UUID.randomUUID().toString();
        final String currentRequestTag = requestTag;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                    // Without an access token a warning is shown and nothing is requested.
                    if(token == null) {
                        showWarningDialog(getString(R.string.error_access_token_not_found));
                        return;
                    }
                    String birthDate= null;
                    String gender = null;
                    // Birth date and gender are sent only for a signed-in, non-guest user; guests
                    // send both as null.
                    if (AppSession.getInstance().getMainUser()!= null && !AppSession.getInstance().getMainUser().isGuest()) {
                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                            String formattedDate = DateUtils.formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate());
                            // The formatted date must match MM/dd/yyyy, otherwise DateTime.parse
                            // throws and the catch below ends the request.
                            DateTimeFormatter dateFormater = DateTimeFormat.forPattern("MM/dd/yyyy");
                            DateTime apiCallDate = DateTime.parse(formattedDate,
                                    dateFormater);
                            birthDate = Years.yearsBetween(apiCallDate, DateTime.now()).getYears() + "";
                        }

                        if (!StringUtils.isBlank(AppSession.getInstance().getMainUser().getGender())) {
                            // Gender is sent in lower case.
                            gender = AppSession.getInstance().getMainUser().getGender().toLowerCase();
                        }
                    }
                    // getPageNumber runs here on the worker thread and reads the adapter's current
                    // pagination to pick the page.
                    Response response = RestContext.getAapSearchResult(token.getAccessToken(),getPageNumber(),cardTypes,searchQuery,latitude,longitude,birthDate,gender,false,
                            getActivity());
                    if (response.isSuccess()) {
                        final AapSearchResponse aapSearchResponse = (AapSearchResponse) response;
                        // Collects the product ids of cards that are not yet among the purchased
                        // items.
                        AapSearchItem audioTrackSection = aapSearchResponse.getAudio_track();
                        listProductId = (audioTrackSection != null && audioTrackSection.getCards() != null) ? getListProductId(audioTrackSection.getCards()) : null;
                        if(listProductId != null && listProductId.size() > 0){
                            pendingNewsFeedResponse = aapSearchResponse;
                            isCallToOnNewsFeedResponsePending = true;
                            pendingCurrentRequestTag = currentRequestTag;
                            return;
                        }

                        // ignore responses of outdated requests
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(currentRequestTag.equals(requestTag)) {
                                    // Example: typing "a" and then "ab" starts two requests; when the "a"
                                    // thread finishes, requestTag already belongs to "ab", so its cards
                                    // are never shown.
                                    onNewsFeedResponse(aapSearchResponse, searchQuery, null);
                                }
                            }
                        });
                    }else {
                        showResponseError(response);
                    }
                } catch (Exception e) {
                    // Any exception on the worker is printed, and the loaders are cleared so paging
                    // can be tried again.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!currentRequestTag.equals(requestTag)) {
                                return;
                            }
                            if(aapSearchAdapter != null){
                                aapSearchAdapter.removeLoader();
                            }
                            loading = true;
                            removeLoadingProgress();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private ArrayList<String> cardTypes;

    /**
     * Shows one page of results. It runs on the main thread, adds the cards, and keeps asking for
     * more pages until the list is long enough or there are no more pages.
     */
    private void onNewsFeedResponse(final AapSearchResponse aapSearchResponse, final String searchQuery, final HashMap<String, CustomSku> hashMap){
        // The pending flag is cleared as soon as a response is actually handled.
        isCallToOnNewsFeedResponsePending = false;
        // Adapter and views are changed only on the main thread, since this is called from the
        // worker thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AapSearchItem audioTrack = aapSearchResponse.getAudio_track();
                List<NewsFeedItem> items = null;
                NewsFeedPagination newsFeedPagination = null;
                // A response without an audio track leaves items null, so only the empty-state
                // text and the progress bar are updated.
                if(audioTrack != null) {
                    items = audioTrack.getCards();
                    newsFeedPagination = audioTrack.getPagination();
                }
                if(items != null){

                    checkCardsDownloadStatus(items);
                    if(aapSearchAdapter != null){
                        // The footer loader is removed before new cards are added, so it does not
                        // stay in the middle of the list.
                        aapSearchAdapter.removeLoader();
                    }
                    aapSearchAdapter.updateList(items);
                    aapSearchAdapter.setPagination(newsFeedPagination);
                    // Lets the next downward scroll fetch another page.
                    loading = true;
                    // Example: a first page of 5 cards with a next link gives 5 < 8, so the next
                    // page is requested at once; the return keeps the centre progress bar showing
                    // until at least 8 cards are listed or the last page is reached.
                    if(aapSearchAdapter != null && aapSearchAdapter.getPagination() != null && aapSearchAdapter.getPagination().getNext() != null && aapSearchAdapter.getItems().size()<8) {//to get atleast 8 songs / cards in list
                        requestSearchItem(searchQuery);
                        return;
                    }
                }
                // The "no results" text appears only when the adapter holds zero cards after this
                // page.
                if(aapSearchAdapter != null && aapSearchAdapter.getItems().size() == 0){
                    setEmptyTextVisible();
                }else {
                    removeEmptyTextVisibility();
                }
                removeLoadingProgress();
            }
        });
    }

    /**
     * Calls the base fragment's checkExistingFile for each non-null card so its download state is
     * known before the list refreshes.
     */
    private void checkCardsDownloadStatus(List<NewsFeedItem> items) {
        for (int i=0; i<items.size(); i++){
            NewsFeedItem item = items.get(i);
            if(item != null){
                checkExistingFile(item);
            }
        }
    }

    public void setParentFragment(AapSearchParentFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    /**
     * Starts a new search. A query equal to the last one, ignoring case ("Rock" after "rock"),
     * does nothing; otherwise the items and pagination are cleared so paging restarts at page "1".
     * The adapter must already exist, so onCreateView has to have run.
     */
    public void searchCall(String searchQuery){
        if(currentQuery.equalsIgnoreCase(searchQuery)){
            return;
        }
        this.searchQuery = searchQuery;
        currentQuery = searchQuery;
        aapSearchAdapter.getItems().clear();
        aapSearchAdapter.setPagination(null);
        aapSearchAdapter.notifyDataSetChanged();
        showLoadingProgress();
        removeEmptyTextVisibility();
        requestSearchItem(searchQuery);
    }

    /**
     * Stores the query without resetting the list; the search runs later, when onFragmentChanged
     * calls searchCall.
     */
    public void setSearchQuery(String query){
        this.searchQuery  = query;
    }

    private void setEmptyTextVisible(){
        if(aapSearchAdapter != null && aapSearchAdapter.getItems().size() == 0){
            tvEmptyList.setVisibility(View.VISIBLE);
            tvEmptyList.setText(getResources().getString(R.string.search_no_result_found));
        }
    }

    /**
     * Hides the empty-state text while a new search is loading or after results arrive.
     */
    private void removeEmptyTextVisibility(){
        tvEmptyList.setVisibility(View.GONE);
    }

    private void removeLoadingProgress() {
        progressBarCenter.setVisibility(View.GONE);
    }

    private void showLoadingProgress() {
        progressBarCenter.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentChanged() {
        searchCall(searchQuery);
    }

    @Override
    public void onItemClick(View view, int position) {
        if(view.getId() != R.id.iv_more_options) {
            ((AdvanceAudioPlayerActivity) getActivity()).removeOuterQuery();
            clickedItem = aapSearchAdapter.getItem(position);
            playSongAndCloseSearch(aapSearchAdapter.getItem(position));
        }else{
            addItemToPlaylist(aapSearchAdapter.getItem(position), true);
        }
    }

    /**
     * The search screen is popped after playSong even when playSong returns early because the card
     * is locked.
     */
    private void playSongAndCloseSearch(NewsFeedItem item) {
        playSong(item);
        popBackStackFragment();
    }

    /**
     * The popup's download callback checks access silently (isSilent true), so a refused download
     * never sets up an onResume replay.
     */
    private void addItemToPlaylist(final NewsFeedItem newsFeedItem, boolean b) {
        if(newsFeedItem != null) {
            AppUtils.openPopupAddToPlaylist(getActivity(), newsFeedItem, b, new AudioPlayerFragment.DownloadListener() {
                @Override
                public void onDownload(NewsFeedItem item) {
                    if(userHasAccess(item, true)) {
                        downloadSong(newsFeedItem);
                    }                }
            });
        }    }

    @Override
    public void onResume() {
        // After returning from a prompt opened by a non-silent access check, the clicked card is
        // played if its unlock type is now 0. The flag is reset first so this happens only once.
        super.onResume();
        if(hasAskedForUserAccess){
            hasAskedForUserAccess = false;
            if(clickedItem != null && clickedItem.getUnlockType() == 0){
                playSongAndCloseSearch(clickedItem);
            }
        }
    }

    /**
     * Sends the engaged event before the access check, so it is sent for locked cards too.
     * Playback opens only when Constants.IS_AAP_ENABLED is set; with a parent fragment the player
     * tab is selected, otherwise the advanced audio player is opened.
     */
    private void playSong(NewsFeedItem item) {
        AppUtils.sendEngagedevent(getActivity(), null, item);
        if (!userHasAccess(item, false))
            return;
        if(Constants.IS_AAP_ENABLED) {
            if(parentFragment != null){
                parentFragment.moveToPlayerTab(item.toBundle(),false);
            }else {
                ApplicationPager.openAdvancedAudioPlayer(getActivity(), item.toBundle());
            }
        }
    }

    /**
     * Returns true only for unlock types that no case below handles, such as 0; every listed type
     * opens a prompt or warning and returns false. A guest trying a card restricted by age or
     * gender gets the result of checkGuestUserWithWarning instead. isSilent decides whether
     * hasAskedForUserAccess is set, and so whether onResume replays the card.
     */
    private boolean userHasAccess(NewsFeedItem item,boolean isSilent) {
        if(AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()){
            return getBaseActivity().checkGuestUserWithWarning();
        }
        // The saved news-feed item is removed from preferences before any prompt is opened.
        SharedPref.getInstance(getActivity()).removeSavedNewsFeedItem();
        switch (item.getUnlockType()) {
            // Types 2 and 8 open the VIP dialog, styled by whether the user is already a VIP.
            case 2:
            case 8:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    hasAskedForUserAccess = !isSilent;
                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                }
                return false;
            // Coin cards go through ContentAccessUtil.unlockCoinCard and are never playable
            // directly from here.
            case 1:
                if (getBaseActivity().checkGuestUserWithWarning())
                {
                    hasAskedForUserAccess = !isSilent;
                    ContentAccessUtil.unlockCoinCard(getContext(),AccessControlBean.from(item));
                    // do not allow Download for coin cards.
                    return false;
                }
                return false;
            case 3:
                // For level-locked cards the flag is set even when no prompt opens, for example
                // when the activity is gone.
                hasAskedForUserAccess = !isSilent;
                // do not allow Download for level locked cards.
                if (getBaseActivity().checkGuestUserWithWarning() && getActivity()!= null) {
                    ContentAccessUtil.unlockUserLevelCard(getActivity(), AccessControlBean.from(item));
                }
                return false;
            case 6:
                hasAskedForUserAccess = !isSilent;
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    // Without SKU details only fetchSkuDetailAgain is called; with them the in-app
                    // purchase popup opens.
                    if(item.getSku()==null){
                        fetchSkuDetailAgain();
                    }else {
                        ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(),AccessControlBean.from(item));
                    }
                }
                return false;
            // Type 11 does not set hasAskedForUserAccess, so onResume never replays these cards.
            case 11:
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ContentAccessUtil.openVipPopUpForInAppPurchase(getActivity(),AccessControlBean.from(item));
                }
                return false;
            case 4:
            case 7:
            case 10:
                hasAskedForUserAccess = !isSilent;
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    AccessControlBean bean = AccessControlBean.from(item);
                    Bundle extras = new Bundle();
                    // The dialog receives the card's access data under the "access_control_bean"
                    // key.
                    extras.putParcelable("access_control_bean", bean);

                    new DialogActivity.Builder(getActivity())
                            .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                            .dimBackground(true).withExtras(extras)
                            .enableCloseButton(true)
                            .show();
                }
                return false;
            default:
                return true;
        }
    }

    private void fetchSkuDetailAgain() {
        isFetchingSkuDetailAgain = true;
    }

    /**
     * Shows a full-screen dialog with a transparent window, so only the layout root, painted in
     * the CMS primary colour, is visible. The price text is set only when the card has SKU
     * details, and both buttons dismiss the dialog.
     */
    public void showInAppPurchasePopup(final NewsFeedItem item){
        final Dialog longDialog = new Dialog(getBaseActivity());
        longDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        longDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window dialogWindow = longDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        longDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

        longDialog.show();

        TextView iapPopUpText = longDialog.findViewById(R.id.inapp_pop_up_text);
        LinearLayout rootLayout = longDialog.findViewById(R.id.emoji_root_layout);
        rootLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        Button buttonBuy = longDialog.findViewById(R.id.button_buy_inapp);
        final CustomSku sku = item.getSku();
        if(sku!=null){
            iapPopUpText.setText(getBaseActivity().getString(R.string.inapp_purchase_title,sku.getPrice()));
        }
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                longDialog.dismiss();
            }
        });
        Button buttonCancel = longDialog.findViewById(R.id.button_cancel_inapp);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                longDialog.dismiss();
            }
        });
    }
    /**
     * Spends the card's coin cost through CoinManager. On success the card is recorded as unlocked
     * for the user locally, the server is told with an UnlockContent request built from the user
     * and card ids, the list is refreshed, and the card plays unless the unlock was for a
     * download.
     */
    private void requestUnlockCard(final NewsFeedItem item, final boolean isDownlodingRequest) {

        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);

        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The callback returns early once the fragment is no longer alive, so no view is
                // touched after teardown.
                if(!isAlive())
                    return;

                dismissProgressDialog();

                if(response.isSuccess()) {
                    MainUser user = AppSession.getInstance().getMainUser();
                    user.addUnlockedContent(String.valueOf(item.getId()));

                    // inform server of the unlocked card
                    APIRequest.Builder builder = RequestBuilder.getBuilder();
                    builder.setPathIds(user.getId(), item.getId());
                    APIRequest request = builder.build();

                    AppDelegate.getAPIClient().request(RequestType.UnlockContent, request);

                    // update adapter - to unlock card.
                    aapSearchAdapter.notifyDataSetChanged();
                    if(!isDownlodingRequest) {
                        playSongAndCloseSearch(item);
                    }

                } else {
                    showResponseError(response);
                }
            }
        });
    }


    /**
     * Returns non-empty product ids that are not among the purchased items. Example: cards with
     * ids "a", "" and "b", where "b" is already purchased, give ["a"]; with no purchased map every
     * non-empty id is returned.
     */
    private ArrayList<String> getListProductId(List<NewsFeedItem> cardContentList) {
        ArrayList<String> productIdList = new ArrayList<>();
        HashMap<String,CustomSku> hashMap = InAppItemsBean.getInstance().getPurchasedItems();
        for(NewsFeedItem cardContent: cardContentList){
            String productId = cardContent.getProductId();
            if(productId != null && !productId.equals("")){
                if(hashMap == null || !hashMap.containsKey(productId))
                    productIdList.add(productId);
            }
        }
        return productIdList;
    }

    /**
     * Adds a placeholder CustomSku with empty fields under the given id if it is missing; nothing
     * happens when the purchased map is null.
     */
    private void addPurchasedProductInPurchasedList(String sku) {
        if (InAppItemsBean.getInstance().getPurchasedItems() != null) {
            HashMap<String, CustomSku> purchasedSkuList = InAppItemsBean.getInstance().getPurchasedItems();
            if (!purchasedSkuList.containsKey(sku)) {
                purchasedSkuList.put(sku,new CustomSku(sku,"",""));
            }
        }
    }


    /**
     * Marks only the first card whose product id matches the SKU as purchased, then refreshes and
     * stops.
     */
    private void addPurchasedInformationToList(String sku) {
        List<NewsFeedItem> cardContentBeanList = aapSearchAdapter.getItems();
        for (NewsFeedItem cardContentBean : cardContentBeanList) {
            if (!TextUtils.isEmpty(cardContentBean.getProductId())) {
                if (cardContentBean.getProductId().equals(sku)) {
                    cardContentBean.setPurchased(true);
                    aapSearchAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Builds a map from SKU id to details (a later duplicate id replaces an earlier one) and
     * attaches the details to every unpurchased card with a matching product id. Purchased cards
     * keep their current SKU.
     */
    private void updateNewsFeedItems(List<CustomSku> skuDetails) {
        if (skuDetails == null) {
            return;
        }
        HashMap<String, CustomSku> hashMap = new HashMap<>();
        for (CustomSku skuDetail : skuDetails) {
            hashMap.put(skuDetail.getSku(), skuDetail);
        }
        List<NewsFeedItem> contentList = aapSearchAdapter.getItems();
        for (NewsFeedItem cardContentBean : contentList) {
            if (!TextUtils.isEmpty(cardContentBean.getProductId())) {
                if(!cardContentBean.isPurchased())
                    if (hashMap.containsKey(cardContentBean.getProductId())) {
                        cardContentBean.setSku(hashMap.get(cardContentBean.getProductId()));
                    }
            }
        }
        aapSearchAdapter.notifyDataSetChanged();
    }

    private void showErrorIAPFetch() {
        getBaseActivity().showWarningDialog(getBaseActivity().getString(R.string.inapp_fetch_product_error));
    }

    private void requestFetchPurchases() {
        if(getBaseActivity() == null){
            return;
        }
        if(((BaseActivity)getBaseActivity()).getBilling() == null){
            return;
        }
    }

    /**
     * Download callbacks may arrive off the main thread, so adapter updates are posted with
     * runOnUiThread; a finished download is shown as 100 percent.
     */
    @Override
    public void onDownloadFinished(long downloadId, final NewsFeedItem item) {
        if(aapSearchAdapter!= null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aapSearchAdapter.updateDownloading(item,100, true);
                }
            });
        }
    }

    @Override
    public void onDownloadProcess(long downloadId, final NewsFeedItem item, final int percent, long downloadedBytes) {
        if(aapSearchAdapter!= null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aapSearchAdapter.updateDownloading(item,percent,true);
                }
            });
        }
    }

    @Override
    public void onResetUiAfterDeletingFile(NewsFeedItem item) {
        item.isExistingFile = false;
        item.audioToken = 0;
        item.setIsDownloading(false);
        if(aapSearchAdapter!=null){
            aapSearchAdapter.updateDownloading(item,0,false);
        }

    }

    @Override
    public void updateDownloadedItem(NewsFeedItem item) {
        if(aapSearchAdapter!=null){
            aapSearchAdapter.updateDownloading(item,0,true);
        }
    }

    @Override
    public void onDownloadingError(NewsFeedItem item) {
        if(item == null){
            return;
        }
        if(aapSearchAdapter != null){
            aapSearchAdapter.updateDownloading(item,0,false);
        }
    }

    @Override
    public void onStartDownload() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    @Override
    public void showDownloadingOptions() {

    }
}
