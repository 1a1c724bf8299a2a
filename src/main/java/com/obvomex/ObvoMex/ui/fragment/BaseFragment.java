/*
 * Abstract base for the app's fragments, with the plumbing they share: at attach it picks a
 * navigator from the parent fragment or the activity, and it routes progress, warning and dialog
 * requests to the hosting activity only while attached. Segues that cannot be committed yet are
 * queued and replayed from onCreate and onResume. Back presses and activity results go first to
 * the top child fragment, found by the tag that matches its back stack index. Audio downloads run
 * through the AudioPlayerInterface singleton, which initDownloder or getCurrentStateOfDownload
 * must set before the download and permission paths use it. Results reach a subclass that
 * implements DownloaderListener, and a lazily built FeedAudioPlayer is stopped on pause, stop and
 * detach.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.Task;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.audioplayer.GroupDownloader;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.LikeCommentData;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.fragment.utils.NavigationFragmentManager;
import com.obvomex.ObvoMex.ui.fragment.utils.SegueBuilder;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ViewUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * This is base fragment with common functionality for all the fragments
 * inside the app
 *
 */
public abstract class BaseFragment extends Fragment implements AudioPlayerInterface.AudioDownloaderListener, NavigationFragmentManager {
    protected static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * that carry any other code are left to the superclass only.
     */
    private static final int PERMISSION_REQUEST_WRITE_FILES = 120;

    /**
     * Set in onAttach to the parent fragment, the activity or AppNavigator.NULL, so after the
     * first attach it is never null and callers need no null check.
     */
    private AppNavigator appNavigator;

    /**
     * Segues that could not be committed because the fragment was not added, was being removed or
     * the activity had saved its state; showPendingFragments drains it.
     */
    private List<SegueBuilder.PendingFragment<? extends BaseFragment>> mPendingFragments = new ArrayList<>(3);
    /**
     * Result of the last write permission check, updated again by the permission callback; the
     * callback uses it to run the deferred download only when the grant is new.
     */
    private boolean isPermissionGranted;
    /**
     * Item whose download waited on the permission prompt; onRequestPermissionsResult hands it
     * back to prepareAudioDownload after a grant.
     */
    private NewsFeedItem itemToBeDownloadedAfterPermission;
    /**
     * Keeps the connection-lost dialog to one at a time: onDownloadError sets it before showing
     * the dialog and the dialog's OK button clears it.
     */
    private boolean isConnectionLostShown;
    /**
     * Created on first use by getFeedAudioPlayer, stopped in onPause and onStop, and set to null
     * in onDetach so the next use builds a player on the new activity.
     */
    private FeedAudioPlayer audioPlayer;

    /**
     * Chosen once in onCreate from a boolean resource, so a resource qualifier can switch the card
     * style.
     */
    protected NewsFeedAdapter.CardLayout cardLayoutType;
    /**
     * Listener given to the player when it is built, or registered on an existing player through
     * setFeedAudioPlayerListener.
     */
    protected FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener;

    /**
     * Method should not called from child class
     * USe appNavigator at child class level
     */
    protected AppNavigator getAppNavigator() {
        return appNavigator;
    }

    public boolean isAlive() {
        // True only while the fragment is added and still has an activity; most helpers below
        // check it and silently drop calls that arrive after detach.
        return isAdded() && getActivity() != null;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A navigating parent fragment wins over the activity, so nested fragments report to their
        // container; the NULL object stands in when neither host navigates.
        if (getParentFragment() instanceof AppNavigator) {
            appNavigator = (AppNavigator) getParentFragment();
        } else if (getActivity() instanceof AppNavigator) {
            appNavigator = (AppNavigator)getActivity();
        } else {
            appNavigator = AppNavigator.NULL;
        }
    }

    public BaseFragment() {
        // Retaining the instance keeps fields such as the pending segue list, the audio player and
        // the dialog flags across configuration changes; onAttach then runs again and picks the
        // navigator from the new host.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A true resource value selects NEW_CARD and false selects OLD_CARD.
        cardLayoutType = getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW)?NewsFeedAdapter.CardLayout.NEW_CARD:NewsFeedAdapter.CardLayout.OLD_CARD;

