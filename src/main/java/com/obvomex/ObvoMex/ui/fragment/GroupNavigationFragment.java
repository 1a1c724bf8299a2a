/*
 * Drawer panel that lets the user choose which feed groups filter the content, or which forum
 * groups when hosted by ForumActivity. Groups come from AppUtils and their saved selection from
 * SharedPref, with a select-all row prepended when there is more than one group. The apply button
 * writes selected ids back and the remove button clears them; both then notify the
 * GroupApplyCallback and close the drawer. refreshGroupFilter rebuilds the list from preferences,
 * while refreshGroupList only re-marks the items already shown. setDrawer must be called before
 * either button is pressed, since both close mDrawerLayout.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.DividerItemDecoration;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.adapter.GroupNavigationAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupNavigationFragment extends BaseFragment {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private GroupNavigationAdapter groupNavigationAdapter;
    private GroupApplyCallback groupApplyCallback;
    private SharedPref prefs;
    /**
     * showOnlyForumEnabled picks forum ids (get_id) and the forum group list over cms ids and the
     * feed list; doAddAll records whether the select-all row was prepended.
     */
    private boolean showOnlyForumEnabled, doAddAll;
    private TextView tvNoContent, tvHeader;
    /**
     * getGroupList increments this for each saved group and for the select-all row; only
     * refreshGroupFilter sets it back to 0 before recounting.
     */
    private int totalSelectedItem;
    private LinearLayout buttonContainer;
    private FloatingActionButton fab_settings;
    private DrawerLayout mDrawerLayout;

    public void setDrawer(DrawerLayout dl) {
        mDrawerLayout = dl;
    }
    public void setGroupApplyCallback(GroupApplyCallback callback) {
        this.groupApplyCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.navigation_fragment, container, false);
        // getGroupList reads these fields and the views found below, so they are all set before it
        // runs.
        showOnlyForumEnabled = getActivity() instanceof ForumActivity;
        prefs = SharedPref.getInstance(getActivity());
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvHeader = rootView.findViewById(R.id.tvHeader);
        tvNoContent = rootView.findViewById(R.id.tvNoContent);
        buttonContainer = rootView.findViewById(R.id.ll_button_container);
        fab_settings = rootView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.fab_settings);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        List<GroupItem> returnvalues = getGroupList();
        // The adapter is built after getGroupList because that call computes totalSelectedItem and
        // doAddAll.
        groupNavigationAdapter = new GroupNavigationAdapter(getContext(), prefs, showOnlyForumEnabled, totalSelectedItem, doAddAll);
        groupNavigationAdapter.addAll(returnvalues);
        recyclerView.setAdapter(groupNavigationAdapter);
        Button button_apply = rootView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.button_apply);
        button_apply.setVisibility(View.VISIBLE);
        button_apply.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        button_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only locally selected items are passed to saveItemState, so applying adds their
                // ids and removes none.
                for (GroupItem item : groupNavigationAdapter.getItems()) {
                    if (item.isLocallySelected())
                        saveItemState(item);
                }
                if (groupApplyCallback != null)
                    groupApplyCallback.onApplyGroupFilter();
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        Button button_remove = rootView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.button_remove);
        button_remove.setVisibility(View.VISIBLE);
        button_remove.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        button_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the saved ids for the current mode and the adapter's selection before
                // notifying the listener.
                resetGroupFilter(showOnlyForumEnabled);
                if (groupApplyCallback != null)
                    groupApplyCallback.onApplyGroupFilter();
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        fab_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    ApplicationPager.openGroupActivity(getActivity());
                }
            }
        });
        fab_settings.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()));

        return rootView;
    }

    private void saveItemState(GroupItem item) {
        if (item.isLocallySelected()) {
            // The key is the forum id or the cms id according to the mode, and the boolean flag
            // keeps feed and forum selections apart in SharedPref.
            prefs.addGroup((showOnlyForumEnabled ? item.get_id() : item.getCms_id()) + "", showOnlyForumEnabled);
        } else {
            prefs.removeItemIfExist((showOnlyForumEnabled ? item.get_id() : item.getCms_id()) + "", showOnlyForumEnabled);
        }
    }

    private List<GroupItem> getGroupList() {
        String saved_group = prefs.getGroupList(showOnlyForumEnabled);
        ArrayList<GroupItem> returnvalues = new ArrayList<>();
        ArrayList<GroupItem> groupList;
        if (showOnlyForumEnabled)
            groupList = AppUtils.getAllForumGroupList();
        else
            groupList = AppUtils.getAllFeedGroupList();

        int selected = 0;
        // Example: for id 3 the search string is "_3_", so a saved "_13_" does not select it,
        // while "_3_13_" does.
        for (int i = 0; i < groupList.size(); i++) {
            GroupItem item = groupList.get(i);
            returnvalues.add(item);
            // Saved ids are stored wrapped in underscores
            if (saved_group.contains("_" + (showOnlyForumEnabled ? item.get_id() : item.getCms_id()) + "_")) {
                item.setLocallySelected(true);
                selected++;
                totalSelectedItem++;
            } else {
                item.setLocallySelected(false);
            }
        }
        // The select-all row is added only with two or more groups, and it is marked selected only
        // when every group was. With 3 groups and 3 saved ids this gives selected=3, a selected
        // row and totalSelectedItem=4; with 2 saved ids the row is unselected but still counted,
        // giving 3.
        if (returnvalues.size() > 1) {
            returnvalues.add(0, getAllGoupItem(groupList.size() == selected));
            totalSelectedItem++;
            doAddAll = true;
        } else
            doAddAll = false;

        // The list is empty only when there are no groups at all; then the no-content text shows
        // and the buttons hide.
        if (returnvalues.size() == 0) {
            tvNoContent.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
        } else {
            tvNoContent.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
        }
        tvHeader.setText(getGroupHeader());
        tvHeader.setVisibility(View.VISIBLE);

        return returnvalues;
    }

    private String getGroupHeader() {
        // Both modes use the same filter_forum format string and differ only in the name passed
        // in: the feed name or the forum name.
        if (!showOnlyForumEnabled)
            return String.format(getActivity().getString(R.string.filter_forum), AppSession.getInstance().getObvoMexClient().getFeed_name());
        else
            return String.format(getActivity().getString(R.string.filter_forum), AppSession.getInstance().getObvoMexClient().getForum_name());

    }

    private GroupItem getAllGoupItem(boolean selectedAll) {
        GroupItem groupItem = new GroupItem();
        // The select-all row is a new GroupItem with only its title and selection set.
        groupItem.setTitle(getActivity().getString(R.string.select_all_groups));
        groupItem.setLocallySelected(selectedAll);
        return groupItem;
    }

    public void resetGroupFilter(boolean showOnlyForumEnabled) {
        // Saved ids are cleared before the adapter resets, so a later refresh reads an empty
        // selection.
        prefs.clearGroupList(showOnlyForumEnabled);
        groupNavigationAdapter.resetGroupFilter();
        groupNavigationAdapter.notifyDataSetChanged();
    }

    public void refreshGroupFilter() {
        // Zeroed first because getGroupList adds to the running count rather than starting from 0.
        totalSelectedItem = 0;
        List<GroupItem> returnvalues = getGroupList();
        groupNavigationAdapter.clear();
        // doAddAll and the new count are handed to the existing adapter, which is cleared and
        // refilled rather than rebuilt.
        groupNavigationAdapter.setDoAddAll(doAddAll);
        groupNavigationAdapter.addAll(returnvalues);
        groupNavigationAdapter.setTotalSelectedItems(totalSelectedItem);
        groupNavigationAdapter.notifyDataSetChanged();
    }

    /** Shows this drawer in the activity's container once the forum's groups, which it lists, are loaded. */
    public void showWhenGroupsLoaded(FragmentActivity activity, int containerId) {
        // The group fetch runs on a new thread. The fragment transaction is posted back to the UI
        // thread and skipped if the activity is finishing or destroyed by then.
        new Thread(() -> {
            RestContext.getAllForumGroups();
            activity.runOnUiThread(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                activity.findViewById(containerId).setVisibility(View.VISIBLE);
                // commitAllowingStateLoss lets the commit go through even after the activity has
                // saved its state.
                activity.getSupportFragmentManager().beginTransaction().replace(containerId, this).commitAllowingStateLoss();
            });
        }).start();
    }

    /**
     * Notified after apply or remove has updated the saved groups, just before the drawer closes.
     */
    public interface GroupApplyCallback {
        void onApplyGroupFilter();
    }

    /**
     * Re-marks the items already in the adapter from the saved ids by exact string match, without
     * re-adding items or updating the selected count.
     */
    public void refreshGroupList() {
        List<GroupItem> items = groupNavigationAdapter.getItems();
        ArrayList<String> group = getGroupIds();
        for (GroupItem item : items) {
            if (showOnlyForumEnabled) {
                if (group != null)
                    if (group.contains(String.valueOf(item.get_id()))) {
                        item.setLocallySelected(true);
                    } else {
                        item.setLocallySelected(false);
                    }
            } else {
                if (group != null)
                    if (group.contains(String.valueOf(item.getCms_id()))) {
                        item.setLocallySelected(true);
                    } else {
                        item.setLocallySelected(false);
                    }

            }
        }
        if (groupNavigationAdapter != null)
            groupNavigationAdapter.notifyDataSetChanged();

    }

    private ArrayList<String> getGroupIds() {
        String s = SharedPref.getInstance(getActivity().getApplicationContext()).getGroupList(showOnlyForumEnabled);
        // Example: "_12_34_" splits into "", "12" and "34", because Java drops only trailing empty
        // strings. The blank entry and any "0" are dropped below, giving [12, 34].
        String[] groupArray = s.split("_");
        if (groupArray == null)
            return null;
        ArrayList<String> group = new ArrayList<>();
        for (int i = 0; i < groupArray.length; i++) {
            if (!StringUtils.isBlank(groupArray[i]) && !groupArray[i].equals("0"))
                group.add(groupArray[i]);
        }

        return group;
    }


}
