/*
 * Builds a screen that creates a new playlist holding the one song passed in through the launching
 * intent's extras. onCreate reads that song, sets up the action bar with Done and Cancel, fills
 * the song preview rows and creates the thumbnail picker. A thumbnail tap first passes a
 * permission check and then opens PlaylistThumbImagePicker. The cropped image comes back through
 * mPickImageDelegate, which shows a preview and records the destination path in fullFilePath. Done
 * checks the name and stores the playlist plus a new or updated song record through the app's data
 * context. Cancel and Back ask for confirmation only when the name, description or thumbnail path
 * holds something.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.dao.Playlist;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.PlaylistThumbImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.fragment.dialog.AccessLevelBottomSheetFragment;
import com.obvomex.ObvoMex.ui.widget.ExpandableTextView;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CustomCenterTextActionBar;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class AddNewPlaylist extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the destination path of the picked thumbnail, or stays empty when none was picked; the
     * empty value is stored as-is in the Playlist and counts as blank in verifyCancelation.
     */
    String fullFilePath = "";
    private ImageView ivPlaylistThumb;
    private EditText etPlaylistName;
    private EditText etPlaylistDescription;
    private RelativeLayout ivDragDropView;
    /**
     * The song the playlist is created around, read from the intent extras in onCreate; the
     * preview helpers skip their work when it or its content is null.
     */
    NewsFeedItem item;
    private TextView tvTitle;
    private ImageView ivMoreLess;
    private ExpandableTextView tvdescription;
    private TextView tvDuration;
    private ImageView ivLogo;
    private TextView tvReleaseDate;
    private TextView tvAlbumName;
    private PermissionHelper permissionHelper;
    /**
     * A description with more than this many laid-out lines gets the more/less arrow.
     */
    private static final int MAX_LINES = 3;
    LinearLayout locked_layout;
    private View topBar;
    private PlaylistThumbImagePicker thumbImagePicker;
    private CustomCenterTextActionBar view;

    /**
     * Handed to PlaylistThumbImagePicker in onCreate; only the error and cropped-file callbacks do
     * any work.
     */
    private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {
        @Override
        public void onPickError(final String msg) {
            showWarning(msg);
        }

        @Override public void onPickImageFile(final String imageSource) {
            //Not useful
        }

        @Override public void onPickCroppedImageFile(final String imageSource) {
            String fullPath;
            // Maps "/name/..." sources onto external storage, and substring drops only the five
            // characters of "/name", keeping the slash: "/name/DCIM/a.jpg" becomes the external
            // storage path followed by "/DCIM/a.jpg".
            if (imageSource.startsWith("/name/")) {
                fullPath = Environment.getExternalStorageDirectory().getPath() + imageSource.substring("/name".length());
            } else {
                fullPath = imageSource;
            }
            ImageHelper.clear();
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
            // setImageBitmap(null) then leaves the thumbnail empty.
            Bitmap myBitmap = BitmapFactory.decodeFile(fullPath);
            ivPlaylistThumb.setImageBitmap(myBitmap);
            // The move runs off the UI thread, while the preview above comes from the original
            // path. fullFilePath is what gets stored with the playlist, and it is what makes
            // Cancel ask for confirmation.
            // The file name is the current time in milliseconds plus ".jpg", so every pick
            // gets a new file.
            String fileName = System.currentTimeMillis() + ".jpg";
            // The folder is external storage, a separator, and then the two string resources
            // joined directly with no separator between them.
            String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + getString(R.string.file_name_for_audio_download) + getString(R.string.file_name_for_playlist_thumb);
            fullFilePath = filePath + File.separator + fileName;
            // fullFilePath is assigned before this thread starts, so it names the destination
            // whether or not the move has finished.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.moveFile(fullPath, fileName, filePath);
                }
            });
            thread.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_new_playlist);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // The cast requires the bundle to yield a NewsFeedItem; item stays null when there is
            // no intent.
            item = (NewsFeedItem) ConversionHelper.objectFromBundle(bundle);
        }
        // Builds the action bar first, so the Done and Cancel views and their click wiring exist
        // before the rest of the screen.
        setCustomActionBar();
        ivPlaylistThumb = (ImageView) findViewById(R.id.ivPlaylistThumb);
        etPlaylistName = findViewById(R.id.etAddPlaylistName);
        etPlaylistDescription = findViewById(R.id.etAddDescription);
        AppUtils.changeEditTextCursor(this, etPlaylistName);
        AppUtils.changeEditTextCursor(this, etPlaylistDescription);
        tvTitle = (TextView) findViewById(R.id.textview_row_title);
        tvdescription = (ExpandableTextView) findViewById(R.id.textview_row_description);
        ivMoreLess = (ImageView) findViewById(R.id.iv_more_less);
        ivLogo = (ImageView) findViewById(R.id.meta_data_logo);
        tvDuration = (TextView) findViewById(R.id.textview_row_duration);
        tvReleaseDate = (TextView) findViewById(R.id.textview_row_release_date);
        tvAlbumName = (TextView) findViewById(R.id.textview_row_album_name);
        ivDragDropView = (RelativeLayout) findViewById(R.id.ivDragDropView);
        ivPlaylistThumb.setOnClickListener(this);
        topBar = findViewById(R.id.root_view);
        // Runs only after every findViewById above, because both helpers write into those views.
        setTitleAndAlbumName(item);
        setOtherFields(item);
        // On this screen the drag-and-drop area is always hidden.
        ivDragDropView.setVisibility(View.GONE);
        locked_layout = (LinearLayout)findViewById(R.id.locked_layout);
        // LockLayout.checkLockCondition receives only the item; the second argument is not passed
        // on.
        setSubscriberInfo(item, 0);
        etPlaylistName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Strip every line break so the name stays on a single line
                    for (int length = s.length(); length > 0; length--) {
                        String n = s.subSequence(length - 1, length).toString();

                        if (n.equals("\n")) {
                            // replace() runs this watcher again on the shortened text; any
                            // exception raised in the loop is logged and never thrown.
                            s.replace(length - 1, length, "");
                        }
                    }
                } catch (Exception e) {
                    AndroidLogger.logException(e.getMessage());
                }
            }
        });
        // The promo logo loads only when every link from item down to the promo image is non-null.
        if (item != null && item.getContent() != null && item.getContent().getImages() != null
                && item.getContent().getImages().getPromo() != null) {
            ImageHelper.displayAapThumbImage(item.getContent().getImages().getPromo().getOriginalUrl(), ivLogo);
        }

        // Created last, once the views exist; onActivityResult forwards every result to it.
        thumbImagePicker = new PlaylistThumbImagePicker(this, mPickImageDelegate, ImagePicker.fromActivity(this));
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it finishes the given
     * activity.
     */
    private void showAlertSongSuccessfullyAddedInPlaylist(Activity activity, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.client_name)
                .setMessage(message);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // getButton returns the dialog's buttons once show() has created them, so the colour is
        // set after show().
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (btnPositive != null) {
            btnPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
    }

    /**
     * Saves the playlist and records the song. A name that the data context already has stops
     * everything with a message. Otherwise the playlist stores the name, the song id, the
     * description, fullFilePath and a "created on" label. A song already stored has its count
     * raised by one and is written back, so a count of 2 becomes 3. A new song is stored with the
     * item serialised to JSON and a count of 1.
     */
    private void insertPlaylistWithOneSong() {
        if (AppDelegate.getInstance().getDataContext().isPlaylistAlreadyInserted(etPlaylistName.getText().toString())) {
            showAlertDialogOneButton(this, getString(R.string.playlist_already_exist));
        } else {
            // The label is the "created on" string, a space, and today's date in
            // DateUtils.AAP_DATE_FORMAT.
            String createdOn = getString(R.string.text_created_on) + " " + DateUtils.AAP_DATE_FORMAT.format(Calendar.getInstance().getTime());
            Playlist playlist = new Playlist(etPlaylistName.getText().toString(), item.getId(), etPlaylistDescription.getText().toString(), fullFilePath, createdOn);
            AppDelegate.getInstance().getDataContext().insertPlaylist(playlist);
            Song song = AppDelegate.getInstance().getDataContext().getSong(item.getId());
            String jsonSong;

            if (song != null) {
                song.setCount(song.getCount() + 1);
                AppDelegate.getInstance().getDataContext().insertSongs(song);
            } else {
                jsonSong = new Gson().toJson(item);
                song = new Song(item.getId(), jsonSong, false, 1, null, -1, -1, null);
                AppDelegate.getInstance().getDataContext().insertSongs(song);
            }
            // Success ends the screen through the dialog's OK button, not directly.
            showAlertSongSuccessfullyAddedInPlaylist(this, String.format(getString(R.string.song_successfully_added), AppUtils.getSongDynamicName(this)));
        }
    }

    @Override
    public void onClick(View view) {
        // A thumbnail tap without permission returns here after requesting it; on grant, the
        // callback calls onClick again with the same view. Clicks on other views always pass.
        if (!isPermissionGranted(view)) return;
        int id = view.getId();
        if (id == R.id.ivPlaylistThumb) {
            thumbImagePicker.pick();
        } else if (id == com.obvomex.ObvoMex.Nflpa.R.id.tvDone) {
            // A blank name, as judged by StringUtils.isBlank, blocks saving with a message.
            if (etPlaylistName.getText() != null && StringUtils.isBlank(etPlaylistName.getText().toString())) {
                showAlertDialogOneButton(this, getString(R.string.playlist_name_msg));
            } else {
                insertPlaylistWithOneSong();
            }
        } else if (id == R.id.tvCancel) {
            verifyCancelation();
        }
    }

    private void verifyCancelation() {
        // Leaves at once only when the name, the description and fullFilePath are all blank after
        // trimming; otherwise the confirm dialog decides.
        if (StringUtils.isBlank(etPlaylistName.getText().toString().trim()) && StringUtils.isBlank(etPlaylistDescription.getText().toString().trim()) && StringUtils.isBlank(fullFilePath.trim())) {
            finish();
        } else {
            showAlertDialog(this, getString(R.string.playlist_cancel_alert_msg));
        }
    }

    /**
     * Each thumbnail tap builds a new helper and callback and keeps the helper in
     * permissionHelper, so later permission and activity results reach the latest one.
     */
    private boolean isPermissionGranted(View v) {
        if (v.getId() == R.id.ivPlaylistThumb) {
            permissionHelper = PermissionHelper.getInstance(this, new OnPermissionCallback() {

                // Belongs to this tap's callback only, so the explanation dialog appears at most
                // once per tap.
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissionName) {
                    onClick(v);
                }

                @Override
                public void onPermissionDeclined(String[] permissionName) {
                    showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissionName) {
                    if (!hasAskedFor) {
                        showAlertDialog(getString(R.string.permission_text), getString(R.string.permission_desc_msg), PermissionHelper.getPermissions());
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(String permissionName) {
                    PermissionHelper.showAlertDialog(AddNewPlaylist.this, getString(R.string.permission_text), getString(R.string.permission_desc_msg), permissionName);
                }

            });
            // A false return makes onClick stop; the picker opens only on the re-entry from
            // onPermissionGranted.
            if (!permissionHelper.isPermissionGranted(PermissionHelper.getPermissions())) {
                permissionHelper.request(PermissionHelper.getPermissions());
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker gets the result first, then the permission helper, which exists only once the
        // thumbnail has been tapped.
        thumbImagePicker.onActivityResult(requestCode, resultCode, data);
        if (permissionHelper != null) {
            permissionHelper.onActivityForResult(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission request made in this class comes from isPermissionGranted, which assigns
        // permissionHelper before requesting.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The album row shows only for a non-blank album title. The description row is hidden when the
     * description is blank. Otherwise it gets the text, and the more/less arrow is set up once the
     * text has been laid out.
     */
    private void setTitleAndAlbumName(NewsFeedItem item) {
        if (item != null && item.getContent() != null) {
            NewsFeedItemContent content = item.getContent();
            tvTitle.setText(content.getName());
            String albumName;

            if (item.getContent().getAlbum() != null) {
                albumName = item.getContent().getAlbum().getTitle();
            } else {
                albumName = null;
            }
            tvAlbumName.setVisibility(View.VISIBLE);

            if (!StringUtils.isBlank(albumName)) {
                tvAlbumName.setText(albumName);
            } else {
                tvAlbumName.setVisibility(View.GONE);
            }
            String description = StringUtils.isBlank(content.getAap_description()) ? "" : content.getAap_description();

            if (!StringUtils.isBlank(description)) {
                tvdescription.setText(description);

                // getLineCount is 0 until the TextView has been laid out, so the count is read in
                // a posted runnable.
                tvdescription.post(new Runnable() {
                    @Override
                    public void run() {
                        final int noOFLines = tvdescription.getLineCount();
                        if (noOFLines > MAX_LINES) {
                            ivMoreLess.setVisibility(View.VISIBLE);
                            ivMoreLess.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tvdescription.toggle();
                                    // After each toggle the arrow points up when expanded and down
                                    // when collapsed.
                                    ivMoreLess.setImageResource(tvdescription.isExpanded() ? R.drawable.aap_up_arrow : R.drawable.down_arrow);
                                }
                            });
                        } else {
                            ivMoreLess.setVisibility(View.GONE);

                        }
                    }
                });
            } else {
                tvdescription.setVisibility(View.GONE);
            }
        }
    }

    /**
     * locked_layout must be a LockLayout in the inflated layout, or this cast throws
     * ClassCastException.
     */
    public void setSubscriberInfo(NewsFeedItem item, int getSongFromLastPosition) {
        if (locked_layout != null) {
            LockLayout lockLayout = (LockLayout) locked_layout;
            lockLayout.checkLockCondition(item);
        }
    }

    /**
     * Shows the access-level bottom sheet with the given cards passed under the "map" key.
     */
    private void setContentLockedOnBottomSheet(ArrayList<LockedContentCard> cardNames, NewsFeedItem item) {
        AccessLevelBottomSheetFragment bottomSheetDialogFragment = new AccessLevelBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", cardNames);
        bottomSheetDialogFragment.setArguments(bundle);
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "Bottom Sheet Dialog Fragment");
    }

    public PlaylistThumbImagePicker getThumbImagePicker() {
        return thumbImagePicker;
    }

    /**
     * Shows the formatted duration, or empty text when it is blank. The release-date row shows
     * "released" plus the date, and is hidden when the formatted date is blank.
     */
    private void setOtherFields(NewsFeedItem item) {
        if (item != null && item.getContent() != null) {
            NewsFeedItemContent content = item.getContent();
            String duration = AppUtils.getFormatedDuration(content.getDuration());
            tvDuration.setText(StringUtils.isBlank(duration) ? "" : duration);
            String releaseDate = DateUtils.formatReleaseDate(content.getRelease_date());
            tvReleaseDate.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(releaseDate)) {
                tvReleaseDate.setText(getString(R.string.released_date) + " " + releaseDate);
            } else {
                tvReleaseDate.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Confirmation dialog for discarding input: OK finishes the given activity, while Cancel only
     * closes the dialog and keeps the screen.
     */
    private void showAlertDialog(BaseActivity activity, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.client_name)
                .setMessage(message);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.finish();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

        if (btnPositive != null) {
            btnPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
        if (btnNegative != null) {
            btnNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
    }

    /**
     * Message-only dialog: OK closes it and the user stays on this screen to correct the input.
     */
    private void showAlertDialogOneButton(BaseActivity activity, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.client_name)
                .setMessage(message);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        Button btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        if (btnPositive != null) {
            btnPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is hidden and the layout listener attached on every resume, and onPause
        // detaches it, so the listener is attached only while the screen is resumed.
        KeyBoard.hide(this);
        setKeyboardListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeKeyboardListener();
    }

    /**
     * The custom view must sit directly inside a Toolbar for the cast below, and the zero insets
     * let it span the full width. Done and Cancel clicks go to this activity's onClick.
     */
    private void setCustomActionBar() {
        view = new CustomCenterTextActionBar(this, R.layout.add_new_playlist_layout);

        ActionBarUtils.setCustomView(this, view);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);

        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        ActionBarUtils.setCustomHeaderTitle(this, getString(R.string.new_playlist), true);

        view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvDone).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        AppUtils.setTextColorOnToggle(this, view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvDone));
        AppUtils.setTextColorOnToggle(this, view.findViewById(R.id.tvCancel));
        AppUtils.changeHeaderBackgroundFromApi(this, view.findViewById(R.id.titleBar));
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Cancel, so unsaved input is never dropped without confirmation.
        verifyCancelation();
    }

    private void setKeyboardListener() {
        // Created once and reused, so removeOnGlobalLayoutListener in onPause removes the same
        // object that onResume added.
        if (keyboardLayoutListener == null) {
            keyboardLayoutListener = AppUtils.getGlobalLayoutListener(this, topBar, this);
        }
        topBar.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private void removeKeyboardListener() {
        if (keyboardLayoutListener != null) {
            topBar.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