        // keeping this at the end
        showPendingFragments();
    }

    private boolean isDownloaderSet;
    /**
     * Returns early while detached, leaving isDownloaderSet false, so onResume and onPause then
     * skip listener registration; a subclass implementing DownloaderListener is picked up as the
     * target of download callbacks.
     */
    protected void initDownloder() {
        if (!isAlive()) {
            return;
        }
        isDownloaderSet = true ;
        audioPlayerInterface = AudioPlayerInterface.getInstance(getApplicationContext());
        audioPlayerInterface.initDownloader(getResources().getString(R.string.file_name_for_audio_download), 1, false);
        if (this instanceof DownloaderListener) {
            downloaderListener = (DownloaderListener) this;
        }
    }

    protected Context getApplicationContext() {
        // Returns the hosting activity rather than the application context, so it is null once the
        // fragment is detached.
        return getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only null if onResume runs before any attach; otherwise the navigator, possibly the NULL
        // object, is told which fragment is now showing content.
        if (appNavigator != null) {
            appNavigator.onContentFragmentChanged(this);
        }
        onUpdateUI();
        if (isDownloaderSet) {
            // Registering on each resume and clearing in onPause means only the resumed fragment
            // gets the singleton's download callbacks.
            audioPlayerInterface.setDownloaderListener(this);
        }
        // Replays segues queued while the activity had saved its state; by resume the state is
        // usually restorable again.
        showPendingFragments();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isDownloaderSet) {
            audioPlayerInterface.setDownloaderListener(null);
        }
        // Feed audio stops whenever the fragment leaves the foreground; the player instance is
        // kept for reuse.
        killFeedAudioPlayer();
    }

    protected void onUpdateUI() {
        // getTitle returns null in this class, so nothing happens unless a subclass supplies a
        // title; the forgot-password title also turns the action bar's default title display on.
        CharSequence title = getTitle();
        if (title != null) {
            if (title.toString().equals(getString(R.string.forgot_password_title))) {
                ActionBarUtils.setDisplayShowTitleEnabled(getBaseActivity(), true);
            }
            if (getBaseActivity() instanceof BaseActivity) {
                ActionBarUtils.setCustomHeaderTitle(((BaseActivity) getBaseActivity()).getToolbar(), title.toString(),false);
                ActionBarUtils.setCustomHeaderCenterTitle((BaseActivity) getBaseActivity(), title.toString(), true);
            }
        }
    }

    /**
     * Subclasses return a title here to have onUpdateUI push it to the toolbar.
     */
    protected CharSequence getTitle() {
        return null;
    }

    /**
     * Channges arguments for an already active and displayed fragment.
     * This will trigger redrawing UI if fragment is currently showing.
     * This method can be called only after onCreate is completed.
     *
     * Should not be called on Non-UI thread
     */
    public final void updateArgs(Bundle args) {
        // An existing bundle is cleared and refilled in place instead of being replaced, so the
        // fragment keeps the same Bundle object; passing null args just empties it.
        Bundle existingArgs = getArguments();
        if (existingArgs == null) {
            setArguments(args);
        } else {
            existingArgs.clear();
            if (args != null) {
                existingArgs.putAll(args);
            }
        }
        // When the fragment is not visible the redraw waits for onResume, which calls onUpdateUI
        // again.
        if (isVisible()) {
            onUpdateUI();
        }
    }

    /**
     * Check if Internet is enabled on Device.
     */
    public final boolean isOnline() {
        // Hosts that are not a BaseActivity always report offline here, whatever the real
        // connection state.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity)activity).isOnline();
        }
        return false;
    }

    /**
     * Like the other dialog helpers below, this is a no-op when the fragment is detached.
     */
    public final void showProgressDialog(int messageId) {
        if (isAlive()) {
            getBaseActivity().showProgressDialog(messageId);
        }
    }

    public final void showProgressDialog(int messageId, boolean cancelable) {
        if (getBaseActivity() != null) {
            getBaseActivity().showProgressDialog(messageId);
        }
    }

    public final boolean isShowingProgress()
    {
        if(getBaseActivity()!=null)
            return getBaseActivity().isShowingProgress();
        return false;
    }

    public final void dismissProgressDialog() {
        if (isAlive()) {
            getBaseActivity().dismissProgressDialog();
        }
    }

    public final void showWarning(int messageResId) {
        if (isAlive()) {
            getBaseActivity().showWarning(messageResId);
        }
    }

    protected final void showWarning(String message) {
        if (isAlive()) {
            getBaseActivity().showWarning(message);
        }
    }

    protected final void showWarningDialog(int messageResId) {
        if (isAlive()) {
            getBaseActivity().showWarningDialog(messageResId);
        }
    }

    public final void showResponseError(Response response) {
        if (isAlive()) {
            getBaseActivity().showResponseError(response);
        }
    }
    /**
     * Activity.runOnUiThread runs the runnable at once when already on the UI thread, so its
     * exceptions are then caught and logged here; from other threads it is posted and runs outside
     * this try.
     */
    public final void runOnUiThread(Runnable runnable)
    {
        try {
            if (isAlive()) {
                getBaseActivity().runOnUiThread(runnable);
            }
        }
        catch (Exception e)
        {
            AndroidLogger.logException(e.getMessage());

        }
    }

    protected final void showWarningDialog(String message) {
        if (isAlive()) {
            getBaseActivity().showWarningDialog(message);
        }
    }

    protected final void showWarningDialogWithTwoButton(String message, String positiveButton, String negativeButton, IDialogListener dialogListener) {
        if (isAlive()) {
            getBaseActivity().showWarningDialogWithTwoButton(message,positiveButton, negativeButton, dialogListener);
        }
    }


    protected void showInfoDialog(int titleId, int messageId) {
        if (isAlive()) {
            getBaseActivity().showInfoDialog(titleId, messageId);
        }
    }

    /**
     * if baseactivity is of ParentBaseActivity, active activity will return 
     * if not result will be null
     */
    public ParentBaseActivity getBaseActivity() {
        // BaseActivity is checked first and returned as a ParentBaseActivity; any other host type
        // yields null, which isShowingProgress checks for.
        FragmentActivity activity = getActivity();
        if( activity instanceof BaseActivity  ){
            return ((BaseActivity) activity) ;
        }else if(activity instanceof ParentBaseActivity) {
            return (ParentBaseActivity) activity ;
        }else{
            return null ;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Failures to start, such as no activity handling the intent, are logged and swallowed
        // instead of crashing the fragment.
        try {
            super.startActivity(intent);
        }
        catch (Exception e)
        {
            AndroidLogger.logException(e.getMessage());
        }
    }

    /**
     * Start building segue to destination fragment.
     * This method should be overridden in every fragment to return proper builder instance
     * or to return null if segue is not supported from this fragment.
     */
    @Override
    public <T extends BaseFragment> SegueBuilder<T> getSegueBuilderTo(Class<T> fragmentClass) {
        // Every fragment that can navigate must override this; calling the base version always
        // throws.
        throw new IllegalStateException("Need override getSegueBuilderTo in child classes");
    }

    /**
     * Start building segue to destination fragment of type T.
     * Override destination container id for fragment
     */
    protected final <T extends BaseFragment> SegueBuilder<T> getInerSegueBuilderTo(Class<T> fragmentClass, int containerId) {
        // The builder holds this fragment as its source, so the finished segue comes back through
        // segueToFragment and can be queued.
        return new SegueBuilder<>(this, fragmentClass, containerId);
    }

    /**
     * Executes show of pending fragment.
     * If the fragment can't show it right now, it is queued until {@link #onCreate(Bundle)}.
     */
    @Override
    public <T extends BaseFragment> T segueToFragment(SegueBuilder.PendingFragment<T> pendingFragment) {
        // Committing a transaction after the activity saved its state throws, so in that case, or
        // when the fragment is not added or is being removed, the segue is queued and null is
        // returned; callers must handle a null result.
        if (isAdded() && !isRemoving() && (!getBaseActivity().didSaveInstanceState())) {
            return SegueBuilder.showFragment(getActivity(), getChildFragmentManager(), pendingFragment);
        } else {
            mPendingFragments.add(pendingFragment);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T getArgument(String key) {
        // Same lookup with no default, so a missing key yields null.
        return getArgument(key, null);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getArgument(String key, Object defaultValue) {
        // A key stored with a null value counts as missing. For example, key "id" holding 5
        // returns 5, a missing key with default "x" returns "x", and a missing key with a null
        // default returns null; the unchecked cast fails only where the caller assigns the result.
        T result = null;
        if (getArguments() != null && getArguments().get(key) != null) {
            result = (T) getArguments().get(key);
        } else if (defaultValue != null) {
            result = (T) defaultValue;
        }
        return result;
    }

    /**
     * Simple call to be able to close fragment from inside
     */
    protected void popBackStack() {
        // Only a BaseActivity host can close the fragment; with any other host the call does
        // nothing.
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).popBackStackFragment();
        }
    }

    /**
     * Pops the child back stack of this fragment.
     * @return true if an entry was popped
     */
    @Override
    public boolean popBackStackFragment() {
        // Pops one entry from this fragment's child back stack; popBackStack is asynchronous, so
        // the entry is removed after the call returns, and exceptions from the child manager yield
        // false.
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            int backStackCnt = fragmentManager.getBackStackEntryCount();
            if (backStackCnt > 0) {
                fragmentManager.popBackStack();
                return true;
            }
        }
        catch (Exception e)
        {
            AndroidLogger.logException(e.getMessage());

        }
        return false;
    }

    /**
     * Checks if back press should be
     * processed by fragment or default activity processing should be used.
     * If this method return true, default activity back press processing will be executed.
     * @return true if default activity back processing should be executed. False if back processing is moved to fragment.
     */
    public boolean onBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // Child fragments are tagged with their back stack index as a string, so the top one has
        // tag count minus one; with two entries the lookup uses "1", and with none it uses "-1".
        Fragment fragment = fragmentManager.findFragmentByTag(Integer.toString(backStackCount - 1));
        if (fragment instanceof BaseFragment) {
            // The top child gets the first chance; if it handles the press itself, this fragment
            // reports the press as consumed.
            if (!((BaseFragment)fragment).onBackPressed()) {
                return false;
            }
        }
        // Otherwise one child entry is popped and the press is consumed, even if popping throws.
        if (backStackCount > 0) {
            try {
                fragmentManager.popBackStack();
                return false;
            }
            catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
                return false;
            }
        }
        
        // Reached only with an empty child back stack, so the activity's default handling runs
        // only when there is nothing left to pop here.
        return (backStackCount == 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager =getChildFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        // Results are forwarded to the top child, found through the same index-based tag as in
        // onBackPressed; with no children the lookup finds nothing and the result stops here.
        Fragment activeFragment = fragmentManager.findFragmentByTag(Integer.toString(backStackCount - 1));
        if (activeFragment != null) {
            activeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Method is called in {@link #onCreate(Bundle)} in order to show all pending fragments
     * @see  #segueToFragment(SegueBuilder.PendingFragment)
     */

    private void showPendingFragments() {
        // Each queued segue goes back through segueToFragment, so it is shown only if the same
        // conditions hold now, else queued again. The loop runs over a copy, because onResume can
        // come before the activity clears its saved-state flag.
        List<SegueBuilder.PendingFragment<? extends BaseFragment>> pendingFragments = new ArrayList<>(mPendingFragments);
        // Clearing before the loop lets segueToFragment add back only the segues that are still
        // blocked, so none is listed twice.
        mPendingFragments.clear();
        for (SegueBuilder.PendingFragment<? extends BaseFragment> pendingFragment : pendingFragments) {
            segueToFragment(pendingFragment);
        }
    }
    //download section
    private DownloaderListener downloaderListener;
    /**
     * Keeps the download-limit alert to one at a time: set when the alert opens and cleared by its
     * dismiss listener.
     */
    private boolean isDownloadLimitPopupAlreadyShown;


    /**
     * No-op in this class; a subclass can override it to show progress.
     */
    @Override
    public void onDownloadProcess(long taskId, final NewsFeedItem item, int percent, long downloadingData) {
    }

    // The finished song is already kept as downloaded by AudioPlayerInterface.
    @Override
    public void onDownloadFinished(long taskId, final NewsFeedItem item) {
    }


    public void onNetworkTypeChange(final Integer networkType) {
    }

    @Override
    public void onDownloadCompleted(long id) {

    }

    @Override
    public void onDownloadError(final NewsFeedItem item) {
        // A null item is ignored; otherwise the listener is told on the UI thread and the
        // connection-lost dialog opens only if the content name is not blank.
        if (item == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String fileNames = item.getContent().getName();
                if (downloaderListener != null) {
                    downloaderListener.onDownloadingError(item);
                }
                // Two errors in a row produce one dialog: the first sets the flag, and the second
                // only notifies the listener until OK is pressed.
                if (!isConnectionLostShown && !StringUtils.isBlank(fileNames)) {
                    isConnectionLostShown = true;
                    connectionLostRetryOption(fileNames);
                }
            }
        });

    }
    public void onNewIntent(Intent intent) {
    }
    /**
     * Shows a non-cancelable dialog with only an OK button, with the file names filled into the
     * message resource by String.format; OK clears the flag so a later error can show it again.
     */
    private void connectionLostRetryOption(String downloadingFileNames){
        if (!isAlive()){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                isConnectionLostShown = false;
            }
        });
        builder.setCancelable(false);
        String alertMessage = String.format(getResources().getString(R.string.download_connection_lost_msg_with_file_name), downloadingFileNames);
        builder.setMessage(alertMessage);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
    }


    protected synchronized void showLimitExceedPrompt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked and set inside the runnable on the UI thread, so repeated
                // calls before the user dismisses the alert show a single alert.
                if (isDownloadLimitPopupAlreadyShown) {
                    return;
                }
                isDownloadLimitPopupAlreadyShown = true;
                showAlert(getString(R.string.message_downloaD_limit_exceed), R.string.text_alert, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDownloadLimitPopupAlreadyShown = false;
                    }
                });
            }
        });
    }


    /**
     * A titleResource of -1 means no title; the dialog cannot be cancelled by back or touch, and
     * the OK button has no click listener, so it only dismisses and then fires the given dismiss
     * listener.
     */
    protected void showAlert(String message, int titleResource,  DialogInterface.OnDismissListener listener) {
        if (!isAlive()) {
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        if (titleResource != -1) {
            builder.setTitle(getString(titleResource));
        }
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.button_ok), null);
        builder.setOnDismissListener(listener);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // A failing show is logged instead of thrown, and the method goes on to tint the OK
        // button.
        try {
            dialog.show();
        }catch (Exception e){
            AndroidLogger.logException(e.getMessage());
        }
        // The null check covers the case where the button was never created.
        Button btnOK = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnOK != null){
            btnOK.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        }
    }

    private String getSongName() {
        return AppUtils.getSongDynamicName(getContext());
    }

    protected boolean checkFileWritePermission() {
        // Three API ranges: from Android 13 on no prompt is made, from Marshmallow up to it the
        // runtime grant is checked, and below Marshmallow the install-time grant applies.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentapiVersion >= Build.VERSION_CODES.TIRAMISU) {
            // No write permission is requested from Android 13 on
            return true;
        } else if (currentapiVersion >= Build.VERSION_CODES.M) {
            // For example, on API 30 without the grant this starts the system prompt and returns
            // false; the answer later arrives in onRequestPermissionsResult.
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_WRITE_FILES);
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }
    /**
     * Public entry for subclasses; all the work happens in prepareAudioDownload.
     */
    protected void downloadSong(NewsFeedItem newsFeedItem) {
        prepareAudioDownload(newsFeedItem);
    }
    private void prepareAudioDownload(NewsFeedItem newsFeedItem) {
        if (!isAlive()) {
            return;
        }
        // On a denied check the item is saved and the method returns; the permission callback
        // calls this method again for that item after a grant.
        isPermissionGranted = checkFileWritePermission();
        if (!isPermissionGranted) {
            itemToBeDownloadedAfterPermission = newsFeedItem;
            return;
        }
        // isExistingFile is set to true once the item is queued, so calling again for the same
        // item does not queue it a second time.
        if (!newsFeedItem.isExistingFile) {
            // Uses audioPlayerInterface without a null check, so initDownloder or
            // getCurrentStateOfDownload must have set it first.
            audioPlayerInterface.addToDownloadQueue(newsFeedItem);
            audioPlayerInterface.prepareDownload(newsFeedItem, newsFeedItem.getContent().getAudioFileUrl(), "", "mp3", AudioPlayerInterface.downloadTypes.AUDIO);
            newsFeedItem.setIsDownloading(true);
            // The item is already marked as downloading, so the listener can redraw it in that
            // state on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloaderListener != null) {
                        downloaderListener.updateDownloadedItem(newsFeedItem);
                    }
                }
            });
            newsFeedItem.isExistingFile = true;
            startDownload(newsFeedItem);
        }
    }

    private void startDownload(NewsFeedItem newsFeedItem) {
    }

    /**
     * Cancel downloading
     */
    protected void askUserBeforeCancel(final GroupDownloader.GroupDownloadingIem downloadingIem) {
        if (!isAlive()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The Yes label sits on the negative button and No on the positive one, so
                // BUTTON_NEGATIVE is the confirming action.
                builder.setNegativeButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes cancels each track of the group through cancelDownload and then
                        // removes the group from the GroupDownloader singleton's list.
                        for (int i = 0; i < downloadingIem.audioTracks.size(); i++) {
                            cancelDownload(downloadingIem.audioTracks.get(i));
                        }
                        GroupDownloader.getInstance(getContext()).getGroupDownloadingIems().remove(downloadingIem);
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.download_cancel_message));
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // All three buttons get the primary color; getButton returns null for a button
                // that was never set, hence the checks before tinting.
                Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button btn3 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (btn1!= null)
                    btn1.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                if (btn3!= null)
                    btn3.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                if (btn2!= null)
                    btn2.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn1.setAllCaps(false);
                btn2.setAllCaps(false);
                btn3.setAllCaps(false);

            }
        });
    }

    // Taking the song out of the downloading queue stops its running task.
    public void cancelDownload(NewsFeedItem newsFeedItem) {
        AudioPlayerInterface.getInstance(getApplicationContext()).removeDownloadedQueueItem(newsFeedItem);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the write-files request is handled; grant results for other request codes are left
        // to the superclass call above.
        if (requestCode  ==  PERMISSION_REQUEST_WRITE_FILES) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Acts only on a new grant: the downloader is set up again with its last argument
                // true, then the saved item is downloaded or, with no saved item, the listener is
                // asked to show its download options.
                if (!isPermissionGranted) {
                    audioPlayerInterface.initDownloader(getResources().getString(R.string.file_name_for_audio_download), 1, true);
                    // Set before prepareAudioDownload runs; that method checks the permission
                    // again, and the check now passes.
                    isPermissionGranted = true;
                    if (itemToBeDownloadedAfterPermission != null) {
                        prepareAudioDownload(itemToBeDownloadedAfterPermission);
                    } else {
                        if (downloaderListener != null) {
                            downloaderListener.showDownloadingOptions();
                        }
                    }
                }
                isPermissionGranted = true;
            } else {
                // A denial only records the state; the saved item stays stored.
                isPermissionGranted = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    /**
     * Builds a label of the form "<downloaded on text> <date> | " using DateUtils.AAP_DATE_FORMAT
     * and the current time at the moment of the call.
     */
    public static String getDownloadedDate(Context context) {
        Date downloadedDate = Calendar.getInstance().getTime();
        return context.getString(R.string.downloaded_on) + " " + DateUtils.AAP_DATE_FORMAT.format(downloadedDate)+" | ";
    }

    /**
     * Cancel downloading
     */
    public void askUserBeforeCancel(final NewsFeedItem newsFeedItem) {
        if (!isAlive()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setNegativeButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Called before cancelDownload; its effect is to make sure the
                        // audioPlayerInterface field holds the singleton.
                        getCurrentStateOfDownload(newsFeedItem);
                        cancelDownload(newsFeedItem);
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.download_cancel_message));
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button btn3 = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (btn1!= null)
                    btn1.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                if (btn3!= null)
                    btn3.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                if (btn2!= null)
                    btn2.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                btn1.setAllCaps(false);
                btn2.setAllCaps(false);
                btn3.setAllCaps(false);

            }
        });

    }

    private void deleteSongManage(NewsFeedItem newsFeedItem) {
        // Searches the song list for the first song whose item id matches, ignoring case, deletes
        // it by song id and stops; if nothing matches nothing is deleted.
        List<Song> songList = AppDelegate.getDataContext().getSongList();
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i).getItem().getId().equalsIgnoreCase(newsFeedItem.getId())) {
                AppUtils.deleteSongFromDB(songList.get(i).getSongId());
                break;
            }
        }
    }

    /**
     * Set by initDownloder or lazily by getCurrentStateOfDownload; prepareAudioDownload and
     * onRequestPermissionsResult use it without checking for null.
     */
    private AudioPlayerInterface audioPlayerInterface;
    /**
     * It always returns -1; its only effect is to fetch the AudioPlayerInterface singleton when
     * the field is still null.
     */
    public int getCurrentStateOfDownload(final NewsFeedItem newsFeedItem) {
        int status = -1;
        if (audioPlayerInterface == null) {
            audioPlayerInterface = AudioPlayerInterface.getInstance(getApplicationContext());
        }
        return status;
    }

    public void deleteFile(final NewsFeedItem newsFeedItem){
        // Does no file work itself; a null item is ignored, and otherwise the listener is asked,
        // on the UI thread, to reset its UI for the item.
        if (newsFeedItem == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloaderListener != null) {
                    downloaderListener.onResetUiAfterDeletingFile(newsFeedItem);
                }
            }
        });
    }

    protected boolean checkExistingFile(NewsFeedItem item){
        if (!Constants.IS_AAP_ENABLED) {
            return false;
        }
        if (!isAlive()) {
            return false;
        }
        if (audioPlayerInterface != null) {
            if (item!= null && !StringUtils.isBlank(item.getId())) {
                return false;
            }
        }
        return false;
    }

    /**
     * A subclass implements this to receive download events; initDownloder picks it up, and this
     * class calls onDownloadingError, updateDownloadedItem, showDownloadingOptions and
     * onResetUiAfterDeletingFile.
     */
    public interface DownloaderListener{
        void onResetUiAfterDeletingFile(NewsFeedItem newsFeedItem);
        void updateDownloadedItem(NewsFeedItem newsFeedItem);
        void onStartDownload();
        void onDownloadCompletion();
        void onDownloadingError(NewsFeedItem newsfeedItem);
        void showDownloadingOptions();
    }

    /**
     * strip underlines from links
     * @param textView
     */
    protected void stripUnderlines(TextView textView) {
        // The text is copied into a new SpannableString, and each URLSpan is swapped for a
        // no-underline span over the same range with flags 0, so the links still open their URLs.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new ViewUtils.URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        // Text without links is set back unchanged, but now as a Spannable.
        textView.setText(s);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback when the fragment stops, as onPause does.
        killFeedAudioPlayer();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped as well as stopped, because a retained fragment can be attached
        // to a new activity and the next player must be built with it.
        killFeedAudioPlayer();
        audioPlayer = null;
    }

    private FeedAudioPlayer getFeedAudioPlayer() {
        if (audioPlayer == null) {
            // Built with the current activity and whatever listener is set now; later listeners
            // reach it through setFeedAudioPlayerListener.
            audioPlayer = new FeedAudioPlayer(getActivity(), feedAudioPlayerListener);
        }

        return audioPlayer;
    }

    /**
     * The listener is stored for a player built later and registered at once with a player that
     * already exists.
     */
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        this.feedAudioPlayerListener = feedAudioPlayerListener;
        if (audioPlayer != null) {
            audioPlayer.registerListener(feedAudioPlayerListener);
        }
    }

    /**
     * Starts to play of pause audio depending on data provided in feed item.
     * @param item
     */
    protected boolean playFeedAudio(NewsFeedItem item) {
        FeedAudioPlayer feedAudioPlayer = getFeedAudioPlayer();
        // Works as a toggle: while item A plays, tapping B stops A, then B starts and true is
        // returned; tapping A again while it plays pauses it and returns false.
        if (!feedAudioPlayer.isPlayingItem(item)) {
            feedAudioPlayer.stop();
        }
        if (feedAudioPlayer.isPlaying()) {
            feedAudioPlayer.pause();
            return false;
        } else {
            feedAudioPlayer.play(item);
            return true;
        }
    }

    /**
     * Stops only; the instance stays for reuse until onDetach clears it.
     */
    protected void killFeedAudioPlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    public void showUserWarning(String message){
        // Any action on the dialog, including its OK button, closes this fragment through
        // popBackStack.
        new ButtonDialogFragment.Builder(getString(R.string.client_name), message, "ButtonDialogFragment").addButton("ok", getString(R.string.button_ok)).setListener(new IDialogListener() {
            @Override
            public void onDialogAction(String tag, String action) {
                popBackStack();
            }
        }).showDialog(getBaseActivity());
    }

    protected void checkIfUserIsBlock(Response response) {
        // The HTTP status message is parsed as JSON; a message containing "errors" may describe a
        // blocked user, and any other message is checked for a "status" text.
        String errorMessage = response.getHttpStatusMsg();

        if (!StringUtils.isBlank(errorMessage) && errorMessage.contains("errors")) {
            String message = "";
            boolean isBlocked = false;
            String time = null;
            try {
                JSONObject jsonObject = new JSONObject(errorMessage);
                if (jsonObject.has("errors")) {
                    // The errors value is read as a string and parsed again, so it works whether
                    // the server sends an object or a JSON string.
                    JSONObject errorObject = new JSONObject(jsonObject.getString("errors"));
                    if (errorObject.has("error")) {
                        message = errorObject.getString("error");
                    }
                    if (errorObject.has("reported_time")) {
                        time = errorObject.getString("reported_time");
                        // A blank time or the literal text "null" counts as no time, so no date is
                        // put into the message.
                        if (StringUtils.isBlank(time) || time.equalsIgnoreCase("null")) {
                            time = null;
                        }
                    }
                    if (errorObject.has(SocketIOService.KEY_IS_BLOCKED)) {
                        isBlocked = errorObject.getBoolean(SocketIOService.KEY_IS_BLOCKED);
                    }
                }
            } catch (Exception e) {
                // keep whatever was parsed before the error
            }

            if(isBlocked) {
                if (StringUtils.isBlank(message)) {
                    message = "";
                }
                // A placeholder support address in the server text is replaced with the configured
                // support emails, separated by commas.
                if (message.contains("customer.support@app.example")) {
                    message = message.replace("customer.support@app.example", AppUtils.getSupporterEmailsSeperatedbyComma(AppUtils.getSupporterEmails()));
                }
                if (!StringUtils.isBlank(time)) {
                    Date date = ConversionHelper.parseAffinityDate(time);
                    // The date placeholder in the message is replaced with the reported time
                    // formatted as "MMM dd, yyyy" in the default locale.
                    message = message.replace("####", new SimpleDateFormat("MMM dd, yyyy").format(date));
                }
                getBaseActivity().showMsgServerError(message);
            } else {
                showWarningDialog(R.string.warning_msg_login_general_error);
            }

        } else {
            try {
                // For example, {"status":"Invalid"} shows "Invalid"; JSON without a status shows
                // the generic warning, and a blank message fails to parse and shows it as well.
                JSONObject jsonObject = new JSONObject(errorMessage);
                if (jsonObject.has("status")) {
                    showWarningDialog(jsonObject.optString("status"));
                } else {
                    showWarningDialog(R.string.warning_msg_login_general_error);
                }

            } catch (Exception e1) {
                showWarningDialog(R.string.warning_msg_login_general_error);
                e1.printStackTrace();
            }
        }
    }

    public void hideSearchMenu(Menu menu) {
        try{
            // A menu without a search item gives null from findItem; the resulting exception is
            // caught and printed, and the call does nothing.
            menu.findItem(R.id.search).setVisible(false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    protected void updateLikeCommentCount(NewsFeedItem newsFeedItem) {
        // Only ad cards are refreshed: cached like and comment data for the card id are copied
        // onto the item, with the liked flag stored as 1 or 0; without cached data the item is
        // left unchanged.
        if (newsFeedItem != null && newsFeedItem.isAdCard()) {
            LikeCommentData likeCommentData = AppDelegate.getDataContext().getAdCard(newsFeedItem.getId());
            if (likeCommentData != null) {
                newsFeedItem.setHas_liked(likeCommentData.isLikedByMainUser()?1:0);
                newsFeedItem.setLikes_count(likeCommentData.getLikeCount());
                newsFeedItem.setTotalComments(likeCommentData.getCommentCount());
            }
        }
    }

    public void showSearchMenu(Menu menu) {
        try{
            menu.findItem(R.id.search).setVisible(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void finishActivity() {
        // Does nothing once the fragment has no activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private static boolean checkIfFieldExist(String fieldName, Class<?> clazz) {
        try {
            // getDeclaredField looks only at this class itself, not at inherited fields, so
            // getValueAmongAllFields walks the superclasses.
            clazz.getDeclaredField(fieldName);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }

    /**
     * Looks up the field in the class and its superclasses and returns its value on the given object.
     * Returns null if reading the field fails.
     */
    protected static Object getValueAmongAllFields(String fieldName, Class<?> clazz, List<Object> values, Object object) {
        try {
            // The lowest class in the hierarchy that declares the field wins, so a subclass field
            // hides one of the same name higher up; setAccessible lets private fields be read.
            if (checkIfFieldExist(fieldName, clazz)) {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                values.add(field.get(object));
            } else if (clazz.getSuperclass() != null) {
                getValueAmongAllFields(fieldName, clazz.getSuperclass(), values, object);
            }
        } catch (Exception e) {
            return null;
        }
        // Returns the list's first element, which is the value just found only when the caller
        // passes an empty list; reflection errors inside the try return null.
        return values.get(0);
    }

    protected void showShopifySubscriptionDialog() {
        // Untitled dialog with a white background, built from subscription settings kept in the
        // app session.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_subscription_info);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.white);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        // dialog takes 90% of the screen width
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        ImageView ivCancel = (ImageView) dialog.findViewById(R.id.ivCancel);
        TextView tvDesc = (TextView) dialog.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvDesc);
        TextView btnClick = (TextView) dialog.findViewById(R.id.btnClick);
        tvDesc.setText(AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getSubscription_description());
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store page opens only when the store URL is not empty; otherwise the button
                // does nothing.
                if (!AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getStore_url().isEmpty()) {
                    AppUtils.openUrl(getActivity(), false, AppSession.getInstance().getObvoMexClient().getShopify_subscription_setting().getStore_url(), false, true, null);
                }
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel icon is the only control that closes the dialog from inside; the
                // store button leaves it open.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * No-op in this class; a subclass can override it.
     */
    protected void updateSongIfNeeded(Task task, NewsFeedItem item) {
    }



}
