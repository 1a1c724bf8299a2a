package com.obvomex.ObvoMex.ui.fragment.core;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreItem;
import com.obvomex.ObvoMex.ui.adapter.GenreFilterAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import java.util.List;

/**
 * A list screen with a filter drawer on its right (fragment_drawer_filter): the subclass puts its
 * own view in the content with addUI, fills the drawer with fillDrawerLayoutData once the choices
 * arrive, and hears the drawer open and close. filterRecyclerViewAdapter holds what is checked.
 */
public abstract class BaseFragmentWithDrawerLayout extends BaseFragment implements DrawerLayout.DrawerListener {

    protected DrawerLayout drawerLayout;
    protected GenreFilterAdapter filterRecyclerViewAdapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_drawer_filter, container, false);
            drawerLayout = rootView.findViewById(R.id.drawer_filter_layout);
            drawerLayout.addDrawerListener(this);
            RecyclerView list = rootView.findViewById(R.id.drawer_filter_list);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        return rootView;
    }

    /** Fills the drawer with the filter choices that arrived. */
    protected abstract void fillDrawerLayoutData(View fragmentContainerView, List<GenreItem> filters);

    /** Puts the subclass's own view in the content, once. */
    protected void addUI(View listView) {
        FrameLayout content = rootView.findViewById(R.id.drawer_filter_content);
        if (listView.getParent() == null) {
            content.addView(listView);
        }
    }

    /** Shows these choices in the drawer (on the main thread) and hides its spinner. */
    protected void updateDrawerLayoutData(View fragmentContainerView, final List<GenreItem> filters) {
        runOnUiThread(() -> {
            if (rootView == null) return;
            rootView.findViewById(R.id.drawer_filter_progress).setVisibility(View.GONE);
            filterRecyclerViewAdapter = new GenreFilterAdapter(getContext(), filters);
            ((RecyclerView) rootView.findViewById(R.id.drawer_filter_list)).setAdapter(filterRecyclerViewAdapter);
        });
    }

    /** The drawer's spinner while its choices load. */
    protected void showRightDrawerProgress() {
        if (rootView != null) {
            rootView.findViewById(R.id.drawer_filter_progress).setVisibility(View.VISIBLE);
        }
    }

    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT);
    }

    protected void openNavigationDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    protected void closeNavigationDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
}
