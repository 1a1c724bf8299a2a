/*
 * Shows the comment thread under a news feed card, a cover photo or a forum post group in a
 * ListView with a themed header. It starts collapsed: the adapter shows a fixed number of messages
 * and a "view previous comments" label. The first tap expands to the full first page, and later
 * taps load further pages. Switching between chronological and upvote order clears the group's
 * locally stored messages, empties the adapter and fetches again. The fields mGroup, initialList,
 * messageOrderType and ispreviousCommentsTextClicked are shared by these paths, and
 * handleVisibilityOfLables shows or hides the labels to match them.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedThemeInfo;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapterNewLayout;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;
import java.util.List;

public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,BaseFragment.DownloaderListener, IDialogListener , Popup.DefaultPopupClickListener {

	/**
	 * Its object id is the key for reading and clearing this thread's locally stored messages.
	 */
	private UserDiscussionGroup mGroup;

	private CoverPhotoBean coverPhotoBean;

	private GalleryDetailTheme galleryDetailTheme;

	private NewsFeedThemeInfo mainFeedAsNewsFeedThemeInfo;

	public CardLayout cardLayoutView;

	private TextView viewPreviousComments,footerViewPreviousComments,noItemTextView;

	private ImageView chron, upvote;

	/**
	 * Holds "chronological" or the other order value passed to onOrderButtonClicked.
	 */
	private String messageOrderType = "chronological";

	private Group forumPostCard;

	private String rootMessageIdOfReply;

	private String replytoID;

	/**
	 * The adapter count captured just before a further page is requested.
	 */
	private int lastPosition;

	private LinearLayout listHeaderLayout;

    DiscussionMessageAdapterNewLayout mAdapter;

    /**
     * Static, so every instance shares it. reloadListWithExistingData sets it to true before
     * merging messages into the adapter.
     */
    public static boolean isreplyRefresh = false;

	private Holder.DiscussionItemHolder discussionItemHolder;

	/**
	 * The first page of messages. It is cleared on a reorder and shown in full when the collapsed
	 * list expands.
	 */
	private List<DiscussionMessage> initialList;

	private NewsFeedItem newsFeedItem;

	/**
	 * When false, the list is collapsed to the adapter's fixed count and a tap expands it. When
	 * true, each tap loads the next page.
	 */
	private boolean ispreviousCommentsTextClicked = false;

    public enum CardLayout {
        OLD_CARD,NEW_CARD
    }

	/**
	 * Reset to null on a reorder, so the next fetch has no previous sync point.
	 */
	private String lastSyncMessageDate = null;

	@Override
	protected void setRootMessageIdNull() {
		rootMessageIdOfReply = null;
		replytoID = null;
	}

	/**
	 * Always returns to the collapsed state before fetching. This makes the new order start from
	 * the first page instead of continuing the old paging.
	 */
	private void onOrderButtonClicked(String orderType) {

		showProgressDialog(R.string.dialog_msg_wait);
		makeVisibilityOffForAllMoreLables();
		ispreviousCommentsTextClicked = false;

		messageOrderType = orderType;
		if(initialList != null)
			initialList.clear();
		OverScrollListView mListView = ((OverScrollListView) this.mListView);
		if (orderType.equals("chronological")) {
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			// In chronological order the scroll listener ignores overscroll at the bottom. Upvote
			// order turns it on below.
			startScrollListener.setIsListenToBottomScrollOver(false);
			// The selected order icon takes the primary CMS colour, and the other icon goes back
			// to the header tint.
			chron.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
			AppUtils.changeHeaderImageViewTintColor(getContext(), upvote);

		} else {
			mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			startScrollListener.setIsListenToBottomScrollOver(true);
			upvote.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_IN);
			AppUtils.changeHeaderImageViewTintColor(getContext(), chron);

		}
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// The flag was set to false a few lines above, so the adapter returns to its fixed-count,
		// collapsed view here.
		if (!ispreviousCommentsTextClicked) {
			mAdapter.setFixedCount(true);

		} else {
			mAdapter.setFixedCount(false);
		}

		// The local rows, the adapter items and the sync marker are all cleared before fetchData.
		// Otherwise messages in the old order would be merged with the new results.
		AppDelegate.getDataContext().clearUserMessageDataBaseBasedOnGroupId(mGroup.getObjectId());
		mAdapter.clear();
		mAdapter.setLastSyncMessageDetail();
		lastSyncMessageDate = null;
		fetchData();

	}


    /**
     * The first call swaps the fixed-count view for all of initialList. Every later call asks for
     * the next page instead.
     */
    private void onViewMoreCommentClicked(OverScrollListView listView) {


		if(!ispreviousCommentsTextClicked) {
			mAdapter.setFixedCount(false);
        mAdapter.clear();
			// Indexes the stored messages by object id so reply lists can be matched to the first
			// page's items.
			List<DiscussionMessage> listMsgsFromDb = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());
			HashMap<String, DiscussionMessage> msgMap = new HashMap<>();
			for (DiscussionMessage msg : listMsgsFromDb)
				msgMap.put(msg.getObjectId(), msg);
			// Copies a stored, non-empty replies list onto the matching first-page message. For
			// example, if item "a" has no replies but stored row "a" does, "a" takes the stored
			// list. Items with no stored row, or whose stored list is empty, keep their own
			// replies.
			for (DiscussionMessage discussionMessage : initialList) {
				if (msgMap.get(discussionMessage.getObjectId()) != null) {
					if (!TextUtils.isEmpty(msgMap.get(discussionMessage.getObjectId()).getReplies_list())) {
						discussionMessage.setReplies_list(msgMap.get(discussionMessage.getObjectId()).getReplies_list());
					}
				}
			}


        mAdapter.addOrUpdateItems(initialList);

			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			ispreviousCommentsTextClicked = true;
		}
		else {
			// Records how many items were already shown before loadMore adds the next page.
			lastPosition = mAdapter.getCount();
			loadMore();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results from the edit request are used. The updated Group is rebuilt
        // from the bundle extra, and a null result is ignored.
        if (requestCode == NewDiscussionActivity.REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
			final Group group = (Group) ConversionHelper.objectFromBundle(intent.getBundleExtra(NewDiscussionActivity.GROUP));
			if (group != null) {
				onGroupUpdated(group);
			}
		}
	}

	private void onGroupUpdated(Group group) {
		// The header card is the first child of listHeaderLayout. It is passed to getView with the
		// new group so the card shows the edited data.
		getView(listHeaderLayout.getChildAt(0), group);
	}

	/**
	 * Builds the card menu without Report and Delete. Only Edit does anything, and it opens
	 * PublishActivity for the item.
	 */
	private void showMoreOptionsPopup(final NewsFeedItem item, View menuButton) {
		List<PopupItem> popupItemList = AppUtils.getCardMenuPopupList(getContext());
		AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
		AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
		AppUtils.showPopup(getActivity(), listView, menuButton, item, popupItemList).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
			@Override
			public void onPopupItemClick(int itemIndex, Object popupItemObject, Popup.DefaultPopupClickListener onPopupClickListener) {
				// itemIndex is used as an ordinal into CardOptionsPopUp.values() to find the
				// chosen option.
				Constants.CardOptionsPopUp index = Constants.CardOptionsPopUp.values()[itemIndex];
				switch (index) {
					case MENU_EDIT:
						editSelfPublishFeed(item);
						break;
					default:
						break;
				}
			}
		});

	}
	private void editSelfPublishFeed(NewsFeedItem newsFeedItem) {
		Intent intent = new Intent(getContext(), PublishActivity.class);
        // The item is passed as a JSON string under "news_feed_item".
        intent.putExtra("news_feed_item", ConversionHelper.objectToJson(newsFeedItem));
		startActivity(intent);
	}

	/**
	 * The active colour is the primary CMS colour and the inactive colour is darker gray. The main
	 * theme's button colour and sub-text colour replace them when they are set. The like-count bar
	 * appears only when improvised likes are on and the group has at least one like.
	 */
	private void setLikeDataGroup(Holder.DiscussionItemHolder holder, final Group group) {

		  // Returns without change when discussionItemHolder is unset or the fragment has no
		  // context.
		  if(discussionItemHolder == null || getContext() == null)
			return;
		  FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
		  int defaultColor =AppUtils.getObvomexPrimaryColorCms(getActivity());
		  int inActiveColor = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
		  if(mainThemeInfoObject!=null){
			  if (!TextUtils.isEmpty(mainThemeInfoObject.getCard_abutton_color()))
				  defaultColor = Color.parseColor(mainThemeInfoObject.getCard_abutton_color());

			  if (!TextUtils.isEmpty(mainThemeInfoObject.getCard_sub_text_color()))
				  inActiveColor = Color.parseColor(mainThemeInfoObject.getCard_sub_text_color());
		  }

		if(holder.ivLike != null) {
			AppUtils.setLikeIconFilterGroup(holder.ivLike, group, defaultColor, inActiveColor);
			holder.ivLike.invalidate();
		}

		if(holder.ivFavorite != null) {
			holder.ivFavorite.setColorFilter(group.isIs_favorite() ? defaultColor : inActiveColor);
			holder.ivFavorite.invalidate();
		}
		if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && group.getLikes_count() > 0) {
			discussionItemHolder.likeCountBarLayout.setVisibility(View.VISIBLE);
			int likesCount = group.getLikes_count();
			boolean isLikedBy = group.isLikedBy();
			discussionItemHolder.tvLikeNameCount.setText(AppUtils.getLikeUserBarText(getContext(), likesCount, isLikedBy, group.getLikedByUsers()));


			AppUtils.setLikeCountBarEmojiImages(discussionItemHolder.likeEmojiList, group.getLikeFrequency());
			discussionItemHolder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the like detail screen for this group's id and like frequencies.
					ApplicationPager.openLikeDetailScreen(getActivity(), group.getId(), group.getLikeFrequency(),false);
				}
			});

		} else {
			discussionItemHolder.likeCountBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the item's own theme, or the main feed theme when the item has none. Colours are parsed
	 * inside try, so a malformed colour string is logged and the icon tinting is skipped. The
	 * like-count bar below is still updated.
	 */
	private void setLikeDataNewsFeed(BaseViewHolder holder, final NewsFeedItem item) {
		if(holder == null || getContext() == null)
			return;
		int defaultColor = 0;
		int inActiveColor = 0;
		NewsFeedThemeInfo newsFeedThemeInfo;
		if(item.getThemeInfo() == null)
			newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
		else
			newsFeedThemeInfo =  item.getThemeInfo();

		try {
			defaultColor =AppUtils.getObvomexPrimaryColorCms(getContext());
			inActiveColor = ContextCompat.getColor(getContext(), R.color.default_text_color);
			if (newsFeedThemeInfo != null) {
				if (!TextUtils.isEmpty(newsFeedThemeInfo.getCard_sub_text_color()))
					inActiveColor =	Color.parseColor(newsFeedThemeInfo.getCard_sub_text_color());
				if (!TextUtils.isEmpty(newsFeedThemeInfo.getCard_abutton_color()))
					defaultColor = Color.parseColor(newsFeedThemeInfo.getCard_abutton_color());
				// For NEW_CARD the footer text colour, when set, becomes the final inactive
				// colour. For the old card the sub-text colour is applied again.
				if(cardLayoutView == CardLayout.NEW_CARD) {       // for new card
					if (!TextUtils.isEmpty(newsFeedThemeInfo.getFooter_text_color()))
						inActiveColor = Color.parseColor(newsFeedThemeInfo.getFooter_text_color());
				}
				else{
					if (!TextUtils.isEmpty(newsFeedThemeInfo.getCard_sub_text_color()))
						inActiveColor = Color.parseColor(newsFeedThemeInfo.getCard_sub_text_color());
				}
			}
			AppUtils.setLikeIconFilter(holder.ivLike, item, defaultColor, inActiveColor);
			holder.ivFavorite.setColorFilter(item.is_favorite() ? defaultColor : inActiveColor);
		}
		catch (Exception ex){
			AndroidLogger.logException(ex.getMessage());
		}

		if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes() && item.getLikes_count() > 0) {
			holder.likeCountBarLayout.setVisibility(View.VISIBLE);
			int likesCount = item.getLikes_count();
			// Checks whether the signed-in main user is among the likers, which changes the
			// wording of the bar text.
			boolean isLikedBy = item.isLikedBy(AppSession.getInstance().getMainUser().getId());
			holder.tvLikeNameCount.setText(AppUtils.getLikeUserBarText(getContext(), likesCount, isLikedBy, item.getLikedByUsers()));


			AppUtils.setLikeCountBarEmojiImages(holder.likeEmojiList, item.getLikeFrequency());
			holder.likeCountBarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The like detail screen is opened with the item's afty discussion id, not the
					// feed item id.
					ApplicationPager.openLikeDetailScreen(getActivity(), item.getAftyDiscussionId(), item.getLikeFrequency(),false);
				}
			});

		} else {
			holder.likeCountBarLayout.setVisibility(View.GONE);
		}
	}


	/**
	 * Applies the first theme that applies, in this order: the news feed item's theme (or the main
	 * feed theme), then the gallery theme, then the main theme from SharedPref. The header view
	 * gets the background or separator colour, while the list and the load-more footer get the
	 * card or background colour.
	 */
	private void setThemeOfList(OverScrollListView mListView, View listheaderView) {

		if (newsFeedItem != null) {
			NewsFeedThemeInfo newsFeedThemeInfo;
			if (newsFeedItem.getThemeInfo() == null)
				newsFeedThemeInfo = mainFeedAsNewsFeedThemeInfo;
			else
				newsFeedThemeInfo = newsFeedItem.getThemeInfo();
			// When a news feed item is present but its theme has no card text colour, nothing is
			// themed and the later branches are not tried.
			if (newsFeedThemeInfo != null && !TextUtils.isEmpty(newsFeedThemeInfo.getCard_text_color())) {
				viewPreviousComments.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_text_color()));
				footerViewPreviousComments.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_text_color()));
				noItemTextView.setTextColor(Color.parseColor(newsFeedThemeInfo.getCard_text_color()));
				mListView.setBackgroundColor(Color.parseColor(newsFeedThemeInfo.getCard_bg_color()));
				mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(newsFeedThemeInfo.getCard_bg_color()));
				listheaderView.setBackgroundColor(Color.parseColor(newsFeedThemeInfo.getBackground_color()));
			}
		}
		else if(galleryDetailTheme != null && !TextUtils.isEmpty(galleryDetailTheme.getText_color())){
			viewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			footerViewPreviousComments.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			noItemTextView.setTextColor(Color.parseColor(galleryDetailTheme.getText_color()));
			mListView.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
			mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(galleryDetailTheme.getBackground_color()));
			// With a gallery theme, the header background uses the list separator colour.
			listheaderView.setBackgroundColor(Color.parseColor(galleryDetailTheme.getList_seperator_color()));
		}
		else{
			FeaturedFeeds mainTheme = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
			if(mainTheme != null){
				viewPreviousComments.setTextColor(Color.parseColor(mainTheme.getCard_text_color()));
				footerViewPreviousComments.setTextColor(Color.parseColor(mainTheme.getCard_text_color()));
				noItemTextView.setTextColor(Color.parseColor(mainTheme.getCard_text_color()));
				mListView.setBackgroundColor(Color.parseColor(mainTheme.getCard_bg_color()));
				mLoadMoreFooterProgress.setBackgroundColor(Color.parseColor(mainTheme.getCard_bg_color()));
				listheaderView.setBackgroundColor(Color.parseColor(mainTheme.getBackground_color()));
			}

		}


	}

	/**
	 * Returns a full-width divider view. Its height comes from the comments separator dimension
	 * and its colour is the default shadow colour.
	 */
	private View getSeperatorLine() {

		View v = new View(getContext());
		int commentDetailScreenLineSeparator = (int) getResources().getDimension(R.dimen.comments_screen_seperator_line_height);
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, commentDetailScreenLineSeparator));
		v.setBackgroundColor(getResources().getColor(R.color.default_shadow_color));
		return v;

	}

	/**
	 * Builds a plain 16dip grey label with core_space margins on every side. It is centred when
	 * includeStatisticView is true and uses Roboto-Light only for NEW_CARD.
	 */
	private TextView getNoTextViewObject(String text, boolean includeStatisticView) {
		TextView noTextText = new TextView(getContext());
		int margin = (int) getResources().getDimension(R.dimen.core_space);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(margin, margin, margin, margin);
		noTextText.setLayoutParams(layoutParams);
		if (includeStatisticView)
			noTextText.setGravity(Gravity.CENTER_HORIZONTAL);
		noTextText.setText(text);
		noTextText.setTypeface(noTextText.getTypeface(), Typeface.NORMAL);
        noTextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		noTextText.setTextColor(Color.parseColor("#7a787a"));
		if(cardLayoutView == DiscussionChatFragmentwithNewLayout.CardLayout.NEW_CARD)
			FontManager.setFont(getContext(), "Roboto-Light.ttf", noTextText);
		return noTextText;
	}

	private LinearLayout getRootLinearLayout() {

		LinearLayout linearLayout = new LinearLayout(getContext());
		// AbsListView layout params are the type a ListView expects for the views it holds
		// directly, such as headers.
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		return linearLayout;
	}

    /**
     * Merges the stored messages back into the adapter without clearing it first. It then scrolls
     * to the position that was last visible and recomputes the labels from the stored count.
     */
    private void reloadListWithExistingData() {
        List<DiscussionMessage>messageList = AppDelegate.getDataContext().getAllmessages(mGroup.getObjectId());
        if(mAdapter != null) {
            int first = mListView.getFirstVisiblePosition();
            int last = mListView.getLastVisiblePosition();
			isreplyRefresh = true;
            mAdapter.addOrUpdateItems(messageList);
            scrollListToPosition(last);
            handleVisibilityOfLables(messageList!=null?messageList.size():0);
        }
    }

    /**
     * Decides whether the more label shows. A positive comment count is taken from the news feed
     * item, else the cover photo, else the forum post. When collapsed, the label needs more than 3
     * messages. When expanded, it needs at least 10, which marks a full page with more possibly
     * left. For example, 4 collapsed messages show it, while 9 expanded messages hide it.
     */
    private void handleVisibilityOfLables(int messageListSize) {

	        NewsFeedItem newsFeedItem = this.newsFeedItem;

	        if (newsFeedItem != null && newsFeedItem.getTotalComments() > 0) {
						if (ispreviousCommentsTextClicked) {           // set previous comments
							if (messageListSize >= 10) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
								makeVisibilityOffForAllMoreLables();
							}
						}
						else {                                       // set view previous comments
							if (messageListSize > 3) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
								makeVisibilityOffForAllMoreLables();
							}
						}
						changeVisibilityOfNoTextLable(false);
            }
            else if (coverPhotoBean != null && coverPhotoBean.getTotalComments() > 0) {
                    if (ispreviousCommentsTextClicked) {           // set previous comments
							if (messageListSize >= 10) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
								makeVisibilityOffForAllMoreLables();
							}
						}
						else {                                       // set view previous comments
                        if (messageListSize > 3) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
                            makeVisibilityOffForAllMoreLables();
							}
                    }
						changeVisibilityOfNoTextLable(false);
            }
            else if (forumPostCard != null && forumPostCard.getMessagesCount() > 0) {
                    if (ispreviousCommentsTextClicked) {           // set previous comments
							if (messageListSize >= 10) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
								makeVisibilityOffForAllMoreLables();
							}
						}
						else {                                       // set view previous comments
                        if (messageListSize > 3) {
								handleVisibilityOfMoreTextAccordingOrderType();
							}
							else {
                            makeVisibilityOffForAllMoreLables();
							}
                    }
						changeVisibilityOfNoTextLable(false);
            }
            else {
					// With no comments on any source, the list counts as already expanded. The
					// no-comments label is shown and all more labels are hidden.
					ispreviousCommentsTextClicked = true;
					changeVisibilityOfNoTextLable(true);
					makeVisibilityOffForAllMoreLables();
            }

	        // An empty list always hides the more labels, even when the source reports comments.
	        if (messageListSize == 0) {
				makeVisibilityOffForAllMoreLables();
        }
    }

}
