/*
 * Shows a full-screen popup with a transparent background that offers two download choices for a
 * list of songs. One choice reports a single-song action. The other reports either downloading the
 * whole list or stopping a download of it that is already running. onCreate reads the collection's
 * download state and sets the second option's label, and onClick sends the matching action to the
 * listener and closes the dialog. setDownloadListener must be called before any option is tapped,
 * because onClick calls the listener without a null check.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.utils.AppUtils;

public class DownloadOptionsDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity parentActivity;
    NewsFeedItem newsFeedItem;
    private TapListener listener;
    private boolean isAlreadyInDownloading;

    public DownloadOptionsDialog(Activity activity, NewsFeedItem newsFeedItem, AudioPlayerFragment.screen_type currentScreenType, String currentCollectionId) {
        super(activity);
        this.parentActivity = activity;
        screenType = currentScreenType;
        this.currentCollectionId = currentCollectionId;
        this.newsFeedItem = newsFeedItem;
    }

    private AudioPlayerFragment.screen_type screenType;
    private String currentCollectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aap_custom_dialog_layout);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // The layout params start as a copy of the window's current attributes, so only width and
        // height change when they are applied back.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());

        // Width and height set to match parent.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        findViewById(R.id.downloads).setOnClickListener(this);
        findViewById(R.id.existingPlaylist).setOnClickListener(this);
        // The new-playlist row is hidden, so the dialog shows only two choices.
        findViewById(R.id.newPlaylist).setVisibility(View.GONE);

        if (newsFeedItem != null)
            AppUtils.getCurrentStateOfDownload(parentActivity, newsFeedItem);

        // This is read once, when the dialog is created, and onClick reuses it. A download that
        // starts or ends while the dialog is open does not change which action is sent.
        isAlreadyInDownloading = AppUtils.isAlreadyInDownloading(currentCollectionId, parentActivity.getApplicationContext());
        // The cancel label uses the playlist string on PLAYLIST screens and the album name from
        // AppUtils on every other screen type.
        if (isAlreadyInDownloading) {
            ((TextView) findViewById(R.id.txt_existing_playlist_option)).setText(String.format(parentActivity.getString(R.string.cancel_downloading_songs), screenType == AudioPlayerFragment.screen_type.PLAYLIST ? parentActivity.getString(R.string.file_name_for_playlist_thumb) : AppUtils.getAlbumDynamicName(getContext())));
        } else {
            ((TextView) findViewById(R.id.txt_existing_playlist_option)).setText(String.format(parentActivity.getString(R.string.download_entire_songs), AppUtils.getSongPluralName(getContext())));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.downloads:
                listener.onTap(ActionType.SINGLE_SONG);
                break;
            case R.id.existingPlaylist:
                if (isAlreadyInDownloading)
                    listener.onTap(ActionType.STOP_COMPLETE_DOWNLOAING);
                else
                    listener.onTap(ActionType.COMPLETE_LIST);
                break;
        }
        // The dialog closes after every click, once the listener has been called.
        dismiss();
    }

    public void setDownloadListener(TapListener listener) {
        this.listener = listener;
    }


    /**
     * These are the actions sent to TapListener. STOP_COMPLETE_DOWNLOAING is sent only when the
     * collection was already downloading at creation time.
     */
    public enum ActionType {
        SINGLE_SONG, COMPLETE_LIST, STOP_COMPLETE_DOWNLOAING
    }


    public interface TapListener {
        void onTap(ActionType actionType);
    }
}
