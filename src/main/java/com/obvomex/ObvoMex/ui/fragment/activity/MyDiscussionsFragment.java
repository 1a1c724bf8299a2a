/*
 * Shows the signed-in user's discussion groups in a list that a loader reads from local storage
 * and reloads when discussion broadcasts arrive. Tapping a row marks the group read and opens its
 * chat on a worker thread, with or without a news-feed card fetched by the group's alt id. A row's
 * more button offers leaving the group, and its avatar opens the creator's profile unless VIP
 * rules block it. onStart registers the API listener and triggers a socket connection check
 * through LiveData, and onStop unregisters the listener. Marking everything read updates storage
 * and sends a broadcast that the loader listens for.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Nflpa.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.adapter.MyDiscussionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseListFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Years;
import org.joda.time.format.DateTimeFormat;

public class MyDiscussionsFragment extends BaseListFragment<UserDiscussionGroup> {

    /**
     * Also used as the subscription key that the API listener registers in its init.
     */
    public static final String TAG = "MyDiscussionsFragment";
    protected AbsListView mListView;

    /**
     * Created in onCreate and shared by the click handlers, markAllRead and the leave action; the
     * loader's results are shown through it.
     */
    private MyDiscussionAdapter mAdapter;
    /**
     * Its value carries no data; setting it only signals the observer in onCreate to run the
     * socket connection check.
     */
    private MutableLiveData<Object> connectSocketLiveData;

    /**
     * Handles only RedeemInvite results. It is registered in onStart and unregistered in onStop,
     * so results reach it only while the fragment is started.
     */
    private final SimpleClientAPIListaner mApiListener = new SimpleClientAPIListaner () {

        @Override
        protected void init() {
            addSubscription(TAG);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // The progress dialog is closed for every result type, before the switch picks out the
            // one it handles.
            dismissProgressDialog();
            RequestType requestType = response.getRequestType();
            switch (requestType) {
                case RedeemInvite:
                    if(response.isSuccess()) {
                        // On success the list shows its refresh state and a new server fetch is
                        // requested.
                        startRefreshing();
                        fetchData();
                    } else {
                        getBaseActivity().showResponseError(response);
                    }
                    break;
            }
        }
    };

    /**
     * Sorts taps on views inside a row by view id: the more button opens the leave popup, the
     * avatar opens the creator's profile, and other ids are ignored.
     */
    private final OnSubItemClickListener<UserDiscussionGroup> mItemMoreClickListener = new OnSubItemClickListener<UserDiscussionGroup>(){

        @Override
        public void onClick(View view, final UserDiscussionGroup discussionGroup, int position) {

            int id = view.getId();
            if(id == R.id.message_more){
                showPopupMenu(view,discussionGroup);
            }
            else if(id==R.id.user_avatar){
                MainUser user = AppSession.getInstance().getMainUser();
                // With no session user the tap does nothing.
                if (user == null) {
                    return;
                }

                // Profiles are VIP-only: non-VIP users get the VIP popup instead
                if(AppUtils.isAccessToUserProfileToVip() && !user.isObvoMexVip()){
                    new DialogActivity.Builder(getActivity())
                            .fragmentClass(AppUtils.isNewSubscriptionEnable()?NewVipPopupFragment.class:BecomeVIPFragment.class)
                            .dimBackground(true)
                            .enableCloseButton(true)
                            .show();
                    return;
                }

                // The group's creator is turned into a GuestUser so the profile screen can receive
                // it as a bundle.
                GuestUser mUser = GuestUser.from(discussionGroup.getCreatedByUser());
                ApplicationPager.openProfile(getActivity(), mUser.toBundle());
            }

        }
    };

    /**
     * onCreate has already run, so the adapter passed here is never null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter(mAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the mark_all_as_read menu item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        mAdapter = new MyDiscussionAdapter(getActivity());
        mAdapter.setOnSubItemClickListener(mItemMoreClickListener);

        connectSocketLiveData = new MutableLiveData<>();
        // The observer is tied to this fragment's lifecycle, so LiveData calls it only while the
        // fragment is at least started and drops it when the fragment is destroyed.
        connectSocketLiveData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object obj) {
                startListenGroupChat();
            }
        });
    }

    @Override
    protected String getNoContentText() {
        return getString(com.obvomex.ObvoMex.R.string.text_no_active_discussions);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListener);
        // Each start sets a new value, which causes one socket check once the fragment is active.
        connectSocketLiveData.setValue(new Object());
    }

    /**
     * Launches a connection only when the service reports no connected socket, so a restart does
     * not ask for a second connection while one is open.
     */
    private void startListenGroupChat() {
        if (!SocketIOService.isSocketConnected()) {
            // connect the socket to listen for group chat
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //Clearing all the header option menus items
        getBaseActivity().invalidateOptionsMenu();
        AppDelegate.getAPIClient().unregisterListener(mApiListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == com.obvomex.ObvoMex.R.id.mark_all_as_read) {
            markAllRead();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the read flag on every non-null adapter item and swaps in its local id so the storage
     * update targets the stored rows. With an empty adapter nothing is updated, saved or
     * broadcast. The broadcast action is one that DiscussionGroupLoader's observer listens for, so
     * the list reloads from storage.
     */
    public void markAllRead() {
        List<UserDiscussionGroup> readGroups = new ArrayList<>();

        int count = mAdapter.getCount();
        for(int i = 0; i < count; i++) {
            UserDiscussionGroup group = mAdapter.getItem(i);
            if(group != null) {
                group.setLastMessageHasRead(true);
                // If no stored group has this object id, the item's id becomes -1.
                group.setId(getGroupLocalId(group.getObjectId()));
                readGroups.add(group);
            }
        }
        if(readGroups.size() > 0){
            mAdapter.notifyDataSetChanged();
            AppDelegate.getDataContext().updateUserDiscussionGroup(readGroups);
            //Notifying to discussion list
            getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS"));
        }
    }

    //get the local id of the group, return -1 if not found
    private Long getGroupLocalId(String objectId){
        if(StringUtils.isBlank(objectId)){
            return (long) -1;
        }
        List<UserDiscussionGroup> groups = AppDelegate.getDataContext().getAllUserDiscussionGroupDao();
        for(int i=0;i<groups.size();i++){
            if(groups.get(i).getObjectId().equals(objectId)){
                return groups.get(i).getId();
            }
        }
        return (long)-1;
    }

    @Override
    protected void fetchData() {
        // The return value is not used; rows come from what DiscussionGroupLoader reads from the
        // data context.
        RestContext.getUserDiscussions(false);
    }

    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Guards a click that arrives before onCreate has created the adapter.
        if (mAdapter == null) {
            return;
        }

        UserDiscussionGroup item = mAdapter.getItem(position);
        if (item != null) {
            // The chat is opened first, on its own thread; the read flag is then set in memory and
            // saved while that work runs.
            openCard(item.getObjectId());
            // Mark read
            item.setLastMessageHasRead(true);
            AppDelegate.getDataContext().setHasReadUserDiscussionGroup(item);
        }
    }

    /**
     * Shows the wait dialog on the calling thread and does all network work on a new thread. There
     * are three outcomes: a group with a blank alt id opens a plain chat; a card with no item also
     * opens a plain chat; otherwise the card's discussion group is resolved and the chat opens
     * with the card data on the UI thread.
     */
    private void openCard(final String groupId) {

        showProgressDialog(com.obvomex.ObvoMex.R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking request, which is why this runs off the main thread.
                Response groupResponse = RestContext.getGroup(groupId);
                if (!groupResponse.isSuccess()) {
                    // dissmissDialog is used here because the dialog must be closed on the UI
                    // thread.
                    dissmissDialog();
                    return;
                }

                final Group group = (Group) groupResponse;
                if (groupResponse.isSuccess()) {
                    if(group != null) {
                        if(StringUtils.isBlank(group.getAlt_id())) {
                            ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), group);
                            dissmissDialog();
                        } else {
                            try {
                                // When no access token exists getSingleNewsFeedItem returns null,
                                // and the call on the null card throws; the catch below handles
                                // that and any other exception by closing the dialog.
                                final SingleCard card = (SingleCard) getSingleNewsFeedItem(group.getAlt_id());
                                final NewsFeedItem item = card.getCard();
                                if(item == null){
                                    ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), group);
                                    dissmissDialog();
                                    return;
                                }
                                // May create a new group over the network; a null result means
                                // getGroup already reported the failure.
                                final Group discussion = getGroup(item);
                                if(discussion==null){
                                    dissmissDialog();
                                    return;
                                }

                                // Run on UiThread code
                                getBaseActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The resolved group is saved as JSON under group_key,
                                        // while the bundle's group entry is null, so the group
                                        // reaches the chat only through shared preferences.
                                        String Json = new Gson().toJson(discussion);
                                        SharedPref.getInstance(getBaseActivity()).setValueByKey("group_key", Json);
                                        Bundle bundle = new Bundle();

                                        bundle.putBundle("group", null);
                                        bundle.putBundle("newsfeeditem", item.toBundle());
                                        bundle.putBoolean("status", false);
                                        if(item.getStream_url() != null){
                                            bundle.putString("stream_url", item.getStream_url());
                                        }

                                        // Live video chat cards are not opened; a one-button
                                        // dialog with the not-accessible message is shown.
                                        if(item.getContent().isLiveVideoChat()) {
                                            dismissProgressDialog();
                                            ((ParentBaseActivity) MyDiscussionsFragment.this.getActivity()).showDialogWithOneButton(getString(com.obvomex.ObvoMex.R.string.msg_card_not_accessible), "Ok", null);
                                        } else {
                                            dismissProgressDialog();
                                            ApplicationPager.openDiscussionChatWithCardUi(getActivity(), bundle);
                                            dismissProgressDialog();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                dissmissDialog();
                            }
                        }
                    }
                } else {
                    dissmissDialog();
                    return;
                }
            }
        }).start();

    }


    /**
     * Lets worker threads close the progress dialog by posting the call to the UI thread.
     */
    private void dissmissDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Chooses by the item's discussion id: when it is blank, an alt group is created and its id
     * recorded on the item; otherwise the existing group is fetched. On failure the response error
     * is shown and null returned. It is called from openCard's worker thread.
     */
    private Group getGroup(NewsFeedItem item)
    {
        // Check if the group exists
        String discussionId = item.getAftyDiscussionId();
        if(StringUtils.isBlank(discussionId)) {
            // Create a new group
            Response createGroupResponse = RestContext.createAltGroup(getContext(), item);
            if(!createGroupResponse.isSuccess()) {
                getBaseActivity().showResponseError(createGroupResponse);
                return null;
            }
            Group aftyGroup = (Group) createGroupResponse;
            // The same item later fills the newsfeeditem bundle, so the chat receives the new
            // group id.
            item.setAftyDiscussionId(aftyGroup.getId());
            return aftyGroup;
        } else {
            // Group exists
            Response getGroupResponse = RestContext.getGroup(discussionId);
            if(!getGroupResponse.isSuccess()) {
                getBaseActivity().showResponseError(getGroupResponse);
                return null;
            }
            return (Group) getGroupResponse;
        }
    }

    /**
     * Builds a single-card request from the current location, a fixed topic, and age and gender
     * for signed-in non-guest users. It returns null when no access token is available, and
     * otherwise the server response.
     */
    private Response getSingleNewsFeedItem(String altId) {

        String lat = null;
        String longitude = null;


        Location currentLocation = AppDelegate.getInstance().getCurrentLocation();
        if (currentLocation != null) {
            // String concatenation turns each coordinate into decimal text; with no known location
            // both values stay null.
            lat = "" + currentLocation.getLatitude();
            longitude = "" + currentLocation.getLongitude();
        }


        final OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
        if (AppDelegate.getInstance() == null) {
            dismissProgressDialog();
            showWarningDialog("unable to retrieve access audioToken");
            return null;
        }

        Response response = null;
        final String topic = "VirtualReality";
        String userAge = null;
        String userGender = null;
        if (AppSession.getInstance().getMainUser() != null && !AppSession.getInstance().getMainUser().isGuest()) {
            // Populate the age and the gender into the single-card request
            try {
                if(!StringUtils.isBlank(AppSession.getInstance().getMainUser().getBirthDate())) {
                    //Validating and converting birth date
                    DateTime date = DateTime.parse(DateUtils
                            .formatBirthDate(AppSession.getInstance().getMainUser().getBirthDate()), DateTimeFormat.forPattern("MM/dd/yyyy"));

                    DateTime current = DateTime.now();
                    // The age counts whole years from the full birth date, so a birthday not yet
                    // reached this year is not counted.
                    userAge = Years.yearsBetween(date, current).getYears() + "";
                }
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
                userAge = null;
            }

            userGender = AppSession.getInstance().getMainUser().getGender();
            // Gender is sent in lower case, and stays null when the user has none.
            if(userGender != null)
                userGender = userGender.toLowerCase();
        } else {
            userAge = null;
            userGender = null;
        }

        if (accessToken != null) {
            response = RestContext.getSingleItem(accessToken.getAccessToken(), altId + "", topic,
                    lat, longitude, userAge, userGender, false, getActivity() );
        }
        return response;
    }

    /**
     * Shows the row's popup menu; only the leave item is handled, and any other item returns false
     * and is passed on.
     */
    public void showPopupMenu(View v,final UserDiscussionGroup discussionGroup) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        popup.inflate(com.obvomex.ObvoMex.R.menu.mydiscussion_popupmenu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == com.obvomex.ObvoMex.R.id.menu_leave) {
                    // The popup is dismissed only after the removal has started.
                    removeConversation(discussionGroup);
                    popup.dismiss();
                    return true;
                }
                return false;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
            }
        });
        popup.show();
    }

    /**
     * The row leaves the adapter at once, before the server call finishes. Storage is cleared only
     * when the request succeeds, so after a failure a later reload from storage can show the group
     * again.
     */
    public void removeConversation(final UserDiscussionGroup discussionGroup){
        mAdapter.remove(discussionGroup);
        mAdapter.isEmpty();
        removeConversationSync(discussionGroup.getObjectId());
    }

    /**
     * Returns null when no user is signed in, and that null is then used as the first path id.
     */
    private static String getUserId() {
        MainUser user =
                AppDelegate.getUserManager().getUser();
        return user == null ? null : user.getId();
    }

    private void removeConversationSync(final String objectId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Check access audioToken is available or not
                if (ObvoMexOAuthManager.getAccessToken() == null) {
                    showWarningDialog(getString(com.obvomex.ObvoMex.R.string.error_access_token_not_found));
                    return;
                }
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                // The path ids are the user id and then the group's object id.
                builder.setPathIds(MyDiscussionsFragment.getUserId(),objectId);
                APIRequest apiRequest = builder.build();
                // A synchronous request, which is why it runs on its own thread.
                Response response = AppDelegate.getAPIClient().requestSync(RequestType.RemoveGroup, apiRequest);
                if (response.isSuccess()) {
                    AppDelegate.getDataContext().clearUserDiscussionbyObjectID(objectId);
                }

            }
        }).start();

    }

    @Override
    public Loader<List<UserDiscussionGroup>> onCreateLoader(int i, Bundle bundle) {
        return new DiscussionGroupLoader(getActivity());
    }

    /**
     * Reads discussions from the data context in the background; its observer listens for
     * discussion message and user discussion group broadcasts, and markAllRead sends the second of
     * these.
     */
    private static class DiscussionGroupLoader extends BaseLoader<UserDiscussionGroup> {

        public DiscussionGroupLoader(Context context) {
            super(context);
        }

        @Override
        protected BroadcastReceiver createObserver() {
            return new BaseObserver<>(this,
                    "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES",
                    "com.obvomex.ObvoMex.intent.action.USER_DISCUSSION_GROUPS");
        }

        @Override
        public List<UserDiscussionGroup> loadInBackground() {
            return AppDelegate.getDataContext().getDiscussions();
        }

    }

}
