package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.Tab;

/**
 * A tab bar over a container. The hosting activity, a {@link TabListener}, gives the tabs, is told
 * when the bar is ready and when a tab is chosen, and answers by asking {@link #showFragment} to
 * show that tab's fragment. The bar lies over the top of the container (a list reserves its
 * height in its header); a host that wants the container below the bar moves it there.
 */
public class TabHostFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    /** The activity that owns the tabs. */
    public interface TabListener {
        Tab[] getTabs();

        void onTabSelected(Tab tab);

        void onTabsInitialized(TabHostFragment tabHostFragment);
    }

    public TabLayout tabLayout;
    public View container;
    /** Set by a host that opened a tab named in its intent. */
    public boolean isFanwall;

    private Tab[] tabs = new Tab[0];
    private TabListener tabListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, parent, false);
        tabLayout = view.findViewById(R.id.tab_host_tabs);
        container = view.findViewById(R.id.tab_host_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!(getActivity() instanceof TabListener)) {
            return;
        }
        tabListener = (TabListener) getActivity();
        tabs = tabListener.getTabs();
        for (Tab tab : tabs) {
            tabLayout.addTab(tabLayout.newTab().setText(tab.getTitle()).setTag(tab), false);
        }
        // a single tab needs no bar
        tabLayout.setVisibility(tabs.length > 1 ? View.VISIBLE : View.GONE);
        tabLayout.addOnTabSelectedListener(this);
        tabListener.onTabsInitialized(this);
        if (tabLayout.getSelectedTabPosition() < 0 && tabLayout.getTabCount() > 0) {
            TabLayout.Tab first = tabLayout.getTabAt(0);
            if (first != null) {
                first.select();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    /** Shows a new fragment of the class with the arguments in the container. */
    public Fragment showFragment(Class<?> fragmentClazz, Bundle args) {
        if (!isAdded() || fragmentClazz == null) {
            return null;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.getFragmentFactory()
                .instantiate(requireContext().getClassLoader(), fragmentClazz.getName());
        fragment.setArguments(args == null ? null : new Bundle(args));
        fragmentManager.beginTransaction().replace(R.id.tab_host_container, fragment).commitAllowingStateLoss();
        return fragment;
    }

    /** Selects the tab whose title or id is the name (case ignored); false when none is. */
    public boolean selectTab(String name) {
        if (name == null || tabLayout == null) {
            return false;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            Tab data = tab == null ? null : (Tab) tab.getTag();
            if (data != null && (name.equalsIgnoreCase(data.getTitle()) || name.equalsIgnoreCase(data.getId()))) {
                if (tab.isSelected()) {
                    onTabSelected(tab);
                } else {
                    tab.select();
                }
                return true;
            }
        }
        return false;
    }

    /** The tab shown now, or null. */
    public Tab getSelectedTab() {
        if (tabLayout == null || tabLayout.getSelectedTabPosition() < 0) {
            return null;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        return tab == null ? null : (Tab) tab.getTag();
    }

    public void hideTabsBar() {
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    public void showTabsBar() {
        if (tabLayout != null && tabs.length > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tabListener != null && tab.getTag() instanceof Tab) {
            tabListener.onTabSelected((Tab) tab.getTag());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
