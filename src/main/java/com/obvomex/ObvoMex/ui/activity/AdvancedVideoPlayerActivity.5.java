package com.obvomex.ObvoMex.ui.activity;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.IVSPlayer.IVSPlayer;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.ResumeDataModel;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.billing.BillingStateListener;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastDataProviderSingleton;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.ExoPlayerSingleton;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.VideoPlayerType;
import com.obvomex.ObvoMex.listeners.ClosedCaptioningClick;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerAdapter;
import com.obvomex.ObvoMex.ui.adapter.VideoShoppingAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.Observer;

/**
 * Main Video player class for app which handles playback for Ooyala,
 * IVS, the ExoPlayer based player and Chromecast.
 */
public class AdvancedVideoPlayerActivity extends BaseCastAdvancedVideoPlayerActivity implements
        View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
        CustomOoyalaPlayerLayout.PlayerTouchListener,
        Player.EventListener, AudioPlayerInterface.AudioPlayerCallback, BillingStateListener,
        CastInterface, ClosedCaptioningClick, CustomMediaController.MediaPlayerControl,
        CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Observer {

	private AdvancedVideoPlayerAdapter adapter;

	private int castPos;
	private boolean isRestarting = false;

	private boolean allCardLocked = true;

	private NewsFeedItem newsFeedItem, firstCardItem;

	private TextView videoShoppingBtn = null;

	private View customBarView = null;

	private VideoShoppingAdapter videoShoppingAdapter;

	private boolean isInLandscapeMode, isSingleVideo, isFromExtras;

	private boolean isMediaPlayerPrepared, isPaused, isPausedButtonClick;

	private ProgressBar progressBar;

	private Popup popup;
	private String thumbnailUrl;
	private Bitmap thumb;
	private long previousSendDuration = 0;
	private ResumeDataModel resumeDataModel = null;

	private boolean askedUserAccessBeforeVideoPlay;

	private String url, openVideoId, singleVideoTitle;

	private Ooyala mOoyala;

	private Configuration configuration;

	private Handler mHandler;

	private Fragment videodescriptionFragment;

	private VideoPlayer player;
	private IVSPlayer ivsPlayer;
	private Integer scheduleBuilderId;

	private CustomMediaController controller;
	private long stopPosition;
	private VideoPlayerType currentVideoPlayerType;
	private Thread updateThread;

	private Handler orientationHandler;
	private Runnable runnable;
	private Intent intent;

	private Handler bufferingHandler = new Handler();

	// Hides the progress bar once playback runs, otherwise checks again later
	private Runnable bufferingRunnable =  new Runnable() {
		@Override
		public void run() {
			if(isPlaying())
				progressBar.setVisibility(View.INVISIBLE);
			else {
				updateBufferingStatus();
			}
		}
	};

	private Runnable showMetadataOverlay = new Runnable() {
		@Override
		public void run() {
			showMetaData(false);
		}
	};

	private void updateCartCount() {
		try {
			if (customBarView != null) {
				MainUser mainUser = AppSession.getInstance().getMainUser();
				TextView tv = (TextView) customBarView
						.findViewById(R.id.notification_count);
				// Zero hides the badge, 1 to 99 show the number, and anything larger shows "99+",
				// e.g. 150 becomes "99+".
				if (mainUser.getCart_count() == 0) {
					tv.setVisibility(View.GONE);
				} else if (mainUser.getCart_count() < 100) {
					tv.setText(String.valueOf(mainUser.getCart_count()));
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setText("99+");

					tv.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	private void getIntentData() {
		configuration = getResources().getConfiguration();
		intent = getIntent();
		isSingleVideo = intent.getBooleanExtra("extra_single_video", false);
		isFromExtras = intent.getBooleanExtra("is_from_extras", false);
		url = intent.getStringExtra("url");
		if (!isSingleVideo) {
			// Outside single-video mode the "newsfeeditem" bundle extra must be present.
			newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(
					intent.getExtras().getBundle("newsfeeditem"));
			scheduleBuilderId = newsFeedItem.getScheduleBuilderItemId();
			newsFeedItem.playableUrl = url;
			openVideoId = newsFeedItem.getId();
			firstCardItem = newsFeedItem;
			// An embed code selects Ooyala; otherwise setUrl runs only when the "url" extra was
			// empty, since playableUrl was just set from it.
			if (!TextUtils.isEmpty(firstCardItem
					.getContent().getEmbed_code()))
				setOoyalaVideo(firstCardItem);
			else if (TextUtils.isEmpty(firstCardItem
					.playableUrl))
				setUrl(firstCardItem);
		} else {
			thumbnailUrl = intent.getStringExtra("urlThumbnail");
			singleVideoTitle = intent.getStringExtra("singleVideoTitle");
			// The thumbnail is built from the video url on the calling thread, before any playback
			// starts.
			if (intent.getBooleanExtra("createVideoThumb", false)) {
				thumb = ThumbnailUtils.createVideoThumbnail(url,
						MediaStore.Video.Thumbnails.MINI_KIND);
			}
		}
	}

	private void startVideo(long seekls) {
		// The progress bar is skipped while casting because local playback is not what is shown.
		if (!CastDataProviderSingleton.getInstance().hasCurrentSession()) {
			progressBar.setVisibility(View.VISIBLE);
		}
		start();
		// Seeking comes after start so the player is set up when the position is applied.
		seekTo(seekls);
		updateBufferingStatus();
	}

	private void updateBufferingStatus() {
		// Removing the pending check before posting keeps at most one buffering check queued, so
		// repeated calls cannot stack callbacks; the progress bar is re-checked every 1000 ms
		// until playback runs.
		bufferingHandler.removeCallbacks(bufferingRunnable);
		bufferingHandler.postDelayed(bufferingRunnable, 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ExoPlayerSingleton.getInstance().getPlayer() != null) {
			ExoPlayerSingleton.getInstance().getPlayer().addListener(this);
		}
		AudioPlayerInterface.getInstance(getApplicationContext()).addAudioPlayerCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		startUpdateThread();
		updateCartCount();
		refreshView();

		if (ExoPlayerSingleton.getInstance().isVideoFinished()) {
			ExoPlayerSingleton.getInstance().setVideoFinished(false);
			updateSuggestedTabColor();
			videoShoppingAdapter.setVideoShoppingTabSelected(false);
		}
		KeyBoard.hide(this);
		// Orientation is forced to landscape while the layout updates, then released to follow the
		// sensor again.
		if (isInLandscapeMode) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		updateLayout();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Coming back from an access prompt either plays the current item or skips to the next
		// one; the early return skips the normal resume and the cast listener setup.
		if (askedUserAccessBeforeVideoPlay) {
			askedUserAccessBeforeVideoPlay = false;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (userHasAccess(newsFeedItem, false)) {
				allCardLocked = false;
				this.startVideoPlayer(null);
			} else {
				if (shouldPlayNext()) {
					onPlayNext();
				}
			}
			AudioPlayerInterface.getInstance(getApplicationContext()).pause();
			return;
		}
		// Auto-resume happens only after a lifecycle pause, not after a pause-button press or
		// while Vizbee is in use.
		if (!isPausedButtonClick && !isFromVizbee) {
			if (isPaused) {
				isPaused = false;
				AudioPlayerInterface.getInstance(getApplicationContext()).pause();
				if (!hasChromeCastSession()) {
					startVideo(stopPosition);
				}
			}
		}
		addVizbeeDeviceConnectionStateListener();
		resumeCastFromMinibar();
	}

	private void resumeCastFromMinibar() {
		if (hasChromeCastSession()) {
			setCastMediaIconState(true);
		}
		// The local player is stopped and rewound to 0 so only the cast session plays;
		// isRestarting blocks this during a restart.
		if (hasChromeCastSession()
				&& CastDataProviderSingleton.getInstance().isShowCastSession()
				&& !isRestarting) {
			checkNSetResumeSession();
			stop();
			seekTo(0);
			CastDataProviderSingleton.getInstance(this).manageUiForCasting(true,
					checkIsChromeCastPlaying());
		}
	}

	private void setSelectedCastPos() {
		if (CastDataProviderSingleton.getInstance().isShowCastSession()) {
			long castingID = CastDataProviderSingleton.getInstance().getCastingID();
			for (int i = 0; i < adapter.getAllItems().size(); i++) {
				// Only the first item whose content id equals the casting id is selected; castPos
				// keeps its old value when nothing matches.
				if (((NewsFeedItem) adapter.getAllItems().get(i)).getContent().getId() == castingID) {
					castPos = i;
					adapter.setCurrentVideoPosition(castPos);
					newsFeedItem = adapter
							.getItem(castPos);
					if (isVideoShoppingEnabledFromCMS() && newsFeedItem.isVideo_shopping()) {
						videoShoppingBtn.setVisibility(View.VISIBLE);
						syncOutOfStockMerchandise();
					} else {
						videoShoppingBtn.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	}

	/**
	 * refreshes view
	 */
	private void refreshView() {
		// A single video has no feed item, so there is nothing to sync.
		if (isSingleVideo)
			return;
		if (newsFeedItem == null) {
			if (adapter == null)
				return;
			newsFeedItem = adapter.getItem(adapter.getCurrentVideoPosition());
		}
		LikeAndCommentTracker.LikeAndComments item = tracker.getItem(newsFeedItem.getId());
		if (item == null)
			return;
		// The tracker can only raise the comment count, never lower it.
		if (newsFeedItem.getTotalComments() < item.comments)
			newsFeedItem.setTotalComments(item.comments);
		// The like is added only when the tracker has it and the item does not, so the count grows
		// by one at most per refresh.
		if (item.isLikedByMainUser && !newsFeedItem.isLikedBy(AppSession.getInstance().getMainUser().getId())) {
			newsFeedItem.setLikes_count(newsFeedItem.getLikes_count() + 1);
			newsFeedItem.setHas_liked(1);
			newsFeedItem.setIs_favorite(item.isFavorite);

		}
		populateDiscussionDetails(newsFeedItem);

	}

	@Override
	protected void onPause() {
		if (popup != null && popup.getPopupDialog() != null
				&& popup.getPopupDialog().isShowing()) {
			popup.getPopupDialog().dismiss();
			popup = null;
		}
		if (updateThread != null) {
			updateThread.interrupt();
		}
		// The position is read before pausing so onResume can restart at the same point; isPaused
		// marks this as a lifecycle pause rather than a user pause.
		stopPosition = getCurrentPosition();
 		pause();
		isPaused = true;
		super.onPause();
		if (runnable != null)
			orientationHandler.removeCallbacks(runnable);
	}

	@Override
	public void finish() {
		if (updateThread != null)
			updateThread.interrupt();
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// A position is saved only while playing; a paused player saves none.
		if (isPlaying()) {
			savedInstanceState.putLong("videoPosition", getCurrentPosition());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState,
									   PersistableBundle persistentState) {
		super.onRestoreInstanceState(savedInstanceState, persistentState);
	}

	/**
	 * invokes when there is change in configuration of screen
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout();

	}

	private void updateLayout() {
		try {
			configuration = getResources().getConfiguration();
			if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (!videodescriptionFragment.isHidden()) {
					// Posting with no delay runs the fragment transaction after the current
					// message, not inside the configuration callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getFragmentManager()
									.beginTransaction()
									.hide(videodescriptionFragment)
									.commit();
							WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
							getWindow().setAttributes(attrs);
							if (Build.VERSION.SDK_INT >= 14) {
								View rootView = findViewById(
										android.R.id.content).getRootView();
								hideNevigation(rootView);
							}
							ActionBarUtils.hide(AdvancedVideoPlayerActivity.this);
							AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
							isInLandscapeMode = true;
						}
					}, 0);
				}
			} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (!videodescriptionFragment.isVisible()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getFragmentManager()
									.beginTransaction()
									.show(videodescriptionFragment)
									.commit();
							videodescriptionFragment.getView().setVisibility(
									View.VISIBLE);
							if (Build.VERSION.SDK_INT >= 14) {
								findViewById(
										android.R.id.content).getRootView()
										.setSystemUiVisibility(0);
							}
							WindowManager.LayoutParams attrs = getWindow()
									.getAttributes();
							attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
							getWindow().setAttributes(attrs);
							// The action bar comes back 500 ms later, and only if the
							// configuration read then is still portrait.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// making action bar visible only if
									// orientation is portrait
									if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
										ActionBarUtils.show(AdvancedVideoPlayerActivity.this);
								}
							}, 500);
							AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivity.this);
							isInLandscapeMode = false;
						}
					}, 0);
				}
			}
			runOnUiThread(showMetadataOverlay);
			// With auto-rotate on, the orientation lock is released after 500 ms so the sensor
			// decides again.
			if (android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
				}, 500);
			}
		} catch (Exception e) {
			AndroidLogger.logException(e.getMessage());
		}
	}

	@Override
		public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// By operator precedence an active cast session shows the controller on any touch
			// down, even when it is already showing; otherwise it needs a hidden controller and a
			// Brightcove, IVS or prepared AVP player.
			if (!controller.isShowing()
					&& ((currentVideoPlayerType == VideoPlayerType.BRIGHTCOVE
						|| currentVideoPlayerType == VideoPlayerType.IVS)
					|| (currentVideoPlayerType == VideoPlayerType.AVP
					&& isMediaPlayerPrepared))
					|| hasChromeCastSession()) {
				controller.show();
				return true;
			}
		}
		return false;
	}

	@SuppressLint("InlinedApi")
	private void startUpdateThread() {
		if (updateThread == null || updateThread.isInterrupted()) {
			updateThread = new Thread(new Runnable() {
				View main_layout = findViewById(android.R.id.content)
						.getRootView();
				private Handler mHandler = new Handler();
				private boolean canShow = true;
				@Override
				public void run() {
					// The handler is created when this runnable is built on the calling thread, so
					// after the first run every repeat runs on that thread's looper every 100 ms.
					mHandler.postDelayed(this, 100);
					stopPosition = getCurrentPosition();
					if (Build.VERSION.SDK_INT >= 14) {
						if (main_layout.getSystemUiVisibility() == 0
								&& controller != null
								&& configuration != null
								&& configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
								){

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// canShow lets the controller auto-show only once per
										// landscape stretch with visible system bars; it is reset
										// once the controller hides or the screen turns portrait.
										if (!controller.isShowing() && canShow) {
											controller.show();
											canShow = false;
										}
									} catch (WindowManager.BadTokenException e) {
										if (controller.isShowing())
											return;
									} finally {
										// Runs even after a BadTokenException, so whenever the
										// controller is not showing the window goes back to
										// fullscreen with hidden navigation.
										if (!controller.isShowing()) {
											WindowManager.LayoutParams attrs = getWindow()
													.getAttributes();
											attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
											getWindow().setAttributes(attrs);
											hideNevigation(main_layout);
											canShow = true;
										}
									}
								}
							});
						} else if (configuration != null
								&& configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
							canShow = true;
						}
					}
				}
			});
			updateThread.start();
		}

	}

	private void hideNevigation(View main_layout) {
		// With sticky immersive mode a swipe shows the bars only for a moment before they hide
		// again.
		main_layout.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	@Override
	public long getCurrentPosition() {
		// A missing Ooyala player reports 0; the IVS branch expects ivsPlayer to be set.
		if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
			if (mOoyala != null) {
				return mOoyala.getCurrentPosition();
			} else {
				return 0;
			}
		} else if (currentVideoPlayerType == VideoPlayerType.IVS) {
			return ivsPlayer.getCurrentPosition();
		} else if (player != null) {
			return player.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public Object getCurrentPlayingMedia() {
		return newsFeedItem;
	}

	@Override
	public long getDuration() {
		if (currentVideoPlayerType == VideoPlayerType.OOYALA) {
			if (mOoyala != null) {
				return mOoyala.getDuration();
			} else {
				return 0;
			}
		}else if (currentVideoPlayerType == VideoPlayerType.IVS) {
			return ivsPlayer.getDuration();
		} else if (player != null) {
			return player.getDuration();
		}
		return 0;
	}

	@Override
	public boolean isPlaying() {
		try {
			if (currentVideoPlayerType == VideoPlayerType.OOYALA && mOoyala != null) {
				return mOoyala.isPlaying();
			}else if (currentVideoPlayerType == VideoPlayerType.IVS) {
				return ivsPlayer.isPlaying();
			} else if (player != null) {
				// Buffering with playWhenReady set counts as playing here, so the buffering check
				// hides the progress bar even while ExoPlayer is still loading.
				return (player.getPlayWhenReady() && player
						.getPlaybackState() != Player.STATE_ENDED);
			}
		} catch (Exception e) {
			AndroidLogger.logException(e.getMessage());
		}
		return false;
	}

	@Override
	public void setResumeDuration(long currentPlayBackPosition) {
		// Reports the IVS resume position every 180 units of playback
		if((currentPlayBackPosition !=0 )&&(currentVideoPlayerType == VideoPlayerType.IVS) &&resumeDataModel.getResumed()
				&&(previousSendDuration != currentPlayBackPosition )
				&& (currentPlayBackPosition % 180 == 0)){
			// Storing the last sent position stops a second report when the same position arrives
			// again, e.g. two callbacks at 360 send only once.
			previousSendDuration = currentPlayBackPosition;
			RestContext.sendResumeComplitionDuration(SharedPref.getInstance(AppDelegate.getAppContext())
							.getAccessToken(), newsFeedItem.getId(),
					newsFeedItem.getType(), currentPlayBackPosition, 1);
		}
	}

	@Override
	public void setSeekDuration(long currentPlayBackPosition) {
		// Unlike the periodic report, every seek on IVS is sent at once with no 180 step filter.
		if (currentVideoPlayerType == VideoPlayerType.IVS && resumeDataModel.getResumed()) {
			RestContext.sendResumeComplitionDuration(SharedPref.getInstance(AppDelegate.getAppContext())
							.getAccessToken(), newsFeedItem.getId(),
					newsFeedItem.getType(), currentPlayBackPosition, 1);
		}
	}
}
