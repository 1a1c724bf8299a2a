package com.obvomex.ObvoMex.ui.fragment.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import java.util.List;

/**
 * A list of what the local store holds: a subclass gives the loader that reads its rows (and
 * reloads on the store's broadcasts), fetchData, which asks the server for fresh rows (the store
 * keeps them and broadcasts), and the adapter. Pull to refresh fetches again; an empty list shows
 * getNoContentText.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements LoaderManager.LoaderCallbacks<List<T>> {

    protected AbsListView mListView;
    protected TextView tvNoContent;
    private SwipeRefreshLayout mSwipeLayout;
    private BaseListAdapter<T> mListAdapter;

    /** Asks the server for the rows; they reach the list through the loader. */
    protected abstract void fetchData();

    protected abstract String getNoContentText();

    /** The layout: fragment_list_view, or one with the same list, text and refresh views. */
    protected int getLayoutId() {
        return R.layout.fragment_list_view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(android.R.id.list);
        tvNoContent = view.findViewById(R.id.tvNoContent);
        mSwipeLayout = view.findViewById(R.id.swipe_container);
        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchData();
                }
            });
        }
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick(parent, v, position, id);
            }
        });
    }

    /** Shows the adapter's rows, starts the loader and asks the server once. */
    protected void setAdapter(BaseListAdapter<T> adapter) {
        mListAdapter = adapter;
        mListView.setAdapter(adapter);
        LoaderManager.getInstance(this).initLoader(0, null, this);
        fetchData();
    }

    protected BaseListAdapter<T> getListAdapter() {
        return mListAdapter;
    }

    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected void startRefreshing() {
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(true);
        }
    }

    protected void stopRefreshing() {
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    /** The rows as the store holds them now. */
    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
        stopRefreshing();
        if (mListAdapter == null) {
            return;
        }
        mListAdapter.getAllItems().clear();
        mListAdapter.addAll(data);
        updateNoContent();
    }

    protected void updateNoContent() {
        if (tvNoContent != null) {
            tvNoContent.setText(getNoContentText());
            tvNoContent.setVisibility(mListAdapter != null && mListAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<T>> loader) {
    }
}
