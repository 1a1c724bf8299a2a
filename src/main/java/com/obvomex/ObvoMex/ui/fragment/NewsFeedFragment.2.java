/*
 * Shows a scrolling news feed whose layout, loading skeleton and controls depend on the card types
 * passed in the fragment arguments. updateCardTypes picks a skeleton, sets up either the
 * merchandise grid/list toggle and category filter drawer or a plain linear list, empties the
 * adapter except for a re-added header, and then either shows one card handed over by a
 * FeedActivity or requests the feed. A search item in the options menu hides the other menu items
 * while it is expanded and restores them afterwards. Filter callbacks and the search collapse
 * reset paging and request fresh data. They rely on the adapter keeping its header at index 0.
 * Fields such as searchQuery, isSearched, merchandiseCategoryFilterIds and invisibleMenuItem carry
 * state between the menu, the filter drawer and the feed requests.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.listeners.FeedHeaderSetUp;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapterFeed;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.itemdecoration.SpacesItemDecorationLeftRightExceptFirst;
import java.util.ArrayList;
import java.util.List;

public class NewsFeedFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, FeedHeaderSetUp, MerchandiseFilterCallback, NewsFeedAdapterFeed.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, GroupClickListener {

    private RecyclerView listView;
    private View loaderView;
    private NewsFeedAdapterFeed adapter;
    private Activity mActivity;
    private String searchQuery;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    /**
     * Spacing decoration built with the value 15; it is removed from the list when the fragment
     * switches to the plain linear layout for non-merchandise cards.
     */
    private SpacesItemDecorationLeftRightExceptFirst spacesItemDecorationLeftRight = new SpacesItemDecorationLeftRightExceptFirst(15);
    private ImageView ivMerchandiseFilter;
    private LinearLayout listFormatButtonContainer;
    private ImageView ivGridButton;
    private ImageView ivListButton;
    private TextView tvNoContentIfHeaderShown;
    /**
     * Emptied whenever a new category filter is applied, so results from the previous filter are
     * not mixed in.
     */
    private List<NewsFeedItem> listWithAds = new ArrayList<>();
    /**
     * A non-null, non-empty list means a category filter is active; the filter icon gets the
     * default tint then, otherwise dark gray or the client's configured colour. It holds the same
     * list object passed to onApplyFilter, not a copy.
     */
    private List<Integer> merchandiseCategoryFilterIds;
    /**
     * Created once, lazily, the first time merchandise cards are shown with categories available;
     * later calls only bring the drawer to front.
     */
    private MerchandiseCategoriesFragment merchandiseCategoriesFragment;

    private DrawerLayout merchandiseDrawerLayout;
    private SwipeRefreshLayout mSwipeLayout;
    private ArrayList<String> cardTypes; // used to filter news feed by card type
    /**
     * When false, onCreateOptionsMenu inflates nothing, so searchMenuItem and searchView are not
     * set up by that call.
     */
    private boolean doShowView;
    /**
     * When true, collapsing the search item discards the shown results and reloads the unfiltered
     * feed; when false, collapsing only restores the header logo.
     */
    private boolean isSearched;
    /**
     * Positional indices of menu items that were already hidden; the restore loops skip them so
     * search does not make them visible.
     */
    private ArrayList<Integer> invisibleMenuItem = new ArrayList<>();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!doShowView) {
            return;
        }
        inflater.inflate(R.menu.newsfeed_menu, menu);

        searchMenuItem = menu.findItem(R.id.search);

        AppUtils.changeMenuItemColor(getContext(), searchMenuItem.getIcon());

        // Store invisible menu items so closing the search view keeps their visibility.
        invisibleMenuItem.clear();
        // Snapshot taken right after inflation, before any search expansion hides items.
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible()) {
                invisibleMenuItem.add(i);
            }
        }

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                //Store invisible menu item if some menu item is set invisible.
                invisibleMenuItem.clear();
                // Re-snapshot on expand because items may have been hidden since inflation, then
                // hide every item. Example: with three items where item 1 was hidden, the list
                // becomes [1]; on collapse only items 0 and 2 are shown again.
                for (int i = 0; i < menu.size(); i++) {
                    if (!menu.getItem(i).isVisible()) {
                        invisibleMenuItem.add(i);
                    }
                    menu.getItem(i).setVisible(false);
                }

                // Hide header logo while searching
                ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), false);
                // Returning false here would stop the search action view from expanding.
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // First show optional menu items inside search menu item
                for (int i = 0; i < menu.size(); i++) {
                    // Only items absent from the snapshot are made visible again.
                    if(!invisibleMenuItem.contains(i)){
                        menu.getItem(i).setVisible(true);
                    }
                }

                // Check whether search results are currently shown
                if (isSearched) {
                    // need to clear out old search results
                    if (adapter != null) {
                        // Clears the adapter's backing list in place, which also drops the header
                        // item, so addHeader below must run before new data arrives.
                        adapter.getAllItems().clear();
                        // Stops audio tied to cards that were just removed.
                        killFeedAudioPlayer();
                        // Null pagination makes the next request start from the first page rather
                        // than continuing the search results.
                        adapter.setPagination(null);
                        if (tvNoContentIfHeaderShown != null) {
                            tvNoContentIfHeaderShown.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // no longer showing search result
                    isSearched = false;

                    // request fresh data from server
                    searchQuery = null;
                    // The loader is only shown while the fragment is alive, since the view may
                    // already be gone when the menu callback fires.
                    if (isAlive()) {
                        loaderView.setVisibility(View.VISIBLE);
                    }

                    // Restores the header at index 0, which the filter callbacks later read back
                    // with get(0).
                    addHeader();
                    requestNewsFeed(false);
                } else {
                    // standard news feed is shown, the items stay as they are but the header logo is updated
                    if (AppSession.getInstance().getObvoMexClient() != null &&
                            AppSession.getInstance().getObvoMexClient().getFeedBanner() != null) {
                        // The logo is brought back only when the client defines a feed banner.
                        ActionBarUtils.setCustomHomeHeaderLOGO((BaseActivity) requireActivity(), true);
                    }
                }

                return true; // Return true to collapse action view
            }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        AppUtils.changeSearchViewCursor(getContext(), searchView);

        // attach search menu to fragment's onQueryTextListeners
        searchView.setOnQueryTextListener(this);

        // set search hint
        searchView.setQueryHint(getString(R.string.search_hint_text1));

        // change text color based on theme
        AppUtils.changeSearchViewTextColor(getContext(), searchView);

        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        // Restores menu items on close without clearing search results; those are only discarded
        // when the item collapses.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                //  When search view containing text has been closed, show other menu items.
                for (int i = 0; i < menu.size(); i++) {
                    if(!invisibleMenuItem.contains(i)){
                        menu.getItem(i).setVisible(true);
                    }
                }
                // Returning true tells SearchView the listener handled the close, so its default
                // clearing and iconifying is skipped.
                return true;
            }
        });

        // Reapplies a stored query after the menu is recreated; submitting it triggers this
        // fragment's query-submit callback again.
        if (searchQuery != null) {
            searchView.setQuery(searchQuery, true);
        }
    }

    /**
     * Must run after listView, loaderView, mSwipeLayout, listFormatButtonContainer and adapter
     * exist, since several of them are used without null checks. The layout manager is installed
     * before any request, so new results bind to the right layout.
     */
    public void updateCardTypes(boolean onlyShowTimeline) {

        // A null argument means no type filter: the default skeleton and the linear list are used.
        cardTypes = (ArrayList<String>) getArgument("newsfeed_card_types", null);

        // When redirected, the grid default is ignored in every check below: skeleton, layout
        // manager and flat layout all fall back to list form.
        boolean isRedirect = isRedirect();

        // adjust layout to match requested types
        if (cardTypes != null && (cardTypes.contains("Playlist") ||
                cardTypes.contains("Album") ||
                cardTypes.contains("AudioTrack"))) {

            // Show audio skeleton view
            changeLoaderViewUI(R.layout.layout_feed_skeleton_audio);

        } else if (cardTypes != null && cardTypes.contains("Product")
                && AppSession.getInstance().getObvoMexClient().isShowGridListOption()
                && AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault()
                && !isRedirect){

            // Show merchandise skeleton view
            changeLoaderViewUI(R.layout.layout_merchandise_grid_skeleton);
        } else {
            // Show default skeleton view
            changeLoaderViewUI(R.layout.layout_feed_skeleton);
        }

        // Setup adjust for showing merchandise related object
        if(cardTypes != null && cardTypes.contains("Product")){

            // Looked up for every Product feed so the branch that hides it still has a reference.
            ivMerchandiseFilter = listFormatButtonContainer.findViewById(R.id.iv_filter);

            // Hide merchandise filter icon if no merchandise categories
            if(AppSession.getInstance().getMerchandiseCategoriesList() != null && !AppSession.getInstance().getMerchandiseCategoriesList().isEmpty()){

                // The container is shown whenever categories exist, even if the grid/list option
                // is off, so the filter icon stays reachable.
                listFormatButtonContainer.setVisibility(View.VISIBLE);

                // Update merchandise filter icon based on if there is filter value or not
                 if(merchandiseCategoryFilterIds != null && !merchandiseCategoryFilterIds.isEmpty()){

                   // The two-argument call applies the default tint used for an active filter.
                   AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter);
                }else{

                   if(!TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMerchFilterUnselectedIconColor())){
                       // The client colour must be a string Color.parseColor accepts, otherwise it
                       // throws IllegalArgumentException.
                       int unselectedFilterICon = Color.parseColor(AppSession.getInstance().getObvoMexClient().getMerchFilterUnselectedIconColor());
                       AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter, unselectedFilterICon);
                   }else {
                       // Dark gray is the fallback when the client gives no unselected colour.
                       int unselectedFilterICon = Color.DKGRAY;
                       AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter, unselectedFilterICon);
                   }
                }

                ivMerchandiseFilter.setOnClickListener(this);

            }else{
               //  Not show merchandise filter icon
               ivMerchandiseFilter.setVisibility(View.GONE);
            }

            // Show and hide grid list option
            if(AppSession.getInstance().getObvoMexClient().isShowGridListOption()){

                listFormatButtonContainer.setVisibility(View.VISIBLE);

                // Both toggle buttons are looked up and made visible only when the client enables
                // the grid/list option.
                ivGridButton = listFormatButtonContainer.findViewById(R.id.iv_grid);
                ivListButton = listFormatButtonContainer.findViewById(R.id.iv_list);

                ivGridButton.setVisibility(View.VISIBLE);
                ivListButton.setVisibility(View.VISIBLE);

                ivGridButton.setOnClickListener(this);
                ivListButton.setOnClickListener(this);

                // Update display mode icon based on default mode
                setMerchandiseLayoutType(AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault());

            }else{

                // Remove grid/list option button if not support grid view option
                listFormatButtonContainer.findViewById(R.id.iv_grid).setVisibility(View.GONE);
                // With the option disabled, both toggle buttons are hidden, but the container may
                // stay visible for the filter icon.
                listFormatButtonContainer.findViewById(R.id.iv_list).setVisibility(View.GONE);
            }

            // Grid is used only when the client defaults to grid and the screen is not a redirect,
            // matching the skeleton choice made above.
            if(AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault() && !isRedirect){

                // change layout manager to grid view
                setMerchandiseGridView();

            }else{


                // change layout manager to list view
                setMerchandiseListView();
            }

            // set up merchandise drawer layout when there are merchandise categories
            if (AppSession.getInstance().getMerchandiseCategoriesList() != null && !AppSession.getInstance().getMerchandiseCategoriesList().isEmpty()) {

                // Preload merchandise categories for filter data
                if (merchandiseCategoriesFragment == null){

                    // The fragment receives this as its filter callback, so onApplyFilter and
                    // onClearFilter below are invoked from the drawer.
                    merchandiseCategoriesFragment = MerchandiseCategoriesFragment.newInstance();
                    merchandiseCategoriesFragment.setMerchandiseFilterCallback(this);

                    // commit schedules the transaction rather than running it at once, so the
                    // drawer content appears on a later frame.
                    getBaseActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_nav_drawer, merchandiseCategoriesFragment).commit();
                    // The drawer is unlocked only once categories exist, so users can swipe it
                    // open.
                    merchandiseDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

                // set merchandise drawer layout bring to front
                merchandiseDrawerLayout.bringToFront();
            }

            // Set flat layout for merchandise grid
            adapter.setFlatLayout(!isRedirect && AppSession.getInstance().getObvoMexClient().isMerchandiseGridViewDefault());

        }else{

            // Load other card objects

            // There is only list view option for non-merchandise objects
            if(listFormatButtonContainer != null){
                listFormatButtonContainer.setVisibility(View.GONE);
            }

            // Disable flat layout for non-merchandise objects
            if(adapter != null){
                adapter.setFlatLayout(false);
            }

            // Set linear layout manager for non-merchandise objects
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            // Drops the spacing used by merchandise layouts before switching to a plain vertical
            // list.
            listView.removeItemDecoration(spacesItemDecorationLeftRight);
            listView.setLayoutManager(layoutManager);
            // The endless-scroll listener is rebound to the new manager so paging follows the
            // current layout.
            setupEndLessScrollListener(layoutManager);

            adapter.setFlatLayout(false);
        }

        // Clear loaded data from previous condition from other type of card
        if (adapter != null) {
            // An empty adapter is left as is. A non-empty one is emptied and gets its header back,
            // so stale cards of another type never remain.
            if (adapter.getAllItems().size() > 0) {
                adapter.getItem(0);
                adapter.clear();
                addHeader();
            }

            killFeedAudioPlayer();
            // Resetting pagination means the request below loads page one for the new card types.
            adapter.setPagination(null);

            if (tvNoContentIfHeaderShown != null) {
                tvNoContentIfHeaderShown.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }


        // Single-card mode: a FeedActivity that already holds a feed item shows only that card.
        if (mActivity != null && mActivity instanceof FeedActivity && ((FeedActivity) mActivity).getFeedItem() != null) {

            // request the server time when the intent asks for it
            if (mActivity.getIntent() != null && mActivity.getIntent().
                    hasExtra("GET_TIME")) {
                // With the GET_TIME extra, the card is fetched through a filtered request instead;
                // pull-to-refresh stays off while a single card is shown.
                requestNewsFeedWithFilterToGetServerTime();

                // Disable pull to refresh when show a single card
                mSwipeLayout.setEnabled(false);
                loaderView.setVisibility(View.VISIBLE);
            } else {
                ArrayList<NewsFeedItem> feedItem = new ArrayList<>();
                // The held item is wrapped in a one-card response and fed through
                // onNewsFeedResponse, so it is rendered exactly like server data; the two extra
                // arguments are passed as null.
                feedItem.add(((FeedActivity) mActivity).getFeedItem());

                NewsFeedResponse response = new NewsFeedResponse();
                response.setCards(feedItem);
                onNewsFeedResponse(response, null, null);

                loaderView.setVisibility(View.GONE);
                // Enable pull to refresh
                mSwipeLayout.setEnabled(true);
                // Ends any refresh indicator, since no network request is pending in this branch.
                finishRefreshing();
                ((FeedActivity) mActivity).setRequestApiCalled(true);
            }
        } else {
            // Enable pull to refresh
            mSwipeLayout.setEnabled(true);
            // Load needed feed with initial search filter if any
            requestNewsFeedWithFilter(searchQuery, onlyShowTimeline);
        }
    }

    /**
     * Called from the category drawer. It stores the chosen ids, updates the icon, keeps only the
     * header, resets paging, requests filtered data and closes the drawer on the right edge.
     */
    @Override
    public void onApplyFilter(List<Integer> categoryIds) {

        merchandiseCategoryFilterIds = categoryIds;

        // update merchandise filter icon color and alpha based on if filter selections are applied
        if (merchandiseCategoryFilterIds != null && !merchandiseCategoryFilterIds.isEmpty()) {
            AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter);
            ivMerchandiseFilter.setAlpha(1.0f);
        } else {
            // An empty selection looks the same as a cleared filter: gray icon at half opacity.
            int unselectedFilterICon = Color.DKGRAY;
            AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter, unselectedFilterICon);
            ivMerchandiseFilter.setAlpha(0.5f);
        }

        if (adapter != null) {
            // Requires the adapter to hold at least its header at index 0; everything after it is
            // discarded.
            NewsFeedItem header = (NewsFeedItem) adapter.getAllItems().get(0);
            adapter.clear();
            adapter.add(header);
            adapter.setPagination(null);
            // Both pagination and page info are reset so the filtered request starts from the
            // first page.
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }

        // The loader covers the empty list until the filtered response arrives.
        loaderView.setVisibility(View.VISIBLE);

        listWithAds.clear();

        // Get feed with new fresh data applied to filter
        requestNewsFeedWithFilter(searchQuery, false);

        // Close nav drawer
        merchandiseDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public void onClearFilter() {

        if (merchandiseCategoryFilterIds != null) {
            // Clears the list in place; since it is the list given to onApplyFilter, that caller's
            // list is emptied too.
            merchandiseCategoryFilterIds.clear();
        }

        int unselectedFilterICon = Color.DKGRAY;
        AppUtils.changeImageViewTintColor(getBaseActivity(), ivMerchandiseFilter, unselectedFilterICon);
        // Same unselected look as applying an empty filter.
        ivMerchandiseFilter.setAlpha(0.5f);

        if (adapter != null) {
            // Same header-preserving reset as in onApplyFilter, with the same index-0
            // precondition.
            NewsFeedItem header = (NewsFeedItem) adapter.getAllItems().get(0);
            adapter.clear();
            adapter.add(header);
            adapter.setPagination(null);
            adapter.setPageInfo(null);
            adapter.notifyDataSetChanged();
        }

        if (tvNoContentIfHeaderShown != null) {
            // Any "no content" message from the filtered results is hidden before the unfiltered
            // data loads.
            tvNoContentIfHeaderShown.setVisibility(View.GONE);
        }

        loaderView.setVisibility(View.VISIBLE);

        // Get feed with new fresh data applied to filter
        requestNewsFeedWithFilter(searchQuery, false);

        // Close nav drawer
        merchandiseDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Saves the first visible adapter position under "listview_position"; nothing is saved when
     * the list or its layout manager is missing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            // GridLayoutManager is checked first, but since it extends LinearLayoutManager both
            // branches save the same value.
            if(listView.getLayoutManager() instanceof GridLayoutManager){

                final GridLayoutManager layoutManager = (GridLayoutManager) listView.getLayoutManager();
                outState.putInt("listview_position", layoutManager.findFirstVisibleItemPosition());
            }else  if(listView.getLayoutManager() != null){

                final LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                outState.putInt("listview_position", layoutManager.findFirstVisibleItemPosition());

            }
        }
    }
}
