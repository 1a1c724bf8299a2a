/*
 * Shows and saves the device's push notification setting, and handles the account rows and legal
 * pages. onStart registers mApiListaner and loads the device settings under TAG_DEVICE_SETTINGS,
 * and onStop unregisters it. The listener puts the loaded value on the switch. A change the user
 * makes to the switch sends an update under the same tag. Each click goes through onClick, which
 * picks the action by view id. Deleting the account needs a confirmation first, then runs the
 * request and clears the local data when the server accepts it.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChangePasswordActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * The settings screen (SettingsActivity): push notifications for this device (the back end's
 * device settings), connecting a Twitter account for sharing, changing the password, the terms and
 * the privacy policy, signing out and deleting the account. A guest has no account to manage, so
 * only the notifications and the legal pages show.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * One tag for both the load and the update, so the listener, which subscribes to this tag
     * alone, handles both responses the same way.
     */
    private static final String TAG_DEVICE_SETTINGS = "settings_device";
    /** the back end's device setting for push notifications */
    private static final String KEY_PUSH_ENABLED = "push_notifications";

    /** SettingsActivity hands it the Twitter sign-in's activity result. */
    public TwitterAuthClient mTwitterAuthClient;

    /**
     * Filled from every successful device settings response.
     */
    private SwitchCompat switchPush;
    /**
     * True only while onAPIResult sets the switch. setChecked fires onCheckedChanged when the
     * state changes, and without this flag the loaded value would be sent straight back as an
     * update.
     */
    private boolean updatingSwitch;

    /**
     * Builds the view and wires the listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        switchPush = view.findViewById(R.id.switch_push_notifications);
        switchPush.setOnCheckedChangeListener(this);
        // For a guest the four account rows are hidden. Their click listener is set either way, so
        // a row can only be tapped when it shows.
        boolean guest = AppUtils.isGuestUser();
        int[] accountRows = {R.id.tv_settings_connect_twitter, R.id.tv_settings_change_password,
                R.id.tv_settings_logout, R.id.tv_settings_delete_account};
        for (int id : accountRows) {
            view.findViewById(id).setVisibility(guest ? View.GONE : View.VISIBLE);
            view.findViewById(id).setOnClickListener(this);
        }
        // The terms and privacy rows show for every user.
        view.findViewById(R.id.tv_settings_terms).setOnClickListener(this);
        view.findViewById(R.id.tv_settings_privacy).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_settings_logout)).setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        return view;
    }

    /**
     * The listener is registered before the request goes out, so the response cannot arrive before
     * anyone is listening.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppDelegate.getAPIClient().registerListener(mApiListaner);
        // With no main user in the session, nothing is loaded and the switch keeps its state from
        // the layout.
        if (AppSession.getInstance().getMainUser() != null) {
            AppDelegate.getAPIClient().request(RequestType.GetDeviceSettings, RequestBuilder.getDeviseSettingsBuilder().build(), TAG_DEVICE_SETTINGS);
        }
    }

    /**
     * Unregistering here means a response that arrives after the screen stops no longer reaches
     * the switch.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    /**
     * Sends the user's change to the back end; a change made while loading is skipped.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (updatingSwitch) {
            return;
        }
        RequestBuilder.DeviseSettingsBuilder builder = RequestBuilder.getDeviseSettingsBuilder();
        builder.setFormKeyValue(KEY_PUSH_ENABLED, isChecked);
        // A notification token is sent only when enabling; disabling sends null in its place.
        builder.setNotificationToken(isChecked ? FCMUtils.getNotificationToken(getContext()) : null);
        AppDelegate.getAPIClient().request(RequestType.UpdateDeviceSettings, builder.build(), TAG_DEVICE_SETTINGS);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_settings_connect_twitter) {
            // A new client is made on each tap and kept in the public field, so the activity can
            // hand it the sign-in result.
            mTwitterAuthClient = new TwitterAuthClient();
            mTwitterAuthClient.authorize(getActivity(), new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    showWarning(R.string.message_twitter_connected);
                }

                @Override
                public void failure(TwitterException exception) {
                    showWarning(R.string.message_twitter_not_connected);
                }
            });
        } else if (id == R.id.tv_settings_change_password) {
            startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
        } else if (id == R.id.tv_settings_terms || id == R.id.tv_settings_privacy) {
            // Links come from the cached static pages. When the pages are not cached or a link is
            // null, the URL string resource is used.
            StaticPagesResponse pages = AppSession.getInstance().getStaticPagesResponse();
            String url;
            if (id == R.id.tv_settings_terms) {
                url = pages != null && pages.getTerms_of_service() != null ? pages.getTerms_of_service() : getString(R.string.TERM_OF_USE_URL);
            } else {
                url = pages != null && pages.getPrivacy_policy() != null ? pages.getPrivacy_policy() : getString(R.string.PRIVACY_POLICY_URL);
            }
            AppUtils.openUrl(getActivity(), url, false, false, null);
        } else if (id == R.id.tv_settings_logout) {
            ((BaseActivity) getActivity()).logoutAndGoToLoginScreen();
        } else if (id == R.id.tv_settings_delete_account) {
            // The dialog reports the tapped button's text as the action.
            showWarningDialogWithTwoButton(getString(R.string.warning_delete_user), getString(R.string.button_yes), getString(R.string.button_no), new IDialogListener() {
                @Override
                public void onDialogAction(String tag, String action) {
                    // Only the text of the yes button, case ignored, leads on to deletion.
                    if (getString(R.string.button_yes).equalsIgnoreCase(action)) {
                        deleteAccount();
                    }
                }
            });
        }
    }

    /**
     * Runs the delete request behind a wait dialog.
     */
    private void deleteAccount() {
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.deleteAccountAsynk(response -> {
            // The dialog is dismissed before the alive check, so it is dismissed on every
            // response.
            dismissProgressDialog();
            if (!isAlive()) {
                return;
            }
            if (response.isSuccess()) {
                // Only a successful delete clears the local data. A failure shows the server's
                // error and leaves the user signed in.
                AppUtils.clearDataOnLogout(getActivity());
            } else {
                showResponseError(response);
            }
        });
    }

    /**
     * Mirrors the back end's push setting onto the switch.
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG_DEVICE_SETTINGS);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            // Failed responses, and those without a response body, leave the switch as it is.
            if (!isAlive() || !response.isSuccess() || response.getResponse() == null) {
                return;
            }
            updatingSwitch = true;
            // If the body has no push key, the switch shows on.
            switchPush.setChecked(response.getResponse().optBoolean(KEY_PUSH_ENABLED, true));
            updatingSwitch = false;
        }
    };
}
