/*
 * Shows the user's saved items under three tabs: feed and forum favorites, fetched page by page
 * through RequestFavorite, and bookmarked threads, fetched through RestContext.bookmarkList. All
 * three tabs share one RecyclerView, and switching tab swaps its adapter, resets the paging state
 * and restyles the tab buttons. Favorites grow as each fetched page is appended to
 * favoriteListItems, driven by an endless scroll listener. Bookmarks grow through the adapter's
 * onLoadMore callback and the pageNo and totalPages counters. Local broadcasts hide or restore
 * single favorites, and each hide or restore is announced through a separate app-wide broadcast.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.FavoriteItem;
import com.obvomex.ObvoMex.api.model.response.OtherThreads;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ShareCountResponse;
import com.obvomex.ObvoMex.api.model.response.ThreadResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FavoriteResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.FavoriteRemoved;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.BookmarkListAdapter;
import com.obvomex.ObvoMex.ui.adapter.FavoriteRecyclerAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnLoadMoreListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.RecyclerViewEndlessScrollListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.TempFavoriteItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Listens to its own tab buttons, to favorite rows asking for removal, and to the bookmark adapter
 * asking for the next page or reporting an empty list.
 */
public class FavoritesFragment extends BaseFragment implements View.OnClickListener, FavoriteRemoved, OnLoadMoreListener {


    /**
     * Local broadcast actions handled by the receiver, which matches them ignoring case. Each
     * intent carries the group id under GROUP_UUID.
     */
    static final String ACTION_FAVORITES_ADD = "favorite_action_add";
    static final String ACTION_FAVORITES_REMOVE = "favorite_action_remove";

    static final String GROUP_UUID = "group_uuid";

    /**
     * Distinct codes for the selected tab, read by setButtonSelected, the scroll listener and
     * onResume. The feed tab is selected when the fragment is created.
     */
    private static final int FEED_BTN = 894;
    private static final int FORUM_BTN = 526;
    private static final int BOOKMARK_BTN = 838;
    /**
     * Type strings passed as the first argument to RequestFavorite and on to
     * RestContext.getFavorite.
     */
    private static final String FEED_TYPE = "feed";
    private static final String FORUM_TYPE = "forum";
    private int whichBtnSelected = FEED_BTN;

    /**
     * Bookmark threads gathered across pages: replaced when page 1 arrives and appended to for
     * later pages.
     */
    private ArrayList<OtherThreads> otherThreads;
    private BookmarkListAdapter bookmarkListAdapter;
    private ProgressBar footer_loader;
    private FavoriteRecyclerAdapter favoriteRecyclerAdapter;
    /**
     * Favorites shown by the feed and forum tabs. Each FavoriteRecyclerAdapter gets this same list
     * instance, so changes made here appear once notifyFavoriteList is called.
     */
    private ArrayList<FavoriteItem> favoriteListItems = null;
    /**
     * Favorites hidden by an add broadcast, keyed by the index each had in favoriteListItems, so
     * each can be put back at that index.
     */
    private HashMap<Integer, FavoriteItem> tempfavoriteListItems = null;
    private RelativeLayout rl_feed, rl_forum, rl_bookmark;
    private RecyclerView fave_list_items = null;
    /**
     * Latest favorites response. Its next page feeds getPageNumberFavorite and the scroll
     * listener's check. It becomes null after a failed request, which makes the next page "1"
     * again.
     */
    private FavoriteResponse favoriteResponse = null;
    private TextView empty_view = null;
    private RecyclerViewEndlessScrollListener endlessScrollListener = null;
    private ThreadResponse threadResponse;
    private ShareCountResponse shareCountResponse;
    private BroadcastReceiver favoritesBrodcast = null;

