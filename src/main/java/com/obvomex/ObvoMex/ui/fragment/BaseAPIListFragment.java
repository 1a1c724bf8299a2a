package com.obvomex.ObvoMex.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;

/**
 * A list screen paged from the server: a subclass names the request (getRequestType and
 * getRequestBuilder) and makes the adapter; this class loads page after page into it, with pull to
 * refresh, a loader over the list, a text for an empty list, and a reload when one of
 * getBroadcastActions is broadcast locally.
 */
public abstract class BaseAPIListFragment<T> extends BaseFragment {

    private ListView listView;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView tvNoContent;
    private View loaderView;
    private BaseListAdapter<T> adapter;
    private boolean fromForumFragment;
    private boolean requesting;
    private int requestId;

    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    protected abstract BaseListAdapter<T> createAdapter();

    protected abstract RequestType getRequestType();

    /** The request without its page; a subclass adds its ids and filters. */
    protected APIRequest.Builder getRequestBuilder() {
        return RequestBuilder.getPageBuilder();
    }

    /** Whether more pages follow the first one. */
    protected boolean isPagingEnabled() {
        return false;
    }

    protected String getNoContentText() {
        return "";
    }

    /** Local broadcasts that reload the list. */
    protected String[] getBroadcastActions() {
        return null;
    }

    /** A subclass adds its list header here, before the adapter is set: by default getHeaderView. */
    protected void setListHeader() {
        View header = getHeaderView();
        if (header != null) {
            listView.addHeaderView(header);
        }
    }

    /** The view above the list's rows, or null. */
    public View getHeaderView() {
        return null;
    }

    /** Whether pulling the list down reloads it. */
    protected boolean pullDownRefreshEnabled() {
        return true;
    }

    /** After a page was added to the list. */
    protected void onDataUpdated() {
    }

    /** The first row visible when the list last scrolled, for onListScrolled to compare. */
    protected int mLastFirstVisibleItem;

    /** The list scrolled; mLastFirstVisibleItem still holds the first row before this scroll. */
    protected void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** A page as shown, with anything the subclass adds between its rows. */
    protected ResponseList insertAdCardsInList(ResponseList responseList) {
        return responseList;
    }

    /** Set by the forum's list, whose first page may come from the session cache. */
    public void setFromForunFragment(boolean fromForumFragment) {
        this.fromForumFragment = fromForumFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] actions = getBroadcastActions();
        if (actions != null && actions.length > 0) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(reloadReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        listView = view.findViewById(android.R.id.list);
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        tvNoContent = view.findViewById(R.id.tvNoContent);
        if (loaderView == null && getActivity() instanceof BaseActivity) {
            loaderView = ((BaseActivity) getActivity()).getLoaderView();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = createAdapter();
        setListHeader();
        listView.setAdapter(adapter);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh();
            }
        });
        mSwipeLayout.setEnabled(pullDownRefreshEnabled());
        // a subclass may set its own scroll listener after this
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
                mLastFirstVisibleItem = firstVisibleItem;
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && adapter.getCount() > 0) {
                    request(true);
                }
            }
        });
        if (adapter.getCount() == 0) {
            showLoaderView();
            if (fromForumFragment) {
                requestForumFirstPage();
            } else {
                request(false);
            }
        }
    }

    /** The forum's first page; a subclass may take it from the session cache. */
    protected void requestForumFirstPage() {
        request(false);
    }

    /** Loads the first page (next false) or the page after the last one loaded. */
    protected void request(final boolean next) {
        if (adapter == null || requesting) {
            return;
        }
        final String page = next ? adapter.getPageInfo().pid : "1";
        if (next && (!isPagingEnabled() || TextUtils.isEmpty(page))) {
            return;
        }
        final APIRequest.Builder builder = getRequestBuilder();
        builder.setFormKeyValue("page", page);
        final RequestType requestType = getRequestType();
        requesting = true;
        final int id = ++requestId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = AppDelegate.getAPIClient().requestSync(requestType, builder.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (id != requestId) {
                            return;
                        }
                        requesting = false;
                        onListResponse(response, next);
                    }
                });
            }
        }).start();
    }

    private void onListResponse(Response response, boolean next) {
        hideLoaderView();
        mSwipeLayout.setRefreshing(false);
        if (response == null || !response.isSuccess() || !(response instanceof ResponseList)) {
            showResponseError(response);
            return;
        }
        if (!next) {
            adapter.clear();
        }
        updateDataInList(insertAdCardsInList((ResponseList) response));
    }

    /** Adds a page to the list and shows the empty text when the list has no rows. */
    @SuppressWarnings("unchecked")
    protected void updateDataInList(ResponseList list) {
        if (adapter == null || list == null) {
            return;
        }
        adapter.addAll(list);
        adapter.setPageInfo(list.getPageInfo());
        adapter.notifyDataSetChanged();
        hideLoaderView();
        tvNoContent.setText(getNoContentText());
        tvNoContent.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        onDataUpdated();
    }

    /** Empties the list and loads it again from the first page. */
    protected void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        adapter.setPageInfo(PageInfo.NULL);
        adapter.notifyDataSetChanged();
        showLoaderView();
        requesting = false;
        request(false);
    }

    /** What pulling the list down does. */
    protected void swipeRefresh() {
        refresh();
    }

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /** The list's own adapter (not the header wrapper the list view may hold). */
    public BaseListAdapter<T> getListViewAdapter() {
        return adapter;
    }

    /** The filter code the list was opened with; 0 where a subclass has none. */
    public int getFilter() {
        return 0;
    }

    public TextView getNoContentTextView() {
        return tvNoContent;
    }

    public SwipeRefreshLayout getmSwipeLayout() {
        return mSwipeLayout;
    }

    public View getLoaderView() {
        return loaderView;
    }

    public void setLoaderView(View loaderView) {
        this.loaderView = loaderView;
    }

    public void showLoaderView() {
        if (loaderView != null) {
            loaderView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoaderView() {
        if (loaderView != null) {
            loaderView.setVisibility(View.GONE);
        }
    }
}
