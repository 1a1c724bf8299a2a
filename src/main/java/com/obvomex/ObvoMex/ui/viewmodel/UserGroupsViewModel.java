/*
 * Keeps its own copy of the shown groups and publishes a fresh copy through userGroupsListLiveData
 * after each change, so observers never hold the list the view model edits. joinGroup and
 * leaveGroup do their work on a new thread and report only through postValue: a failed join or
 * leave goes to responseErrorLiveData, and a failed re-read goes to errorLiveData.
 * getUserGroupItems and the on* methods use setValue, so they must run on the main thread. The on*
 * methods can only replace groups that getUserGroupItems loaded first.
 */
package com.obvomex.ObvoMex.ui.viewmodel;

import android.content.Intent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;

import java.util.ArrayList;

/**
 * The forum groups of a profile (UserGroupActivity): the list shown, joining and leaving. A join or
 * leave reads the group back from the server and tells every screen through a local broadcast
 * (GROUP_JOINED, GROUP_LEFT or GROUP_REQUESTED, the group under "key_group"); the on* methods put
 * a group's new state into the list.
 */
public class UserGroupsViewModel extends ViewModel {

    private final MutableLiveData<ArrayList<GroupItem>> userGroupsListLiveData = new MutableLiveData<>();
    private final MutableLiveData<Response> responseErrorLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> errorLiveData = new MutableLiveData<>();

    private boolean isMainUser;
    private ArrayList<GroupItem> groups = new ArrayList<>();

    public boolean isMainUser() {
        return isMainUser;
    }

    public void setMainUser(boolean mainUser) {
        isMainUser = mainUser;
    }

    public MutableLiveData<ArrayList<GroupItem>> getUserGroupsListLiveData() {
        return userGroupsListLiveData;
    }

    public MutableLiveData<Response> getResponseErrorLiveData() {
        return responseErrorLiveData;
    }

    public MutableLiveData<String> getErrorLiveData() {
        return errorLiveData;
    }

    public void getUserGroupItems(ArrayList<GroupItem> items) {
        // The caller's list is copied, so later changes to it don't reach groups.
        groups = new ArrayList<>(items);
        userGroupsListLiveData.setValue(new ArrayList<>(groups));
    }

    public void joinGroup(GroupItem item) {
        changeMembership(item, true);
    }

    public void leaveGroup(GroupItem item) {
        changeMembership(item, false);
    }

    public void onGroupJoined(GroupItem item) {
        replace(item);
    }

    public void onGroupLeft(GroupItem item) {
        replace(item);
    }

    public void onJoinRequested(GroupItem item) {
        replace(item);
    }

    private void changeMembership(final GroupItem item, final boolean join) {
        new Thread(() -> {
            // The join or leave goes by get_id, while the re-read below goes by getCms_id.
            String id = String.valueOf(item.get_id());
            Response response = join ? RestContext.joinForumGroup(id) : RestContext.leaveForumGroup(id);
            if (response == null || !response.isSuccess()) {
                // A null response is posted as it is, so observers of responseErrorLiveData can
                // receive null.
                responseErrorLiveData.postValue(response);
                return;
            }
            // This happens before the re-read, so the cache is cleared even when the re-read
            // fails.
            AppSession.getInstance().setGroupItemListResponse(null); // the cached groups' memberships are old now
            Response group = RestContext.getForumGroup(String.valueOf(item.getCms_id()));
            if (!(group instanceof GroupItem) || !group.isSuccess()) {
                // An empty string is posted when there is no error message to show.
                errorLiveData.postValue(group != null && group.getRestError() != null ? group.getRestError().getErrorMsg() : "");
                return;
            }
            GroupItem updated = (GroupItem) group;
            // Any status other than JOINED or REQUESTED counts as left, whichever call was made.
            String action = updated.getMembership_status() == GroupItem.GroupState.JOINED ? RestContext.ACTION_GROUP_JOINED
                    : updated.getMembership_status() == GroupItem.GroupState.REQUESTED ? RestContext.ACTION_GROUP_REQUESTED
                    : RestContext.ACTION_GROUP_LEFT;
            LocalBroadcastManager.getInstance(AppDelegate.getAppContext())
                    .sendBroadcast(new Intent(action).putExtra("key_group", updated));
        }).start();
    }

    /** The list with this group (matched by id) in its new state. */
    private void replace(GroupItem item) {
        // Every entry with the same id is replaced, not just the first. With no match the list is
        // unchanged but is still published again.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).get_id() == item.get_id()) groups.set(i, item);
        }
        userGroupsListLiveData.setValue(new ArrayList<>(groups));
    }
}