    /**
     * Binds the tab views, labels them and selects the feed tab, then starts the first feed
     * request and registers the favorites receiver.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.favorite_layout, container, false);

        rl_feed = (RelativeLayout) view.findViewById(R.id.tab_feed);
        rl_forum = (RelativeLayout) view.findViewById(R.id.tab_forum);
        rl_bookmark = (RelativeLayout) view.findViewById(R.id.tab_bookmark);
        footer_loader = (ProgressBar) view.findViewById(R.id.footer_loader);
        AppUtils.setProgressColor(getContext(), view, R.id.footer_loader);

        empty_view = (TextView) view.findViewById(R.id.empty_view);
        rl_feed.setOnClickListener(this);
        rl_forum.setOnClickListener(this);
        rl_bookmark.setOnClickListener(this);

        final TextView feed = (TextView) rl_feed.findViewById(R.id.btn_feed);
        final TextView forum = (TextView) rl_forum.findViewById(R.id.btn_forum);
        TextView bookmark = (TextView) rl_bookmark.findViewById(R.id.btn_bookmark);

        // A label keeps the layout's text when the client value is null or empty; a value that is
        // set is trimmed first.
        if (!(TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getFeed_name()))) {
            feed.setText(AppSession.getInstance().getObvoMexClient().getFeed_name().trim());
        }
        if (!(TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getForum_name()))) {
            forum.setText(AppSession.getInstance().getObvoMexClient().getForum_name().trim());

        }
        if (AppSession.getInstance().getObvoMexClient().getMessage_board_label() != null && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getMessage_board_label())) {
            bookmark.setText(AppSession.getInstance().getObvoMexClient().getMessage_board_label().trim());
        }

        setButtonSelected();

        // The request starts before the list and its adapter exist. This works because
        // onPostExecute runs on the main thread, which cannot happen before this method returns
        // and both are set.
        new RequestFavorite().execute(FEED_TYPE, getPageNumberFavorite());
        fave_list_items = (RecyclerView) view.findViewById(R.id.fave_list_items);
        favoriteListItems = new ArrayList<>();
        tempfavoriteListItems = new HashMap<>();
        setAdapter(fave_list_items);

        registerFavouriteBroadCast();

        return view;
    }

    /**
     * Registers one receiver for both favorite actions with the activity's LocalBroadcastManager.
     * Any earlier receiver is unregistered first, so a second onCreateView does not leave two
     * receivers acting on every broadcast. Without an activity, nothing is registered.
     */
    private void registerFavouriteBroadCast() {
        if (getActivity() != null && favoritesBrodcast != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favoritesBrodcast);
        }
        favoritesBrodcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents that have no action are ignored.
                if (intent.getAction() != null) {
                    // an add action takes the item out of this list, a remove action puts it back
                    if(intent.getAction().equalsIgnoreCase(ACTION_FAVORITES_ADD)){
                        String groupUUID = intent.getStringExtra(GROUP_UUID);
                        removeFavoriteItemFromList(groupUUID);
                    } else if(intent.getAction().equalsIgnoreCase(ACTION_FAVORITES_REMOVE)){
                        String groupUUID = intent.getStringExtra(GROUP_UUID);
                        addFavoriteItemFromList(groupUUID);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ACTION_FAVORITES_ADD);
        intentFilter.addAction(ACTION_FAVORITES_REMOVE);
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(favoritesBrodcast, intentFilter);
        }
    }


    /**
     * Loads one page of bookmarked threads. Page 1 shows the wait dialog, stores totalPages and
     * builds a fresh adapter. Later pages are appended to otherThreads, and the existing adapter
     * is refreshed. The dialog is dismissed on every response, and a failed response changes
     * nothing else.
     */
    private void getBookmarkList(final Integer pageNo) {
        if (pageNo == 1) {
            showProgressDialog(R.string.dialog_msg_wait);
        }
        RestContext.bookmarkList(pageNo, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                dismissProgressDialog();
                threadResponse = (ThreadResponse) response;

                if (response.isSuccess()) {
                    // Impressions are reported only for pages that hold threads.
                    if (!threadResponse.getOtherThreads().isEmpty()) {
                        TammAnalyticsManager.callOtherThreadImpression(threadResponse.getOtherThreads());
                    }

                    if (pageNo == 1) {//first page
                        totalPages = threadResponse.getTotalPages();
                        otherThreads = threadResponse.getOtherThreads();
                        setBookmarkAdapter(otherThreads);


                    } else {
                        otherThreads.addAll(threadResponse.getOtherThreads());
                        // Only later pages hide the footer loader, since it is shown only by
                        // onLoadMore.
                        footer_loader.setVisibility(View.GONE);
                        bookmarkListAdapter.notifyDataSetChanged();
                    }


                }
            }
        });
    }

    /**
     * Styles the three tabs from whichBtnSelected. The selected tab gets a background filled with
     * the client primary color and white text. The others get a transparent fill, a 2-pixel stroke
     * in that color and c_4a4a4a text. Backgrounds change only when they are GradientDrawables,
     * and nothing happens until all three tab views are bound.
     */
    private void setButtonSelected() {
        // set layout attribute on click of tab.
        if (rl_feed == null || rl_forum == null || rl_bookmark == null) {
            return;
        }
        Drawable feedBackgroundDrawable = rl_feed.getBackground();
        Drawable forumBackgroundDrawable = rl_forum.getBackground();
        Drawable bookmarkBackgroundDrawable = rl_bookmark.getBackground();
        TextView feed = (TextView) rl_feed.findViewById(R.id.btn_feed);
        TextView forum = (TextView) rl_forum.findViewById(R.id.btn_forum);
        TextView bookmark = (TextView) rl_bookmark.findViewById(R.id.btn_bookmark);

        switch (whichBtnSelected) {

            case FEED_BTN:

                if (feedBackgroundDrawable instanceof GradientDrawable) {
                    // mutate() gives this view its own drawable state, so recoloring it does not
                    // recolor other views whose backgrounds come from the same resource.
                    GradientDrawable bgShape = (GradientDrawable) feedBackgroundDrawable.mutate();
                    bgShape.setColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
                    bgShape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(getActivity()));

                }
                if (feed != null) {
                    feed.setTextColor(Color.WHITE);
                }
                if (forumBackgroundDrawable instanceof GradientDrawable) {
                    GradientDrawable bgShape = (GradientDrawable) forumBackgroundDrawable.mutate();
                    bgShape.setColor(Color.TRANSPARENT);
                    bgShape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(getActivity()));
                }

                if (bookmarkBackgroundDrawable instanceof GradientDrawable) {
                    GradientDrawable bgShape = (GradientDrawable) bookmarkBackgroundDrawable.mutate();
                    bgShape.setColor(Color.TRANSPARENT);
                    bgShape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(getActivity()));
                }
                if (forum != null) {
                    forum.setTextColor(ResourcesCompat.getColor(getResources(), R.color.c_4a4a4a, null));
                }
                if (bookmark != null) {
                    bookmark.setTextColor(ResourcesCompat.getColor(getResources(), R.color.c_4a4a4a, null));
                }

                break;
            case FORUM_BTN:
                if (forumBackgroundDrawable instanceof GradientDrawable) {
                    GradientDrawable bgShape = (GradientDrawable) forumBackgroundDrawable.mutate();
                    bgShape.setColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
                    bgShape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(getActivity()));

                }
                if (feedBackgroundDrawable instanceof GradientDrawable) {
                    GradientDrawable bgShape = (GradientDrawable) feedBackgroundDrawable.mutate();
                    bgShape.setColor(Color.TRANSPARENT);
                    bgShape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(getActivity()));
                }

                if (bookmarkBackgroundDrawable instanceof GradientDrawable) {
                    GradientDrawable bgShape = (GradientDrawable) bookmarkBackgroundDrawable.mutate();
                    bgShape.setColor(Color.TRANSPARENT);
                    bgShape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(getActivity()));
                }
                if (feed != null) {
                    feed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.c_4a4a4a, null));
                }
                if (bookmark != null) {
                    bookmark.setTextColor(ResourcesCompat.getColor(getResources(), R.color.c_4a4a4a, null));
                }
                if (forum != null) {
                    forum.setTextColor(Color.WHITE);
                }
                break;
            case BOOKMARK_BTN:

                if (bookmarkBackgroundDrawable instanceof GradientDrawable) {
                    GradientDrawable bgShape = (GradientDrawable) bookmarkBackgroundDrawable.mutate();
                    bgShape.setColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
                    bgShape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(getActivity()));

                }
                if (feedBackgroundDrawable instanceof GradientDrawable) {
                    GradientDrawable bgShape = (GradientDrawable) feedBackgroundDrawable.mutate();
                    bgShape.setColor(Color.TRANSPARENT);
                    bgShape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(getActivity()));
                }

                if (forumBackgroundDrawable instanceof GradientDrawable) {
                    GradientDrawable bgShape = (GradientDrawable) forumBackgroundDrawable.mutate();
                    bgShape.setColor(Color.TRANSPARENT);
                    bgShape.setStroke(2, AppUtils.getObvomexPrimaryColorCms(getActivity()));
                }
                if (feed != null) {
                    feed.setTextColor(ResourcesCompat.getColor(getResources(), R.color.c_4a4a4a, null));
                }
                if (forum != null) {
                    forum.setTextColor(ResourcesCompat.getColor(getResources(), R.color.c_4a4a4a, null));
                }
                if (bookmark != null) {
                    bookmark.setTextColor(Color.WHITE);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switching to feed clears the shared temporary favorites and rebuilds the adapter
            // over an emptied list. It also sets the next page back to 1, so getPageNumberFavorite
            // yields "1" and the wait dialog shows for the new first page.
            case R.id.tab_feed: {
                whichBtnSelected = FEED_BTN;
                TempFavoriteItems.getInstance().clearAll();
                setButtonSelected();
                setAdapter(fave_list_items);
                favoriteListItems.clear();
                if(favoriteRecyclerAdapter != null) {
                    favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
                }
                if(favoriteResponse != null) {
                    favoriteResponse.setNext_page(1);
                }
                if(tempfavoriteListItems != null) {
                    tempfavoriteListItems.clear();
                }
                new RequestFavorite().execute(FEED_TYPE, getPageNumberFavorite());
                break;
            }

            case R.id.tab_forum:

                // The forum tab switches and reloads only when checkIfEntireForumIsLocked returns
                // true. Otherwise the click leaves the current tab as it is.
                boolean isEntireForumLocked = AppUtils.checkIfEntireForumIsLocked(getActivity(), (BaseActivity)getBaseActivity());

                if(isEntireForumLocked) {
                    whichBtnSelected = FORUM_BTN;
                    TempFavoriteItems.getInstance().clearAll();
                    setButtonSelected();
                    setAdapter(fave_list_items);
                    favoriteListItems.clear();
                    if(favoriteRecyclerAdapter != null) {
                        favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
                    }
                    if(favoriteResponse != null) {
                        favoriteResponse.setNext_page(1);
                    }
                    if(tempfavoriteListItems != null) {
                        tempfavoriteListItems.clear();
                    }
                    new RequestFavorite().execute(FORUM_TYPE, getPageNumberFavorite());
                }

                break;
            // Bookmarks restart from page 1, and getBookmarkList then replaces the list's adapter
            // with a BookmarkListAdapter.
            case R.id.tab_bookmark:
                whichBtnSelected = BOOKMARK_BTN;
                TempFavoriteItems.getInstance().clearAll();
                setButtonSelected();
                pageNo = 1;
                getBookmarkList(pageNo);
                break;

        }
    }

    /**
     * Puts a new BookmarkListAdapter over the given threads on the shared list, or shows the empty
     * view when there are none. requireNonNull throws if the fragment has no activity.
     */
    private void setBookmarkAdapter(ArrayList<OtherThreads> otherThreads) {
        if (otherThreads.size() > 0) {
            fave_list_items.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
            bookmarkListAdapter = new BookmarkListAdapter(Objects.requireNonNull(getActivity()), otherThreads, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            fave_list_items.setLayoutManager(layoutManager);
            fave_list_items.setAdapter(bookmarkListAdapter);

        } else {
            fave_list_items.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Puts a new FavoriteRecyclerAdapter over favoriteListItems on the given list and swaps in a
     * new endless scroll listener. The old listener is removed first, so one scroll cannot trigger
     * two loads.
     */
    private void setAdapter(RecyclerView forum_list_items) {
        favoriteRecyclerAdapter = new FavoriteRecyclerAdapter(getActivity(), this, favoriteListItems);
        RecyclerView.LayoutManager lytmngr = new LinearLayoutManager(getActivity());
        forum_list_items.setLayoutManager(lytmngr);
        forum_list_items.setAdapter(favoriteRecyclerAdapter);
        if (endlessScrollListener != null) {
            fave_list_items.removeOnScrollListener(endlessScrollListener);
        }
        endlessScrollListener = new RecyclerViewEndlessScrollListener(fave_list_items.getLayoutManager()) {
            @Override
            public void onLoadMore(final int page, int totalItemsCount) {
                // A page is fetched only while the server's next page is above the listener's
                // page. For example, page 2 with next page 3 requests page "3" of the current tab,
                // while next page 2 fetches nothing. The bookmark tab pages through onLoadMore()
                // instead, so it has no case here.
                if (page != 0 && favoriteResponse != null && favoriteResponse.getNext_page() > page) {
                    footer_loader.setVisibility(View.VISIBLE);
                    switch (whichBtnSelected) {
                        case FEED_BTN:
                            new RequestFavorite().execute(FEED_TYPE, getPageNumberFavorite());
                            break;
                        case FORUM_BTN:
                            new RequestFavorite().execute(FORUM_TYPE, getPageNumberFavorite());
                            break;
                    }
                }
            }


            @Override
            public void onScrolledRecyclerView() {

            }

            @Override
            public void onScroll(int dy) {


            }

            @Override
            public void onLoadFromTop() {

            }
        };
        fave_list_items.addOnScrollListener(endlessScrollListener);
    }


    /**
     * Bookmark paging: totalPages is stored from the first page's response, and pageNo is the last
     * page requested.
     */
    private Integer totalPages;
    private Integer pageNo = 1;


    /**
     * Called for the bookmark list. Advances pageNo and loads that page while it is within
     * totalPages. With 3 total pages and pageNo at 3, pageNo becomes 4 and nothing is requested.
     */
    @Override
    public void onLoadMore() {
        pageNo++;
        if (pageNo <= totalPages) {
            footer_loader.setVisibility(View.VISIBLE);
            getBookmarkList(pageNo);
        }
    }

    /**
     * Shows the empty view in place of the bookmark list.
     */
    @Override
    public void showNoBookmarks() {
        fave_list_items.setVisibility(View.GONE);
        empty_view.setVisibility(View.VISIBLE);
    }


    /**
     * Ignores negative positions and opens the remove menu anchored to the tapped view.
     */
    @Override
    public void onFavoriteRemoved(int position, @NonNull FavoriteItem favoriteItem, View v) {
        if(favoriteItem == null || position < 0 ) {
            return;
        }
        showPopupMenu(v, favoriteItem, position);
    }


    /**
     * Only the menu_leave entry starts removal, and an exception while starting it is printed
     * rather than thrown. Other entries return false and stay unhandled.
     */
    public void showPopupMenu(View anchorView, final FavoriteItem favoriteItem, final int position) {


        final PopupMenu popupMenu = new PopupMenu(getActivity(), anchorView);
        popupMenu.inflate(R.menu.remove_fav_popupmenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_leave) {

                    try {

                        removeFavoriteItem(favoriteItem.getGroup_uuid(), position);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    popupMenu.dismiss();
                    return true;
                }

                return false;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        popupMenu.show();
    }


    /**
     * Returns the next favorites page as a string: "1" before any response or after a failed one,
     * otherwise the stored next page, so a next page of 3 gives "3".
     */
    private String getPageNumberFavorite() {
        return favoriteResponse != null ? String.valueOf(favoriteResponse.getNext_page()) : "1";
    }

    /**
     * Unfavorites a group on the server from a worker thread, then updates the list on the main
     * thread. The wait dialog opened here is dismissed on every path: no token, failed response or
     * success. On success, the adapter is refreshed and the empty view toggled even when the item
     * at position no longer matches.
     */
    private void removeFavoriteItem(final String groupId, final int position) {
        showProgressDialog(R.string.dialog_msg_wait);

        new Thread(new Runnable() {
            @Override
            public void run() {

                OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                if (token == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    return;
                }
                final Response response = unFavoritePost(token.getAccessToken(), groupId);
                if (!response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showResponseError(response);
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The event is sent and the item removed only when the position still holds it.
                        if(favoriteListItems.size() > position && favoriteListItems.get(position) != null
                                && TextUtils.equals(groupId, favoriteListItems.get(position).getGroup_uuid())) {
                            sendEventToNewsFeedToUpdate(favoriteListItems.get(position), false);
                            favoriteListItems.remove(position);
                        }
                        favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
                        if (favoriteListItems.isEmpty()) {
                            empty_view.setVisibility(View.VISIBLE);
                            fave_list_items.setVisibility(View.GONE);
                        } else {
                            empty_view.setVisibility(View.GONE);
                            fave_list_items.setVisibility(View.VISIBLE);
                        }
                        dismissProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds an UnFavoritePost request with the access token as the Authorization header, this
     * device's id, and the group id as the path id. requestSync blocks until the reply arrives,
     * which is why removeFavoriteItem calls this off the main thread.
     */
    public static Response unFavoritePost(String token, String groupId) {
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setHeaderParameter("Authorization", token);
        builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
        builder.setPathIds(groupId);
        return AppDelegate.getAPIClient().requestSync(RequestType.UnFavoritePost, builder.build());
    }


    /**
     * Fetches one favorites page. execute takes the type string and then the page number string.
     * On the main thread, the result replaces favoriteResponse and is appended to
     * favoriteListItems.
     */
    class RequestFavorite extends AsyncTask<String, String, FavoriteResponse> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The wait dialog shows only for a first page, "1" or "0"; later pages show the footer
            // loader instead.
            if (getPageNumberFavorite().equalsIgnoreCase("1") || getPageNumberFavorite().equalsIgnoreCase("0")) {
                showProgressDialog(R.string.dialog_msg_wait);
            }
        }


        @Override
        protected FavoriteResponse doInBackground(String... params) {

            try {
                OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
                // Without a token, a warning is requested and the task yields null.
                if (token == null) {
                    showWarningDialog(getString(R.string.error_access_token_not_found));
                }
                if (token != null) {

                    Response response = RestContext.getFavorite(token.getAccessToken(), params[0], params[1]);

                    // A failed response while the footer loader is hidden, as on a first-page
                    // load, shows the error and yields null. Otherwise, the value returned comes
                    // from a second getFavorite call with the same type and page.
                    if (response != null && !response.isSuccess()) {
                        if (footer_loader.getVisibility() != View.VISIBLE) {
                            showResponseError(response);
                            return null;
                        }

                    }
                    return (FavoriteResponse) RestContext.getFavorite(token.getAccessToken(), params[0], params[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        /**
         * Stores the response even when it is null and hides both loaders. On success, it tells
         * the scroll listener that the load has ended, so the listener can start the next one.
         */
        @Override
        protected void onPostExecute(FavoriteResponse favoriteResp) {
            super.onPostExecute(favoriteResp);
            favoriteResponse = favoriteResp;
            dismissProgressDialog();
            footer_loader.setVisibility(View.GONE);
            if (favoriteResp != null) {
                endlessScrollListener.loaded();
                // The response's next page picks the view: "1", or "0" with no favorites, shows
                // the empty view, and any other value shows the list.
                if (getPageNumberFavorite().equalsIgnoreCase("1") || (getPageNumberFavorite().equalsIgnoreCase("0") && favoriteResp.getFavorites().size() == 0)) {
                    empty_view.setVisibility(View.VISIBLE);
                    fave_list_items.setVisibility(View.GONE);
                } else {
                    empty_view.setVisibility(View.GONE);
                    fave_list_items.setVisibility(View.VISIBLE);

                }
                // Favorites are appended rather than replaced because each response holds one
                // page.
                if (favoriteResp.getFavorites() != null) {
                    favoriteListItems.addAll(favoriteResp.getFavorites());
                }
                if (favoriteResp.getFavorites() != null) {
                    favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
                }

            }
        }
    }

    /**
     * While the bookmark tab is selected, its list is reloaded from page 1 each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(whichBtnSelected == BOOKMARK_BTN){
            pageNo = 1;
            getBookmarkList(pageNo);
        }
    }

    /**
     * Hides favorites whose group id matches, ignoring case, and records where each one was. Each
     * match is stored in tempfavoriteListItems under its list index and in the shared
     * TempFavoriteItems map as group id to index, and is broadcast with is_favorite false. For
     * example, a match at index 2 is stored as 2 → item and its id → 2. An empty id returns at
     * once, and nothing is hidden while the shared map is empty.
     */
    private void removeFavoriteItemFromList(String groupUUID){
        if(TextUtils.isEmpty(groupUUID)) {
            return;
        }

        if(TempFavoriteItems.getInstance().getTempFavoriteList().size() > 0) {
            for(int index = 0; index < favoriteListItems.size(); index++) {
                FavoriteItem favoriteItem = favoriteListItems.get(index);
                if(favoriteItem != null && groupUUID.equalsIgnoreCase(favoriteItem.getGroup_uuid())) {
                    favoriteListItems.remove(favoriteItem);
                    sendEventToNewsFeedToUpdate(favoriteItem, false);
                    tempfavoriteListItems.put(index, favoriteItem);
                    TempFavoriteItems.getInstance().getTempFavoriteList().put(favoriteItem.getGroup_uuid(), index);
                }
            }
        }
        // The empty view follows the list size and the adapter is refreshed even when nothing
        // matched.
        if(favoriteListItems != null && (favoriteListItems.size() == 0)) {
            empty_view.setVisibility(View.VISIBLE);
            fave_list_items.setVisibility(View.GONE);
        } else {
            empty_view.setVisibility(View.GONE);
            fave_list_items.setVisibility(View.VISIBLE);
        }
        if(favoriteRecyclerAdapter != null) {
            favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
        }
    }

    /**
     * Restores a hidden favorite at the index it was hidden from. The index is looked up by group
     * id in the shared map, then the item by index in tempfavoriteListItems, and the item is
     * broadcast with is_favorite true. Continuing the example, id → 2 puts the item back at index
     * 2. An id not in the map gives a null index, which containsKey rejects, so nothing is added.
     * The stored entries are kept after restoring.
     */
    private void addFavoriteItemFromList(String groupUUID){
        if(TextUtils.isEmpty(groupUUID)) {
            return;
        }
        if(TempFavoriteItems.getInstance().getTempFavoriteList().size() > 0) {
            Integer index = TempFavoriteItems.getInstance().getTempFavoriteList().get(groupUUID);
            if(tempfavoriteListItems.containsKey(index)) {
                FavoriteItem favoriteItem = tempfavoriteListItems.get(index);
                favoriteListItems.add(index, favoriteItem);
                sendEventToNewsFeedToUpdate(favoriteItem, true);
                empty_view.setVisibility(View.GONE);
                fave_list_items.setVisibility(View.VISIBLE);
            }
        }
        if(favoriteRecyclerAdapter != null ) {
            favoriteRecyclerAdapter.notifyFavoriteList(favoriteListItems);
        }
    }


    /**
     * Unregisters the local receiver and clears the shared and local records of hidden favorites,
     * so none carry over to a later instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null && favoritesBrodcast != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(favoritesBrodcast);
        }
        TempFavoriteItems.getInstance().clearAll();
        if(tempfavoriteListItems != null) {
            tempfavoriteListItems.clear();
        }
    }

    /**
     * Sends an app-wide broadcast, not a local one, with the item's feed id and favorite state.
     * Nothing is sent without an activity or when the feed id is empty.
     */
    private void sendEventToNewsFeedToUpdate(@NonNull FavoriteItem item, boolean isFavorite){
        if(getActivity() != null) {
            Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
            if(!TextUtils.isEmpty(item.getFeed_id())) {
                intent.putExtra("itemID", item.getFeed_id());
                intent.putExtra("is_favorite", isFavorite);
                getActivity().sendBroadcast(intent);
            }
        }
    }

}
