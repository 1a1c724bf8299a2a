/*
 * Shows a paged list of forum discussion posts (Group rows) mixed with ad cards (NewsFeedItem
 * rows). The request type comes from the filter and search arguments, and the group ids from
 * either the selected group or a stored group list. Likes, emoji reactions, favorites, comments,
 * sharing, hiding, reporting, deleting, editing and translating first change the model on the UI
 * thread, then send the request on a background thread or async callback, and undo the local
 * change if the response fails. Broadcast receivers keep rows in step with membership, feed and
 * like/comment changes made elsewhere. Receivers and the API listener are registered and removed
 * in matching lifecycle pairs.
 */
package com.obvomex.ObvoMex.ui.fragment.forum;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.LikeCommentData;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.manualadmanager.ManualAdCardsProvider;
import com.obvomex.ObvoMex.manualadmanager.ManualAdPoolManager;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.ForumActivity;
import com.obvomex.ObvoMex.ui.activity.GalleryPagerView;
import com.obvomex.ObvoMex.ui.activity.MultiphotoEditDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.ReminderVerifyEmailActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemLongClickListener;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.ui.widget.DiscussionGroupDetailWidget;
import com.obvomex.ObvoMex.ui.widget.EndlessScrollListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.PopupUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.SharingUtils;
import com.obvomex.ObvoMex.utils.SkeletonColorSetup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is typed on Response because it holds two row kinds, Group posts and NewsFeedItem ad
 * cards. Every click handler below therefore checks the concrete type before casting. Besides
 * plain item clicks, the fragment takes sub-item clicks and long clicks from DiscussionAdapter,
 * GroupClickListener callbacks from opened discussions, and default card-menu popup clicks from
 * the base activity.
 */
