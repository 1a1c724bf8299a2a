/*
 * Decides whether a floating self-publish button appears on a feed screen and what happens when it
 * is tapped. setVisiblityOfSelfPublishButton checks the user's self-publish detail and the
 * client's button placement setting, may load a custom circular image, and wires the click to
 * animateFAB. animateFAB flips isFabOpen: opening first goes through PermissionHelper and then
 * showSelfPublishDialog, and dismissing that dialog calls animateFAB again, which takes the
 * closing branch. The remaining listener callbacks have empty bodies, and doHandleLockAudio
 * returns false.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.enums.GoLiveButtonOptionEnum;
import com.obvomex.ObvoMex.enums.LiveButtonShowOnEnum;
import com.obvomex.ObvoMex.listeners.OnDismissListener;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.dialogs.SelfPublishTypeDialog;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;
import com.obvomex.ObvoMex.utils.timer.SaleTimerTask;

public class FeaturedFeedFragment extends BaseFragment implements SearchView.OnQueryTextListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, BaseFragment.DownloaderListener, IDialogListener, ContentAccessUtil.IapUnlockCallback, GroupClickListener {

    /**
     * Selects which branch animateFAB takes; it is set true right after showSelfPublishDialog
     * returns, so a later dismissal of the dialog closes the button.
     */
    private boolean isFabOpen;
    /**
     * Dereferenced without a null check by setVisiblityOfSelfPublishButton, animateFAB and
     * showSelfPublishDialog, so it must be assigned before any of them runs.
     */
    private ImageView fab;
    private SaleTimerTask customRunnable = null;

    protected void startRefreshing(boolean isForced) {


    }

    // Toggles the self-publish button; opening it first makes sure the needed permissions are granted.
    private void animateFAB() {
        // The icon is swapped back to the add drawable only for the DEFAULT option, so a custom
        // image button keeps its loaded bitmap.
        if (isFabOpen) {
            if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT){
                fab.setImageResource(R.drawable.add);
            }
            isFabOpen = false;
        } else {
            final PermissionHelper permissionHelper;
            // This callback handles the outcome of the permission request made below; its granted
            // path repeats the already-granted branch so that both routes open the dialog the same
            // way.
            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                // A new callback is created on each opening attempt, so this flag limits the
                // explanation dialog to once per attempt rather than once per fragment.
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissions) {
                    if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT){
                        fab.setImageResource(R.drawable.minus);
                    }
                    showSelfPublishDialog();
                    isFabOpen = true;
                }

                @Override
                public void onPermissionDeclined(String[] permissions) {
                    getBaseActivity().showAlertDialog(getString(R.string.permission_text),
                            getString(R.string.permission_desc_msg), permissions);
                }

                @Override
                public void onPermissionPermanentlyDeclined(String permission) {
                    PermissionHelper.showAlertDialog(getActivity(),
                            getString(R.string.permission_text), getString(R.string.permission_desc_msg), permission);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissions) {
                    // Uses PermissionHelper.getPermissions() instead of the permissions passed in,
                    // so the dialog always covers the full set.
                    if (!hasAskedFor) {
                        getBaseActivity().showAlertDialog(getString(R.string.permission_text),
                                getString(R.string.permission_desc_msg), PermissionHelper.getPermissions());
                        hasAskedFor = true;
                    }
                }

            });
            // When permissions are missing, the request is made and nothing else happens here;
            // isFabOpen stays false until onPermissionGranted runs.
            if (!permissionHelper.isPermissionGranted(PermissionHelper.getPermissions())) {
                permissionHelper.request(PermissionHelper.getPermissions());
            } else {
                if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT){
                    fab.setImageResource(R.drawable.minus);
                }
                showSelfPublishDialog();
                isFabOpen = true;
            }

        }
    }

    private void showSelfPublishDialog() {
            // Users whose email is not verified are sent to the reminder screen instead of the
            // dialog, and the DEFAULT icon is put back to add.
            if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
                isFabOpen = false;
                if(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.DEFAULT){
                    fab.setImageResource(R.drawable.add);
                }
                startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
            } else {
                SelfPublishTypeDialog dialog = new SelfPublishTypeDialog(getActivity());
                // By the time the user dismisses the dialog, the caller has set isFabOpen to true,
                // so animateFAB takes the closing branch and restores the icon.
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogFragment dialogFragment) {
                        animateFAB();
                    }
                });
                dialog.show(getActivity().getSupportFragmentManager(), SelfPublishTypeDialog.TAG);
            }
    }

    private void setVisiblityOfSelfPublishButton() {
        // Returns early when the fragment has no activity or isAlive() is false, because the code
        // below needs the activity for Glide and for the context.
        if (getActivity() == null || !isAlive()) {
            return;
        }
            VerifyDetailBean verifyDetailBean = AppDelegate.getInstance().getUserSelfPublishDetail();
            // When the detail is null or publishing is not allowed, the method returns without
            // touching the button, so its visibility stays whatever it already was.
            if (verifyDetailBean != null && verifyDetailBean.isCan_publish_content()) {
                // The button is set up only when the placement setting is FEED or BOTH; any other
                // value leaves it untouched.
                if ((AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.FEED ||
                        AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveButtonShowOn() == LiveButtonShowOnEnum.BOTH)) {
                    // The custom image is used only when the option is CUSTOM_BUTTON and the link
                    // is non-empty; otherwise the button is just made visible with its existing
                    // image.
                    if (AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getGoLiveButtonOption() == GoLiveButtonOptionEnum.CUSTOM_BUTTON && !TextUtils.isEmpty(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink())) {
                        // The 100 dp value is converted to pixels once and applied to both width
                        // and height, so the circular bitmap is shown in a square frame.
                        final int size = AppUtils.dpToPx(getContext(), 100);
                        // Padding is cleared so the circular image fills the 100 dp frame.
                        fab.setPadding(0, 0, 0, 0);
                        Glide.with(getBaseActivity()).load(AppSession.getInstance().getObvoMexClient().getSelfPublishPostSetting().getLiveImageButtonLink()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // In this branch the button is made visible only once the bitmap
                                // arrives; a null resource returns early and leaves the visibility
                                // unchanged.
                                if (resource == null) return;
                                fab.getLayoutParams().height = size;
                                fab.getLayoutParams().width = size;
                                fab.setImageBitmap(AppUtils.createCircleBitmap(resource));
                                fab.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        fab.setVisibility(View.VISIBLE);
                    }

                    // The click listener is attached in both the custom image branch and the
                    // default branch, right away and without waiting for the image to load.
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            animateFAB();
                        }
                    });
                }
            }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SaleTimerTask customRunnable = this.customRunnable;
    }

    private void requestFetchPurchases() {
    }

    @Override
    public boolean doHandleLockAudio() {
        return false;
    }

    @Override
    public void onError(String reason) {

    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onGroupReadyForTracker(NewsFeedItem groupBean) {

    }

    @Override
    public void resetPlayerInfo(int currentAudioInPlay) {

    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onConectionError() {

    }

    @Override
    public void onSongProgressSetZero(View view) {

    }

    @Override
    public void showDownloadingOptions() {

    }

    @Override
    public void onStartDownload() {

    }

    @Override
    public void onDownloadCompletion() {

    }

    private enum RefreshType {
        LIVE_CHAT_COMPLETE, COMPLETE_ITEM, DEAL_EXPIRED
    }

    enum updateType {UPDTAE_PLAY_PAUSE, UPDATE_TIME, UPDATE_PROGRESS}

}
