/*
 * Lists the signed-in user's direct-message conversations and lets the user act on each one.
 * MessagesLoader reads the rows from the local data context and reloads whenever one of four
 * direct-message broadcast actions arrives. fetchData and the read or remove actions call
 * RestContext, and they also change the local store directly so the list follows without waiting.
 * Tapping a row marks it read and opens the chat. A per-row popup can clear the conversation,
 * ignore or stop ignoring a user, or open a profile. Ignoring runs a blocking request on a worker
 * thread. Stop-ignore goes through the asynchronous API client and is answered in mApiListaner,
 * which is registered only between onStart and onStop.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupMenu;

import androidx.loader.content.Loader;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Nflpa.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.adapter.ConversationAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseListFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ConversationsFragment extends BaseListFragment<DirectMessage>
{
    /**
     * The tag is unique per fragment instance because it joins the class name and hashCode.
     * requestStopIgnoreUser sends with this tag, and mApiListaner subscribes to it, so only
     * responses to this instance's own requests reach the listener.
     */
    private final String TAG_API_LISTENER = ConversationsFragment.class
            .getSimpleName() + hashCode();

    /**
     * Built in onCreate and attached to the list in onActivityCreated, so it is non-null for every
     * later callback that reads it.
     */
    private ConversationAdapter mAdapter;
    /**
     * Holds the recipient id of the message whose popup was opened last, and only when that
     * message's owner is not verified. onAPIResult reads it when a StopIgnoreUser response
     * arrives, so the result applies to whichever popup set it most recently.
     */
    private String ignoreUserId = null;
    /**
     * Receives taps on sub-views inside a row. The more button opens the popup, the avatar opens
     * the owner's profile, and any other view id is ignored.
     */
    private OnSubItemClickListener<DirectMessage> onMoreClickListener = new OnSubItemClickListener<DirectMessage>()
    {
        public void onClick(View view, DirectMessage item, int position)
        {
            int viewId = view.getId();
            if (viewId == R.id.message_more)
            {
                showPopupMenu(view, item);
            }
            else if (viewId == R.id.user_avatar)
            {
                // A message without an owner has no profile to show, so the avatar tap does
                // nothing.
                if (item.getOwner() != null)
                {
                    openUserProfile(GuestUser.from(item.getOwner()));
                }
            }
        }
    };

    private void openUserProfile(GuestUser user)
    {
        // If the activity reports that this user's profile is already attached to a feed topic,
        // nothing new is opened.
        if (getBaseActivity().isUserProfileAttachedToFeedTopic(user))
        {
            return;
        }

        MainUser mainUser = AppSession.getInstance().getMainUser();
        // This is the VIP gate. When profile access is limited to VIPs and a signed-in main user
        // is not a VIP, the subscription popup opens instead. A null main user skips the gate and
        // opens the profile.
        if (AppUtils.isAccessToUserProfileToVip() && (mainUser != null && !mainUser.isObvoMexVip()))
        {
            // The popup uses NewVipPopupFragment when the new subscription flow is enabled and
            // BecomeVIPFragment otherwise.
            new DialogActivity.Builder(getActivity())
                    .fragmentClass((AppUtils.isNewSubscriptionEnable()) ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                    .dimBackground(true)
                    .enableCloseButton(true)
                    .show();
        }
        else
        {
            ApplicationPager.openProfile(getActivity(), user.toBundle());
        }
    }

    private void showConversationChat(Bundle bundle, String conversationId)
    {
        ApplicationPager.openConversationChat(getActivity(), bundle, conversationId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setAdapter(mAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The adapter receives the visibility hint as it stands at creation time. Later changes to
        // the hint are not passed to it.
        mAdapter = new ConversationAdapter(getActivity(),getUserVisibleHint());
        mAdapter.setOnSubItemClickListener(onMoreClickListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        // Menus, layouts and strings come from the base R class, while some view ids come from the
        // Nflpa R class imported above. Both are used side by side.
        inflater.inflate(com.obvomex.ObvoMex.R.menu.directmessages_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == com.obvomex.ObvoMex.R.id.mark_all_as_read)
        {
            markAllRead();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void markAllRead()
    {
        // The server is told to mark everything read even when the list is empty. The local update
        // and the broadcast below run only when there are rows.
        RestContext.readAllMyActivityConversations();
        List<DirectMessage> markedMessages = new ArrayList<DirectMessage>();
        int totalItems = mAdapter.getCount();
        // Every row currently in the adapter is flagged read in memory. For example, with 3 rows,
        // all three are flagged and collected into one batch.
        for (int i = 0; i < totalItems; i++)
        {
            DirectMessage message = mAdapter.getItem(i);
            message.setHasRead(true);
            markedMessages.add(message);
        }
        if (markedMessages.size() > 0)
        {
            mAdapter.notifyDataSetChanged();
            // The 3 flagged messages from the example are written to the local store in a single
            // call. The DIRECT_MESSAGE_UPDATED broadcast that follows is one of the actions
            // MessagesLoader observes, so the list reloads from the store.
            AppDelegate.getDataContext().updateDirectMessages(markedMessages);
            getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected String getNoContentText()
    {
        return getString(com.obvomex.ObvoMex.R.string.text_no_direct_messages);
    }

    @Override
    protected void fetchData()
    {
        // Only starts a server fetch. The rows shown come from MessagesLoader reading the data
        // context, not from a return value here.
        RestContext.getDirectMessages();
    }

    private void removeMessage(String objectId)
    {
        RestContext.removeMessage(objectId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(com.obvomex.ObvoMex.R.layout.fragment_list_view,
                container, false);

        // The CMS primary color tints both distance views and the progress bar, so the screen
        // follows the configured theme.
        int obvoMexPrimaryColor     = AppUtils.getObvomexPrimaryColorCms(getContext());
        view.findViewById(com.obvomex.ObvoMex.R.id.relative_distance).setBackgroundColor(obvoMexPrimaryColor);
        view.findViewById(com.obvomex.ObvoMex.R.id.linear_distance).setBackgroundColor(obvoMexPrimaryColor);
        AppUtils.setProgressColor(getContext(),view,R.id.progressbar);
        // Runs on every view creation, so ids recorded as read from push notifications are applied
        // to the store before the list loads.
        updateListWithPushNotificationReads();
        return view;
    }

    private void updateListWithPushNotificationReads(){

        // The set holds direct-message ids recorded as read from push notifications that may not
        // yet be applied to the local store.
        Set<String> directMessageList = SharedPref.getInstance(getActivity()).getReadDirectMessges();

        if(directMessageList != null){

            Iterator<String> iterator = directMessageList.iterator();
            while (iterator.hasNext()) {
                String pushId = iterator.next();
                // An id is dropped only when the data context reports success. The rest stay for a
                // later pass. For example, a stored set {a, b} where only a succeeds is written
                // back as {b}.
                if(AppDelegate.getDataContext().markAsReadConversationPushNotification(pushId))iterator.remove();
            }
            SharedPref sharedPref = SharedPref.getInstance(getActivity());
            sharedPref.setReadDirectMessges(directMessageList);
        }

    }
    private void updateSharedPrefNotification(String directMessageId){

        // Removes one id after its conversation has been read through the list. The set is written
        // back even when null was read.
        Set<String>  directMessageList = SharedPref.getInstance(getActivity()).getReadDirectMessges();

        if(directMessageList != null){

            directMessageList.remove(directMessageId);
        }
        SharedPref sharedPref = SharedPref.getInstance(getActivity());
        sharedPref.setReadDirectMessges(directMessageList);

    }
    @Override
    public void onListItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DirectMessage msg = mAdapter.getItem(position);
        // The steps run in this order: mark read on the server, mark read locally, refresh the
        // rows, open the chat, then drop the id from the pending push-read set. The owner is
        // dereferenced without a check here, so a row opened this way must have an owner.
        RestContext.readMyActivityConversation(msg.getCreatedById(), msg.getObjectId());
        AppDelegate.getDataContext().markAsReadConversation(msg.getObjectId());
        mAdapter.notifyDataSetChanged();
        showConversationChat(msg.getOwner().toBundle(), msg.getConversationId());
        updateSharedPrefNotification(msg.getObjectId());
    }

    public void showPopupMenu(View view, final DirectMessage directMessage)
    {
        final PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(com.obvomex.ObvoMex.R.menu.conversation_popupmenu);

        GuestUser owner = GuestUser.from(directMessage.getOwner());
        // An owner counts as verified when the flag is "true" or "1", ignoring case. Verified
        // owners get neither the ignore item nor the stop-ignore item.
        if (owner != null && !StringUtils.isBlank(owner.getVerified()) && (owner.getVerified().equalsIgnoreCase("true") || owner.getVerified().equalsIgnoreCase("1")))
        {
            AppUtils.hideFromMenu(com.obvomex.ObvoMex.R.id.menu_ignore_user, popupMenu);
            AppUtils.hideFromMenu(com.obvomex.ObvoMex.R.id.menu_stop_ignore_user, popupMenu);
        }
        else
        {
            ignoreUserId = directMessage.getRecipientId();
            MainUser loginUser = AppDelegate.getUserManager().getUser();
            // A null ignored-users list counts as "not ignored". Exactly one of the two items is
            // shown, based on whether the recipient id is in the list.
            if (loginUser.getIgnoredUsers() != null && loginUser.getIgnoredUsers().contains(directMessage.getRecipientId()))
            {
                AppUtils.hideFromMenu(com.obvomex.ObvoMex.R.id.menu_ignore_user, popupMenu);
                AppUtils.showFromMenu(com.obvomex.ObvoMex.R.id.menu_stop_ignore_user, popupMenu);
            }
            else
            {
                AppUtils.showFromMenu(com.obvomex.ObvoMex.R.id.menu_ignore_user, popupMenu);
                AppUtils.hideFromMenu(com.obvomex.ObvoMex.R.id.menu_stop_ignore_user, popupMenu);
            }
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem item)
            {
                int itemId = item.getItemId();
                if (itemId == com.obvomex.ObvoMex.R.id.menu_clear)
                {
                    // Clearing removes the conversation at once, without asking the user to
                    // confirm.
                    removeConversation(directMessage);
                    popupMenu.dismiss();
                    return true;
                }
                else if (itemId == com.obvomex.ObvoMex.R.id.menu_ignore_user)
                {
                    showIgnoreUserDialog(directMessage);
                    popupMenu.dismiss();
                    return true;
                }
                else if (itemId == com.obvomex.ObvoMex.R.id.menu_show_profile)
                {
                    // Applies the same VIP gate as openUserProfile, but without the feed-topic
                    // check. The popup is dismissed explicitly only on the branch that opens the
                    // profile.
                    MainUser mainUser = AppSession.getInstance().getMainUser();
                    if (AppUtils.isAccessToUserProfileToVip() && (mainUser != null && !mainUser.isObvoMexVip()))
                    {
                        new DialogActivity.Builder(getActivity())
                                .fragmentClass((AppUtils.isNewSubscriptionEnable()) ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                .dimBackground(true)
                                .enableCloseButton(true)
                                .show();
                    }
                    else
                    {
                        GuestUser user = GuestUser.from(directMessage.getOwner());
                        if (user != null)
                        {
                            ApplicationPager.openProfile(getActivity(), user.toBundle());
                        }
                        popupMenu.dismiss();
                    }
                    return true;
                }
                else if (itemId == com.obvomex.ObvoMex.R.id.menu_stop_ignore_user)
                {
                    // With an empty recipient id, no request is sent, but the click still counts
                    // as handled.
                    if (!TextUtils.isEmpty(directMessage.getRecipientId()))
                    {
                        requestStopIgnoreUser(directMessage.getRecipientId());
                    }
                    return true;
                }
                // Returning false leaves unknown items to any other handler.
                return false;
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener()
        {
            @Override
            public void onDismiss(PopupMenu menu)
            {
            }
        });
        popupMenu.show();
    }


    private void requestStopIgnoreUser(String userId)
    {
        // The progress dialog stays up until a response carrying TAG_API_LISTENER reaches
        // mApiListaner, which dismisses it.
        showProgressDialog(com.obvomex.ObvoMex.R.string.dialog_msg_wait);
        APIRequest.Builder builder = RequestBuilder.getBuilder();
        builder.setPathIds(userId);
        AppDelegate.getAPIClient().request(
                RequestType.StopIgnoreUser, builder.build(), TAG_API_LISTENER);
    }

    /**
     * Removes the row first, then deletes the conversation from the local store. The store returns
     * the messages it held, and each one is deleted on the server. For example, a conversation of
     * 4 messages leads to 4 removeMessage calls.
     */
    private void removeConversation(DirectMessage message)
    {
        mAdapter.remove(message);
        mAdapter.isEmpty();
        List<DirectMessage> messages = AppDelegate.getDataContext().deleteConversation(message);
        for (DirectMessage msg : messages)
        {
            removeMessage(msg.getObjectId());
        }
    }

    @Override
    public Loader<List<DirectMessage>> onCreateLoader(int loaderId, Bundle args)
    {
        // The loader id and arguments are ignored, so every request gets a new MessagesLoader.
        return new MessagesLoader(getActivity());
    }

    private void showIgnoreUserDialog(final DirectMessage directMessage)
    {
        final GuestUser user = GuestUser.from(directMessage.getOwner());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(com.obvomex.ObvoMex.R.string.label_confer_ignore_user)
                .setMessage(getString(com.obvomex.ObvoMex.R.string.ignore_user_confirmation_msg, user.getDisplayName()));

        // Only the positive button goes on to the ignore request. The dialog is dismissed before
        // the request starts, and that request shows its own progress dialog.
        builder.setPositiveButton(getString(com.obvomex.ObvoMex.R.string.menu_ignore_user), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                requestIgnoreUser(directMessage);
            }
        });

        builder.setNegativeButton(com.obvomex.ObvoMex.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton is called after show(), because the dialog's buttons exist only once it is
        // displayed. Both buttons get the CMS primary color and lose all-caps styling.
        Button btNeg = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btNeg != null)
        {
            btNeg.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btNeg.setAllCaps(false);
        }
        Button btnPos = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnPos != null)
        {
            btnPos.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btnPos.setAllCaps(false);
        }
    }

    private void requestIgnoreUser(final DirectMessage directMessage)
    {
        showProgressDialog(com.obvomex.ObvoMex.R.string.dialog_msg_wait);

        // The request is synchronous, so it runs on a new thread to keep the UI thread free. Every
        // outcome is handed back through runOnUiThread, because dialogs and the adapter may only
        // be touched there.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                final GuestUser ignoredUser = GuestUser.from(directMessage.getOwner());
                // The ignored user is the message owner, not the recipient id that ignoreUserId
                // holds.
                builder.setPathIds(ignoredUser.getId());
                Response response = AppDelegate.getAPIClient().requestSync(
                        RequestType.IgnoreUser, builder.build());
                // On failure, the progress dialog is closed and a warning is shown. No local state
                // changes.
                if (!response.isSuccess())
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            dismissProgressDialog();
                            showAlert(getString(com.obvomex.ObvoMex.R.string.warning_msg_change_not_effected));
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // On success, the owner's id is added to the ignored users and saved,
                            // the discussion messages by that user are removed locally, and the
                            // row is removed. If the list is now empty, a refresh starts. Finally
                            // the conversation is deleted locally and a confirmation is shown.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(ignoredUser.getId());
                            AppDelegate.getUserManager().save();
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(ignoredUser.getId());
                            mAdapter.remove(directMessage);
                            dismissProgressDialog();
                            if (mAdapter.isEmpty())
                            {
                                startRefreshing();
                            }

                            AppDelegate.getDataContext().deleteConversation(directMessage);
                            showAlert(getString(com.obvomex.ObvoMex.R.string.message_user_has_been_ignored));
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Loads all conversations from the local data context off the main thread. The observer
     * reloads it whenever any of the four direct-message broadcast actions is received, including
     * the one sent by markAllRead.
     */
    private static class MessagesLoader extends BaseLoader<DirectMessage>
    {
        public MessagesLoader(Context context)
        {
            super(context);
        }

        @Override
        protected BroadcastReceiver createObserver()
        {
            return new BaseObserver<DirectMessage>(this,
                    "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES",
                    "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED",
                    "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_REMOVED",
                    "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED");
        }

        public List<DirectMessage> loadInBackground()
        {
            return AppDelegate.getDataContext().getConversations();
        }
    }

    private void showAlert(String alertMessage)
    {
        // A single-button alert titled with the client name, tinted with the same primary color as
        // the ignore dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(com.obvomex.ObvoMex.R.string.client_name)
                .setMessage(alertMessage);

        builder.setPositiveButton(getString(com.obvomex.ObvoMex.R.string.button_ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int arg1)
            {
                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button btNeg = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btNeg != null)
        {
            btNeg.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            btNeg.setAllCaps(false);
        }
    }

    /**
     * Handles only responses whose tag was subscribed in init. Responses that arrive while the
     * fragment is stopped are not delivered here.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner()
    {
        @Override
        protected void init()
        {
            addSubscription(TAG_API_LISTENER);
        }

        @Override
        protected void onAPIResult(String tag, Response response)
        {
            // Any response reaching this listener closes the progress dialog, whatever its request
            // type or outcome.
            if (isShowingProgress())
            {
                dismissProgressDialog();
            }
            RequestType requestType = response.getRequestType();
            switch (requestType)
            {
                case StopIgnoreUser:
                    // The stop-ignore result uses the recipient id saved by the last popup. On
                    // success, the id is removed from the ignored users and saved, the menu is
                    // rebuilt, a preference flag records the action, and the store keeps that
                    // user's direct messages. On failure, only the progress dialog is closed.
                    if (response.isSuccess() && !TextUtils.isEmpty(ignoreUserId))
                    {
                        AppDelegate.getUserManager().getUser().getIgnoredUsers().remove(ignoreUserId);
                        AppDelegate.getUserManager().save();
                        getActivity().invalidateOptionsMenu();
                        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                        AppDelegate.getDataContext().retainDirectMessageByUserId(ignoreUserId);
                    }
                    break;
            }
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        // The listener is registered here and unregistered in onStop, so it receives results only
        // while the fragment is started.
        AppDelegate.getAPIClient().registerListener(mApiListaner);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

}