public class DiscussionsFragment extends BaseAPIListFragment<Response> implements AdapterView.OnItemClickListener,
		OnSubItemClickListener<Response>, OnSubItemLongClickListener<Response>, GroupClickListener,
		Popup.DefaultPopupClickListener {

	/**
	 * A random UUID is made once per fragment instance, so every instance gets its own request
	 * tags for the API client subscriptions below.
	 */
	private final String INSTANCE_ID = UUID.randomUUID().toString();
	private final String TAG_API = "discussionsfragment_requests_" + INSTANCE_ID;
	private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;

	/**
	 * Only reacts to the GROUP_REPORTED action, by showing a popup. onStart registers it on API 26
	 * and later, and onStop unregisters it.
	 */
	private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED".equals(action)) {
				PopupUtils.showPopup(getActivity(), R.string.group_reported);
			}
		}
	};
	/**
	 * Holds groups whose IgnoreGroup request is still waiting. hideGroupRequest adds to the tail,
	 * and every IgnoreGroup result polls the head. Results are therefore paired with groups in the
	 * order the requests were queued.
	 */
	private Queue<Group> groupQueue = new LinkedList<Group>();

	/**
	 * onStart registers this listener with the API client and onStop unregisters it, so results
	 * that arrive while the fragment is stopped are not handled here.
	 */
	private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
		@Override
		protected void init() {
			// Subscribes to this instance's tags, so the listener handles only responses for
			// requests sent under those tags.
			addSubscription(TAG_API);
			addSubscription(TAG_LIKE_GROUP);
		}

		@Override
		protected void onAPIResult(String tag, Response response) {
			// Only IgnoreGroup results are acted on; any other request type reaching this listener
			// is ignored.
			switch (response.getRequestType()) {
			case IgnoreGroup: {
				dismissProgressDialog();
				// The queue entry is polled before the success check, so a failed result still
				// uses up its entry. If it did not, the next result would be matched with the
				// wrong group.
				final Group group = groupQueue.poll();
				if (response.isSuccess()) {
					// The adapter change is posted to the UI thread because a list adapter must
					// only be changed and notified there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Removes every list row tied to the hidden group's id, then redraws
							// the list.
							getAdapter().removeListObjectFromGroupId(group.getId());
							getAdapter().notifyDataSetChanged();
						}
					});
				} else {
					// On failure the group stays in the list and the server error is shown.
					getBaseActivity().showResponseError(response);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Argument keys that onCreate reads through getArgument, with a default for each one that is
	 * missing.
	 */
	public static final String EXTRA_FILTER = "discussions_filter";
	public static final String EXTRA_SEARCH_QUERY = "search_query";
	public static final String EXTRA_GROUP_ITEM = "group_item";

	/**
	 * Filter codes. getRequestType maps each code to an API request type, and any code not listed
	 * falls back to GetAllGroups.
	 */
	public static final int FILTER_ALL = 0;
	public static final int FILTER_FOLLOWING = 1;
	public static final int FILTER_NEAR_ME = 2;
	public static final int FILTER_POPULAR = 3;

	public static final int PAGE_SIZE = 10;
	private int filter;
	private String searchQuery;
	private GroupItem selectedGroupItem;
	/**
	 * Set through showSearchView. While it is false, onCreateOptionsMenu skips all of its
	 * menu-item customization and only calls the base implementation.
	 */
	private boolean doShowView;
	/**
	 * A new helper is created on each email-share click. showAlertDialog later uses whichever
	 * helper was created last.
	 */
	private PermissionHelper permissionHelper;
	/**
	 * Set in setListHeader. Either the group detail widget or an empty placeholder view.
	 * onViewCreated puts a layout listener on it after super.onViewCreated, so it must already be
	 * assigned by then.
	 */
	private View mHeaderView;
	/**
	 * Stays null until the end of onViewCreated. insertAdCardsInList and refresh check for null,
	 * so lists loaded before then get no ad cards.
	 */
	private ManualAdCardsProvider adProvider;

	/**
	 * A query that is null or only whitespace counts as no search. The result affects the
	 * empty-list text, the request type, the q parameter and the options menu.
	 */
	public boolean isSearch() {
		return !StringUtils.isBlank(searchQuery);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setFromForunFragment(true);
		IntentFilter groupFilter = new IntentFilter();
		groupFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_JOINED");
		groupFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_LEFT");
		groupFilter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REQUESTED");
		LocalBroadcastManager.getInstance(getBaseActivity()).registerReceiver(receiver, groupFilter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LocalBroadcastManager.getInstance(getBaseActivity()).unregisterReceiver(receiver);
	}

	@Override
	protected String getNoContentText() {
		if (isSearch()) {
			return getString(R.string.no_search_result) + " \"" + searchQuery + "\"";
		} else {
			return getString(R.string.text_no_posts_to_view);
		}
	}

	@Override
	protected String[] getBroadcastActions() {
		return new String[] { "com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS" };
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		filter = getArgument(EXTRA_FILTER, FILTER_ALL);
		searchQuery = getArgument(EXTRA_SEARCH_QUERY, null);
		selectedGroupItem = getArgument(EXTRA_GROUP_ITEM, null);

		// The flag is cleared first so that a group opened earlier does not carry its gender flags
		// into a plain listing. The flags are set again only when a group was passed in. The
		// profile-access check in onClick reads them.
		AppSession.getInstance().setFromCommunityGroup(false);
		if (selectedGroupItem != null) {
			AppSession.getInstance().setFromCommunityGroup(true);
			AppSession.getInstance().setForMale(selectedGroupItem.isMale());
			AppSession.getInstance().setForFemale(selectedGroupItem.isFemale());
			AppSession.getInstance().setForOther(selectedGroupItem.isOther());
		}

		// The side drawer is unlocked only in the plain listing, when groups are active and forum
		// groups are enabled. Inside a single group's view, or with groups switched off, the
		// activity closes it.
		if (AppUtils.isGroupActive() && AppSession.getInstance().getObvoMexClient().isForumGroupsEnabled() && selectedGroupItem == null) {
			DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawerLayout);
			if (drawerLayout != null) {
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
			}
		} else {
			((BaseActivity) getActivity()).setDrawerCloseState();
		}
		// If the loader is a LinearLayout, its children are replaced with the forum skeleton
		// layout. If it is not, it is used as it is.
		View loaderView = ((BaseActivity) getBaseActivity()).getLoaderView();
		if(loaderView instanceof LinearLayout){
			((LinearLayout) loaderView).removeAllViews();
			LayoutInflater.from(getContext()).inflate(R.layout.forum_skeleton_layout, ((LinearLayout) loaderView),true);
			((LinearLayout) loaderView).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// A dark forum theme gives a dark skeleton background with black and grey
						// dividers. Otherwise the skeleton is white with indicator-colored row
						// dividers.
						if(AppSession.getInstance().getObvoMexClient().isBlack_theme_for_forum()){
							loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.c_242527,null));
							SkeletonColorSetup.setDividerSkeleton(Color.BLACK,loaderView);
							SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.c_393a3c,null),loaderView);
						}else {
							loaderView.findViewById(R.id.feedSkeleton).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white,null));
							SkeletonColorSetup.setDividerRowsColor(ResourcesCompat.getColor(getResources(), R.color.indicator,null),loaderView);
						}

					}catch (Exception e){
						e.printStackTrace();
					}

				}
			},200);

		}
		// Registered as the loader whether or not the skeleton was inflated into it.
		setLoaderView(loaderView);
		if (getBaseActivity() != null) {
			IntentFilter intFilter = new IntentFilter();
			intFilter.addAction("action_group_delete");
			intFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
			intFilter.addAction("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
			// The registerReceiver overload that takes flags needs API 26, so on older versions
			// this receiver is not registered with the activity. onDestroy wraps its unregister
			// call in a try/catch, which absorbs the IllegalArgumentException thrown for a
			// receiver that was never registered.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				getBaseActivity().registerReceiver(receiver, intFilter,AppUtils.getReceiverNotExportedFlag());
			}
		}
		// The host is cast to ForumActivity. The bottom navigation is shown unless the forum was
		// opened from a call-to-action (isFromCta).
		ForumActivity forumActivity = (ForumActivity) getActivity();
		if(forumActivity != null && !forumActivity.isFromCta) {
			((BaseActivity) requireActivity()).setBottomNavigationVisibility(true);
		}
	}

	/**
	 * Handles actions from both registrations: the local group-membership actions from onAttach
	 * and the activity-level actions from onCreate.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {

			// A deleted group reloads the list from scratch.
			case "action_group_delete":
				refresh();
				break;
			case "dss":
				refresh();
				break;
			case "com.obvomex.ObvoMex.intent.action.GROUP_JOINED":
			case "com.obvomex.ObvoMex.intent.action.GROUP_LEFT":
			case "com.obvomex.ObvoMex.intent.action.GROUP_REQUESTED":
				// Replaces the selected group with the one carried in the intent, then reloads the
				// first page. shouldRequestData then decides between showing content and showing
				// the join or pending message for the new membership status.
				selectedGroupItem = intent.getParcelableExtra("key_group");
				request(false);
				break;
			case "com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED":
				String itemId;
					// Only the row on screen with this id is updated; off-screen rows are left
					// alone.
					itemId = intent.getStringExtra("itemID");
					refreshChild(itemId, NewsFeedFragment.RefreshType.REFRESH_LIKE_COMMENT_COUNT);
				break;
			case "com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT":
				updateDiscussionItemFromIntent(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Copies the like, comment, favorite and reaction fields from a Group sent in the intent's
	 * item bundle onto the matching row in the adapter. The method returns without changes if the
	 * extra is missing, the bundle does not convert to a Group, or no row has that id. Only the
	 * model changes here and nothing notifies the adapter, so the row shows the new values the
	 * next time it is drawn.
	 */
	private void updateDiscussionItemFromIntent(Intent intent) {
		if (intent != null && intent.hasExtra("item")) {
			Bundle itemBundle = intent.getBundleExtra("item");
			Group discussionGroup = (Group) ConversionHelper.objectFromBundle(itemBundle);
			if (discussionGroup == null) {
				return;
			}
			DiscussionAdapter adapter = (DiscussionAdapter) getAdapter();
			Group updatedGroup = (Group) adapter.getItem(discussionGroup.getId());
			if (updatedGroup == null) {
				return;
			}
			updatedGroup.setMessages_count(discussionGroup.getMessagesCount());
			updatedGroup.setLikes_count(discussionGroup.getLikes_count());
			updatedGroup.setLikedBy(discussionGroup.isLikedBy());
			updatedGroup.setLikeType(discussionGroup.getLikeType());
			updatedGroup.setIs_favorite(discussionGroup.isIs_favorite());
			updatedGroup.setLikedByUsers(discussionGroup.getLikedByUsers());
			updatedGroup.setLikeFrequency(discussionGroup.getLikeFrequency());
		}
	}

	private void updateLikeCommentCountForOtherListeners(NewsFeedItem newsFeedItem) {
		// Only ad cards are broadcast
		if (!newsFeedItem.isAdCard()) {
			return;
		}
		// Other local listeners get the ad card's id under the itemID extra. The feed-changed case
		// in this fragment's receiver reads the same key.
		Intent intent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
		intent.putExtra("itemID", newsFeedItem.getId());
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	protected void setListHeader() {
		if (selectedGroupItem != null) {
			DiscussionGroupDetailWidget widget = new DiscussionGroupDetailWidget(getActivity());
			widget.setGroupItem(selectedGroupItem);
			mHeaderView = widget;
		} else {
			mHeaderView = new View(getActivity());
		}
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		mHeaderView.setLayoutParams(layoutParams);
		getListView().addHeaderView(mHeaderView);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		forumActivity = (ForumActivity) getActivity();
		// Sets the top padding of the empty-list text: 120dp in the plain listing or for a group
		// without a hero image, and 240dp for a group with one. At density 2.0 that is 240 px or
		// 480 px. At density 1.5, 120dp gives 180 px, and intValue drops any fraction.
		int smallSpace = (int) getResources().getDimension(R.dimen.core_space_big);
		int padding;

		if(selectedGroupItem == null){
			padding = Float.valueOf(120 * getResources().getDisplayMetrics().density).intValue();
			getNoContentTextView().setPadding(smallSpace, padding, smallSpace, smallSpace);
		}else {
			padding = TextUtils.isEmpty(selectedGroupItem.getHeroImageUrl()) ?
					Float.valueOf(120 * getResources().getDisplayMetrics().density).intValue():
					Float.valueOf(240 * getResources().getDisplayMetrics().density).intValue() ;
			getNoContentTextView().setPadding(smallSpace, padding, smallSpace, smallSpace);
            ((FrameLayout.LayoutParams) getNoContentTextView().getLayoutParams()).gravity = Gravity.CENTER;
		}

		// The adapter gets the activity's feed theme for row styling, plus the ListView it belongs
		// to.
		getListViewAdapter().notifyDataSetChanged();
		if (getListViewAdapter() instanceof DiscussionAdapter) {
			//Sending ForumActivity object to display theme in adapter.
			((DiscussionAdapter) getListViewAdapter()).setThemeObject(forumActivity.getMainFeedThemeInfo());
			((DiscussionAdapter) getListViewAdapter()).setmListView(getListView());
		}
		// Set Theme in the code
		if (forumActivity.getMainFeedThemeInfo() != null) {
			final ListView discussionListView = getListView();
			getListView().setBackground(new ColorDrawable(Color.parseColor(forumActivity.getMainFeedThemeInfo()
					.getCard_bg_color())));
			final int bgColor = Color.parseColor(forumActivity.getMainFeedThemeInfo().getBackground_color());

			// With a background image, Glide loads it as a bitmap, and the divider becomes a
			// pattern built from the image and the background color once loading ends. Until then
			// the list keeps its current divider. Without an image, the divider is a plain color.
			if (!StringUtils.isBlank(forumActivity.getMainFeedThemeInfo().getBackground_image())) {
				SimpleTarget<Bitmap> conversionTarget = new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						if (resource != null) {
							try {
								BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), resource);
								// The height is set again after setDivider because
								// ListView.setDivider resets the divider height to the new
								// drawable's intrinsic height.
								discussionListView.setDivider(ActionBarUtils.getBgPattern(bgColor, bgDrawable));
								discussionListView.setDividerHeight(15);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				Glide.with(getActivity()).load(forumActivity.getMainFeedThemeInfo().getBackground_image()).asBitmap()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(conversionTarget);
			} else {
				discussionListView.setDivider(new ColorDrawable(bgColor));
			}
			// Must come after setDivider on the color path for the same reason: setDivider would
			// otherwise override the 15-pixel height.
			getListView().setDividerHeight(15);
		}
		getListView().setOnItemClickListener(this);

		// listener for show/hide of the tabs bar and paging
		getListView().setOnScrollListener(new EndlessScrollListener() {
			private int mLastFirstVisibleItem;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

				if (mLastFirstVisibleItem < firstVisibleItem && forumActivity != null
						&& forumActivity.getTabHostFragment() != null) {
					forumActivity.getTabHostFragment().hideTabsBar();
				}
				if (mLastFirstVisibleItem > firstVisibleItem && forumActivity != null
						&& forumActivity.getTabHostFragment() != null) {
					forumActivity.getTabHostFragment().showTabsBar();
				}
				this.mLastFirstVisibleItem = firstVisibleItem;
			}

			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				BaseListAdapter<Response> adapter = getAdapter();
				if (isPagingEnabled() && adapter != null) {
					if (!adapter.getPageInfo().pid.equals("1")) {
						request(true);
					}
				}
			}
		});
		// Runs once, after the header's first layout. The listener removes itself first so later
		// layouts do not move the loader again. With a group selected, the loader's top margin
		// matches the measured widget height. Otherwise the placeholder is set to 50dp and the
		// loader is offset by the same amount. The loader is assumed to sit in a DrawerLayout.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if (selectedGroupItem != null) {
					if(getLoaderView() != null) {
						DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) getLoaderView().getLayoutParams();
						layoutParams.topMargin = mHeaderView.getHeight();
					}
				} else {
					int height = AppUtils.dpToPx(getBaseActivity(), 50);
					mHeaderView.getLayoutParams().height = height;
					if(getLoaderView() != null) {
						DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) getLoaderView().getLayoutParams();
						layoutParams.topMargin = height;
					}
				}
			}

		});
		// From here on, ad cards are inserted into each loaded page; see insertAdCardsInList.
		adProvider = new ManualAdCardsProvider();
	}

	/**
	 * Assigned in onViewCreated. The scroll listener and onCreateOptionsMenu use it, so the view
	 * must exist before either runs.
	 */
	private ForumActivity forumActivity;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!doShowView) {
			super.onCreateOptionsMenu(menu, inflater);
			return;
		}
		if (!isSearch()) {
			menu.findItem(R.id.action_filter).setVisible(AppUtils.isGroupActive() && AppSession.getInstance().getObvoMexClient().isForumGroupsEnabled() && selectedGroupItem == null);
			if (filter == FILTER_ALL
					&& (selectedGroupItem == null || selectedGroupItem.getMembership_status() == GroupItem.GroupState.JOINED)) {
				menu.findItem(R.id.menu_new).setVisible(true);

				AppUtils.changeMenuItemColor(getContext(), menu.findItem(R.id.menu_new).getIcon());
			} else {
				menu.findItem(R.id.menu_new).setVisible(false);
			}
		}
		// Passes the built menu to the activity so it can change the items later.
		forumActivity.setmMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_filter:
			if(getActivity() != null) {
				((ForumActivity)getActivity()).openDrawer();
			}
			break;
		case R.id.menu_new:

			// Guests are warned and stopped. Users with an unverified email are sent to the
			// verification reminder instead of the editor.
			if (!getBaseActivity().checkGuestUserWithWarning()) {
				break;
			}
			if (!AppSession.getInstance().getMainUser().isEmailVerified()) {
				startActivity(new Intent(getActivity(), ReminderVerifyEmailActivity.class));
			} else {
				Intent i = new Intent(getActivity(), NewDiscussionActivity.class);
				// The Parcelable cast picks the Parcelable overload of putExtra; the group may be
				// null in the plain listing.
				i.putExtra("extra_selected_group_item", (Parcelable) selectedGroupItem);
				startActivityForResult(i, NewDiscussionActivity.REQUEST_CODE);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		AppDelegate.getAPIClient().registerListener(mApiListaner);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obvomex.ObvoMex.intent.action.GROUP_REPORTED");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getActivity().registerReceiver(mNotificationReceiver, filter,AppUtils.getReceiverNotExportedFlag());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Makes the host rebuild its options menu, so this fragment's item choices do not outlast
		// it.
		getBaseActivity().invalidateOptionsMenu();
		AppDelegate.getAPIClient().unregisterListener(mApiListaner);
		getActivity().unregisterReceiver(mNotificationReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		revertToDefaultSoftInputBehavior();
	}

	@Override
	public void onDestroy() {
		// Unregisters the activity-level receiver and clears the stored group list that
		// getGroupIds reads. Any exception, such as the one for a receiver that was never
		// registered, is caught and printed.
		super.onDestroy();
		try {
			if (receiver != null) {
				getBaseActivity().unregisterReceiver(receiver);
				SharedPref.getInstance(getBaseActivity()).clearGroupList(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void revertToDefaultSoftInputBehavior() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onResume() {
		super.onResume();
		overrideDefaultSoftInputBehavior();
		KeyBoard.hideActivityKeyboard(getActivity());
		if (getActivity() != null) {
			KeyBoard.hide(getActivity());
		}
		// refresh feed for the ignore user Action
		// This is to check in case if any new user is ignored then do refresh
		if (SharedPref.getInstance(getActivity()).isUserIgnoreActionTaken()) {
			swipeRefresh();
			SharedPref.getInstance(getActivity()).setUserIgnorAction(false);
		}

		if (getAdapter() != null) {
			try {
				((DiscussionAdapter) getAdapter()).updateLikeAndComment();
			}catch (Exception e){
				AndroidLogger.logException(e.getMessage());
			}
		}
	}

	private void overrideDefaultSoftInputBehavior() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected BaseListAdapter<Response> createAdapter() {
		DiscussionAdapter adapter = new DiscussionAdapter(getActivity());
		adapter.setOnSubItemClickListener(this);
		adapter.setmOnSubItemLongClickListener(this);
		adapter.setOnTagClickListener((tag, position) -> {
            if (selectedGroupItem == null) {
                openGroupDiscussions(tag);
            }
        });
		return adapter;
	}

	/**
	 * Loads the full group by its cms id before opening it. The progress dialog is dismissed first
	 * in the callback, so it never stays up on an error. The group activity opens only when the
	 * result is a GroupItem.
	 */
	private void openGroupDiscussions(GroupItem groupItem) {
		showProgressDialog(R.string.dialog_msg_wait);
		RestContext.getForumGroupAsync(String.valueOf(groupItem.getCms_id()), result -> {

            dismissProgressDialog();

            if (!result.isSuccess()) {
                showResponseError(result);
                return;
            }
            if (result instanceof GroupItem) {
                ApplicationPager.openSelectedGroupDiscussionsActivity(getBaseActivity(), (GroupItem) result);
            }
        });
	}

	@Override
	protected RequestBuilder.PageBuilder getRequestBuilder() {
		RequestBuilder.PageBuilder builder = RequestBuilder.getPageBuilder();
		builder.setGroupIds(getGroupIds());
		if (isSearch()) {
			builder.setQ(searchQuery);
		}
		return builder;
	}

	/**
	 * A selected group gives a one-element list with its id. Otherwise the stored group string is
	 * split on underscores, and blank parts and "0" are dropped. For example, "12_0__7" gives
	 * ["12", "7"], and an empty stored string gives an empty list.
	 */
	private ArrayList<String> getGroupIds() {
		ArrayList<String> list = new ArrayList<String>();
		if (selectedGroupItem != null) {
			list.add(String.valueOf(selectedGroupItem.get_id()));
			return list;
		}
		String groups = SharedPref.getInstance(getActivity().getApplicationContext()).getGroupList(true);
		String[] listGr = groups.split("_");
		if (listGr == null) {
			return null;
		}
		for (int i = 0; i < listGr.length; i++) {
			if (!StringUtils.isBlank(listGr[i]) && !listGr[i].equals("0")) {
				list.add(listGr[i]);
			}
		}
		return list;
	}

	@Override
	protected RequestType getRequestType() {
		if (isSearch()) {
			return RequestType.GetSerchedGroups;
		}
		switch (filter) {
		case FILTER_FOLLOWING:
			return RequestType.GetFollowingGroups;

		case FILTER_NEAR_ME:
			return RequestType.GetNearMeGroups;

		case FILTER_POPULAR:
			return RequestType.GetAllPapularGroups;

		case FILTER_ALL:
		default:
			return RequestType.GetAllGroups;
		}
	}

	/**
	 * Sends the join to the server through RestContext; the list is not changed here.
	 */
	private void addGroupRequest(Group g) {
		RestContext.addUserGroup(g.getId());
	}

	private void removeGroupRequest(Group g) {
		RestContext.removeUserGroup(g.getId());
	}

	/**
	 * The group must be queued before the request goes out, because the IgnoreGroup result handler
	 * polls the queue to find the group to remove and also dismisses the progress dialog shown
	 * here.
	 */
	private void hideGroupRequest(Group g) {
		showProgressDialog(R.string.dialog_msg_wait);
		groupQueue.add(g);

		APIRequest.Builder builder = RequestBuilder.getBuilder();
		builder.setPathIds(g.getId());
		APIRequest request = builder.build();
		AppDelegate.getAPIClient().request(RequestType.IgnoreGroup, request, TAG_API);
	}

	/**
	 * The row is removed locally before the report is sent. Nothing here observes the report's
	 * result, so the row stays removed whatever the server answers.
	 */
	private void reportGroupRequest(Group g) {
		getAdapter().removeListObjectFromGroupId(g.getId());
		RestContext.reportGroup(g.getId());
	}

	/**
	 * The menu resource depends on whether the user belongs to the group. Items 0 to 3 are hidden
	 * by position according to the client's sharing settings, so both menu resources must list
	 * email, Facebook, Twitter and SMS first, in that order.
	 */
	public void showPopupMenu(View v, final Group g) {
		PopupMenu popup = AppUtils.getPopupMenuWithIconsEnabled(getActivity(), v);
		if (isUserInGroup(g)) {
			popup.inflate(R.menu.discassion_popupmenu1);

		} else {
			popup.inflate(R.menu.discassion_popupmenu2);
		}
		if (!AppSession.getInstance().getObvoMexClient().isShared_by_email()) {
			popup.getMenu().getItem(0).setVisible(false);
		}
		if (!AppSession.getInstance().getObvoMexClient().isEnabledShared_by_facebook()) {
			popup.getMenu().getItem(1).setVisible(false);
		}
		if (!AppSession.getInstance().getObvoMexClient().isEnabledShared_by_twitter()) {
			popup.getMenu().getItem(2).setVisible(false);
		}
		if (!AppSession.getInstance().getObvoMexClient().isShared_by_sms()) {
			popup.getMenu().getItem(3).setVisible(false);
		}
		// On another user's post, delete is removed; a verified author, marked "true" or "1" in
		// any letter case, also hides the hide and report items. On the user's own post, leave,
		// report and join are removed.
		if (!g.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
			AppUtils.hideFromMenu(R.id.menu_delete_discussion, popup);
			GuestUser postOwner = g.getCreatedBy();
			// Don't show hide and report in menu items for verified account post
			if(postOwner != null && !StringUtils.isBlank(postOwner.getVerified()) && (
					postOwner.getVerified().equalsIgnoreCase("true") || postOwner.getVerified().equalsIgnoreCase("1")
			)){
				AppUtils.hideFromMenu(R.id.menu_hide_discussion, popup);
				AppUtils.hideFromMenu(R.id.menu_report, popup);
			}
		} else {
			AppUtils.hideFromMenu(R.id.menu_leave, popup);
			AppUtils.hideFromMenu(R.id.menu_report, popup);
			AppUtils.hideFromMenu(R.id.menu_join, popup);
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				final int id = item.getItemId();
				// Every item, the non-share ones included, is consumed without action when no
				// share URL can be built for this group.
				if (AppUtils.getShareUrl(false,g.getId(),false)==null) return true;
				final JSONObject jsondata = new JSONObject();
				try {
					jsondata.put("" + g.getId(), g.getType());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (id == R.id.menu_mail) {
					// If the permission is already granted, the email branch below shares at once;
					// otherwise the callback shares once the permission arrives. In both paths the
					// coin award is fire-and-forget: sharing goes ahead whatever its result, and a
					// failure shows an error only if the fragment is still alive.
					permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
						private boolean hasAskedFor;

						@Override
						public void onPermissionGranted(String[] permissions) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false,
                                        5, new OnResultListener<Response>() {
                                    @Override
                                    public void onResult(Response response) {
                                        if(!isAlive()) return;
                                        if (!response.isSuccess()) {
                                            getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                            return;
                                        }
                                    }
                                });
                            }
                            SharingUtils.shareViaEmail(g, getBaseActivity());
							AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
									GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
									GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL, g.getType() + " - " + g.getName());
							AppUtils.sendSharedEvent(getActivity(),g,null,"Email");
						}

						@Override
						public void onPermissionDeclined(String[] permissions) {
							showAlertDialog(getString(R.string.permission_text),
									getString(R.string.permission_desc_msg), permissions);
						}

						@Override
						public void onPermissionNeedExplanation(String[] permissions) {
							// The explanation dialog appears at most once for each helper, and
							// each email click creates a new helper.
							if (!hasAskedFor) {
								showAlertDialog(getString(R.string.permission_text),
										getString(R.string.permission_desc_msg), PermissionHelper.getPermissions());
								hasAskedFor = true;
							}
						}

						@Override
						public void onPermissionPermanentlyDeclined(String permission) {
							PermissionHelper.showAlertDialog(getActivity(), getString(R.string.permission_text),
									getString(R.string.permission_desc_msg), permission);
						}
					});
					if (!permissionHelper.isPermissionGranted(PermissionHelper.getPermissions())) {
						permissionHelper.request(PermissionHelper.getPermissions());
					} else {
                        if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                            CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false,
                                    5, new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response response) {
                                    if(!isAlive()) return;
                                    if (!response.isSuccess()) {
                                        getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                        return;
                                    }
                                }
                            });
                        }
                        SharingUtils.shareViaEmail(g, getBaseActivity());
						AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
								GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
								GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_EMAIL, g.getType() + " - " + g.getName());
						AppUtils.sendSharedEvent(getActivity(),g,null,"Email");
					}
					return true;
				} else if (id == R.id.menu_facebook) {
                    // Facebook, Twitter and SMS follow the same order: the coin award starts, the
                    // share URL is checked again, the share runs, then the analytics and shared
                    // events are sent.
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false,
                                5, new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {
                                if(!isAlive()) return;
                                if (!response.isSuccess()) {
                                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                    return;
                                }
                            }
                        });
                    }
					if (AppUtils.getShareUrl(false,g.getId(),false)==null) return true;
					shareFacebook(AppUtils.getShareUrl(false,g.getId(),false), g.getImgFullUrl());
					AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
							GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
							GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_FACEBBOK, g.getType() + " - " + g.getName());
					AppUtils.sendSharedEvent(getActivity(),g,null,"Facebook");
					return true;
				} else if (id == R.id.menu_twitter) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false,
                                5, new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {
                                if(!isAlive()) return;
                                if (!response.isSuccess()) {
                                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                    return;
                                }
                            }
                        });
                    }
					if (AppUtils.getShareUrl(false,g.getId(),false)==null) return true;
					shareTwitter(AppUtils.getShareUrl(false,g.getId(),false), g.getImgFullUrl());
					AppDelegate.getInstance()
							.getGoogleAnalyticsProvider()
							.sendGAEvent(GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
									GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_TWITTER,
									g.getType() + " - " + g.getName());
					AppUtils.sendSharedEvent(getActivity(),g,null,"Twitter");
					return true;
				} else if (id == R.id.menu_sms) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        CoinManager.incrementUserBalanceAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getShare(), false,
                                5, new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response response) {
                                if(!isAlive()) return;
                                if (!response.isSuccess()) {
                                    getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                                    return;
                                }
                            }
                        });
                    }
					if (AppUtils.getShareUrl(false,g.getId(),false)==null) return true;
					SharingUtils.shareViaSMS(getString(R.string.share_feed_card_sms)+" "
							+ AppUtils.getShareUrl(false,g.getId(),false), null, getBaseActivity());
					AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(
							GoogleAnalyticsProvider.SOCIAL_MEDIA_CATEGORY,
							GoogleAnalyticsProvider.SOCIAL_MEDIA_LABEL_SMS, g.getType() + " - " + g.getName());
					AppUtils.sendSharedEvent(getActivity(),g,null,"SMS");
					return true;
				} else if (id == R.id.menu_leave) {
					removeGroupRequest(g);
					return true;
				} else if (id == R.id.menu_join) {
					addGroupRequest(g);
					return true;
				} else if (id == R.id.menu_hide_discussion) {
					hideGroupRequest(g);
					return true;
				} else if (id == R.id.menu_report) {
					reportGroupRequest(g);
					return true;
				} else if (id == R.id.menu_delete_discussion) {

					// Once confirmed, the row is removed at once, the server delete is sent, and
					// stored interactions for the group are deleted. The neutral button serves as
					// yes. Button colors are set after show() because the dialog's buttons do not
					// exist before it is created.
					AlertDialog alertdialog = new AlertDialog.Builder(getActivity())
							.setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
							.setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
                                    getAdapter().removeListObjectFromGroupId(g.getId());
                                    deleteGroupRequest(g);
                                    AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(g.getId());
								}
							}).setNegativeButton(R.string.button_no, null).create();
					 alertdialog.show();
					Button neutral = alertdialog.getButton(DialogInterface.BUTTON_NEUTRAL);
					if (neutral != null) {
						neutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
						neutral.setAllCaps(false);

					}
					Button negative = alertdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					if (negative != null) {
						negative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
						negative.setAllCaps(false);

					}
					return true;
				} else {
					// Unknown item ids return false, so the event is left for other handlers.
					return false;
				}
			}
		});
		popup.show();
	}

	private void deleteGroupRequest(Group g) {
		RestContext.deleteSelfForumGroup(g.getId());
	}

	public void shareFacebook(String msg, String imageUrl) {
		SharingUtils.shareViaFBGroup(getActivity(), msg, imageUrl);
	}

	public void shareTwitter(String msg, String imageUrl) {
		SharingUtils.shareViaTwitterGroup(getActivity(), msg, imageUrl);
	}

	/**
	 * Membership is read from the local data context, not from the server.
	 */
	private boolean isUserInGroup(Group item) {
		return AppDelegate.getDataContext().isUserGroup(item.getId());
	}

	/**
	 * Marks every matching row as favorite and redraws once. Group rows are matched on their id,
	 * case-sensitive, and ad cards on their discussion id, case-insensitive. It serves both for
	 * the optimistic change and for rolling back a failed unfavorite.
	 */
	private void favoriteGroup(String tempGroupId) {
		for (int i = 0; i < getAdapter().getCount(); i++) {
			if (getAdapter().getItem(i) instanceof Group) {
				Group groupItem = (Group) getAdapter().getItem(i);
				if (groupItem.getId().equals(tempGroupId)) {
					groupItem.setIs_favorite(true);
				}
			}
			else if(getAdapter().getItem(i) instanceof NewsFeedItem){
				NewsFeedItem newsFeedItem = (NewsFeedItem) getAdapter().getItem(i);
				if(newsFeedItem.getAftyDiscussionId().equalsIgnoreCase(tempGroupId)){
					newsFeedItem.setIs_favorite(true);
				}
			}
		}
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * The exact reverse of favoriteGroup. It clears the flag and serves as the optimistic change
	 * for unfavorite and the rollback for a failed favorite.
	 */
	private void removeFavoriteGroup(String tempTopicId) {

		for (int i = 0; i < getAdapter().getCount(); i++) {
			if (getAdapter().getItem(i) instanceof Group) {
				Group groupItem = (Group) getAdapter().getItem(i);
				if (groupItem.getId().equals(tempTopicId)) {
					groupItem.setIs_favorite(false);
				}
			}
			else if(getAdapter().getItem(i) instanceof NewsFeedItem){
				NewsFeedItem newsFeedItem = (NewsFeedItem) getAdapter().getItem(i);
				if(newsFeedItem.getAftyDiscussionId().equalsIgnoreCase(tempTopicId)){
					newsFeedItem.setIs_favorite(false);
				}
			}
		}
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * A blocking request, which the code here calls only from background threads. It sends the raw
	 * access token as Authorization, the device UDID as device_id, and the post id as the
	 * group_uuid query parameter.
	 */
	private Response favoritePost(String accessToken, String postId) {

		APIRequest.Builder builder = RequestBuilder.getBuilder();
		builder.setHeaderParameter("Authorization", accessToken);
		builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
		builder.setQueryParameter("group_uuid", postId);

		return AppDelegate.getAPIClient().requestSync(RequestType.FavoritePost, builder.build());
	}

	/**
	 * Blocking, like favoritePost, but the post id goes in the path instead of a query parameter.
	 */
	public Response unFavoritePost(String accessToken, String postId) {

		APIRequest.Builder builder = RequestBuilder.getBuilder();
		builder.setHeaderParameter("Authorization", accessToken);
		builder.setHeaderParameter("device_id", AppDelegate.getUserManager().getUDID());
		builder.setPathIds(postId);
		return AppDelegate.getAPIClient().requestSync(RequestType.UnFavoritePost, builder.build());
	}

	/**
	 * Opens the gallery only when the post has uploads, and passes the whole group as a Gson JSON
	 * string.
	 */
	private void showImage(Group g) {
		if (g.getUploads().size() > 0) {
			Intent intent = new Intent(getActivity(), GalleryPagerView.class);
			intent.putExtra("Group", new Gson().toJson(g));
			startActivity(intent);
		}

	}

	@Override
	protected void requestForumFirstPage() {
		if(AppSession.getInstance().getForumFirstPageResponseList() != null && !AppSession.getInstance().getForumFirstPageResponseList().isEmpty() && selectedGroupItem == null){
			updateDataInList(AppSession.getInstance().getForumFirstPageResponseList());
		}else {
			super.requestForumFirstPage();
		}
	}

	@Override
	protected void request(boolean next) {
		if (shouldRequestData()) {
			if (getLoaderView() != null && !next) {
				getLoaderView().setVisibility(View.VISIBLE);
			}
			super.request(next);
		}
	}

	/**
	 * For a selected group that is not joined, no request is sent. The list is emptied, every
	 * loading indicator is stopped, and the empty view shows a pending message for REQUESTED
	 * status and a join prompt for any other status that is not JOINED.
	 */
	private boolean shouldRequestData() {
		if ((selectedGroupItem != null) && selectedGroupItem.getMembership_status() != GroupItem.GroupState.JOINED) {
			if (getLoaderView() != null) {
				getLoaderView().setVisibility(View.GONE);
			}

			getAdapter().clear();
			hideLoaderView();
			getmSwipeLayout().setRefreshing(false);
			getLoaderView().setVisibility(View.GONE);
			if (selectedGroupItem.getMembership_status() == GroupItem.GroupState.REQUESTED) {
				getNoContentTextView().setText(getString(R.string.txt_join_request_pending));
			} else {
				getNoContentTextView().setText(getString(R.string.txt_join_to_view_discussions));
				// the groups screen, where the group is joined (its GROUP_JOINED brings the posts here)
				getNoContentTextView().setOnClickListener(v -> {
					if (getBaseActivity().checkGuestUserWithWarning()) ApplicationPager.openGroupActivity(getActivity());
				});
			}
			getNoContentTextView().setVisibility(View.VISIBLE);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v, Response item, int position) {
		if (item instanceof Group) {
			final Group group = (Group) item;
			if (selectedGroupItem == null) {
				AppSession.getInstance().setFromCommunityGroup(false);
				if (group.getForum_groups().size() > 0) {
					AppSession.getInstance().setFromCommunityGroup(true);
					AppSession.getInstance().setForMale(group.getForum_groups().get(0).isMale());
					AppSession.getInstance().setForFemale(group.getForum_groups().get(0).isFemale());
					AppSession.getInstance().setForOther(group.getForum_groups().get(0).isOther());
				}
			}
			switch (v.getId()) {
			// This fragment is passed as the default popup listener, so menu choices come back
			// through onDefaultPopupClick.
			case R.id.ivCardActionMenu:
				getBaseActivity().showCardMenu(group,getListView(), v,this);
				break;

			case R.id.iv_more_options:
				if(getBaseActivity().checkGuestUserWithWarning()) {
					showMoreOptionsPopup(v, group);
				}
				break;
			case R.id.message_more:
				if (getBaseActivity().checkGuestUserWithWarning()) {
					showPopupMenu(v, group);
				}
				break;
			case R.id.like_count_bar_layout:
				ApplicationPager.openLikeDetailScreen(getContext(),group.getId(),group.getLikeFrequency(),false);
				break;
			// Guests and the post's author cannot like. An existing like is undone. A new like
			// first raises the total and the LIKE count and redraws, then likeGroup sends it and
			// undoes both if the send fails.
			case R.id.ivLike:
				if (!getBaseActivity().checkGuestUserWithWarning()) {
					return;
				}
				if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
					return;
				}
				if (group.isLikedBy()) {
					unlikeGroup(group);
				}
				else {
					AppUtils.sendLikedevent(getActivity(),group,null);
					AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(),group,null);
					group.increaseLikeCount();
					group.setLikeType(LikeType.LIKE);
					group.getLikeFrequency().increaseLikeCount(group.getLikeType().getTypeName());
					getAdapter().notifyDataSetChanged();
					likeGroup(group, false, null);
				}
				break;
			case R.id.tv_comment:
			// When forum comments are VIP-only, non-VIP users get the VIP offer instead. Which
			// offer fragment appears depends on whether the new subscription flow is enabled.
			case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
				MainUser user = AppSession.getInstance().getMainUser();
				if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null) {
					/// if block is to restrict comment access to VIP Users
					if (AppSession.getInstance().getObvoMexClient().getCommunity_access_control()
							.isAccess_view_forum_comments_to_vip()) {
						if (user != null && !user.isObvoMexVip()) {
							new DialogActivity.Builder(getActivity())
									.fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
									.dimBackground(true).enableCloseButton(true).show();
							break;
						}
					}
				}
				AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(),group,null);
				AppUtils.sendEngagedevent(getActivity(),group,null);
				// The tracker is cleared and then seeded with the post's current counts, so the
				// opened chat screen starts from these values. For example, 12 likes, 3 messages
				// and liked give an entry of (id, 12, 3, 1, favorite).
				LikeAndCommentTracker.getInstance().clearTrackerArrayList();
				int likeCount = group.getLikes();
				int commentCount = group.getMessagesCount();
				int isLiked = group.isLikedBy() ? 1 : 0;
				LikeAndCommentTracker.getInstance().addItem(group.getId(),likeCount, commentCount,isLiked,group.isIs_favorite());
				ApplicationPager.openDiscussionChatOnlyWithCardUi(getActivity(), group);
				break;

			case R.id.ivFavorite:
				if (!getBaseActivity().checkGuestUserWithWarning()) {
					return;
				}
				AppUtils.sendFavoriteEvent(getActivity(),group,null);
				// Only adding a favorite is limited by the maximum-favorites check. The flag
				// changes on screen at once, and the network call runs on its own thread. A
				// failure is undone on the UI thread, and a success adjusts the user's favorite
				// count.
				if (!group.isIs_favorite()) {
					if(AppUtils.showWarningIfMaxFavoriteReached(getActivity())){
						return;
					}
					favoriteGroup(group.getId());
					new Thread(new Runnable() {

						@Override
						public void run() {
							OAuthAccessToken oauthAccessToken = ObvoMexOAuthManager.getAccessToken();
							// Without an access token the request is skipped. Only the model flag
							// is set to false, and the adapter is not notified.
							if (oauthAccessToken == null) {
								group.setIs_favorite(false);
								return;
							}
							Response response = favoritePost(oauthAccessToken.getAccessToken(), group.getId());
							if (!response.isSuccess()) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										removeFavoriteGroup(group.getId());
									}
								});
							} else {
								AppUtils.increaseFavoriteCountOfUser();
							}
						}
					}).start();
				} else {
					removeFavoriteGroup(group.getId());
					new Thread(new Runnable() {

						@Override
						public void run() {
							OAuthAccessToken oauthAccessToken = ObvoMexOAuthManager.getAccessToken();
							if (oauthAccessToken == null) {
								group.setIs_favorite(false);
								return;
							}
							Response response = unFavoritePost(oauthAccessToken.getAccessToken(), group.getId());
							if (!response.isSuccess()) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										favoriteGroup(group.getId());
									}
								});
							}
							else {
								AppUtils.decreaseFavoriteCountOfUser();
							}
						}
					}).start();
				}
				break;
			// Analytics run before the guest check. Inside a community group, the author's gender
			// must be allowed by the session flags. A known gender checks its one flag, and an
			// unrecognized gender string always gets the alert. An author with no gender is
			// allowed only when all three flags are true.
			case R.id.ivUserPicture:
			case R.id.tvUserName:
				AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(),group,null);
				AppUtils.sendEngagedevent(getActivity(),group,null);
				if (!getBaseActivity().checkGuestUserWithWarning()) {
					return;
				}
				if (AppSession.getInstance().getFromCommunityGroup()) {
					String gender = group.getCreatedBy().getGender();
					boolean res = false;
				if (!TextUtils.isEmpty(gender)) {
						if (gender.equalsIgnoreCase("male")) {
							res = AppSession.getInstance().getForMale();
						} else if (gender.equalsIgnoreCase("female")) {
							res = AppSession.getInstance().getForFemale();
						} else if (gender.equalsIgnoreCase("other")) {
							res = AppSession.getInstance().getForOther();

						}

						if (!res) {
							showAlert(getString(R.string.profile_not_accesible), -1, new DialogInterface.OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface arg0) {

								}
							});
							return;
						}
					} else if (!(AppSession.getInstance().getForMale() && AppSession.getInstance().getForFemale() && AppSession
							.getInstance().getForOther())) {

						showAlert(getString(R.string.profile_not_accesible), -1, new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {

							}
						});
						return;
					}
				}

					if (group.getCreatedBy() != null) {

						openUserProfile(group.getCreatedBy());

					}
				break;
			case R.id.rl_attachment_container:
				AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(),group,null);
				AppUtils.sendEngagedevent(getActivity(),group,null);
				showImage(group);
				break;

			// A three-way toggle: a translated post goes back to the original text, a cached
			// translation is shown again without a new call, and only a post with no translation
			// starts one.
			case R.id.tv_translate:
				if (group.isTranslated()) {
					group.setTranslated(false);
					getAdapter().notifyDataSetChanged();
				} else if (!TextUtils.isEmpty(group.getTranslatedText())) {
					group.setTranslated(true);
					getAdapter().notifyDataSetChanged();
				} else {
					translateGrouptextLanguage(group);
				}
				break;

            }
		}
		if (item instanceof NewsFeedItem) {
			handleAdCardsClick(v, (NewsFeedItem) item);
		}
	}

	/**
	 * Builds an on-device ML Kit translator from the post's language tag to the system language.
	 * The model is downloaded if needed, under default conditions. Text containing @, { and } is
	 * encoded before translating and rebuilt from the original afterwards. If the tag is
	 * unsupported, requireNonNull throws, and the outer catch only prints the error.
	 */
	private void translateGrouptextLanguage(Group group) {
		try {
			TranslatorOptions options =
					new TranslatorOptions.Builder()
							.setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(group.getLanguageCode())))
							.setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
							.build();
			final Translator translator = Translation.getClient(options);
			DownloadConditions conditions = new DownloadConditions.Builder()
					.build();
			// The downloading flag lets the adapter show progress. It is cleared in the
			// translation completion callback, or when the model download fails.
			group.setTranslationModelDownloading(true);
			getAdapter().notifyDataSetChanged();

			String textToTranslate = group.getName();
			if (group.getName().contains("@") && group.getName().contains("{")
					&& group.getName().contains("}")) {
				textToTranslate = AppUtils.converToEncodeString(group.getName());
			}
			final String finalTextToTranslate = textToTranslate;
			translator.downloadModelIfNeeded(conditions)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void v) {
							// Model downloaded successfully. Okay to start translating.
							translator.translate(finalTextToTranslate)
									.addOnCompleteListener(new OnCompleteListener<String>() {
										@Override
										public void onComplete(@NonNull Task<String> task) {
											if (task.isSuccessful()) {
												if (group.getName().contains("@") && group.getName().contains("{")
														&& group.getName().contains("}")) {
													String textToTranslate = AppUtils.converToOriginalString(task.getResult(), group.getName());
													group.setTranslatedText(textToTranslate);
												} else {
													group.setTranslatedText(task.getResult());
												}
												group.setTranslated(true);
											} else {
												Log.e("Language translation",task.getException().toString());
											}
											group.setTranslationModelDownloading(false);
											getAdapter().notifyDataSetChanged();
											translator.close();
										}
									});
						}
					})
					.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							// Model couldn't be downloaded or other internal error.
							Log.e("Language download","Failed");
							group.setTranslationModelDownloading(false);
							getAdapter().notifyDataSetChanged();
							translator.close();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onLongClick(View view, Response item, int position) {

		if (getContext() == null || !AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
			return false;
		}
		if (!getBaseActivity().checkGuestUserWithWarning()) {
			return true;
		}
		if (view.getId() == R.id.ivLike) {
			if (item instanceof Group) {
				Group group = (Group) item;
				if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
					return true;
				}
				showLikePopup(view, group);
				return true;
			} else if (item instanceof NewsFeedItem) {
				showLikePopup(view, item);
				return true;
			}
		}
		return false;
	}

	/**
	 * The method stops early when the base activity reports the profile as attached to the feed
	 * topic. When profile viewing is VIP-only, non-VIP users see the VIP offer instead of the
	 * profile.
	 */
	private void openUserProfile(GuestUser user) {
		if (getBaseActivity().isUserProfileAttachedToFeedTopic(user)) {
			return;
		}
		MainUser currentUser = AppSession.getInstance().getMainUser();
		// non-VIP users get the VIP popup when profile access is restricted to VIPs
		if (AppUtils.isAccessToUserProfileToVip()) {
			if (currentUser != null && !currentUser.isObvoMexVip()) {
				new DialogActivity.Builder(getActivity())
						.fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
						.dimBackground(true).enableCloseButton(true).show();
				return;
			}
		}
		ApplicationPager.openProfile(getActivity(), user.toBundle());
	}

	/**
	 * The chosen emoji appears on the icon at once. For a post, picking the same reaction again
	 * changes nothing. Switching reactions moves one count between types and keeps the total. For
	 * example, from LOVE to LIKE, LOVE drops by 1, LIKE rises by 1, and the total stays the same.
	 * A first reaction also raises the total. Ad cards are handed to the base activity's like
	 * request.
	 */
	private void showLikePopup(View iconView, final Response item) {
		if (getActivity() != null && !getActivity().isDestroyed()) {
			OnEmojiLikeSelectedListener listener = new OnEmojiLikeSelectedListener() {

				@Override
				public void onLikeSelected(final LikeType likeType) {
					if (iconView instanceof ImageView) {
						((ImageView) iconView).clearColorFilter();
						((ImageView) iconView).setImageResource(likeType.getIconRes());
						if (item instanceof Group) {
							Group group = (Group) item;
							boolean wasPreviouslyLiked = group.isLikedBy();
							LikeType previousLikeType = group.getLikeType();
							if (wasPreviouslyLiked && previousLikeType == likeType) {
								// nothing to update. Tapped the same image
								return;
							}
							if (wasPreviouslyLiked) {
								// User changed their like to something different, reduce count for previous like
								group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
							} else {
								// first like
								group.increaseLikeCount();
							}
							group.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
							group.setLikeType(likeType);
							likeGroup(group, wasPreviouslyLiked, previousLikeType);
							getAdapter().notifyDataSetChanged();
						} else if (item instanceof NewsFeedItem) {
							NewsFeedItem newsFeedItem = (NewsFeedItem) item;

							newsFeedItem.setLikeType(likeType);
							getBaseActivity().requestLike(newsFeedItem, new OnItemRefreshListener() {
								@Override
								public void onItemRefresh(NewsFeedItem newsFeedItem) {
									refreshChild(newsFeedItem.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
								}
							});
						}
					}
				}
			};

			AppUtils.showLikePopup(getActivity(), iconView, listener);
		}
	}

	/**
	 * Sends the post's current reaction type on a background thread. On failure it rolls back on
	 * the UI thread: the current type's count drops, and either the previous type and its count
	 * come back or, for a first like, the total drops. For example, a first LIKE that fails takes
	 * the total from 5 to 6 and back to 5. A first like that succeeds may award coins and sends an
	 * analytics event.
	 */
	private void likeGroup(final Group group, final boolean wasPreviouslyLiked, final LikeType previousLikeType) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Response response = RestContext.likeGroupImprovised(group.getId(), group.getLikeType().getTypeName());
				if (!response.isSuccess()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LikeType currentLikeType = group.getLikeType();
							if (wasPreviouslyLiked) {
								group.setLikeType(previousLikeType);
								group.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
							} else {
								group.decreaseLikeCount();
							}
							group.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
							getAdapter().notifyDataSetChanged();
						}
					});
				} else if (!wasPreviouslyLiked) {
					// This is first time like. Reward coins if required
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        CoinManager.awardCoinOnLike(group.getId());
                    }
					TammAnalyticsManager.callNewTammAnalytics("feed_forum","ForumLike",false,null,false,null,null,null,null,null);
				}
			}

		});
		thread.start();
	}

	/**
	 * Removes the current reaction at once and resets the type to LIKE. If the server call fails,
	 * the previous type's count, the total and the liked flag come back, but the type stays LIKE.
	 */
	private void unlikeGroup(final Group group) {
		// local updates
		final LikeType previousLikeType = group.getLikeType();
		group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
		group.decreaseLikeCount();
		group.setLikeType(LikeType.LIKE);
		group.setLikedBy(false);
		getAdapter().notifyDataSetChanged();
		RestContext.unlikeGroupAsync(group.getId(), new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				if (!result.isSuccess()) {
					// revert updates
					group.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
					group.increaseLikeCount();
					group.setLikedBy(true);
					getAdapter().notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Works like unlikeGroup, but for an ad card it also lowers the manual ad pool's count and
	 * tells other listeners. The server call uses the card's discussion id, not its own id.
	 */
	private void unlikeNewsFeed(final NewsFeedItem newsFeedItem) {
		final LikeType previousLikeType = newsFeedItem.getLikeType();
		newsFeedItem.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
		newsFeedItem.decreaseLikeCount();
		newsFeedItem.setLikeType(LikeType.LIKE);
		newsFeedItem.setHas_liked(0);
		// For Manual Ad-Card
		ManualAdPoolManager.getInstance().decreaseLikeCount(newsFeedItem.getId());
		updateLikeCommentCountForOtherListeners(newsFeedItem);
		getAdapter().notifyDataSetChanged();
		RestContext.unlikeGroupAsync(newsFeedItem.getAftyDiscussionId(), new OnResultListener<Response>() {
			@Override
			public void onResult(Response result) {
				if (!result.isSuccess()) {
					newsFeedItem.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
					newsFeedItem.increaseLikeCount();
					newsFeedItem.setHas_liked(1);
					getAdapter().notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Signed-in users lose menu items by ordinal: the author loses report and ignore, and everyone
	 * else loses edit and delete. A verified author's post also loses report and ignore. The click
	 * handler reads the position as a CardOptionsPopUp ordinal, which matches removing items by
	 * ordinal.
	 */
	private void showMoreOptionsPopup(View anchor, final Group item) {
		List<PopupItem> options = AppUtils.getCardMenuPopupListForumPost(getContext());
		if(getBaseActivity().checkGuestUserWithWarning()) {
			if (item.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
				AppUtils.removeItem(options,Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
				AppUtils.removeItem(options,Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
			} else {
				AppUtils.removeItem(options,Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
				AppUtils.removeItem(options,Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
			}
			if (item.getCreatedBy() != null && !StringUtils.isBlank(item.getCreatedBy().getVerified()) && (
					item.getCreatedBy().getVerified().equalsIgnoreCase("true") ||
							item.getCreatedBy().getVerified().equalsIgnoreCase("1")
			)) {
				AppUtils.removeItem(options,Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
				AppUtils.removeItem(options,Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
			}
		}
		AppUtils.showPopup(getActivity(), getListView(), anchor, item, options).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
			@Override
			public void onPopupItemClick(int position, Object object, Popup.DefaultPopupClickListener listener) {
				switch (Constants.CardOptionsPopUp.values()[position]) {
					case MENU_REPORT:
						reportGroupRequest(item);
						break;
					case MENU_START_IGNORE_USER:
						showIgnoreUserDialog(item.getCreatedBy());
						break;
					case MENU_EDIT:
						editUserDiscussion(item);
						break;
					case MENU_DELETE:
						deleteUserDiscussion(item);
						break;
				}
			}
		});
	}

	/**
	 * Confirmation only; the ignore request is sent solely from the positive button.
	 */
	private void showIgnoreUserDialog(final GuestUser ignoreUser) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity()).setTitle(R.string.label_confer_ignore_user)
				.setMessage(getString(R.string.ignore_user_confirmation_msg, ignoreUser.getDisplayName()));

		builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				requestIgnoreUser(ignoreUser);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		android.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
		Button neutral = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (neutral != null) {
			neutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
			neutral.setAllCaps(false);

		}
		Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (negative != null) {
			negative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
			negative.setAllCaps(false);

		}
	}

	/**
	 * The blocking ignore request runs on a worker thread. On success, the UI thread adds the user
	 * to the saved ignore list, deletes their stored messages, empties the list and reloads it. On
	 * failure only the dialog and an alert appear.
	 */
	private void requestIgnoreUser(final GuestUser ignoreUser) {
		showProgressDialog(R.string.dialog_msg_wait);
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				APIRequest.Builder builder = RequestBuilder.getBuilder();
				builder.setPathIds(ignoreUser.getId());
				final Response response = AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser,
						builder.build());
				if (!response.isSuccess()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							showAlert(getString(R.string.warning_msg_change_not_effected));
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// adding user to removed user list
							// and storing
							AppDelegate.getUserManager().getUser().getIgnoredUsers().add(ignoreUser.getId());
							AppDelegate.getUserManager().save();
							AppDelegate.getDataContext().removeDiscussionMessageByUserId(ignoreUser.getId());
							dismissProgressDialog();
							showAlert(getString(R.string.message_user_has_been_ignored));
							if (getAdapter() != null) {
								getAdapter().clear();
							}
							refresh();
						}
					});

				}
			}
		});
		thread.start();
	}

	/**
	 * The edited group comes back through onActivityResult with REQUEST_CODE_EDIT and replaces its
	 * row there.
	 */
	private void editUserDiscussion(Group group) {
		Intent intent = new Intent(getActivity(), MultiphotoEditDiscussionActivity.class);
		intent.putExtra(NewDiscussionActivity.GROUP, group.toBundle());
		startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE_EDIT);
	}

	/**
	 * After confirmation, works the same as the delete item in the share popup: the row is
	 * removed, the server delete is sent, and the group's stored interactions are erased.
	 */
	private void deleteUserDiscussion(Group group) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
				.setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getAdapter().removeListObjectFromGroupId(group.getId());
						deleteGroupRequest(group);
						AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
					}
				}).setNegativeButton(R.string.button_no, null).create();
		alertDialog.show();
		Button neutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		if (neutral != null) {
			neutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
			neutral.setAllCaps(false);

		}
		Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (negative != null) {
			negative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
			negative.setAllCaps(false);

		}

	}

	/**
	 * The ad card's own handler goes first, and a sponsored card ends the handling there.
	 * Otherwise the click is handled here by view id, using the card's discussion id for likes,
	 * favorites and comments.
	 */
	private void handleAdCardsClick(View v, NewsFeedItem item) {
		// For Sponsored and Ad-Cards
		if (item.isAdCard()) {
			boolean isSponsored = item.handleAdCardClick(getBaseActivity(), v);
			if (isSponsored) {
				return;
			}
		}
		switch (v.getId()) {
			case R.id.ivCardActionMenu:
				if (! isAlive()) return;
				getBaseActivity().showCardMenu(item,getListView(), v);
				break;
			case R.id.ivLike:
				if(item.isLikedBy(AppSession.getInstance().getMainUser().getId())){
					unlikeNewsFeed(item);
				}else {
					onAdLikeClick(item);
				}
				break;
			case R.id.like_count_bar_layout:
				ApplicationPager.openLikeDetailScreen(getContext(),item.getAftyDiscussionId(),item.getLikeFrequency(),false);
				break;
			case R.id.tv_comment:
			case com.obvomex.ObvoMex.Nflpa.R.id.ivComment:
				// commentClicked is set by onGroupEnabledForNextClick and cleared by onGroupOpen;
				// while it is set, comment taps do not open another chat.
				if(!commentClicked) {
					openChatScreen(item);
				}
				break;
			case R.id.ivFavorite:
				if (!getBaseActivity().checkGuestUserWithWarning()) {
					return;
				}
				AppUtils.sendFavoriteEvent(getActivity(), null, item);
				if (!item.is_favorite()) {
					if(AppUtils.showWarningIfMaxFavoriteReached(getActivity())){
						return;
					}
					favoriteGroup(item.getAftyDiscussionId());
					new Thread(new Runnable() {

						@Override
						public void run() {
							OAuthAccessToken oauthAccessToken = ObvoMexOAuthManager.getAccessToken();
							if (oauthAccessToken == null) {
								item.setIs_favorite(false);
								return;
							}
							Response response = favoritePost(oauthAccessToken.getAccessToken(), item.getAftyDiscussionId());
							if (!response.isSuccess()) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										removeFavoriteGroup(item.getAftyDiscussionId());
									}
								});
							}
							else {
								AppUtils.increaseFavoriteCountOfUser();
								// An ad card also updates the manual ad pool and tells other
								// listeners. The tracker gets the card's counts after the server
								// confirms the change.
								if (item.isAdCard()) {
									ManualAdPoolManager.getInstance().updateIsFavorite(item.getId(), true);
									updateLikeCommentCountForOtherListeners(item);
								}
								LikeAndCommentTracker.getInstance().addItem(item.getId(),item.getLikes_count(),item.getTotalComments(),item.getHas_liked(),item.is_favorite());
							}
						}
					}).start();
				} else {
					removeFavoriteGroup(item.getAftyDiscussionId());
					new Thread(new Runnable() {

						@Override
						public void run() {
							OAuthAccessToken oauthAccessToken = ObvoMexOAuthManager.getAccessToken();
							if (oauthAccessToken == null) {
								item.setIs_favorite(false);
								return;
							}
							Response response = unFavoritePost(oauthAccessToken.getAccessToken(), item.getAftyDiscussionId());
							if (!response.isSuccess()) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										favoriteGroup(item.getAftyDiscussionId());
									}
								});
							}
							else {
								AppUtils.decreaseFavoriteCountOfUser();
                                if (item.isAdCard()) {
									ManualAdPoolManager.getInstance().updateIsFavorite(item.getId(), false);
									updateLikeCommentCountForOtherListeners(item);
								}
								LikeAndCommentTracker.getInstance().addItem(item.getId(),item.getLikes_count(),item.getTotalComments(),item.getHas_liked(),item.is_favorite());
							}
						}
					}).start();
				}
				break;
		}
	}

	/**
	 * Opens the discussion with this fragment as its GroupClickListener. When the discussion
	 * reports a change, only the matching row on screen is redrawn.
	 */
	private void openChatScreen(NewsFeedItem group) {
		if (!isAlive()) return;
		if (!getBaseActivity().checkGuestUserWithWarning()) {
			return;
		}
		getBaseActivity().openDiscussion(group, false, this, new OnItemRefreshListener() {
			@Override
			public void onItemRefresh(NewsFeedItem updatedItem) {// updated item
				refreshChild(updatedItem.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
			}
		});
	}

	/**
	 * Guests get the warning and nothing is sent. Otherwise the base activity sends the like and
	 * reports back the card to redraw.
	 */
	private void onAdLikeClick(final NewsFeedItem newsFeedItem) {
		if (getBaseActivity().checkGuestUserWithWarning()) {
			getBaseActivity().requestLike(newsFeedItem, new OnItemRefreshListener() {
				@Override
				public void onItemRefresh(NewsFeedItem newsFeedItem) {
					refreshChild(newsFeedItem.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
				}
			});
		}
	}

	/**
	 * Only rows on screen are searched. ListView positions include the header, whose item is null
	 * and is skipped. Group rows fail the NewsFeedItem cast, and the catch logs that and moves on.
	 * For a match, the child index is the position minus the first visible position: with first =
	 * 4 and a match at 6, the view is child 2. getView rebinds that view in place, without
	 * redrawing the whole list.
	 */
	private void refreshChild(String item, NewsFeedFragment.RefreshType refreshType) {
		ListView discussionListView = getListView();
		if (item == null || discussionListView == null) return;
		// Get the range of visible views
		int first = discussionListView.getFirstVisiblePosition();
		int last = discussionListView.getLastVisiblePosition();
		// Iterate over the visible range
		for (int i = first; i <= last; i++) {
			try {
				NewsFeedItem feed = (NewsFeedItem) discussionListView.getItemAtPosition(i);
				if (feed != null && item.equals(feed.getId())) {
					// Val is indeed item in the array
					int adapterPosition = i;
					int viewIndex = adapterPosition - first;
					View view = discussionListView.getChildAt(viewIndex);
					// COMPLETE_ITEM rebinds the card without fetching its images again.
					// REFRESH_LIKE_COMMENT_COUNT first reloads the counts from stored data.
					switch (refreshType) {
						case COMPLETE_ITEM:
                            // Field decides whether to fetch images again
                            feed.setDoRefreshImages(false);
							break;
						case REFRESH_LIKE_COMMENT_COUNT:
							updateLikeCommentCount(feed);
							break;
					}
					//update the view by the adapter class
					discussionListView.getAdapter().getView(adapterPosition, view, discussionListView);
					return;
				}
			} catch (Exception e) {
				AndroidLogger.logException(e.getMessage());
			}
		}
	}

	@Override
	protected void updateLikeCommentCount(final NewsFeedItem newsFeedItem) {
		if (newsFeedItem != null) {
			if (newsFeedItem.isAdCard()) {
				LikeCommentData likeCommentData = AppDelegate.getDataContext().getAdCard(newsFeedItem.getId());
				if (likeCommentData != null) {
					newsFeedItem.setHas_liked(likeCommentData.isLikedByMainUser() ? 1 : 0);
					newsFeedItem.setLikes_count(likeCommentData.getLikeCount());
					newsFeedItem.setTotalComments(likeCommentData.getCommentCount());
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Group group = parent.getItemAtPosition(position) instanceof Group ? (Group) parent.getItemAtPosition(position) : null;
		if (group != null) {
			ApplicationPager.openDiscussionChatOnly(getActivity(), group);
		}
	}

	/**
	 * The positive button calls the most recent permissionHelper, so it needs the helper from the
	 * latest email click.
	 */
	private void showAlertDialog(String title, String des_msg, final String[] permissions) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(title).setMessage(des_msg)
				.setPositiveButton(getString(R.string.request_btn_txt), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						permissionHelper.requestAfterExplanation(permissions);
					}
				}).create().show();

	}

	@Override
	public int getFilter() {
		return filter;
	}

	public void showSearchView(boolean doShowView) {
		this.doShowView = doShowView;
	}

	/**
	 * Only runs when an adapter exists. It empties the list and the ad provider, resets the page
	 * info, shows the loader and requests the first page; that request still goes through the
	 * group-membership check.
	 */
	public void refreshFragment() {
		if (getAdapter() != null) {
			getAdapter().clear();
			adProvider.clear();
			getAdapter().notifyDataSetChanged();
			getAdapter().setPageInfo(PageInfo.NULL);
			showLoaderView();
			request(false);
		}
	}

	@Override
	public void onDefaultPopupClick(int position, Object Item) {
		if(!(Item instanceof Group)){
			return;
		}
		final Group group = (Group) Item;
		Constants.PopupId menuId = Constants.PopupId.values()[position];
		switch (menuId) {
			case MENU_REPORT:
				reportGroupRequest(group);
				break;
			case COPYLINK:
				AppUtils.copyStringToClipboard(getActivity(),AppUtils.getShareUrl(false,group.getId(),false));
				break;

			case MENU_DELETE_DISCUSSION:
				AlertDialog alertdialog = new AlertDialog.Builder(getActivity())
						.setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
						.setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgressDialog(R.string.dialog_msg_wait);
								// Removes the first Group row with a matching id from the
								// adapter's item list, then redraws and sends the server delete.
								// The progress dialog is shown and dismissed within this same
								// synchronous block.
								List<Response> list = getAdapter().getAllItems();
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i) instanceof Group) {
										Group gr = (Group) list.get(i);
										if (group.getId().equals(gr.getId())) {
											list.remove(i);
											break;
										}
									}
								}
								dismissProgressDialog();
								getAdapter().notifyDataSetChanged();
								deleteGroupRequest(group);
								AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
							}
						}).setNegativeButton(R.string.button_no, null).create();
				alertdialog.show();
				Button neutral = alertdialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				if (neutral != null) {
					neutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
					neutral.setAllCaps(false);

				}
				Button negative = alertdialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				if (negative != null) {
					negative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
					negative.setAllCaps(false);

				}
				break;
		}
	}

	/**
	 * Set to true by onGroupEnabledForNextClick and back to false by onGroupOpen; while true,
	 * ad-card comment taps are ignored.
	 */
	private boolean commentClicked;
	@Override
	public void onGroupOpen() {
		commentClicked = false;
	}

	@Override
	public void onGroupEnabledForNextClick() {
		commentClicked = true;
	}

	/**
	 * Called when an opened discussion has tracker data ready; redraws that card's row if it is on
	 * screen.
	 */
	@Override
	public void onGroupReadyForTracker(NewsFeedItem newsFeedItem) {
		refreshChild(newsFeedItem.getId(), NewsFeedFragment.RefreshType.COMPLETE_ITEM);
	}

	@Override
	protected ResponseList insertAdCardsInList(ResponseList responseList) {
		if (adProvider != null) {
			return adProvider.insertAdCardsInList(responseList);
		} else {
			return responseList;
		}
	}

	@Override
	protected void refresh() {
		super.refresh();
		//clear provider to refresh Ad cards
		if (adProvider != null) {
			adProvider.clear();
		}
	}

	@Override
	protected boolean isPagingEnabled() {
		return true;
	}

	@Override
	public void onGroupLiveChat(Bundle groupBundle) {
	}

	/**
	 * Replaces the edited post's row; this only happens when the adapter is a DiscussionAdapter.
	 */
	private void onGroupUpdated(Group group) {
		if (getAdapter() instanceof DiscussionAdapter) {
			((DiscussionAdapter) getAdapter()).updateItem(group);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT){
			if(resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getBundleExtra(NewDiscussionActivity.GROUP);
				Group group = (Group) ConversionHelper.objectFromBundle(bundle);
				if (group != null) {
					onGroupUpdated(group);
				}
			}
		}
	}

	/**
	 * A single-button message dialog with the client name as title. Its OK button gets the primary
	 * color after show(), once the button exists.
	 */
	private void showAlert(String message) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity())
				.setTitle(R.string.client_name).setMessage(message);

		builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		android.app.AlertDialog alertDialog = builder.create();
		alertDialog.show();
		Button neutral = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (neutral != null) {
			neutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
			neutral.setAllCaps(false);

		}
	}
}
