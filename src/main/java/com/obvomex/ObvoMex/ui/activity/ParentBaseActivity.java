/*
 * Serves as the shared base for the app's screens. It wraps every inflated layout with cast, audio
 * and Spotify minibar overlays, turns server error responses into dialogs, and applies like and
 * favorite changes to feed items at once before confirming them with background REST calls and
 * rolling back on failure. It also builds share menus, routes the chosen entry to mail, Instagram,
 * Pinterest, Facebook, Twitter, SMS or the clipboard, and gates feed topics behind unlock rules.
 * State is shared across calls: one reused progress dialog, the saved-state flag, the Facebook
 * callback manager and Twitter auth client that onActivityResult forwards to, and the Twitter
 * share object and list that the Twitter receiver consumes after the composer finishes. onCreate
 * registers the Twitter receiver, onResume attaches the minibars and the local block/silence
 * listener, and onPause detaches them again.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.Constants.PopupId;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.FeedTopic;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.ItineraryCtaButtons;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.MusicBar;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.portfoliomgnt.model.PortfolioShareData;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.fragment.dialog.ProgressDialogFragment;
import com.obvomex.ObvoMex.utils.AapMinibarManager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ChromeCastMinibarManager;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.MiniBarManager;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.SpotifyMinibarManager;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.utils.spotifyservice.SpotifyService;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract so that each concrete screen inherits the dialogs, sharing and access checks, and
 * receives popup item clicks through onPopupItemClick, which routes them into
 * onCardActionPopItemClick.
 */
public abstract class ParentBaseActivity extends AppCompatActivity implements Popup.OnPopupItemClickListener {


    /**
     * Request code for the guest sign-in screen that checkGuestUserWithWarning starts for result;
     * subclasses can match it in onActivityResult.
     */
    protected static final int REQUEST_CODE_LOGIN = 101;
    public static final long TIMER_ALERT=15000;
    /**
     * Set to the activity itself in onCreate.
     */
    private Context mContext;
    /**
     * Recreated on every Facebook share so that onActivityResult always forwards the share
     * dialog's result to the callbacks registered for the latest share.
     */
    private CallbackManager callbackManager;
    /**
     * Created for each Twitter share or authorization; onActivityResult forwards a result to it
     * only when the request code equals the client's own.
     */
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * The single progress dialog shared by all loaders of this activity. Null means none is shown;
     * it goes back to null only when attemptDismiss succeeds, so a later dismiss can retry.
     */
    private ProgressDialogFragment mProgressDialogFragment;
    /**
     * Created on the thread that runs onCreate, so its posted runnables run on the main thread;
     * notifySilenced uses it for the timed dismissal.
     */
    private Handler mHandler;
    /**
     * True from onSaveInstanceState until the next onRestoreInstanceState or onPostResume; exposed
     * through didSaveInstanceState.
     */
    boolean mStateSaved;

    /**
     * Minibar views inflated in wrapLayoutIntoFrameLayout and handed to the matching minibar
     * manager in minibarManagement. They stay null until setContentView(int) runs.
     */
    private View chromeMinibar;
    private View aapMinibar;
    private View spotifyMinibar;
    /**
     * When set, the Twitter receiver reports success or failure to this callback instead of
     * sending share analytics. It stays set until setmSocialShareCallback replaces it.
     */
    private OnSocialShareCallback mSocialShareCallback;
    /**
     * Keeps the no-connection dialog from stacking when several failed responses arrive; it is
     * cleared when the user taps that dialog's ok button.
     */
    private boolean isAlreadyShowingConnectivityPopup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mContext = this;
        // Built after super.onCreate on the main thread, so the auto-dismiss in notifySilenced
        // runs on the UI thread.
        mHandler = new Handler();

