/*
 * Runs the chat screen for one direct-message conversation with one other user. onCreate builds
 * the partner User from the fragment arguments, and onActivityCreated installs the adapter.
 * fetchData sends the DIRECT_MESSAGES broadcast and asks the server for messages after
 * lastSyncMessageId, while MessagesLoader reads stored messages from the local data context. Sent
 * messages go into the adapter first under a local id and are then handed to MessagesService.
 * Between onStart and onStop a receiver handles report, ignore, network and new-message events,
 * and a LiveData trigger keeps the socket connected while the fragment is active.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.loader.content.Loader;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.data.MessagesService;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DirectMessageAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ConversationChatFragment extends BaseChatFragment<DirectMessage> {

    /**
     * Created in onActivityCreated, so it is null before then; only the loader's offset counter
     * checks for that, and the other methods expect it to exist.
     */
    private DirectMessageAdapter mAdapter;
    /**
     * Read from the hosting activity's intent, not from the arguments; when it is blank, fetchData
     * makes no server request.
     */
    private String mConversationId;
    /**
     * The conversation partner, always non-null after onCreate; the loader and the report request
     * use its object id rather than mConversationId.
     */
    private User mConversation;
    /**
     * Used only as a trigger: the posted value is ignored, and the lifecycle-bound observer turns
     * each setValue into a connectSocket call while the fragment is active.
     */
    private MutableLiveData<Object> connectSocketLiveData;
    /**
     * Remembers the sync id of the last server fetch, so loadMore can refuse to repeat the same
     * request.
     */
    private String lastSyncMessageId = null;


    public ConversationChatFragment() {
        // Without this flag the fragment's onCreateOptionsMenu would not be called.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The report menu is shown unless the partner is verified, with the flag compared
        // case-insensitively to "true" or "1"; "TRUE" hides it, while "0", null or a null partner
        // show it.
        if (mConversation == null || mConversation.getIsVerified() == null || !(mConversation.getIsVerified().equalsIgnoreCase("true") || mConversation.getIsVerified().equalsIgnoreCase("1")))
            inflater.inflate(R.menu.conversation_chat_popupmenu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle item selection
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_report_user) {
            // Consumes the report item by opening the confirmation dialog; every other item goes
            // to the superclass.
            showReportUserConfermationDialog();
            return true;
        } else
            return super.onOptionsItemSelected(item);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConversationId = getActivity().getIntent().getStringExtra("conversation_id");
        mConversation = User.formBundle(getArguments());
        if (mConversation == null) {
            // Fallback when the arguments do not hold a User: they are read as a GuestUser, and
            // its id, username, verification and name fields are copied into a new User, so later
            // code deals only with User.
            GuestUser user = (GuestUser) ConversionHelper.objectFromBundle(getArguments());
            mConversation = new User();
            mConversation.setObjectId(user.getId());
            mConversation.setUsername(user.getUsername());
            mConversation.setIsVerified(user.getVerified());
            mConversation.setIs_validated(user.getIsValidated());
            mConversation.setFirst_name(user.getFirstName());
            mConversation.setLast_name(user.getLastName());

        }
        setShowLockonComment(false);
        connectSocketLiveData = new MutableLiveData<>();
        // Bound to this fragment's lifecycle, so a value set in onStart or on a network change
        // reaches connectSocket only while the fragment is started.
        connectSocketLiveData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                connectSocket();
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText etMessage = view.findViewById(R.id.message_edittext);
        etMessage.setHint(getString(R.string.direct_message_hint));
        setSendButtonText(R.string.send);
        // Mention suggestions are turned on only when the client's registration controls allow
        // them.
        if (AppSession.getInstance().getObvoMexClient().getRegistration_controls().isShowMentionSuggestion())
            setMentionEnabled();

    }

    @Override
    protected String getNoContentText() {
        // The empty-state text names the partner by display name.
        return getString(R.string.text_start_convo_with, mConversation.getDisplayName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        User user = AppDelegate.getDataContext().getLocalUser();
        // The adapter is given both the partner and the local user, so it can tell the two sides
        // of the chat apart.
        mAdapter = new DirectMessageAdapter(getActivity(), mConversation, user);
        mAdapter.setOnSubItemClickListener(mMessageClickListener);
        setAdapter(mAdapter);

    }


    @Override
    protected boolean loadMore() {
        // An empty or missing adapter never pages; only a non-empty list can ask for more.
        if (mAdapter != null && !mAdapter.isEmpty()) {

            // Example: the first call with id "a" stores "a", fetches and returns true; a second
            // call while the adapter still reports "a" returns false. A null id always fetches.
            String syncMessageId = mAdapter.getLastSyncedId();
            if (syncMessageId != null && syncMessageId.equals(lastSyncMessageId))
                return false;
            else {
                lastSyncMessageId = syncMessageId;
                fetchData();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSendMessage(String message, String imageUrl, String videoUrl, Bitmap imageBitmap) {
        // The message is shown at once as a local entry; the returned localId is sent with the
        // request.
        String localId = mAdapter.addLocalMessage(message, imageBitmap);
        scrollListToBottom();

        // The DIRECT_MESSAGE_ADDED broadcast also carries a localId, which the receiver hands to
        // addOrUpdateRemoteItem together with the server message.
        MessagesService.sendDirectMessage(getActivity(), mConversation.getObjectId(), message, imageUrl, videoUrl, localId);

        // The event is recorded with an empty property map.
        HashMap<String, Object> properties = new HashMap<>();
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Direct Messages", properties);
        AppDelegate.getInstance().getGoogleAnalyticsProvider()
                .sendGAEvent("Direct Messages", "Direct Messages", "Direct Messages");

        TammAnalyticsManager.callNewTammAnalytics("post_gift_directmsg","DirectMsg",false,null, false, null, null, null,null, null);

    }

    @Override
    protected void setRootMessageIdNull() {

    }


    @Override
    protected CharSequence getTitle() {
        return getString(R.string.direct_message_title);
    }

    /**
     * Routes clicks by view id: an attachment opens its media, and an avatar opens the sender's
     * profile only when the message has a creating user.
     */
    private final OnSubItemClickListener<DirectMessage> mMessageClickListener = new OnSubItemClickListener<DirectMessage>() {
        @Override
        public void onClick(View view, DirectMessage item, int position) {
            int id = view.getId();
            if (id == R.id.attachment) {
                showImage(item);
            } else if (id == com.obvomex.ObvoMex.Nflpa.R.id.user_avatar && item.getCreatedByUser() != null) {
                openProfile(GuestUser.from(item.getCreatedByUser()));
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Each action here is handled by a branch of mNotificationReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_REPORTED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED");
        filter.addAction("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED");
        filter.addAction("action_network_change");
        filter.addAction("com.obvomex.ObvoMex.intent.action.USER_IGNORED_FROM_DIRECT_MESSAGE");
        filter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_IGNORED_FROM_DIRECT_MESSAGE_GENDER_FIREWALL");
        // The receiver is registered, inside the Android O or later check, with the not-exported
        // flag from AppUtils.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)	getActivity().registerReceiver(mNotificationReceiver, filter, AppUtils.getReceiverNotExportedFlag());
        // A fresh value on every start fires the observer, so a socket connection is attempted
        // each time the screen becomes visible.
        connectSocketLiveData.setValue(new Object());
    }

    private void connectSocket() {
        // Connects only when no socket is connected, so repeated triggers from onStart and network
        // changes do not call connect again.
        if (!SocketIOService.isSocketConnected())
            SocketIOService.Launcher.connect(AppDelegate.getInstance().getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onStop from failing in that case.
        try {
            getActivity().unregisterReceiver(mNotificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obvomex.ObvoMex.intent.action.USER_REPORTED".equals(intent.getAction())) {
                PopupUtils.showPopup(getActivity(), R.string.user_reported);
            } else if ("com.obvomex.ObvoMex.intent.action.COMENTED_AFTER_REPORTED".equals(intent.getAction())) {
                // The server's error text is read under SocketIOService.KEY_ERROR and shown
                // through the base activity.
                String message = intent.getStringExtra(SocketIOService.KEY_ERROR);
                getBaseActivity().showMsgServerError(message, true);
            } else if ("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_ADDED".equals(intent.getAction())) {
                String localId = intent.getStringExtra("localId");
                // The server message is rebuilt from the "message" bundle extra.
                DirectMessage message = DirectMessage.formBundle(intent.getBundleExtra("message"));

                User requestUser = message.getCreatedByUser();
                if (requestUser != null) {
                    // The sender's id is compared with the logged-in user's id to pick which
                    // avatar the adapter refreshes from the sender's thumbnail.
                    if (requestUser.getObjectId().equals(AppDelegate.getUserManager().getUser().getId())) {
                        mAdapter.setAvtar_self_user(requestUser.getPhotoThumbUrl());
                    } else {
                        mAdapter.setAvtar_other_user(requestUser.getPhotoThumbUrl());
                    }
                }

                // The remote message is merged with any local entry under localId, marked read,
                // and then the list scrolls down.
                mAdapter.addOrUpdateRemoteItem(message, localId);
                markMessageRead(message);
                animateScrollListToBottom();
            } else if ("action_network_change".equals(intent.getAction())) {
                // Reconnection is attempted only when the device reports being online.
                if (AppDelegate.getInstance().isOnline())
                    connectSocketLiveData.setValue(new Object());

            } else if ("com.obvomex.ObvoMex.intent.action.USER_IGNORED_FROM_DIRECT_MESSAGE".equals(intent.getAction())){
                // After an ignore, the input is disabled and the choice is saved in SharedPref
                // before the alert is shown.
                disableChatLayout();
                SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                showUserRemoveSuccessfullAlert(getString(R.string.ignore_user_successfull_msg, mConversation.getDisplayName()));

            }else if ("com.obvomex.ObvoMex.intent.action.ACTION_USER_IGNORED_FROM_DIRECT_MESSAGE_GENDER_FIREWALL".equals(intent.getAction())){
                // requireNonNull throws when the intent has no extras; otherwise the alert shows
                // the "error_msg" text.
                String errorMessage = Objects.requireNonNull(intent.getExtras()).getString("error_msg");
                showUserRemoveSuccessfullAlert(errorMessage);
            }
        }
    };

    @Override
    protected void fetchData() {
        // Broadcast first: the loader's BaseObserver listens for this action, so the local list is
        // reloaded even when no server request follows.
        getBaseActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES"));
        if (!StringUtils.isBlank(mConversationId)) {
            {
                startRefreshing();
                // Asks for messages after lastSyncMessageId; nothing is returned here, and only
                // startRefreshing marks the request as running.
                RestContext.getUserDirectMessages(AppDelegate.getUserManager().getUser().getId(), mConversationId, lastSyncMessageId);
            }
        }
    }


    private void requestReportUser(String cause) {
        // Sends the report for the partner with the cause text from the dialog.
        RestContext.reportUser(mConversation.getObjectId(), cause);

    }


    @Override
    public Loader<List<DirectMessage>> onCreateLoader(int id, Bundle args) {
        // The offset is read when the loader runs, not when it is created: with 20 items in the
        // adapter it passes 20, and before the adapter exists it passes 0.
        return new MessagesLoader(getActivity(), mConversation.getObjectId(), new OffsetCounter() {
            @Override
            public int getOffset() {
                return mAdapter == null ? 0 : mAdapter.getCount();
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<List<DirectMessage>> loader, List<DirectMessage> data) {
        super.onLoadFinished(loader, data);
        mAdapter.notifyDataSetChanged();
        // When the adapter holds exactly the loaded rows, the list jumps to the bottom; otherwise,
        // with 30 items shown and 10 loaded, it moves to position 10. An empty result leaves the
        // position unchanged.
        if (!mAdapter.isEmpty() && mAdapter.getCount() == data.size())
            scrollListToBottom();
        else if (!data.isEmpty())
            scrollListToPosition(data.size());

    }

    private void showImage(DirectMessage message) {
        // A photo takes precedence over a YouTube link; a message with neither does nothing.
        String url = message.getPhotoUrl();
        if (url != null) {

            Intent viewImage = new Intent(getActivity(), ImageViewActivity.class);
            // Photos open in ImageViewActivity, while videos use ACTION_VIEW for any app that
            // handles the link.
            viewImage.setData(Uri.parse(url));
            startActivity(viewImage);
        } else {
            url = message.getYoutubeLink();
            if (url != null) {
                Intent viewVideo = new Intent(Intent.ACTION_VIEW);
                viewVideo.setData(Uri.parse(url));
                startActivity(viewVideo);
            }
        }
    }

    private void markMessageRead(DirectMessage message) {
        // The message is marked read on the server and its conversation in the local store, and then
        // DIRECT_MESSAGE_UPDATED is broadcast; the null check skips the broadcast once the
        // fragment is detached.
        RestContext.readMyActivityConversation(message.getCreatedById(), message.getObjectId());
        AppDelegate.getDataContext().markAsReadConversation(mConversation.getObjectId());
        if (getActivity() != null)
            getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGE_UPDATED"));
    }

    private void openProfile(GuestUser user) {
        // Avatar clicks do nothing when the base activity reports the profile as attached to a
        // feed topic.
        if (getBaseActivity().isUserProfileAttachedToFeedTopic(user)) {
            // do nothing clickable off
        } else {
            // When profile access is limited to VIP users and the current user is not one, a VIP
            // dialog opens instead; the subscription flag picks NewVipPopupFragment or
            // BecomeVIPFragment.
            if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip())
                new DialogActivity.Builder(getActivity()).fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
            else
                ApplicationPager.openProfile(getActivity(), user.toBundle());
        }
    }

    private void showUserRemoveSuccessfullAlert(String msg) {
        // A one-button alert titled with the client name and showing the given text.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.client_name)
                .setMessage(msg);

        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog buttons exist only after show, so the colour is applied after that and only
        // when the button was found.
        Button okButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        if (okButton != null)
            okButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
    }


    /**
     * A full-screen custom dialog that can't be cancelled by back or an outside touch, so only its
     * Cancel and Report buttons close it.
     */
    public void showReportUserConfermationDialog() {
        final Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_report_user_confermation);
        dialog.show();

        final EditText etCauseText = (EditText) dialog.findViewById(R.id.d_report_cause);

        int primaryColor = AppUtils.getObvomexPrimaryColorCms(getActivity());
        // Five stacked colour layers make the cause field's border: layer 0 (primary) runs to 4px
        // from the right, and layers 1 to 4 (grey) all start 10px from the left. Layers 1 and 2
        // together already cover everything right of x=10, so the result is a 10px primary strip
        // on the left over a grey field.
        int[] colors = {primaryColor, Color.parseColor("#E6E8EA"), Color.parseColor("#E6E8EA"), Color.parseColor("#E6E8EA"), Color.parseColor("#E6E8EA")};
        Drawable[] layers = new Drawable[colors.length];
        for (int idx = 0; idx < layers.length; idx++) {
            layers[idx] = new ColorDrawable(colors[idx]);
        }

        LayerDrawable causeBackground = new LayerDrawable(layers);
        causeBackground.setLayerInset(0, 0, 0, 4, 0);
        causeBackground.setLayerInset(1, 10, 0, 0, 10);
        causeBackground.setLayerInset(2, 10, 10, 0, 0);
        causeBackground.setLayerInset(3, 10, 10, 10, 0);
        causeBackground.setLayerInset(4, 10, 10, 10, 10);
        etCauseText.setBackground(causeBackground);
        // The 20px left padding keeps the text clear of the 10px coloured strip.
        etCauseText.setPadding(20, 15, 15, 15);
        AppUtils.setProgressColor(getContext(), dialog, com.obvomex.ObvoMex.Nflpa.R.id.progressbar);
        TextView cancelButton = (TextView) dialog.findViewById(R.id.d_cancel_button);
        TextView reportButton = (TextView) dialog.findViewById(R.id.d_report_button);
        cancelButton.setBackgroundColor(primaryColor);
        // The resource background replaces the colour set on the line before; it is then cast to
        // GradientDrawable and tinted with the primary colour, which needs the resource to be a
        // shape drawable.
        cancelButton.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);
        GradientDrawable drawable = (GradientDrawable) cancelButton.getBackground();
        drawable.setColor(primaryColor);

        reportButton.setBackgroundColor(primaryColor);
        reportButton.setBackgroundResource(R.drawable.bg_rounded_corner_referral_button);
        GradientDrawable drawable1 = (GradientDrawable) reportButton.getBackground();
        drawable1.setColor(primaryColor);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cause = etCauseText.getText().toString();
                // A blank cause keeps the dialog open with a warning; only a non-blank cause
                // dismisses it and sends the report.
                if (!StringUtils.isBlank(cause)) {
                    dialog.dismiss();
                    requestReportUser(cause);
                } else
                    showWarning(R.string.warning_please_mention_reprting_cause);
            }
        });
    }

    /**
     * Static, so it holds no fragment reference; the current list size reaches it only through the
     * OffsetCounter passed in.
     */
    private static class MessagesLoader extends BaseLoader<DirectMessage> {

        private final OffsetCounter offset;
        private String mConversationId;

        public MessagesLoader(Context context, String conversationId, OffsetCounter offset) {
            super(context);
            this.mConversationId = conversationId;
            this.offset = offset;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            // Listens for the same DIRECT_MESSAGES action that fetchData broadcasts.
            return new BaseObserver<>(this, "com.obvomex.ObvoMex.intent.action.DIRECT_MESSAGES");
        }

        @Override
        public List<DirectMessage> loadInBackground() {
            // The conversation is marked read in the local store before its messages are read from
            // it with the current offset.
            AppDelegate.getDataContext().markAsReadConversation(mConversationId);
            return AppDelegate.getDataContext().getDirectMessages(mConversationId, offset.getOffset());
        }
    }

    /**
     * Defers the offset to load time, so each load uses the list size at that moment.
     */
    private interface OffsetCounter {
        int getOffset();
    }


}