        // Registered here and unregistered in onDestroy, so Twitter share results reach this
        // activity for its whole life, even while it is paused.
        registerTwitterReceiver();

    }

    /**
     * Listens for the Twitter success and failed actions with the not-exported flag from AppUtils.
     * The three-argument registerReceiver call is made only on API 26 and up.
     */
    private void registerTwitterReceiver() {

        IntentFilter twitterFilter = new IntentFilter();
        twitterFilter.addAction("com.obvomex.ObvoMex.intent.action.TWITTER_SUCCESS");
        twitterFilter.addAction("com.obvomex.ObvoMex.intent.action.TWITTER_FAILED");
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
            registerReceiver(twitterPostReceiver, twitterFilter, AppUtils.getReceiverNotExportedFlag());
        } else {
            registerReceiver(twitterPostReceiver, twitterFilter);
        }
    }



    /**
     * Unregisters the Twitter receiver after the framework's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(twitterPostReceiver!=null)
            unregisterReceiver(twitterPostReceiver);
    }

    /**
     * Releases the service binding kept by the application delegate; subclasses call it when they
     * need that binding dropped.
     */
    protected void onActivityDestroyed(){
        AppDelegate.getInstance().getServiceManager().releaseBinding();
    }

     /**
      * Returns true when the skip-login flag is on or the main user is not a guest, so callers go
      * ahead. For a guest it starts TransparentActivity with the guest sign-in extra under
      * REQUEST_CODE_LOGIN and returns false, so the caller stops its action. CLEAR_TOP with
      * SINGLE_TOP reuses a running instance of that screen instead of stacking a new one.
      */
     public boolean checkGuestUserWithWarning()
     {
         if( Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION )
             return true;

         if(AppSession.getInstance().getMainUser().isGuest())
         {
             Intent intent =  new Intent(this,TransparentActivity.class);
             intent.putExtra("SplashContainerFragmentGuestSignIn",true);
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_SINGLE_TOP);
             startActivityForResult(intent, REQUEST_CODE_LOGIN);
             return false;
         }

         return true;

     }

    /**
     * Synchronized so that concurrent callers share one dialog. The first call creates the
     * fragment, and later calls only change the text of the one already shown. It must run on the
     * UI thread; background code uses showProgressDialogOnUIThread.
     */
    public final synchronized void showProgressDialog(int message) {
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = ProgressDialogFragment.show(this, message);
        } else {
            mProgressDialogFragment.showUpdate(message);
        }
    }

    public final synchronized void dismissProgressDialog() {

        // If attemptDismiss reports false, the reference is kept so the same dialog can be
        // dismissed by a later call.
        if (mProgressDialogFragment !=null && mProgressDialogFragment.attemptDismiss()) {
            mProgressDialogFragment = null;
        }

    }

    /**
     * Posts all work to the UI thread, so it can be called straight from the background threads
     * used by like, favorite and group loading. A null response does nothing, and any exception
     * while parsing or showing the dialog is only logged.
     */
    public final void showResponseError(final Response response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (response != null) {
                        // A missing connection takes priority over the body. Only one such dialog
                        // is shown at a time, and acknowledging it closes the activity.
                        if (response.hasNoConnection()) {
                            if (!isAlreadyShowingConnectivityPopup) {
                                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder("Warning", ParentBaseActivity.this.getString(R.string.warning_msg_no_reception), "ButtonDialogFragment");
                                 if(response!=null) {
                                     FirebaseCrashlytics.getInstance().log("" + response.getRequestType());
                                 }
                                builder.addButton("ok", ParentBaseActivity.this.getString(R.string.button_ok)).setListener(new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String tag, String which) {
                                        isAlreadyShowingConnectivityPopup = false;
                                        // Before closing, the loader is hidden and the no-content
                                        // text is shown, so the screen does not keep spinning
                                        // while the finish completes.
                                        View loaderView = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);
                                        View noContentTv = findViewById(R.id.tvNoContent);
                                        if (loaderView != null) {
                                            loaderView.setVisibility(View.GONE);
                                        }
                                        if (noContentTv != null) {
                                            noContentTv.setVisibility(View.VISIBLE);
                                        }

                                        dismissProgressDialog();
                                        // dismissProgressDialog may already have set the field to
                                        // null, so this direct dismiss can throw; the catch keeps
                                        // the listener going until finish is reached.
                                        try {
                                            mProgressDialogFragment.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        finish();
                                    }
                                }).showDialog(ParentBaseActivity.this);

                                // Set only after showDialog, so errors that come in while this
                                // dialog is up are dropped instead of opening a second one.
                                isAlreadyShowingConnectivityPopup = true;
                            }
                        } else {
                            // Create and update user calls have their own status-code handling in
                            // handlePutUserResponseError.
                            if (response.getRequestType() == RequestType.PutUser
                                    || response.getRequestType() == RequestType.UpdateUser) {
                                handlePutUserResponseError(response);
                            } else {
                                // The HTTP status message carries the raw error body; when it is
                                // blank, the generic undefined-error text is used.
                                String errors = response.getHttpStatusMsg();

                                if (StringUtils.isBlank(errors)) {
                                    errors = getString(R.string.warning_msg_undefined_error);
                                }

                                boolean isBlocked = false;
                                // Handles a body shaped like {"errors":{"error":"Blocked until
                                // ####", <blocked key>:true, "reported_time":"..."}}. getString
                                // returns the nested object as JSON text, which is parsed again.
                                // Here the message becomes "Blocked until ####", the blocked flag
                                // is read under SocketIOService.KEY_IS_BLOCKED, and the #### token
                                // is replaced by the reported date in "MMM dd, yyyy" form.
                                if (errors.contains("errors")) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(errors);
                                        if (jsonObject.has("errors")) {
                                            errors = jsonObject.getString("errors");
                                            JSONObject errorJsonObject = new JSONObject(errors);
                                            if (errorJsonObject.has("error")) {
                                                errors = errorJsonObject.getString("error");
                                            }

                                            // The fixed support address inside the server text is
                                            // replaced by the configured supporter emails joined
                                            // with commas.
                                            if (errors.contains("customer.support@company.example")) {
                                                errors = errors.replace("customer.support@company.example", AppUtils.getSupporterEmailsSeperatedbyComma(AppUtils.getDisplaySupporterEmails()));
                                            }
                                            if (errorJsonObject.has(SocketIOService.KEY_IS_BLOCKED)) {
                                                isBlocked = errorJsonObject.getBoolean(SocketIOService.KEY_IS_BLOCKED);
                                            }

                                            if (errorJsonObject.has("reported_time")) {
                                                String dateStr = errorJsonObject.getString("reported_time");
                                                // The literal text "null" is treated the same as a
                                                // missing date, so nothing is substituted.
                                                if(!StringUtils.isBlank(dateStr) && dateStr.equalsIgnoreCase("null")){
                                                    dateStr=null;
                                                }
                                                if (!StringUtils.isBlank(dateStr)) {
                                                    Date reportedDate = ConversionHelper.parseAffinityDate(dateStr);
                                                    SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                                                    errors = errors.replace("####", formatter.format(reportedDate));
                                                }
                                            }
                                        }

                                    } catch (JSONException ex) {

                                        // On malformed JSON the message keeps whatever was
                                        // assigned last. If the outer parse worked but the inner
                                        // one failed, the raw "errors" value is shown.
                                        AndroidLogger.logException(ex.getMessage());

                                    }

                                } else if (errors.contains("message")) {

                                    try {

                                        JSONObject jsonObject = new JSONObject(errors);

                                        if (jsonObject.has("message")) {

                                            JSONArray errorJsonArray = jsonObject.optJSONArray("message");

                                            if (errorJsonArray == null) {

                                                try {
                                                    errors = jsonObject.optString("message");
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            if (errorJsonArray != null && errorJsonArray.length() > 0) {
                                                errors = errorJsonArray.getString(0);
                                            }

                                        }

                                    } catch (JSONException ex) {

                                        AndroidLogger.logException(ex.getMessage());

                                    }

                                }

                                // The blocked flag is passed on so that, for a blocked user, the
                                // ok button of the error dialog runs the full logout.
                                if (!TextUtils.isEmpty(errors)) {
                                    ParentBaseActivity.this.showMsgServerError(errors, isBlocked);
                                } else {
                                    showUnidentifiedServerError();
                                }

                            }
                        }
                    }
                } catch (Exception exception) {

                    AndroidLogger.logException(exception.getMessage());

                }
            }
        });

    }

    /**
     * Shows a single warning. The first error that equals the mandatory-fields text or starts with
     * "Please provide at least" wins; otherwise the first error is shown. An empty error list
     * shows nothing.
     */
    public final void showErrorMessageRegister(final ErrorFilling er) {


        if (er.getErrors().size() > 0) {

            boolean isFound = false;

            for (InvalidData iData : er.getErrors()) {

                if (iData.getMessage().equals(getApplicationContext().getResources().getString(R.string.error_message_fill_all_mendatory_fields))
                        || iData.getMessage().startsWith("Please provide at least")) {

                    isFound = true;

                    showWarningDialog(iData.getMessage());
                    break;

                }
            }

            if (!isFound) {
                showWarningDialog(er.getErrors().get(0).getMessage());
            }
        }

    }

    public final void showErrorMessageRegister(final String errorStr) {
        showWarningDialog(errorStr);
    }

    /**
     * Joins every error message into one warning. Each message ends with "\r", and all but the
     * last are followed by a blank line, so errors "A" and "B" give "A\r\n\nB\r". An empty list
     * shows nothing.
     */
    public final void showErrorMessage(final ErrorFilling er) {
        if (er.getErrors().size() > 0) {

            int pos = 0;
            StringBuilder errorMsg = new StringBuilder();

            for (InvalidData iData : er.getErrors()) {

                errorMsg.append(iData.getMessage()).append("\r");
                if (pos != (er.getErrors().size() - 1)) {
                    errorMsg.append("\n\n");
                }

                pos++;
            }

            showWarningDialog(errorMsg.toString());
        }

    }

    /**
     * 409 opens the help dialog with a contact button. 422 parses the body: if username.name is
     * "ValidatorError" the user-exists text is shown. If the username entry is missing, the email
     * entry is checked the same way. If that also fails to parse, the outer catch shows the
     * general error. Any other code shows the general error.
     */
    private final void handlePutUserResponseError(Response response) {

        if (response.getRestError().getErrorCode() == 409) {
            notifyHelp(getString(R.string.warning_msg_user_user_device_exists_error));
        } else if (response.getRestError().getErrorCode() == 422) {
            try {
                JSONObject json = new JSONObject(response.getRestError().getErrorMsg());
                try {
                    String whichName = json.getJSONObject("username").getString("name");
                    if (whichName.equals("ValidatorError")) {
                        showWarningDialog(R.string.warning_msg_user_user_exists_error);
                    } else {
                        showWarningDialog(R.string.warning_msg_user_general_error);
                    }
                } catch (JSONException e) {
                    if (json.getJSONObject("email").getString("name").equals("ValidatorError")) {
                        showWarningDialog(R.string.warning_msg_user_email_exists_error);
                    } else {
                        showWarningDialog(R.string.warning_msg_user_general_error);
                    }
                }
            } catch (JSONException e) {
                showWarningDialog(R.string.warning_msg_user_general_error);
            }
        } else {
            showWarningDialog(R.string.warning_msg_user_general_error);
        }
    }

    /**
     * Resolves the string resource and defers to the String overload.
     */
    public final void showWarningDialog(final int msgRes) {
        showWarningDialog(getString(msgRes));
    }


    /**
     * Posted to the UI thread so it can be called from background work. The dialog has the client
     * name as title and a single ok button tagged "ok".
     */
    public final void showWarningDialog(final String msgRes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name)
                        , msgRes, "ButtonDialogFragment");
                builder.addButton("ok", getString(R.string.button_ok));
                builder.showDialog(ParentBaseActivity.this);
            }
        });

    }

    /**
     * Same as the single-argument form, with isCheckItOut passed to the dialog builder.
     */
    public final void showWarningDialog(final String msgRes,boolean isCheckItOut) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name)
                        , msgRes, "ButtonDialogFragment",isCheckItOut);
                builder.addButton("ok", getString(R.string.button_ok));
                builder.showDialog(ParentBaseActivity.this);
            }
        });

    }


    /**
     * Each button's tag equals its label, so the listener receives the visible button text as
     * which. The dialog can be cancelled, in which case the listener may get no button action.
     */
    public final  void showWarningDialogWithTwoButton(final String msgRes, final String okButtontext, final String cancelButtonText, final IDialogListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(getString(R.string.client_name)
                        , msgRes, "ButtonDialogFragment");
                builder.addButton(okButtontext, okButtontext);
                builder.addButton(cancelButtonText, cancelButtonText);
                builder.setListener(listener);
                builder.setCancelable(true);
                builder.showDialog(ParentBaseActivity.this);
            }
        });

    }

    /**
     * Message text containing a <p> tag gets a button tagged "close" instead of "ok". With "ok"
     * and isBlocked set, the user is logged out and the app restarts at the splash screen. "close"
     * marks the cookie dialog as acknowledged and may show the launch popup once. That popup is
     * shown through this same method, and the one-time flag set right after it keeps it from
     * repeating.
     */
    public void showMsgServerError(String msgRes, final boolean isBlocked) {
        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(ParentBaseActivity.this.getString(R.string.client_name)
                , msgRes, "ButtonDialogFragment");
        try {
            if(msgRes.contains("<p>")|| msgRes.contains("<P>")) {
                builder.addButton("close", ParentBaseActivity.this.getString(R.string.button_ok));
            }else {
                builder.addButton("ok", ParentBaseActivity.this.getString(R.string.button_ok));
            }
            builder.setListener(new IDialogListener() {
                @Override
                public void onDialogAction(String tag, String which) {
                    switch (which) {
                        case "ok":
                            if (isBlocked) {
                                // Clears the session, Facebook login, stored fb_id, referral flag,
                                // daily article and product counters, video reward time and
                                // notification sync date before relaunching, so the next start
                                // behaves like a fresh install.
                                BaseActivity.logout();
                                if (AppUtils.isStrongPasswordActive())
                                    ObvomexPrefs.getAppPrefs(ParentBaseActivity.this).setIsUserPasswordStrong(false);

                                try {

                                    LoginManager.getInstance().logOut();

                                } catch (Exception e) {
                                    //No need to log here
                                }

                                AppDelegate.getInstance().endSession(true);
                                ObvomexPrefs.getAppPrefs(ParentBaseActivity.this).removeValueByKey("fb_id");
                                SharedPref.getInstance(ParentBaseActivity.this).setReferrralProgramLaunched(false);
                                AppDelegate.getInstance().setThisAsNewUser(false);
                                SharedPref.getInstance(ParentBaseActivity.this).setCurrentDate(null);
                                SharedPref.getInstance(ParentBaseActivity.this).setArticleCount(0);
                                SharedPref.getInstance(ParentBaseActivity.this).setProductCount(0);
                                SharedPref.getInstance(ParentBaseActivity.this).removeTimeofVedioReward();
                                AppDelegate.getUserManager().setNotificationsLastSyncDate(0);

                                Intent intent = new Intent(ParentBaseActivity.this, SplashActivity.class);
                                // CLEAR_TASK with NEW_TASK removes every activity of the task, so
                                // the user cannot go back into blocked screens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            break;
                        case "close":
                            SharedPref.getInstance(getBaseContext()).setCookieDialogAlter(true);
                            // The launch popup needs both the client's enable flag and the
                            // one-time alert still unset; the flag is set after the popup opens so
                            // it shows only once per stored preferences.
                            if(AppSession.getInstance().getObvoMexClient().isEnable_launch_popup()&& !SharedPref.getInstance(getBaseContext()).getOneTimeAlert()) {
                                showMsgServerError(AppSession.getInstance().getObvoMexClient().getLaunch_popup_text());
                                SharedPref.getInstance(getBaseContext()).setOneTimeAlert(true);
                            }
                            break;
                    }
                }
            });
            builder.showDialog(ParentBaseActivity.this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Not treated as a block, so the ok button only closes the dialog.
     */
    public void showMsgServerError(String msgRes) {
       showMsgServerError(msgRes, false);
    }

    /**
     * Both title and message come from string resources, with a single ok button.
     */
    public final void showInfoDialog(int title, int message) {
        new ButtonDialogFragment.Builder(getString(title)
                , getString(message), "ButtonDialogFragment")
                .addButton("ok", getString(R.string.button_ok))
                .showDialog(this);

    }

    /**
     * Offers only a cancel button tagged "cancel".
     */
    public final void showWarningDialog(int title, int msg) {
        new ButtonDialogFragment.Builder(getString(title)
                , getString(msg), "ButtonDialogFragment")
                .addButton("cancel", getString(R.string.button_cancel))
                .showDialog(this);

    }

    /**
     * Uses the platform AlertDialog. The parameter is shown as the message under the client name.
     * The positive button opens the support email composer, and the negative button only closes
     * the dialog.
     */
    public void notifyHelp(String title) {
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.client_name)
                .setMessage(title).create();

        alert.setButton(AlertDialog.BUTTON_POSITIVE, this.getString(R.string.contact_btn_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.sendSupportEmail(ParentBaseActivity.this, null);
            }
        });

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, this.getString(R.string.cancel_btn_text), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Fallback when a failed response has no readable message.
     */
    private void showUnidentifiedServerError() {
        new ButtonDialogFragment.Builder(getString(R.string.client_name)
                , getString(R.string.warning_msg_unidentified_server_error), "ButtonDialogFragment")
                .addButton("ok", getString(R.string.button_ok))
                .showDialog(this);

    }

    /**
     * Long toast; like any toast it must be shown from a thread with a looper.
     */
    public final void showWarning(final int msgRes) {
        Toast.makeText(this, msgRes, Toast.LENGTH_LONG).show();
    }

    public final void showWarning(final String msgRes) {
        Toast.makeText(this, msgRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Cannot be cancelled, so the user has to take the upgrade path. The market URI opens the
     * store app; if no activity handles it, the web store page is opened instead.
     */
    public void showUpgradeDialog() {
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.client_name)
                .setMessage(R.string.upgrade_message).create();
        alert.setCancelable(false);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.upgrade), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

            }
        });

        alert.show();

        // getButton returns the button only after show, so the brand color is applied here rather
        // than before.
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pbutton != null) {
            pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
    }


    /**
     * Lets callers check whether fragment transactions are still allowed after
     * onSaveInstanceState.
     */
    public final boolean didSaveInstanceState() {
        return mStateSaved;
    }

    /**
     * Final so that subclasses cannot skip resetting the saved-state flag.
     */
    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mStateSaved = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        mStateSaved = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super saves fragment state, so the flag is already true while the framework
        // writes the bundle.
        mStateSaved = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * The parameter named title is used as the dialog message. The buttons are tagged "cancel" and
     * "ok", which the listener receives as which.
     */
    public void showDialog(String title, String negativeButton, String positiveButton, IDialogListener listener) {
        ButtonDialogFragment.Builder buttonsDialogBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name)
                , title
                , "ButtonDialogFragment")
                .addButton("cancel", negativeButton)
                .addButton("ok", positiveButton);
        buttonsDialogBuilder.setListener(listener);
        buttonsDialogBuilder.showDialog(this);
    }

    /**
     * Single button tagged "ok", with the listener attached only when non-null. An
     * IllegalStateException from building or showing the dialog is logged instead of ending the
     * app.
     */
    public void showDialogWithOneButton(String title, String positiveButton, IDialogListener listener) {
        try {
            ButtonDialogFragment.Builder buttonsDialogBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name)
                    , title
                    , "ButtonDialogFragment")
                    .addButton("ok", positiveButton);
            if (listener != null)
                buttonsDialogBuilder.setListener(listener);

            buttonsDialogBuilder.showDialog(this);
        } catch (IllegalStateException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Same as the three-argument form, and also sets whether the dialog can be cancelled.
     */
    public void showDialogWithOneButton(String title, String positiveButton, IDialogListener listener, boolean isCancelable) {
        try {
            ButtonDialogFragment.Builder buttonsDialogBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name)
                    , title
                    , "ButtonDialogFragment")
                    .addButton("ok", positiveButton);
            buttonsDialogBuilder.setCancelable(isCancelable);
            if (listener != null)
                buttonsDialogBuilder.setListener(listener);

            buttonsDialogBuilder.showDialog(this);
        } catch (IllegalStateException e) {
            AndroidLogger.logException(e.getMessage());
        }
    }


    /**
     * Platform dialog that cannot be cancelled and whose ok button only closes it; the button gets
     * the brand color after show.
     */
    public void showDialogWithOneButton(String title) {
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.client_name)
                .setMessage(title).create();
        alert.setCancelable(false);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();

        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pbutton != null) {
            pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
    }

    /**
     * Asks at most once per app session, since either button sets the delegate's
     * isPermissionChecked. It runs only when the audio player feature is on, the API level is
     * above Nougat, and drawing over other apps is not yet allowed. The settings button hands the
     * context to AppUtils.checkPermissionForMusicBar.
     */
    public void showPermissionAlert(final Context context, String title) {
        if ( !AppDelegate.getInstance().isPermissionChecked && Constants.IS_AAP_ENABLED ) {
            if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                if (!Settings.canDrawOverlays(context)) {
                    AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.client_name)
                            .setMessage(title).create();
                    alert.setCancelable(false);
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_settings), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.checkPermissionForMusicBar(context);
                            AppDelegate.getInstance().isPermissionChecked = true;
                        }
                    });
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppDelegate.getInstance().isPermissionChecked = true;
                        }
                    });

                    alert.show();
                    Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (pbutton != null) {
                        pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
                    }
                    if (nbutton != null) {
                        nbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
                    }
                }
            }

        }
    }

    /**
     * The minibar views are attached before the music bar is shown, and the block/silence listener
     * is active only while the activity is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        minibarManagement();
        onMusicBarShowHide();
        registerBlockUserListener();

    }



    /**
     * The isRegistered guard keeps repeated onResume calls from registering the receiver twice
     * with the local broadcast manager. It listens for block, silence, logout and new-user
     * actions.
     */
    private void registerBlockUserListener() {
        if (!isRegistered) {
            IntentFilter intentFilter = new IntentFilter("com.obvomex.ObvoMex.intent.action.USER_BLOCKED");
            intentFilter.addAction("com.obvomex.ObvoMex.intent.action.USER_SILENCED");
            intentFilter.addAction("logout_user");
            intentFilter.addAction("com.obvomex.Obvomex.newUserRegistered");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
            isRegistered = true;
        }

        
    }

    /**
     * Even if unregistering throws, the flag is reset, so the next onResume registers again.
     */
    private void unregisterBlockUserListener() {
        try {
            if(isRegistered) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
                isRegistered = false;
            }
        }catch(Exception e){
            e.printStackTrace();
            isRegistered = false;
        }
    }

    /**
     * Tracks whether the local receiver is currently registered; only registerBlockUserListener
     * and unregisterBlockUserListener change it.
     */
    private boolean isRegistered;

    @Override
    protected void onPause() {
        // The music bar is hidden and marked unavailable, and the listener is removed, so block
        // and silence broadcasts are handled only while this screen is in the foreground.
        super.onPause();
        onMusicBarHide();
        unregisterBlockUserListener();

    }

    /**
     * Hides the shared music bar and marks it unavailable so that it is not shown again while this
     * screen is paused.
     */
    protected void onMusicBarHide() {
        MusicBar.getMusicBarInstance(getApplicationContext()).hideMusicBar();
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(false);
    }

    /**
     * Marks the bar available, but shows it only when there is neither a cast connection nor a
     * cast session, so it does not overlap the cast minibar.
     */
    protected void onMusicBarShowHide() {
        MusicBar.getMusicBarInstance(getApplicationContext()).setIsAvailable(true);
        if (!(CastDataProviderSingleton.getInstance().isCastConnected() || CastDataProviderSingleton.getInstance().hasCurrentSession()))
            MusicBar.getMusicBarInstance(getApplicationContext()).showMusicBar();


    }


    /**
     * Calls onClickOk after the dialog is dismissed, if a listener was given. The dialog cannot be
     * cancelled, so ok is the only way out.
     */
    public void showDialogWithOneButton(String title, AlertButtonListener mListeneer) {
        AlertDialog alert;
        alert = new AlertDialog.Builder(this).setTitle(R.string.client_name)
                .setMessage(title).create();
        alert.setCancelable(false);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mListeneer != null)
                    mListeneer.onClickOk();
            }
        });
        alert.show();

        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pbutton != null) {
            pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }

    }

    /**
     * Callback for the ok button of the non-cancellable one-button dialog.
     */
    public interface AlertButtonListener {
        void onClickOk();
    }


    /**
     * False when no dialog was created; otherwise the fragment's current visibility.
     */
    public boolean isShowingProgress() {
        if (mProgressDialogFragment == null)
            return false;
        else
            return mProgressDialogFragment.isVisible();
    }


    /**
     * Optimistic like. In skip-login mode an item that is already liked returns at once. The count
     * goes up only if this user is not yet among the likers, and the item is refreshed on the
     * caller's thread before the request runs on a new thread. Example: 10 likes and not liked yet
     * shows 11 at once; if the server then fails, the count goes back to 10, has_liked returns to
     * 0 and the error dialog appears.
     */
    public void requestLike(final NewsFeedItem item, final OnItemRefreshListener onItemLikeListener) {
        if( Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION ) {
            if( item.getHas_liked()==1 )
                return;
        }

        boolean isAlreadyLiked=item.isLikedBy(AppSession.getInstance().getMainUser().getId());
        if(!isAlreadyLiked)
            item.increaseLikeCount();
        item.setHas_liked(1);

        if (onItemLikeListener != null) {
               onItemLikeListener.onItemRefresh(item);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Response response = RestContext.likeNewsFeedItem(ParentBaseActivity.this, item);

                    if (!response.isSuccess() )
                    {
                        // The rollback lowers both the per-type like frequency and the total
                        // count, then refreshes the item on the UI thread.
                        if (!isAlreadyLiked) {
                            item.getLikeFrequency().reduceLikeCount(item.getLikeType().getTypeName());
                            item.decreaseLikeCount();
                            item.setHas_liked(0);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onItemLikeListener != null) {
                                    onItemLikeListener.onItemRefresh(item);
                                }

                            }
                        });

                        showResponseError(response);
                        return;
                    }

                    // Ad cards also update the ad pool and broadcast the change, so copies of the
                    // card held elsewhere can update.
                    if( item.isAdCard() ) {
                        ManualAdPoolManager.getInstance().increaseLikeCount(item.getId());
                        updateLikeCommentCountForOtherListeners(item);
                    }

                    LikeAndCommentTracker.getInstance().addItem(item.getId(), item.getLikes_count(),item.getTotalComments(),1,item.is_favorite());

                    // Analytics, the Tamm event and the coin award happen only for a first like,
                    // not for a repeated like.
                    if(!isAlreadyLiked) {

                        AppUtils.sendLikedevent(ParentBaseActivity.this, null, item);
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(ParentBaseActivity.this, null, item);
                        TammAnalyticsManager.callNewTammAnalytics("feed_forum", "FeedLike", false, null, false, null, null, null, null, null);

                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            CoinManager.awardCoinOnLike(item.getAftyDiscussionId());
                        }

                    }

                } catch (Exception e) {

                }

            }
        }).start();
    }

    /**
     * Optimistic favorite. In skip-login mode an item already marked favorite returns at once, and
     * reaching the maximum number of favorites shows a warning and stops. On the background
     * thread, a missing access token reverts the flag, refreshes the item on the UI thread and returns.
     * A failed request reverts the flag, refreshes the item on the UI thread and shows the error.
     * Success increases the user's favorite count, updates ad cards, sends the favorite event and
     * records the state in the tracker.
     */
    public void requestFavorite(final Context context, final NewsFeedItem item, final OnItemRefreshListener onItemLikeListener) {

        if( Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION ) {
            if( item.is_favorite() )
                return;
        }

        if(AppUtils.showWarningIfMaxFavoriteReached(this))
            return;

        item.setIs_favorite(true);

        if (onItemLikeListener != null) {
               onItemLikeListener.onItemRefresh(item);
            }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String discussionID=item.getAftyDiscussionId();
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if( oAuthAccessToken == null )
                    {
                        item.setIs_favorite(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onItemLikeListener != null) {
                                    onItemLikeListener.onItemRefresh(item);
                                }
                            }
                        });
                        return;
                    }

                    Response response = RestContext.favoriteNewsFeedItemPost(context, item,oAuthAccessToken.getAccessToken(),discussionID);
                    if (!response.isSuccess()) {
                        item.setIs_favorite(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onItemLikeListener != null) {
                                    onItemLikeListener.onItemRefresh(item);
                                }
                            }
                        });
                        showResponseError(response);
                        return;
                    }

                    AppUtils.increaseFavoriteCountOfUser();

                    if( item.isAdCard() ) {
                        ManualAdPoolManager.getInstance().updateIsFavorite(item.getId(), item.is_favorite());
                        updateLikeCommentCountForOtherListeners(item);
                    }

                    AppUtils.sendFavoriteEvent(ParentBaseActivity.this,null,item);

                    LikeAndCommentTracker.getInstance().addItem(item.getId(), item.getLikes_count(),item.getTotalComments(),item.getHas_liked(),item.is_favorite());


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Mirror image of requestFavorite. The flag is cleared at once and restored when there is no
     * token or the request fails. Success lowers the user's favorite count, updates ad cards and
     * records the state in the tracker.
     */
    public void requestUnFavorite(final NewsFeedItem item, final OnItemRefreshListener onItemLikeListener) {

        if( Constants.ENABLE_SKIP_LOGIN_AND_REGISTRATION ) {
            if( !item.is_favorite() )
                return;
        }


        item.setIs_favorite(false);

        if (onItemLikeListener != null) {
                onItemLikeListener.onItemRefresh(item);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String discussionID=item.getAftyDiscussionId();
                    OAuthAccessToken oAuthAccessToken = ObvoMexOAuthManager.getAccessToken();
                    if( oAuthAccessToken == null )
                    {
                        item.setIs_favorite(true);
                        return;
                    }

                    Response response = RestContext.unFavoritePost(oAuthAccessToken.getAccessToken(),discussionID);
                    if (!response.isSuccess()  ) {
                        item.setIs_favorite(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onItemLikeListener != null) {
                                    onItemLikeListener.onItemRefresh(item);
                                }
                            }
                        });
                        showResponseError(response);
                        return;
                    }

                    AppUtils.decreaseFavoriteCountOfUser();


                    if( item.isAdCard() ) {
                        ManualAdPoolManager.getInstance().updateIsFavorite(item.getId(), item.is_favorite());
                        updateLikeCommentCountForOtherListeners(item);
                    }

                    LikeAndCommentTracker.getInstance().addItem(item.getId(), item.getLikes_count(),item.getTotalComments(),item.getHas_liked(),item.is_favorite());

                } catch (Exception e) {

                }

            }
        }).start();
    }


    /**
     * Only ad cards are broadcast. The app-wide broadcast carries the item id under "itemID".
     */
    private void updateLikeCommentCountForOtherListeners(NewsFeedItem discussionItem) {
        if( !discussionItem.isAdCard() )
            return;

        Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        intent.putExtra("itemID",discussionItem.getId());
        sendBroadcast(intent);
    }

    /**
     * Blocks on REST calls, so it must run off the UI thread; openDiscussion and openNewLayout
     * call it from their worker threads. A guest, or a missing main user, whose item has no
     * discussion id or zero comments gets a toast and null. An item without a discussion id gets a
     * new alt group whose id is stored on the item. Otherwise the existing group is fetched under
     * a progress dialog. Every failure shows the error, calls onGroupOpen and returns null.
     */
    public Group getGroup(NewsFeedItem item, GroupClickListener listener) {

        Group group;
        String discussionID = item.getAftyDiscussionId();
        if ((AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest())
                &&  (StringUtils.isBlank(discussionID)
                || item.getTotalComments() == 0)) {

            // The toast has to run on the UI thread, and the listener is told the group action has
            // ended so the card can be tapped again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ParentBaseActivity.this, R.string.no_comments_available, Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onGroupOpen();
                    }

                }
            });

            return null;
        } else if (StringUtils.isBlank(discussionID)) {
            Response response = RestContext.createAltGroup(this, item);
            if (!response.isSuccess()) {
                showResponseError(response);
                if (listener != null) {
                    listener.onGroupOpen();
                }
                return null;
            }

            // The REST layer returns the created group as the Response object itself, so the cast
            // gives the group.
            group = ((Group) response);
            item.setAftyDiscussionId(group.getId());
        } else {

            showProgressDialogOnUIThread();
            Response response = RestContext.getGroup(discussionID);
            if (!response.isSuccess()) {
                showResponseError(response);
                if (listener != null) {
                    listener.onGroupOpen();
                }

                dismissProgressDialogOnUIThread();
                return null;
            }

            dismissProgressDialogOnUIThread();
            if (listener != null) {
                listener.onGroupOpen();
            }

            group = ((Group) response);
        }

        return group;
    }

    /**
     * Returns at once for a guest when the client's guest-user settings have show_comment set. The
     * listener is notified before the worker thread starts, and the group is loaded off the UI
     * thread. On the UI thread the item is routed: live-commenting videos open
     * LiveCommentingVideoActivity and skip onGroupOpen, live video chats go to the listener, VIP
     * callers open the chat, and non-VIP users get the VIP popup when feed comments are limited to
     * VIPs or the card-style chat otherwise. Any exception only calls onGroupOpen.
     */
    public void openDiscussion(final NewsFeedItem item, final boolean vip, final GroupClickListener listener,final OnItemRefreshListener onItemRefreshListener) {
        if (AppSession.getInstance().getMainUser().isGuest() && AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment())
            return;

        if (listener != null)
            listener.onGroupEnabledForNextClick();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Group g = getGroup(item,listener);
                    if (g == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGroupReadyForTracker(item);
                            }
                            // The group travels as JSON in shared preferences under "group_key",
                            // while the bundle's "group" entry is set to null.
                            Gson gson=new Gson();
                            String json = gson.toJson(g);
                            SharedPref.getInstance(ParentBaseActivity.this).setValueByKey("group_key", json);

                            Bundle args = new Bundle();
                            args.putBundle("group", null);
                            args.putBundle("newsfeeditem", item.toBundle());
                            args.putBoolean("status", vip);
                            if (!TextUtils.isEmpty(item.getLive_broadcast_url())) {
                                args.putString("stream_url", item.getLive_broadcast_url());
                            }

                            if (item.getType().equalsIgnoreCase("video") &&
                                    item.getContent().isLive_commentingEnable()) {

                                Intent videoAllscreen = new Intent(ParentBaseActivity.this, LiveCommentingVideoActivity.class);

                                videoAllscreen.putExtras(args);
                                startActivity(videoAllscreen);
                                return;

                            } else if (item.getContent().isLiveVideoChat()) {
                                if (listener != null) {
                                    listener.onGroupLiveChat(args);
                                }
                            } else {
                                if (vip) {
                                    ApplicationPager.openDiscussionChat(ParentBaseActivity.this, args);

                                } else {
                                    MainUser mainUser= AppSession.getInstance().getMainUser();
                                    if(AppSession.getInstance().getObvoMexClient().getCommunity_access_control()!=null && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() && mainUser!= null && !mainUser.isObvoMexVip()){
                                        new DialogActivity.Builder(ParentBaseActivity.this)
                                                .fragmentClass(AppUtils.isNewSubscriptionEnable()? NewVipPopupFragment.class:BecomeVIPFragment.class)
                                                .dimBackground(true)
                                                .enableCloseButton(true)
                                                .show();
                                    }else {
                                        ApplicationPager.openDiscussionChatWithCardUi(ParentBaseActivity.this, args);
                                    }

                                }
                            }

                            if (listener != null) {
                                listener.onGroupOpen();
                            }
                        }
                    });

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onGroupOpen();
                    }
                }

            }
        }).start();


    }

    /**
     * Same flow as openDiscussion, with two differences. A non-VIP user opening a live video chat
     * gets onGroupOpen, an item refresh and a "card not accessible" dialog instead of the chat.
     * Chats open through the new-layout card UI.
     */
    public void openNewLayout(final NewsFeedItem item, final boolean vip, final GroupClickListener listener,final OnItemRefreshListener onItemRefreshListener) {
        if (AppSession.getInstance().getMainUser().isGuest() && AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null && AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment())
            return;

        if (listener != null)
            listener.onGroupEnabledForNextClick();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Group g = getGroup(item,listener);
                    if (g == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onGroupReadyForTracker(item);
                            }
                            Gson gson=new Gson();
                            String json = gson.toJson(g);
                            SharedPref.getInstance(ParentBaseActivity.this).setValueByKey("group_key", json);

                            Bundle args = new Bundle();
                            args.putBundle("group", null);
                            args.putBundle("newsfeeditem", item.toBundle());
                            args.putBoolean("status", vip);
                            if (!TextUtils.isEmpty(item.getLive_broadcast_url())) {
                                args.putString("stream_url", item.getLive_broadcast_url());
                            }

                            if (item.getType().equalsIgnoreCase("video") &&
                                    item.getContent().isLive_commentingEnable()) {

                                Intent videoAllscreen = new Intent(ParentBaseActivity.this, LiveCommentingVideoActivity.class);

                                videoAllscreen.putExtras(args);
                                startActivity(videoAllscreen);
                                return;

                            } else if (item.getContent().isLiveVideoChat()) {
                                if (vip) {
                                    if (listener != null) {
                                        listener.onGroupLiveChat(args);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onGroupOpen();
                                    }
                                    if (onItemRefreshListener != null) {
                                        onItemRefreshListener.onItemRefresh(item);
                                    }
                                    showDialogWithOneButton(getString(R.string.msg_card_not_accessible), getString(R.string.button_ok), null);
                                    return;
                                }

                            } else {
                                if (vip) {
                                    ApplicationPager.openDiscussionChat(ParentBaseActivity.this, args);

                                } else {
                                    MainUser mainUser= AppSession.getInstance().getMainUser();
                                    if(AppSession.getInstance().getObvoMexClient().getCommunity_access_control()!=null && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip() && mainUser!= null && !mainUser.isObvoMexVip()){
                                        new DialogActivity.Builder(ParentBaseActivity.this)
                                                .fragmentClass(AppUtils.isNewSubscriptionEnable()? NewVipPopupFragment.class:BecomeVIPFragment.class)
                                                .dimBackground(true)
                                                .enableCloseButton(true)
                                                .show();
                                    }else {
                                        ApplicationPager.openDiscussionChatWithCardUiNewLayout(ParentBaseActivity.this, args);
                                    }

                                }
                            }

                            if (listener != null) {
                                listener.onGroupOpen();
                            }
                        }
                    });

                } catch (Exception e) {
                    if (listener != null) {
                        listener.onGroupOpen();
                    }
                }

            }
        }).start();


    }

    /**
     * Lets background threads such as getGroup show the shared progress dialog, since
     * showProgressDialog must run on the UI thread.
     */
    public void showProgressDialogOnUIThread() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                showProgressDialog(R.string.dialog_msg_wait);
            }
        });
    }

    private void dismissProgressDialogOnUIThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }


    /**
     * Only active between onResume and onPause. A block broadcast calls notifyBlocked only when
     * its blocked flag is true, using the error text and report time from the extras. Silence
     * opens the timed warning, and logout_user clears the local data.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obvomex.ObvoMex.intent.action.USER_BLOCKED".equals(intent.getAction())) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    String error = b.getString(SocketIOService.KEY_ERROR, null);
                    String date = b.getString(SocketIOService.KEY_REPORT_TYME, null);
                    boolean isBlocked = b.getBoolean(SocketIOService.KEY_IS_BLOCKED, false);
                    if (isBlocked)
                        notifyBlocked(error, date);
                }
            } else if ("com.obvomex.ObvoMex.intent.action.USER_SILENCED".equals(intent.getAction())) {
                notifySilenced();

            }else if ("logout_user".equals(intent.getAction())) {
                AppUtils.clearDataOnLogout(ParentBaseActivity.this);
            }
        }
    };

    /**
     * A blank error becomes "", and a report time given as the text "null" is ignored. Otherwise
     * the #### token in the error is replaced by the date formatted as "MMM dd, yyyy". Passing
     * true makes the dialog's ok button run the full logout.
     */
    public void notifyBlocked(String error, String restError) {

        if (StringUtils.isBlank(error))
            error = "";
        String dateStr=restError;
        if(!StringUtils.isBlank(dateStr) && dateStr.equalsIgnoreCase("null")){
            dateStr=null;
        }
        if (!StringUtils.isBlank(dateStr)) {
            Date reportedDate = ConversionHelper.parseAffinityDate(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
            error = error.replace("####",formatter.format(reportedDate));
        }

        showMsgServerError(error, true);
    }

    /**
     * Shows the silenced warning with no buttons and closes it automatically after 10000 ms
     * through mHandler. If the user has already dismissed it, the timed runnable does nothing.
     */
    protected void notifySilenced() {
        AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.client_name)
                .setMessage(getString(R.string.silenced_user_warning)).create();

        alert.show();

        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pbutton != null) {
            pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }

        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (nbutton != null) {
            nbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }

        // Dismiss the warning automatically after a delay
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {

                if (alert.isShowing()) {
                    alert.dismiss();
                }

                // Removes any other pending posts of the same runnable once it has run.
                mHandler.removeCallbacks(this);
            }
        };

        mHandler.postDelayed(mRunnable, 10000L);
    }

    /**
     * The interaction event is sent even for guests; guests are then sent to sign-in and see no
     * menu. Starting from the full popup list, mail, Facebook, Twitter and SMS entries are removed
     * by the client's share flags. Instagram and Pinterest also need the group to have a photo.
     * Delete and report are always removed. Clicks come back to onPopupItemClick, and an optional
     * default listener handles entries without a share action.
     */
    public void showCardMenu(Group group, View v, View view, Popup.DefaultPopupClickListener onPopupMenuItemClickListener) {

        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(this, group, null);
        if (checkGuestUserWithWarning() ) {


        List<PopupItem> popupItemList = AppUtils.getPopupList(this);

        if (!AppSession.getInstance().getObvoMexClient().isShared_by_email()) {
            AppUtils.removeItem(popupItemList, Constants.PopupId.MAIL.ordinal());
        }

        if( !AppSession.getInstance().getObvoMexClient().isEnabledShared_by_facebook() ){
            AppUtils.removeItem(popupItemList, Constants.PopupId.FACEBOOK.ordinal());
        }
        if( !AppSession.getInstance().getObvoMexClient().isEnabledShared_by_twitter() ){
            AppUtils.removeItem(popupItemList, Constants.PopupId.TWITTER.ordinal());
        }
        if (!AppSession.getInstance().getObvoMexClient().isShared_by_sms()) {
            AppUtils.removeItem(popupItemList, Constants.PopupId.SMS.ordinal());
        }
        if (!group.hasPhoto() || !AppSession.getInstance().getObvoMexClient().isShared_by_instagram()) {
            AppUtils.removeItem(popupItemList, Constants.PopupId.INSTA.ordinal());
        }
        if (!group.hasPhoto() || !AppSession.getInstance().getObvoMexClient().isShared_by_pinterest()) {
            AppUtils.removeItem(popupItemList, Constants.PopupId.PINTEREST.ordinal());
        }

        AppUtils.removeItem(popupItemList, Constants.PopupId.MENU_DELETE_DISCUSSION.ordinal());
        AppUtils.removeItem(popupItemList, Constants.PopupId.MENU_REPORT.ordinal());


        final Popup popup = AppUtils.showPopup(this, v, view, group, popupItemList);
        popup.setPopupItemClickListener(this);
        if (onPopupMenuItemClickListener != null) {
            popup.setDefaultPopupClickListener(onPopupMenuItemClickListener);
        }
        }
    }

    /**
     * Same filtering as the group menu, except that Instagram and Pinterest depend only on the
     * client flags, because portfolio entries have no photo check.
     */
    public void showCardMenuForPortfolio(Object object, View v, View view, Popup.DefaultPopupClickListener onPopupMenuItemClickListener) {

        if (checkGuestUserWithWarning() ) {
            List<PopupItem> popupItemList = AppUtils.getPopupList(this);

            if (!AppSession.getInstance().getObvoMexClient().isShared_by_email()) {
                AppUtils.removeItem(popupItemList, Constants.PopupId.MAIL.ordinal());
            }

            if( !AppSession.getInstance().getObvoMexClient().isEnabledShared_by_facebook() ){
                AppUtils.removeItem(popupItemList, PopupId.FACEBOOK.ordinal());
            }
            if( !AppSession.getInstance().getObvoMexClient().isEnabledShared_by_twitter() ){
                AppUtils.removeItem(popupItemList, PopupId.TWITTER.ordinal());
            }
            if (!AppSession.getInstance().getObvoMexClient().isShared_by_sms()) {
                AppUtils.removeItem(popupItemList, Constants.PopupId.SMS.ordinal());
            }
            if (!AppSession.getInstance().getObvoMexClient().isShared_by_instagram()) {
                AppUtils.removeItem(popupItemList, Constants.PopupId.INSTA.ordinal());
            }
            if (!AppSession.getInstance().getObvoMexClient().isShared_by_pinterest()) {
                AppUtils.removeItem(popupItemList, PopupId.PINTEREST.ordinal());
            }

            AppUtils.removeItem(popupItemList, Constants.PopupId.MENU_DELETE_DISCUSSION.ordinal());
            AppUtils.removeItem(popupItemList, Constants.PopupId.MENU_REPORT.ordinal());
            final Popup popup = AppUtils.showPopup(this, v, view, object, popupItemList);
            popup.setPopupItemClickListener(this);
            if (onPopupMenuItemClickListener != null) {
                popup.setDefaultPopupClickListener(onPopupMenuItemClickListener);
            }
        }
    }

    /**
     * Itinerary buttons skip the guest check and use their own email, Facebook and Twitter flags,
     * always dropping SMS, Instagram, Pinterest, report and delete. Other objects need a signed-in
     * user and use the client's flags. Feed items keep Instagram and Pinterest only when they have
     * a discussion image and the flag is on, plain strings never keep them, and other types keep
     * them as listed.
     */
    public void showCardMenu(Object object, View v, View view) {

        boolean  newsFeedInstance = false;
        if (object instanceof NewsFeedItem) {
            final NewsFeedItem item = (NewsFeedItem) object;
            newsFeedInstance = true;
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(this, null, item);
        }

        if( object instanceof ItineraryCtaButtons ) {
            ItineraryCtaButtons group = (ItineraryCtaButtons) object;
            List<PopupItem> popupItemList = AppUtils.getPopupList(this);

            if (!group.isIs_email_share_enabled()) {
                AppUtils.removeItem(popupItemList, Constants.PopupId.MAIL.ordinal());
            }

            if( !group.isIs_fb_url_enabled() ){
                AppUtils.removeItem(popupItemList, PopupId.FACEBOOK.ordinal());
            }
            if( !group.isIs_twitter_url_enabled() ){
               AppUtils.removeItem(popupItemList, PopupId.TWITTER.ordinal());
            }

               AppUtils.removeItem(popupItemList, PopupId.MENU_REPORT.ordinal());
               AppUtils.removeItem(popupItemList, Constants.PopupId.MENU_DELETE_DISCUSSION.ordinal());
               AppUtils.removeItem(popupItemList, PopupId.SMS.ordinal());
               AppUtils.removeItem(popupItemList, PopupId.INSTA.ordinal());
               AppUtils.removeItem(popupItemList, PopupId.PINTEREST.ordinal());

            AppUtils.showPopup(this, v, view, object, popupItemList).setPopupItemClickListener(this);

        }
       else if (checkGuestUserWithWarning() ) {
            List<PopupItem> popupItemList = AppUtils.getPopupList(this);


            if (!AppSession.getInstance().getObvoMexClient().isShared_by_email()) {
                AppUtils.removeItem(popupItemList, Constants.PopupId.MAIL.ordinal());
            }

            if( !AppSession.getInstance().getObvoMexClient().isEnabledShared_by_facebook() ){
                AppUtils.removeItem(popupItemList, PopupId.FACEBOOK.ordinal());
            }
            if( !AppSession.getInstance().getObvoMexClient().isEnabledShared_by_twitter() ){
                AppUtils.removeItem(popupItemList, PopupId.TWITTER.ordinal());
            }

            if (!AppSession.getInstance().getObvoMexClient().isShared_by_sms()) {
                AppUtils.removeItem(popupItemList, Constants.PopupId.SMS.ordinal());
            }

            if( newsFeedInstance){
                NewsFeedItem item=(NewsFeedItem)object;
                if(TextUtils.isEmpty(item.getAftyDiscussionImageUrl()) || !AppSession.getInstance().getObvoMexClient().isShared_by_instagram()){
                    AppUtils.removeItem(popupItemList, PopupId.INSTA.ordinal());
                }

                if(TextUtils.isEmpty(item.getAftyDiscussionImageUrl()) || !AppSession.getInstance().getObvoMexClient().isShared_by_pinterest()){
                    AppUtils.removeItem(popupItemList, PopupId.PINTEREST.ordinal());
                }
            }else if(object instanceof String) {
                AppUtils.removeItem(popupItemList, PopupId.INSTA.ordinal());
                AppUtils.removeItem(popupItemList, PopupId.PINTEREST.ordinal());
            }
            AppUtils.removeItem(popupItemList, PopupId.MENU_REPORT.ordinal());
            AppUtils.removeItem(popupItemList, Constants.PopupId.MENU_DELETE_DISCUSSION.ordinal());

            AppUtils.showPopup(this, v, view, object, popupItemList).setPopupItemClickListener(this);
        }
    }



    /**
     * pos is used as an ordinal of Constants.PopupId in onCardActionPopItemClick.
     */
    @Override
    public void onPopupItemClick(final int pos, final Object object, final Popup.DefaultPopupClickListener defaultPopupClickListener) {
        onCardActionPopItemClick(object, pos, defaultPopupClickListener);
    }

    /**
     * Returns true at once when the helper's permissions are granted. Otherwise it starts a
     * request and returns false, so the caller stops. A later grant calls onCardActionPopItemClick
     * again with the same arguments, so the share picks up where it stopped. A decline or a needed
     * explanation shows the explanation dialog with a Request button, and a permanent decline
     * shows the helper's own dialog.
     */
    private boolean checkFilePermission(final int pos, final Object object, final Popup.DefaultPopupClickListener defaultPopupClickListener) {

        boolean isPermissionGranted = PermissionHelper.getInstance(ParentBaseActivity.this).
                isPermissionGranted(PermissionHelper.getPermissions());

        if (isPermissionGranted) {
            return true;
        }

        PermissionHelper perm = PermissionHelper.getInstance(ParentBaseActivity.this,
                new OnPermissionCallback() {
                   @Override
                   public void onPermissionGranted(String[] permissionName) {
                        onCardActionPopItemClick(object, pos, defaultPopupClickListener);
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissionName) {
                        showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                    }

                    @Override
                    public void onPermissionNeedExplanation(String[] permissionName) {
                        showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), PermissionHelper.getPermissions());
                    }

                    @Override
                    public void onPermissionPermanentlyDeclined(String permissionName) {
                        PermissionHelper.showAlertDialog(ParentBaseActivity.this, getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                    }
                });

        perm.request(PermissionHelper.getPermissions());

        return false;
    }


    protected void onCardActionPopItemClick(Object object, final int pos, final Popup.DefaultPopupClickListener defaultPopupClickListener) {

        // getShareUrl returns null for unsupported object types, which ends the action silently.
        String link = getShareUrl(object);
        if (link == null) {
            return;
        }

        // Portfolio items are shared as plain links, except on Instagram
        if (object instanceof PortfolioShareData && Constants.PopupId.values()[pos] != PopupId.INSTA)
            object = link;

        // Analytics payload built from the object after any portfolio-to-link swap, so portfolio
        // links give an empty object.
        JSONObject list = getListObject(object);

        // Indexing values() assumes pos is a valid ordinal; an out-of-range value would throw
        // here.
        final PopupId popupId = Constants.PopupId.values()[pos];

        switch (popupId) {
            case MAIL:
                // Mail, Instagram and Pinterest may save an image file, so they wait for the file
                // permission; on grant the whole click is replayed.
                if (!checkFilePermission(pos, object, defaultPopupClickListener))
                    return;

                shareViaMail(object, link, list);

                break;

            case INSTA:
                if (!checkFilePermission(pos, object, defaultPopupClickListener))
                    return;

                shareViaInsta(object, link, list);

                break;

            case PINTEREST:
                if (!checkFilePermission(pos, object, defaultPopupClickListener))
                    return;

                shareViaPinterest(object, link, list);
                break;
            case FACEBOOK:
                shareOnFacebook(link, list,object);
                break;
            case TWITTER:
                openTwitterPostDialog(object);
                break;
            case SMS:
                shareOnSMS(link, list, object);
                break;
            case COPYLINK:
                AppUtils.copyStringToClipboard(ParentBaseActivity.this, link);
                break;
            default:
                if (defaultPopupClickListener != null)
                    defaultPopupClickListener.onDefaultPopupClick(pos, object);
                break;
        }
    }

    /**
     * Feed items and cover photos go through ImageShareTask, which downloads the image and sends
     * analytics when done. Groups use the shared email helper. Plain strings and itinerary buttons
     * also award share coins; itinerary buttons share the community base URL plus their path, or
     * "" when the path is empty. Other types do nothing.
     */
    private void shareViaMail(final Object object, final String link, JSONObject list) {
        if (object instanceof NewsFeedItem || object instanceof CoverPhotoBean) {

            new ImageShareTask(object, link, list).execute();

        } else if (object instanceof Group) {
            SharingUtils.shareViaEmail((Group) object, this);

            sendAnalytics(object, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL, "Email", list);

        } else if (object instanceof String) {

            SharingUtils.shareViaEmail(null,(String) object, null, this, false);
            rewardOnShare(object);
            sendAnalytics(object, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL, "Email", list);
        }
        else if(object instanceof ItineraryCtaButtons){
            ItineraryCtaButtons button=(ItineraryCtaButtons)object;
            String baseUrl = AppSession.getInstance().getObvoMexClient().getCommunity_base_url();
            SharingUtils.shareViaEmail(!TextUtils.isEmpty(button.getUrl_path()) ? (baseUrl + button.getUrl_path()) : "", null, this);
            rewardOnShare(object);
            sendAnalytics(object, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL, "Email", list);
        }
    }

    /**
     * Checks for the Instagram package first and shows a toast if it is missing. Feed items and
     * cover photos download the image in ImageShareTaskInsta, groups and portfolio items use
     * SharingUtils, and only the group branch sends analytics from here.
     */
    private void shareViaInsta(final Object object, final String link, JSONObject list) {

        if( doesAppExists("com.instagram.android") ) {

            if (object instanceof NewsFeedItem || object instanceof CoverPhotoBean) {
                new ImageShareTaskInsta(object, link,list).execute();
            } else if (object instanceof Group) {
                SharingUtils.shareViaInsta((Group) object, this);
                sendAnalytics(object, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_INSTAGRAM, "Instagram", list);
            }else if (object instanceof PortfolioShareData) {
                SharingUtils.shareViaInstaForPortfolio((PortfolioShareData) object, this);
            }
        }
        else {
            Toast.makeText(this, this.getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The image URL comes from the feed item's discussion image, the cover photo thumbnail or the
     * group thumbnail, and stays "" for other types. The installed Pinterest app is used when
     * present, otherwise the browser share page. Analytics are sent in both cases.
     */
    private void shareViaPinterest(final Object object, final String link, JSONObject list) {
        String imgUrl = "";

        if (object instanceof NewsFeedItem || object instanceof CoverPhotoBean) {

            if (object instanceof NewsFeedItem) {
                imgUrl = ((NewsFeedItem) object).getAftyDiscussionImageUrl();
            } else if (object instanceof CoverPhotoBean) {
                imgUrl = ((CoverPhotoBean) object).getThumbnail_url();
            } else
                imgUrl = null;
        }
        if (object instanceof Group) {
            imgUrl = ((Group) object).getImgThumbUrl();
        }
        if( doesAppExists("com.pinterest") ){
            sharePin(imgUrl,link);
        }
        else {
            shareOnBrowser(imgUrl,link);
        }

        sendAnalytics(object, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_PINTEREST, "Pinterest", list);

    }

    /**
     * The link serves as both the url and the description, and every value is URL-encoded before
     * it goes into the query. setPackage makes the view intent open in the Pinterest app instead
     * of a browser.
     */
    void sharePin(String imgUrl,String shareUrl) {
        String url = String.format("https://www.pinterest.com/pin/create/button/?url=%s&media=%s&description=%s",
                urlEncode(shareUrl),
                urlEncode(imgUrl), urlEncode(shareUrl));

        Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        shareIntent.setPackage("com.pinterest");
        startActivity(shareIntent);
    }


    /**
     * Form encoding turns "a b&c" into "a+b%26c". Every Java platform must support UTF-8, so the
     * catch returns "" only in theory.
     */
    private static String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("", "UTF-8 should always be supported", e);
            return "";
        }
    }



    /**
     * getApplicationInfo throws NameNotFoundException for a package that cannot be found, which
     * maps to false.
     */
    private boolean doesAppExists(String uri) {
        boolean app_installed = false;
        try {
            this.getPackageManager().getApplicationInfo(uri, 0);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The browser form gets no url parameter; the shared link goes in as the description next to
     * the image.
     */
    private void shareOnBrowser(String imgUrl,String shareUrl){
        String pinterestUrl = "https://www.pinterest.com/pin/create/button/"
                + "?media="
                + urlEncode(imgUrl)
                + "&description="
                + urlEncode(shareUrl);

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pinterestUrl));
        startActivity(browserIntent);
    }

    /**
     * Builds a one-entry JSON object mapping the object's id to its type, so feed item 42 of type
     * "video" gives {"42":"video"}. Cover photos use CoverPhotoBean.TYPE, and itinerary buttons
     * use their button type. Strings and portfolio data give an empty object, and a JSON error
     * returns null.
     */
    private JSONObject getListObject(Object object) {
        JSONObject list;
        try {
            list = new JSONObject();

            if (object instanceof NewsFeedItem) {
                NewsFeedItem item = (NewsFeedItem) object;
                list.put(item.getId() + "", item.getType());
            }
            if (object instanceof Group) {
                Group item = (Group) object;
                list.put(item.getId() + "", item.getType());
            }
            if (object instanceof CoverPhotoBean) {
                CoverPhotoBean item = (CoverPhotoBean) object;
                list.put(item.get_id() + "", CoverPhotoBean.TYPE);
            }

            if (object instanceof ItineraryCtaButtons) {
                ItineraryCtaButtons item = (ItineraryCtaButtons) object;
                list.put(item.get_id() + "", item.getCta_button_type());
            }
            return list;
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());

        }

        return null;
    }

    /**
     * For feed items with share URL type "cbu", a non-blank content share path P and a non-blank
     * base B, the link is B + "/" + P; otherwise AppUtils builds it from the item id. Itinerary
     * buttons give base plus path, or "" when the path is empty. Groups, cover photos, portfolio
     * post links and plain strings have their own sources, and any other type gives null, which
     * callers take as nothing to share.
     */
    private String getShareUrl(final Object object) {
        String link;
        if (object instanceof NewsFeedItem) {
            NewsFeedItem item = (NewsFeedItem) object;
            NewsFeedItemContent newsFeedItemContent = item.getContent();

            String shareUrlType = AppSession.getInstance().getObvoMexClient().getShare_url_type();
            String baseUrl = AppSession.getInstance().getObvoMexClient().getCommunity_base_url();

            if (shareUrlType != null && shareUrlType.equals("cbu") && newsFeedItemContent != null && !StringUtils.isBlank(newsFeedItemContent.getShare_url())
                    && !StringUtils.isBlank(baseUrl)) {
                link = baseUrl + "/" + newsFeedItemContent.getShare_url();
            } else {
                link = AppUtils.getShareUrl(true, item.getId(), false);
            }
        }
        else if( object instanceof ItineraryCtaButtons ){
            ItineraryCtaButtons itineraryCtaButtons=(ItineraryCtaButtons)object;
            String baseUrl = AppSession.getInstance().getObvoMexClient().getCommunity_base_url();
            link= !TextUtils.isEmpty(itineraryCtaButtons.getUrl_path()) ? (baseUrl + itineraryCtaButtons.getUrl_path()) : "";
        }
        else if (object instanceof Group) {
            link = AppUtils.getShareUrl(false, ((Group) object).getId(), false);
        } else if (object instanceof CoverPhotoBean) {
            link = AppUtils.getShareUrl(true, ((CoverPhotoBean) object).get_id() + "", true);
        }else if (object instanceof PortfolioShareData) {
            link = ((PortfolioShareData) object).getPostLink();
        }
        else if (object instanceof String) {
            link = (String) object;
        } else {

            return null;
        }
        return link;
    }
    /**
     * Message text depends on the type. Groups get the default SMS text plus a group share URL
     * built again from the id. Feed items use their quiz share text, or the default, plus the
     * link. Cover photos get default text plus link, strings send the link alone, and itinerary
     * buttons send base plus path. Analytics are sent for every type.
     */
    private void shareOnSMS(String link, JSONObject list, Object object) {
        if (object instanceof Group) {
            SharingUtils.shareViaSMS(this.getString(R.string.share_feed_card_sms) + " " + AppUtils.getShareUrl(false, ((Group) object).getId(), false), null, this);
        }
        if (object instanceof NewsFeedItem) {
            NewsFeedItem item = (NewsFeedItem) object;
            String quizShareText="";
            if(!TextUtils.isEmpty(item.quizShareText)){
                quizShareText= item.quizShareText;
            }else {
                quizShareText = this.getString(R.string.share_feed_card_sms);
            }
            SharingUtils.shareViaSMS(quizShareText + " " + link, null, this);
        }
        if (object instanceof CoverPhotoBean) {

            SharingUtils.shareViaSMS(this.getString(R.string.share_feed_card_sms) + " " + link, null, this);
        }
        if (object instanceof String) {
            SharingUtils.shareViaSMS(link, null, this);
        }
        if (object instanceof ItineraryCtaButtons) {
            ItineraryCtaButtons button=(ItineraryCtaButtons)object;
            String baseUrl = AppSession.getInstance().getObvoMexClient().getCommunity_base_url();
            SharingUtils.shareViaSMS(!TextUtils.isEmpty(button.getUrl_path()) ? (baseUrl + button.getUrl_path()) : "", null, this);

        }

        sendAnalytics(object, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_SMS, "SMS", list);

    }
    /**
     * Cover photos record a "Feed Content Shared" event with caption and channel. Everything else
     * sends the Google Analytics social event, the shared event with the group or feed item (both
     * null for other types), and a Tamm event named ForumShare for groups and FeedShare otherwise.
     */
    private void sendAnalytics(Object object, String label, String socialShareType, JSONObject list) {

        if( object instanceof CoverPhotoBean ) {
            HashMap<String, Object> props = getEventProps((CoverPhotoBean) object, socialShareType);
            AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Feed Content Shared", props);
        }else {
            String name = getDisplayName(object);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY, label, name);
            Group grp = null;
            NewsFeedItem feedItem = null;
            if (object instanceof Group) {
                grp = (Group) object;

            } else if (object instanceof NewsFeedItem) {
                feedItem = (NewsFeedItem) object;
            }
            AppUtils.sendSharedEvent(this, grp, feedItem, socialShareType);
            TammAnalyticsManager.callNewTammAnalytics("feed_forum", object instanceof Group ? "ForumShare" : "FeedShare", false, null, false, null, null, null, null, null);
        }
    }
    /**
     * Adds content type and caption only for a non-null cover photo, cutting the caption to its
     * first 1024 characters; a 1500-character caption keeps 1024. "Shared Via" is always set.
     */
    public HashMap<String, Object>getEventProps(CoverPhotoBean coverPhotoBean, String shareViaType){
        HashMap<String, Object> props = new HashMap<>();
        if(coverPhotoBean!=null) {
            props.put("Content Type", CoverPhotoBean.TYPE);
            String name = "";
            if (!StringUtils.isBlank(coverPhotoBean.getImage_caption())) {
                name = coverPhotoBean.getImage_caption();
                if (name.length() > 1024) {
                    name = name.substring(0, 1024);
                }
            }
            props.put("Feed Content Name", name);
        }

        props.put("Shared Via", shareViaType);

        return props;
    }


    /**
     * Feed items pass "type - title" through their meta tags' label lookup, groups give "type -
     * name", and cover photos give their caption or "". Other types give null.
     */
    private String getDisplayName(Object object) {
        if (object instanceof NewsFeedItem) {
            NewsFeedItem item = (NewsFeedItem) object;
            return item.getMeta_tags().getLableValue(item.getType() + " - " + item.getDisplayTitle(this));
        } else if (object instanceof Group) {
            Group item = (Group) object;
            return item.getType() + " - " + item.getName();
        } else if (object instanceof CoverPhotoBean) {
            CoverPhotoBean item = (CoverPhotoBean) object;
            return StringUtils.isBlank(item.getImage_caption()) ? "" : item.getImage_caption();
        }

        return null;
    }

    /**
     * Awards only when the client has a coin config. The type is taken only from feed items, and
     * the callers pass strings or itinerary buttons, so the type is null and rewardCoins applies
     * no daily cap. The call runs with async set to false and component identifier 5.
     */
    private void rewardOnShare(Object object) {
        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            String type = (object instanceof NewsFeedItem ? ((NewsFeedItem) object).getType() : null);
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(),
                    type, "", true, false, 5);
        }
    }
    /**
     * The callback manager is replaced before the canShow check, so onActivityResult forwards to
     * this share's callbacks. If link content cannot be shown, it returns without feedback. A feed
     * item's quiz share text becomes the quote. Only success sends analytics and the coin reward;
     * cancel and error are ignored.
     */
    private void shareOnFacebook(String link,final JSONObject list, final Object object) {
        callbackManager = CallbackManager.Factory.create();

        ShareDialog shareDialog = new ShareDialog(this);

        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            return;
        }

        String quote = "";
        if(object instanceof NewsFeedItem){
            NewsFeedItem item=(NewsFeedItem)object;
            if(!TextUtils.isEmpty(item.quizShareText)){
                quote= item.quizShareText;
            }
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setQuote(quote)
                .setContentUrl(Uri.parse(link))
                .build();

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                sendAnalytics(object, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_FACEBBOK, "Facebook", list);
                rewardOnShare(object);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        shareDialog.show(content, ShareDialog.Mode.FEED);
    }
    /**
     * Both SDKs deliver their results through this activity. The Twitter client gets only results
     * with its own request code, so other request codes never reach it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (mTwitterAuthClient != null && mTwitterAuthClient.getRequestCode() == requestCode) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * PermissionHelper asks for the screen's activity, so the system's answer comes here: it goes
     * on to the helper, which reports to the callback that asked (this screen's or a fragment's).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * Same as the full overload with action id 0.
     */
    public void rewardCoins(double coins, String type, String subTypeName, boolean isVideoBackgroundPlay, boolean async, int componentIdentifier) {
        rewardCoins(coins, 0, type, subTypeName, isVideoBackgroundPlay, async, componentIdentifier);
    }
    /**
     * Guests and a missing main user get nothing. Product and article rewards are capped at two
     * per day each. A new day resets both counters, a counter at 2 returns without a reward, and
     * otherwise the counter goes up before the balance call, whatever its result. Example: the
     * first product share of a day resets to 0 and goes to 1; the third share that day finds 2 and
     * stops. Video rewards outside background play need isTimeIsGreatorThanThreeMinute against the
     * stored time, and a blank type skips all caps.
     */
    public void rewardCoins(double coins, int actionId, String type, String subTypeName, boolean isVideoBackgroundPlay, boolean async, int componentIdentifier) {

        if( AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest() )
            return;

        if (!StringUtils.isBlank(type)) {
            String dt = DateUtils.getTodayDate();
            // Product and article rewards are capped per day
            if (type.toLowerCase().equals("product")
                    || type.toLowerCase().equals("article")) {

                if (SharedPref.getInstance(this).getCurrentDate() == null || !dt.equals(SharedPref.getInstance(this).getCurrentDate())) {
                    SharedPref.getInstance(this).setCurrentDate(dt);
                    SharedPref.getInstance(this).setArticleCount(0);
                    SharedPref.getInstance(this).setProductCount(0);
                } else if ((type.toLowerCase().equals("product") && SharedPref.getInstance(this).getProductCount() >= 2)
                        || (type.toLowerCase().equals("article") && SharedPref.getInstance(this).getArticleCount() >= 2)) {
                    return;
                }

                if (type.toLowerCase().equals("product") && SharedPref.getInstance(this).getProductCount() < 2) {
                    SharedPref.getInstance(this).setProductCount(SharedPref.getInstance(this).getProductCount() + 1);
                } else if (type.toLowerCase().equals("article") && SharedPref.getInstance(this).getArticleCount() < 2) {
                    SharedPref.getInstance(this).setArticleCount(SharedPref.getInstance(this).getArticleCount() + 1);
                }

            } else if (!isVideoBackgroundPlay && (type.toLowerCase().equals("video") || (type.toLowerCase().equals("socialitem")
                    && subTypeName.equalsIgnoreCase("video")))) {


                if (AppUtils.isTimeIsGreatorThanThreeMinute(System.currentTimeMillis(), SharedPref.getInstance(this).getTimeofVedioReward())) {
                    SharedPref.getInstance(this).saveTimeofVedioReward(System.currentTimeMillis());
                } else {
                    return;
                }
            }
        }
        // A failed balance update shows a coin error dialog; on success nothing more is done here.
        CoinManager.incrementUserBalanceAsync(coins, actionId, async, componentIdentifier, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {

                if (!response.isSuccess()) {
                    showMsgServerError(getString(R.string.error_message_coin_api_failed));
                    return;
                }
            }


        });
    }


    /**
     * Explanation dialog for the file permission. Its only button re-requests the given
     * permissions through requestAfterExplanation, and since it has no negative button, the back
     * key is the only way to leave without asking again.
     */
    public void showAlertDialog(String title, String message, final String[] permissionName) {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ParentBaseActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.getInstance(ParentBaseActivity.this).requestAfterExplanation(permissionName);

                    }
                }).create();
        alertDialog.show();
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pbutton != null) {
            pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            pbutton.setAllCaps(false);

        }
    }

    /**
     * Downloads the card image off the UI thread, then opens an email chooser with HTML text, a
     * subject and the image attached. The subject is the community-name template unless the client
     * has a share description. saveImageForSharing returns the saved file name, or null, in which
     * case the email is sent without an attachment.
     */
    private class ImageShareTask extends AsyncTask<Void, String, String> {

        private JSONObject list;
        private Object object;
        private String link;

        public ImageShareTask(Object object, String link, JSONObject list) {
            this.object = object;
            this.link = link;
            this.list = list;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Feed items use their discussion image, cover photos their thumbnail, and any other
            // type passes null to the saver.
            String mComImageUrl = "";

            if (object instanceof NewsFeedItem)
                mComImageUrl = ((NewsFeedItem) object).getAftyDiscussionImageUrl();
            else if (object instanceof CoverPhotoBean)
                mComImageUrl = ((CoverPhotoBean) object).getThumbnail_url();
            else
                mComImageUrl = null;

            return SharingUtils.saveImageForSharing(mComImageUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute and onPostExecute run on the UI thread, so the shared progress dialog
            // can be used directly.
            ParentBaseActivity.this.showProgressDialog(R.string.dialog_msg_wait);
        }

        @Override
        protected void onPostExecute(String imageFileName) {
            super.onPostExecute(imageFileName);

            ParentBaseActivity.this.dismissProgressDialog();

            String subject = getString(R.string.share_email_subject, AppSession.getInstance().getCommunity().getName());
            if( !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getShare_description()) ){
                subject=AppSession.getInstance().getObvoMexClient().getShare_description();
            }

            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.setType("text/html");

            StringBuilder textToBeShared=new StringBuilder();
            String textStr="";
            String textTitle="Check it out.";
            // A feed item's text is its bold title, or "Check it out.", then two line breaks and
            // the caption when there is one; a quiz share text replaces all of that. Title "Goal"
            // with caption "Replay" gives "<b>Goal</b><br><br>Replay<br><br>" followed by the
            // see-more text and the link.
            if(object instanceof NewsFeedItem){
                NewsFeedItem card=(NewsFeedItem)object;
                textTitle=StringUtils.isBlank(card.getContent().getTitle())?textTitle:card.getContent().getTitle();
                textToBeShared.append("<b>" +textTitle+ "</b>");
                if(!StringUtils.isBlank(card.getContent().getCaption())) {
                    textToBeShared.append("<br><br>").append(card.getContent().getCaption());
                }

                if(!TextUtils.isEmpty(((NewsFeedItem) object).quizShareText)){
                    textToBeShared = new StringBuilder(((NewsFeedItem) object).quizShareText);
                }
                textStr = textToBeShared.toString().equals("") ?
                        ParentBaseActivity.this.getString(R.string.click_to_see_more) + " " + link : textToBeShared + "<br><br>" + ParentBaseActivity.this.getString(R.string.click_to_see_more) + " " + link;

            }else if(object instanceof CoverPhotoBean){
                CoverPhotoBean card=(CoverPhotoBean)object;
                textTitle=StringUtils.isBlank(card.getImage_caption())?textTitle:card.getImage_caption();
                textToBeShared.append("<b>" +textTitle+ "</b>");

                textStr = textToBeShared.toString().equals("") ?
                        ParentBaseActivity.this.getString(R.string.click_to_see_more) + " " + link : textToBeShared + "<br><br>" + ParentBaseActivity.this.getString(R.string.click_to_see_more) + " " + link;
            }

            final Spanned spanned = Html.fromHtml(textStr);
            emailIntent.putExtra(Intent.EXTRA_TEXT, spanned);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if (imageFileName != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Matching activities are looked up while the type is still text/html. The
                    // grant goes to the first package for which it succeeds, and the loop ends
                    // there.
                    List<ResolveInfo> resInfoList = ParentBaseActivity.this.getPackageManager()
                            .queryIntentActivities(emailIntent, 0);
                    if (!resInfoList.isEmpty()) {
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            try {
                                ParentBaseActivity.this.grantUriPermission(packageName, AppUtils.getFileProviderUri(ParentBaseActivity.this, imageFileName), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                break;
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }
                        }
                    }
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, AppUtils.getFileProviderUri(ParentBaseActivity.this, imageFileName));
                } else
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + imageFileName));
            }
            // The type is changed to the email directory type only after the lookup, just before
            // the intent is started.
            emailIntent.setType("vnd.android.cursor.dir/email");
            ParentBaseActivity.this.startActivity(emailIntent);

            sendAnalytics(object, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL, "Email", list);

        }
    }

    private class ImageShareTaskInsta extends AsyncTask<Void, String, String> {

        private JSONObject list;
        private Object object;
        private String link;

        public ImageShareTaskInsta(Object object, String link, JSONObject list) {
            this.object = object;
            this.link = link;
            this.list = list;
        }

        @Override
        protected String doInBackground(Void... params) {

            String mComImageUrl = "";

            if (object instanceof NewsFeedItem)
                mComImageUrl = ((NewsFeedItem) object).getAftyDiscussionImageUrl();
            else if (object instanceof CoverPhotoBean)
                mComImageUrl = ((CoverPhotoBean) object).getThumbnail_url();
            else
                mComImageUrl = null;

            return SharingUtils.saveImageForSharing(mComImageUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ParentBaseActivity.this.showProgressDialog(R.string.dialog_msg_wait);
        }

        @Override
        protected void onPostExecute(String imageFileName) {
            super.onPostExecute(imageFileName);

            ParentBaseActivity.this.dismissProgressDialog();

            String subject = getString(R.string.share_email_subject, AppSession.getInstance().getCommunity().getName());
            if( !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getShare_description()) ){
                subject=AppSession.getInstance().getObvoMexClient().getShare_description();
            }

            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.setPackage("com.instagram.android");
            if (imageFileName != null) {
                // The activity lookup runs while the intent has only its action, package and
                // flags, because the image type is set after it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    List<ResolveInfo> resInfoList = ParentBaseActivity.this.getPackageManager()
                            .queryIntentActivities(emailIntent, 0);
                    if (!resInfoList.isEmpty()) {
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            try {
                                ParentBaseActivity.this.grantUriPermission(packageName, AppUtils.getFileProviderUri(ParentBaseActivity.this, imageFileName), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                break;
                            } catch (Exception e) {
                                AndroidLogger.logException(e.getMessage());
                            }
                        }
                    }
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, AppUtils.getFileProviderUri(ParentBaseActivity.this, imageFileName));
                } else
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + imageFileName));
            }
            emailIntent.setType("image/*");
            ParentBaseActivity.this.startActivity(emailIntent);

            sendAnalytics(object, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_INSTAGRAM, "Instagram", list);

        }
    }



    /**
     * support for twitter share
     */
    private BroadcastReceiver twitterPostReceiver = new BroadcastReceiver() {
        // Without a registered social callback, a success with pending share data sends Twitter
        // analytics for the stored object. The stored object and list are then cleared whatever
        // the action was, so one share is never reported twice. With a callback, success and
        // failure are forwarded to it instead.
        @Override
        public void onReceive(Context context, Intent intent) {
if(mSocialShareCallback==null) {
    if (intent.getAction() != null && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.TWITTER_SUCCESS") && list != null) {
        sendAnalytics(mainObject, GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_TWITTER, "Twitter", list);
    }
    list = null;
    mainObject = null;
}else {

    if (intent.getAction() != null && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.TWITTER_SUCCESS")) {

        mSocialShareCallback.onSuccessTwitterShare();

    } else  if (intent.getAction() != null && intent.getAction().equals("com.obvomex.ObvoMex.intent.action.TWITTER_FAILED")) {
        mSocialShareCallback.onCancelTwitterShare();
    }

}
        }
    };


    /**
     * Filled by openTwitterPostDialog(Object): the object before the composer opens, and the list
     * after the composer has been started. Both are read and cleared by the Twitter receiver.
     */
    private Object mainObject;
    private JSONObject list;

    /**
     * Replaces the callback used by the Twitter receiver and the Facebook share callbacks. Passing
     * null restores the analytics path.
     */
    public void setmSocialShareCallback(OnSocialShareCallback mSocialShareCallback) {
        this.mSocialShareCallback = mSocialShareCallback;
    }

    /**
     * Only feed items with a share URL are handled; other objects return after the callback has
     * been stored. Authorization always runs, even with an existing session, and then the composer
     * opens with the bare link. A missing session or a failed authorization reports a cancelled
     * share to the callback. It does not set the stored object or list.
     */
    public void openTwitterPostDialog(final Object object, OnSocialShareCallback onSocialShareCallback) {

        setmSocialShareCallback(onSocialShareCallback);

        String link = null;
        if (object instanceof NewsFeedItem) {
            link = getShareUrl(object);
            if (link == null) {
                return;
            }
        } else {
            return;
        }

        final String finalLink = link;

        mTwitterAuthClient = new TwitterAuthClient();

        mTwitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                if (session != null) {
                    final Intent intent = new ComposerActivity.Builder(ParentBaseActivity.this)
                            .session(session)
                            .text(finalLink)
                            .createIntent();
                    startActivity(intent);

                }else{
                    if(mSocialShareCallback!=null) {
                        mSocialShareCallback.onCancelTwitterShare();
                    }
                }

            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
                if(mSocialShareCallback!=null) {
                    mSocialShareCallback.onCancelTwitterShare();
                }

            }
        });

    }

    /**
     * A feed item with quiz share text tweets that text, a newline and the link. An existing
     * session opens the composer at once; otherwise authorization runs first, and a failure is
     * only logged. The list is stored after the composer starts, so the receiver has analytics
     * data when the composer broadcasts its result.
     */
    public void openTwitterPostDialog(final Object object) {

        String link = getShareUrl(object), shareableLink = link;

        if (object instanceof NewsFeedItem) {
            if(!TextUtils.isEmpty(((NewsFeedItem) object).quizShareText)){
                shareableLink = ((NewsFeedItem) object).quizShareText+"\n"+ link;
            }else{
                shareableLink = link;
            }
        }

        mainObject = object;

        final String finalLink = shareableLink;

        if (finalLink == null) return;

        final JSONObject shareList = getListObject(object);

        mTwitterAuthClient = new TwitterAuthClient();

        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null) {
            shareOnTwitter(finalLink);
            list = shareList;

        } else {
            mTwitterAuthClient.authorize(this, new Callback<TwitterSession>() {
                @Override
                public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                    shareOnTwitter(finalLink);
                    list = shareList;
                }

                @Override
                public void failure(TwitterException exception) {
                    AndroidLogger.logException(exception.getMessage());
                }
            });

        }

    }

    /**
     * Reads the active session again and opens the composer with the text only when one exists.
     */
    private void shareOnTwitter(String finalLink) {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if(session!=null) {
           final Intent intent = new ComposerActivity.Builder(ParentBaseActivity.this)
                    .session(session)
                    .text(finalLink)
                    .createIntent();
            startActivity(intent);
        }
    }

    /**
     * Results of the callback-based Facebook and Twitter share flows; when it is set, the Twitter
     * receiver forwards to it instead of sending analytics.
     */
    public interface OnSocialShareCallback{

         void onSuccessFacebookShare();

         void onCancelFacebookShare();

         void onErrorFacebookShare();

         void onSuccessTwitterShare();

         void onCancelTwitterShare();

    }

    /**
     * The callback is stored before any check, so it stays set even when the object is not a feed
     * item or has no link. The callback manager is replaced so onActivityResult routes the result
     * here. The link is shared without a quote, and success, cancel and error each go to the
     * matching callback method.
     */
    public void openFacebookPostDialog(final Object object, OnSocialShareCallback onSocialShareCallback) {

        setmSocialShareCallback(onSocialShareCallback);

        if (!(object instanceof NewsFeedItem)) {
            return;
        }

        String link = getShareUrl(object);

        if (link == null) {
            return;
        }

        callbackManager = CallbackManager.Factory.create();

        ShareDialog shareDialog = new ShareDialog(this);

        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            return;
        }

        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

                if(mSocialShareCallback!=null) {
                    mSocialShareCallback.onSuccessFacebookShare();
                }
            }

            @Override
            public void onCancel() {
                if(mSocialShareCallback!=null) {
                    mSocialShareCallback.onCancelFacebookShare();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if(mSocialShareCallback!=null) {
                    mSocialShareCallback.onErrorFacebookShare();
                }
            }
        });

        shareDialog.show(content, ShareDialog.Mode.FEED);
    }

    /**
     * Every layout-resource call is routed through the minibar wrapper. The wrapper ends in the
     * View overload, which is not overridden, so it does not come back here.
     */
    @Override
    public void setContentView(int layoutResID) {
        wrapLayoutIntoFrameLayout(layoutResID);
    }

    /**
     * Uses the layout's own R.id.baseframe when present; otherwise it wraps the whole layout in a
     * new FrameLayout. The three minibars are added as overlays on top. When the base frame was
     * found inside the layout, it already has a parent, so the original layout becomes the
     * content; the new frame has no parent and becomes the content itself.
     */
    private void wrapLayoutIntoFrameLayout(int layout) {
        View mainLayout = getLayoutInflater().inflate(layout, null);
        chromeMinibar = getLayoutInflater().inflate(R.layout.chromecast_minibar_layout, null);
        aapMinibar = getLayoutInflater().inflate(R.layout.music_bar_layout, null);
        spotifyMinibar = getLayoutInflater().inflate(R.layout.spotify_music_bar_layout, null);
        FrameLayout baseFrameLayout = mainLayout.findViewById(R.id.baseframe);
        if (baseFrameLayout == null) { // if base layout is not present in xml
            baseFrameLayout = new FrameLayout(this);
            baseFrameLayout.addView(mainLayout);
        }
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams chromeParams = new FrameLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.chromecast_width), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        // The cast minibar keeps a fixed width at the bottom-right corner with 20-pixel margins,
        // given in pixels and not dp.
        chromeParams.setMargins(0, 0, 20, 20);

        // One params object is shared by the audio and Spotify bars: full width at the bottom,
        // lifted by 60 dp.
        FrameLayout.LayoutParams minibarParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        minibarParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        minibarParam.setMargins(0, 0, 0, AppUtils.dpToPx(this, 60));

        chromeMinibar.setLayoutParams(chromeParams);
        aapMinibar.setLayoutParams(minibarParam);
        spotifyMinibar.setLayoutParams(minibarParam);
        baseFrameLayout.addView(chromeMinibar);
        baseFrameLayout.addView(aapMinibar);
        baseFrameLayout.addView(spotifyMinibar);
        if (baseFrameLayout.getParent() != null) {
            setContentView(mainLayout);
        } else {
            setContentView(baseFrameLayout);

        }
    }


    /**
     * Gives MiniBarManager the window's content view, then chooses one bar. With neither a cast
     * connection nor a cast session, a started audio player shows the audio bar; otherwise a
     * connected Spotify service with a connected remote shows the Spotify bar, and without that
     * remote the Spotify bar is hidden. With both a cast connection and a session, the cast bar is
     * shown. A connection without a session, or the reverse, changes nothing.
     */
    private void minibarManagement() {
        MiniBarManager.getInstance().setMinibarView(this.getWindow().getDecorView().findViewById(android.R.id.content));
        if(!(CastDataProviderSingleton.getInstance().isCastConnected() || CastDataProviderSingleton.getInstance().hasCurrentSession())){

            if(AudioPlayerInterface.getInstance(AppDelegate.getAppContext()).isStarted()) {
                MiniBarManager.getInstance().setShowMiniBar(true);
                MiniBarManager.getInstance().setMinibarEnumType(MiniBarManager.Minibar_Enum.AAP);
                AapMinibarManager.getInstance().initViews(aapMinibar);
            } else if(SpotifyService.INSTANCE.isConnected()) {
                if(SpotifyService.INSTANCE.getSpotifyAppRemote() != null && SpotifyService.INSTANCE.getSpotifyAppRemote().isConnected()){
                    MiniBarManager.getInstance().setShowMiniBar(true);
                    MiniBarManager.getInstance().setMinibarEnumType(MiniBarManager.Minibar_Enum.SPOTIFY_PLAYER);
                    SpotifyMinibarManager.getInstance().initViews(spotifyMinibar);
                }
                else
                    SpotifyMinibarManager.getInstance().hideMusicBar();
            }
        } else if(CastDataProviderSingleton.getInstance().isCastConnected() && CastDataProviderSingleton.getInstance().hasCurrentSession()){
            MiniBarManager.getInstance().setShowMiniBar(true);
            MiniBarManager.getInstance().setMinibarEnumType(MiniBarManager.Minibar_Enum.CHROME_CAST);
            ChromeCastMinibarManager.getInstance().initViews(chromeMinibar);

        }
    }

    /**
     * Null gives false. A guest with an age- or gender-restricted topic gets the guest check
     * result directly, which is true only in skip-login mode. Unlock types 4, 7, 10, 2 and 8 open
     * the VIP dialog with the access bean, 9 shows the subscription start date, 1 and 3 start the
     * coin unlock, and 11 opens the in-app purchase popup. Each of these returns false and first
     * sends guests to sign-in. Any other type returns true.
     */
    private boolean userHasAccess(FeaturedFeeds item) {
        if(item==null) return false;

        if(AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {

            return checkGuestUserWithWarning();
        }


        if(item.getUnlockType() == 4 || item.getUnlockType() == 7
                || item.getUnlockType() == 10) {

            if (checkGuestUserWithWarning()) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(item));

                new DialogActivity.Builder(ParentBaseActivity.this)
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(true)
                        .show();
            }

            return false;
        }
        else if(item.getUnlockType() == 2 || item.getUnlockType() == 8) {

            if (checkGuestUserWithWarning()) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(item));
                new DialogActivity.Builder(ParentBaseActivity.this)
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(true)
                        .show();

            }
            return false;
        }else if(item.getUnlockType() == 9) {
            // The message is built from the subscription controls without a null check on them.
            if (checkGuestUserWithWarning()) {
                SubscriptionControlBean bean=AppSession.getInstance().getObvoMexClient().getSubscription_controls();

                androidx.appcompat.app.AlertDialog confirmationAlert = new androidx.appcompat.app.AlertDialog.Builder(ParentBaseActivity.this)
                        .setMessage("Your VIP Subscription will begin on " + bean.getFixed_price_start_date())

                        .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })

                        .create();
                confirmationAlert.show();

                Button nbutton = confirmationAlert.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (nbutton != null) {
                    nbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(ParentBaseActivity.this));
                }
            }
            return false;
        }else if (item.getUnlockType() == 1) {
            if (checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockCoinCard(ParentBaseActivity.this, AccessControlBean.from(item));
            }

            return false;
        } else if( item.getUnlockType() == 3 ) {
            if (checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockCoinCard(ParentBaseActivity.this, AccessControlBean.from(item));
            }
            return false;

        }else if( item.getUnlockType() == 11 ){
            if (checkGuestUserWithWarning()) {
                ContentAccessUtil.openVipPopUpForInAppPurchase(ParentBaseActivity.this, AccessControlBean.from(item));
            }
            return false;

        }

        return true;

    }

    /**
     * Same rules as the FeaturedFeeds version, except that any guest stops at the guest check,
     * whatever the restriction. In skip-login mode that check returns true, so guests are granted
     * access before any unlock type is looked at.
     */
    public boolean userHasAccess(FeedTopic item) {
        if(item==null) return false;

        if(AppSession.getInstance().getMainUser().isGuest()) {


            return checkGuestUserWithWarning();
        }


        if(item.getUnlockType() == 4 || item.getUnlockType() == 7
                || item.getUnlockType() == 10) {

            if (checkGuestUserWithWarning()) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(item));

                new DialogActivity.Builder(ParentBaseActivity.this)
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(true)
                        .show();
            }

            return false;
        }
        else if(item.getUnlockType() == 2 || item.getUnlockType() == 8) {

            if (checkGuestUserWithWarning()) {

                Bundle bundle = new Bundle();
                bundle.putParcelable("access_control_bean", AccessControlBean.from(item));

                new DialogActivity.Builder(ParentBaseActivity.this)
                        .vipPopUpType(AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true)
                        .withExtras(bundle)
                        .enableCloseButton(true)
                        .show();

            }
            return false;
        }else if(item.getUnlockType() == 9) {
            if (checkGuestUserWithWarning()) {
                SubscriptionControlBean bean=AppSession.getInstance().getObvoMexClient().getSubscription_controls();

                androidx.appcompat.app.AlertDialog confirmationAlert = new androidx.appcompat.app.AlertDialog.Builder(ParentBaseActivity.this)
                        .setMessage("Your VIP Subscription will begin on " + bean.getFixed_price_start_date())

                        .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })

                        .create();
                confirmationAlert.show();

                Button nbutton = confirmationAlert.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (nbutton != null) {
                    nbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(ParentBaseActivity.this));
                }
            }
            return false;
        }
        else if (item.getUnlockType() == 1) {

            if (checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockCoinCard(ParentBaseActivity.this, AccessControlBean.from(item));
            }
            return false;
        }
        else if( item.getUnlockType() == 3 ){
            if (checkGuestUserWithWarning()) {
                ContentAccessUtil.unlockCoinCard(ParentBaseActivity.this, AccessControlBean.from(item));
            }
            return false;

        }
        else if( item.getUnlockType() == 11 ){
            if (checkGuestUserWithWarning()) {
                ContentAccessUtil.openVipPopUpForInAppPurchase(ParentBaseActivity.this, AccessControlBean.from(item));
            }
            return false;

        }

        return true;

    }


    /**
     * The label is the client's coin name, or the lowercase default. The comparison is strict, so
     * a balance equal to the cost can spend. Example: balance 50 and cost 80 shows the not-enough
     * dialog, whose ok opens ProfileActivity with the show_purchase_coin action when purchases are
     * allowed, with a cancel button added. With enough coins, a confirmation showing the cost
     * leads to requestUnlockCard.
     */
    private void unlockCoinCard(final FeaturedFeeds item) {
        String unlockCoinLbl = getString(R.string.label_coins).toLowerCase();
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            unlockCoinLbl = AppSession.getInstance().getObvoMexClient().getCoins_name();

        }

        final MainUser currentUser = AppSession.getInstance().getMainUser();
        if (item.getAccess().getCoinAccessCost() > currentUser.getCoinBalance()) {

            final boolean canPurchaseCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();

            final String m = AppSession.getInstance().getObvoMexClient().canPurchaseCoins() ? getString(R.string.warning_msg_not_enough_coins, unlockCoinLbl)
                    : getString(R.string.warning_msg_not_enough_coins_purchase_disabled, unlockCoinLbl, unlockCoinLbl);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ParentBaseActivity.this)
                    .setMessage(m)
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (canPurchaseCoins) {
                                Intent intent = new Intent(ParentBaseActivity.this, ProfileActivity.class);
                                intent.setAction("show_purchase_coin");
                                startActivity(intent);
                            }
                        }
                    });

            if (canPurchaseCoins)
                builder.setNegativeButton(R.string.cancel, null);

            androidx.appcompat.app.AlertDialog confirmationAlert = builder.create();
            confirmationAlert.show();

            Button pbutton = confirmationAlert.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (pbutton != null)
                pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(ParentBaseActivity.this));

            Button nbutton = confirmationAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (nbutton != null)
                nbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(ParentBaseActivity.this));
        } else {
            androidx.appcompat.app.AlertDialog confirmationAlert = new androidx.appcompat.app.AlertDialog.Builder(ParentBaseActivity.this)
                    .setMessage(getString(R.string.warning_msg_spent_coins, StringUtils.formatRelativeNumber(item.getAccess().getCoinAccessCost()), unlockCoinLbl))
                    .setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            requestUnlockCard(item);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            confirmationAlert.show();

            Button pbutton = confirmationAlert.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (pbutton != null)
                pbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(ParentBaseActivity.this));

            Button nbutton = confirmationAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (nbutton != null)
                nbutton.setTextColor(AppUtils.getObvomexPrimaryColorCms(ParentBaseActivity.this));

        }
    }

    /**
     * Shows the progress dialog while the balance decrement runs, and dismisses it first in the
     * result. A failure shows the error. Success adds the item to the user's local unlocked list
     * before the UnlockContent request is sent, so access is granted locally without waiting for
     * that request.
     */
    private void requestUnlockCard(final FeaturedFeeds item) {
        showProgressDialog(R.string.dialog_msg_wait);
        CoinManager.decrementUserBalanceAsync(item.getAccess().getCoinAccessCost(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {

                dismissProgressDialog();

                if (!response.isSuccess()) {
                    ParentBaseActivity.this.showResponseError(response);
                    return;
                }

                final MainUser currentUser = AppSession.getInstance().getMainUser();
                currentUser.addUnlockedContent(item.getIDWithName());

                final APIRequest.Builder builder = RequestBuilder.getBuilder();
                builder.setPathIds(currentUser.getId(), item.getIDWithName());
                AppDelegate.getAPIClient().request(RequestType.UnlockContent, builder.build());

            }
        });

    }

    /**
     * Opens the user's linked topic and returns true only when the user is not the current user,
     * has the navigate flag, and the topic id is non-zero and found in the session; otherwise it
     * returns false.
     */
    public boolean isUserProfileAttachedToFeedTopic(GuestUser user) {
        if (!(AppSession.getInstance().getMainUser().getId().equals(user.getId()) || !user.isNavigateToFeedTopic()
                || AppSession.getInstance().getFeaturedFeedByID(user.getNavigationFeedTopicId()) == null || user.getNavigationFeedTopicId() == 0)) {
            openFeedTopic(user.getNavigationFeedTopicId());
            return true;
        } else
            return false;

    }


    /**
     * Looks the topic up in the session; an unknown id is ignored.
     */
    public void openFeedTopic(int feedId) {
        FeaturedFeeds item = AppSession.getInstance().getFeaturedFeedByID(feedId);
        if (item == null) return;
        openFeedTopic(item);
    }

    /**
     * Id -1 stands for the main feed and opens FeedActivity without the view event or access
     * check. Otherwise the view event is sent before the access check, so views that are then
     * denied are still counted. REORDER_TO_FRONT brings a running FeaturedFeedActivity forward
     * instead of stacking another one.
     */
    public void openFeedTopic(FeaturedFeeds item) {
        if (item.get_id() == -1) {
            startActivity(new Intent(this, FeedActivity.class));
            return;
        }
        AppUtils.sendFeedTopicViewEvent(item.getName());
        if (!userHasAccess(item)) return;
        Intent i = new Intent(this, FeaturedFeedActivity.class);
        i.putExtra("selected_featured_feed_id", item.get_id());
        i.putExtra("selected_featured_feed_name", item.getName());
        i.putExtra("newsfeed_show_logo_or_title", item.getLogo_title_toggle());
        i.putExtra("newsfeed_show_logo_url", item.getLogo_image());
        i.putExtra("extra_from_class", FeaturedFeedListActivity.class.getName());
        i.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }


}
