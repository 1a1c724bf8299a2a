/*
 * Binds one discussion post (a Group) onto a reusable card view holder inside a chat-style
 * fragment. Promotional groups skip the author, text, media, like and badge binding, while every
 * group gets the pinned, trending, verification, tag and lock states. The title text feeds three
 * paths: async language detection for a translate option, mention and hashtag linking, and URL
 * extraction that picks either a link preview or an image grid of up to three thumbnails. Most
 * taps are funnelled into one shared onClick(view, group) handler, and the long-press on like
 * mutates the group's like counters locally before calling likeGroup.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.Uploads;
import com.obvomex.ObvoMex.data.dao.LinkPreviewDataCache;
import com.obvomex.ObvoMex.ecourse.util.PrefManager;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.SensibleLinkMovementMethod;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.BecomeVIPFragment;
import com.obvomex.ObvoMex.ui.fragment.NewVipPopupFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.IconImageWidget;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat fragment that also shows the discussion post itself as a card above the messages, and acts
 * as listener for audio playback, back presses, downloads, dialogs and popups.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
	/**
	 * Holder whose views every bind call writes into; it must be assigned before
	 * setGroupDiscussionData runs, because that method dereferences it on every path without a
	 * null check.
	 */
	private Holder.DiscussionItemHolder discussionItemHolder;

	/**
	 * Binds a group discussion item to its card views: text, images, likes, comments,
	 * user badges and trending or locked states.
	 */
	final void setGroupDiscussionData(final Group group) {

		// Promotions skip everything up to the pinned check, so their holder keeps whatever
		// author, text and media state was bound before.
		if (!group.isPromotion()) {
			AppSession.getInstance().getMainUser();

			discussionItemHolder.tvUserName.setText(group.getCreatedBy().getDisplayName());
			ImageHelper.displayAvatarImage(group.getCreatedBy().getThumbImgUrl(), discussionItemHolder.ivUserPicture);
			String discussionTitle = group.getName();
			// Translate control starts hidden and is only revealed through
			// setTranslateTextVisibility once a supported language is known.
			discussionItemHolder.flTranslate.setVisibility(View.GONE);
			if (StringUtils.isBlank(discussionTitle)) {

				discussionItemHolder.tvDiscussionTitle.setVisibility(View.GONE);
			} else {
				String discTitle = discussionTitle;
				// The encoded form is used only as input to language detection; the title shown to
				// the user further down is still the raw discussionTitle.
				if (discussionTitle.contains("@") && discussionTitle.contains("{") && discussionTitle.contains("}")) {
					discTitle = AppUtils.converToEncodeString(discussionTitle);
				}
				// Captured in a local so the async language callback refers to the holder as it
				// was at bind time.
				Holder.DiscussionItemHolder titleHolder = discussionItemHolder;
				TextView textView=titleHolder.tvTranslateText;
				textView.setVisibility(View.GONE);
				textView.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
				// With no stored code, ML Kit identifies the language asynchronously; a supported
				// result is written back onto the group, so a later bind of the same group takes
				// the else-if branch and skips detection.
				if (TextUtils.isEmpty(group.getLanguageCode())) {

					LanguageIdentification.getClient().identifyLanguage(discTitle)
							.addOnSuccessListener(
									languageCode -> {
										if (AppUtils.isTranslatorForLanguage(languageCode)) {
											group.setLanguageCode(languageCode);
											setTranslateTextVisibility(titleHolder,group);
										}

									});
				} else if (AppUtils.isTranslatorForLanguage(group.getLanguageCode())) {
					setTranslateTextVisibility(titleHolder,group);
				}


				discussionItemHolder.tvDiscussionTitle.setVisibility(View.VISIBLE);
				discussionItemHolder.tvDiscussionTitle.setOnMentionNameClickListener(new ClickableSpanListener() {
					@Override
					public void onMentionNameClicked(String name) {
						if (getContext()==null)
							return;
						// Profile access can be gated: a non-VIP viewer gets the subscription
						// popup (new or old style, per AppUtils) instead of the tapped user's
						// profile.
						if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
							new DialogActivity.Builder(getContext())
									.fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
									.dimBackground(true)
									.enableCloseButton(true)
									.show();
						} else {
							ApplicationPager.openUserProfile(getContext(), name);
						}
					}
				});
				// MakeMoji rendering, when enabled, replaces plain setText so emoji markup in the
				// title displays.
				if (MakeMojiProxy.isEnabled()) {
					MakeMojiProxy.setText(MakeMojiProxy.fromPlainTextWithNoHtml(discussionTitle), discussionItemHolder.tvDiscussionTitle);
				} else {
					discussionItemHolder.tvDiscussionTitle.setText(discussionTitle);
				}
				discussionItemHolder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
				discussionItemHolder.tvDiscussionTitle.setLinksClickable(true);
				discussionItemHolder.tvDiscussionTitle.setMentionTagEnabled(true);
				discussionItemHolder.tvDiscussionTitle.setHashTagEnabled(true);
			}

			// The edited marker depends only on whether a last-update time exists, not on its
			// value.
			if(group.getLastUpdateTime()!=null)
				discussionItemHolder.ivEdited.setVisibility(View.VISIBLE);
			else
				discussionItemHolder.ivEdited.setVisibility(View.GONE);

			java.util.List<String> list = AppUtils.extractUrls(discussionTitle);

			// A link preview is used only when the text contains a URL and the post has no photo
			// or video; the URL chosen is the last one found, despite the variable name.
			if (list.size() > 0 && !group.hasPhoto() && !group.hasVideo()) {
				String firstLink = list.get(list.size() - 1);
				if (discussionItemHolder.lay_web_link_preview != null) {
					// Preview data is taken in priority order: data already on the group, then the
					// shared cache keyed by URL, and only otherwise a fresh preview load.
					if (group.hasLinkPreviewData()) {
						discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(group.getLinkPreviewData(), discussionTitle);
					} else if (LinkPreviewDataCache.getInstance().hasLinkPreviewData(firstLink)) {
						discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(LinkPreviewDataCache.getInstance().getLinkPreviewData(firstLink), discussionTitle);
					} else {
						discussionItemHolder.tvDiscussionTitle.setVisibility(View.VISIBLE);
						discussionItemHolder.lay_web_link_preview.initializeWebLinkPreview(list.get(list.size() - 1), 0, discussionTitle, null);
					}
				}
			} else {
				// Media path: all three image slots and the second-row container are hidden first,
				// so only slots filled below become visible.
				discussionItemHolder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
				discussionItemHolder.tvDiscussionTitle.setLinksClickable(true);
				discussionItemHolder.ll_image_row_container.setVisibility(View.GONE);
				discussionItemHolder.ivDiscussionImage1.setVisibility(View.GONE);
				discussionItemHolder.ivDiscussionImage2.setVisibility(View.GONE);
				discussionItemHolder.ivDiscussionImage3.setVisibility(View.GONE);

				if (group.getUploads().size() > 0) {
					final int row1Width = LinearLayout.LayoutParams.MATCH_PARENT;
					final int row2Width = LinearLayout.LayoutParams.MATCH_PARENT;
					// 230 dp converted to pixels; for example at density 2.0 the row height is 460
					// px.
					final int row1Height = (int) (230 * getActivity().getResources().getDisplayMetrics().density);
					final int row2Height = (int) (230 * getActivity().getResources().getDisplayMetrics().density);

					final float row1Weighted1 = 1;
					final float row2Weighted1 = 0.7f;
					final float row2Weighted2 = 0.3f;
					// Three or more uploads: the first image takes weight 0.3 and the second-row
					// container 0.7, and inside that container image 2 and the count overlay split
					// the height equally (height 0, weight 1 each).
					if (group.getUploads().size() > 2) {
						discussionItemHolder.ll_image_row_container.setVisibility(View.VISIBLE);
						discussionItemHolder.ivDiscussionImage1.setLayoutParams(new LinearLayout.LayoutParams(row1Width, row1Height, row2Weighted2));
						discussionItemHolder.ll_image_row_container.setLayoutParams(new LinearLayout.LayoutParams(row2Width, row2Height, row2Weighted1));
						discussionItemHolder.ivDiscussionImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
						discussionItemHolder.fl_image_count_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
					} else if (group.getUploads().size() == 2) {
						discussionItemHolder.ll_image_row_container.setVisibility(View.VISIBLE);
						discussionItemHolder.ivDiscussionImage1.setLayoutParams(new LinearLayout.LayoutParams(row1Width, row1Height, row1Weighted1));
						discussionItemHolder.ll_image_row_container.setLayoutParams(new LinearLayout.LayoutParams(row2Width, row2Height, row1Weighted1));
						discussionItemHolder.ivDiscussionImage2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
						discussionItemHolder.fl_image_count_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0));
					} else {
						discussionItemHolder.ivDiscussionImage1.setLayoutParams(new LinearLayout.LayoutParams(row1Width, row1Height, row1Weighted1));
						discussionItemHolder.ll_image_row_container.setLayoutParams(new LinearLayout.LayoutParams(row2Width, row2Height, 0));
					}

					List<IconImageWidget> views = new ArrayList<>();
					views.add(discussionItemHolder.ivDiscussionImage1);
					views.add(discussionItemHolder.ivDiscussionImage2);
					views.add(discussionItemHolder.ivDiscussionImage3);
					// Uploads map onto the three slots in order; with one or two uploads the loop
					// ends before the last slot, and with more than three the break at the last
					// slot keeps views.get(i) in range.
					for (int i = 0; i < group.getUploads().size(); i++) {
						Uploads uploadsObj = group.getUploads().get(i);
						IconImageWidget imgView = ((IconImageWidget) views.get(i));
						imgView.setVisibility(View.VISIBLE);
						imgView.setImage(uploadsObj.getImg_url());

						// Video uploads are flagged by the literal string "true" and get a play
						// icon over the thumbnail.
						if(uploadsObj.getVideo_thumbnail().equals("true"))
							imgView.showIcon();
						else imgView.hideIcon();

						if (i == views.size() - 1) {
							discussionItemHolder.fl_image_count_container.setVisibility(View.VISIBLE);
							// The third slot carries the overflow count, and the number shown
							// includes that slot itself: 5 uploads give imagesLeft = 5 - 3 = 2 and
							// display 3; exactly 3 uploads give 0 and hide the overlay.
							int imagesLeft = group.getUploads().size() - views.size();
							if (imagesLeft != 0) {
								discussionItemHolder.tvImageCountOverlay.setVisibility(View.VISIBLE);
								discussionItemHolder.tvImageCountOverlay.setText(getActivity().getString(R.string.images_count_more, String.valueOf(imagesLeft + 1)));
							} else {
								discussionItemHolder.tvImageCountOverlay.setVisibility(View.GONE);
							}
							break;
						}
					}
				}
			}

			discussionItemHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(group.getCreateDate(), getContext(), false));

			// Like and comment counts and icons are filled by the shared helper before the
			// listeners that change them are attached.
			updateLikeAndCommentsforGroup(discussionItemHolder, group);
			discussionItemHolder.ivComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			// Like, favorite, avatar, name, attachment, more-options and card-menu taps all go to
			// one handler that receives the tapped view and the group.
			discussionItemHolder.ivLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});
			Holder.DiscussionItemHolder finalDiscussionItemHolder = discussionItemHolder;
			finalDiscussionItemHolder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Returning true consumes the long press so no normal click follows; returning
					// false (reaction likes off, or no context) lets the press fall through.
					if (getContext() == null) return false;
					if (AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
						if (!getBaseActivity().checkGuestUserWithWarning()) {
							return true;
						}
						//Check if Current user own group.
						if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
							return true;
						}
							AppUtils.showLikePopup(getActivity(), view, new OnEmojiLikeSelectedListener() {
								@Override
								public void onLikeSelected(LikeType likeType) {
									// The icon changes to the chosen reaction before the duplicate
									// check, so picking the same reaction again leaves the counts
									// and the server call untouched.
									finalDiscussionItemHolder.ivLike.clearColorFilter();
									finalDiscussionItemHolder.ivLike.setImageResource(likeType.getIconRes());
									boolean wasPreviouslyLiked = group.isLikedBy();
									LikeType previousLikeType = group.getLikeType();
									if (wasPreviouslyLiked) {
										if (previousLikeType == likeType) {
											return;
										}
									}
									// Switching reaction moves one count between types without
									// touching the total, while a first like raises the total; for
									// example, liked with type A and now choosing B gives A -1, B
									// +1, total unchanged.
									if (wasPreviouslyLiked) {
										group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
									}else {
										group.increaseLikeCount();
									}
									group.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
									group.setLikeType(likeType);
									// The previous liked state and type are passed so likeGroup
									// knows whether this was a new like or a change of reaction.
									likeGroup(group, wasPreviouslyLiked, previousLikeType);

								}
							});
						return true;
					}
					return false;
				}
			});
			discussionItemHolder.ivFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});
			discussionItemHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});
			discussionItemHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});
			discussionItemHolder.tvDiscussionTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			discussionItemHolder.ivDiscussionImage1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each thumbnail records its index on the group, then triggers the attachment
					// container's click, so the shared handler opens the viewer at that position.
					group.setSelectedImagePosition(0);

					discussionItemHolder.rl_attachment_container.callOnClick();
				}
			});

			discussionItemHolder.ivDiscussionImage2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					group.setSelectedImagePosition(1);

					discussionItemHolder.rl_attachment_container.callOnClick();
				}
			});

			discussionItemHolder.ivDiscussionImage3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					group.setSelectedImagePosition(2);

					discussionItemHolder.rl_attachment_container.callOnClick();
				}
			});

			discussionItemHolder.rl_attachment_container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});

			discussionItemHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});

			discussionItemHolder.tvCommentsText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});

			discussionItemHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DiscussionChatFragmentwithCardUi.this.onClick(view,group);
				}
			});

			boolean isThisMyMessage;

			// The level is lowercased before the tier comparison below, so the match ignores case.
			String level = group.getCreatedBy().getLevel().toLowerCase();
			String createLevel = AppUtils.getSupporterLevelDisplay(level,group.getCreatedBy().getDisplayLevel());
			String isVip = "";
			if (group.getCreatedBy().isObvoMexVip()) {
				// VIP label is the client's subscription program name, falling back to "VIP" when
				// that name is blank.
				isVip = AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_program_name();
				if (StringUtils.isBlank(isVip)) {
					isVip = group.getCreatedBy().isObvoMexVip() ? "VIP" : "";
				}
			}

			// Only the four tier levels get the VIP prefix; for example, program name "Club" with
			// tier display "Gold" gives "Club - Gold".
			if (level.equals("platinum") ||
					level.equals("gold") ||
					level.equals("silver") ||
					level.equals("bronze")) {
				if (StringUtils.isBlank(createLevel)) {
					createLevel = isVip;
				} else {
					createLevel = isVip + " - " + createLevel;
				}
			}

			// Runs when a label exists but no VIP name was found, and drops the label's first two
			// characters; for a tier level this trims the start of the " - " separator left by the
			// empty prefix.
			if (!StringUtils.isBlank(createLevel) && StringUtils.isBlank(isVip)) {
				createLevel = createLevel.substring(2);
			}
			// The creator counts as verified when the field reads "true" or "1", ignoring case.
			boolean isUserVerified = group.getCreatedBy() != null && !TextUtils.isEmpty(group.getCreatedBy().getVerified()) && (group.getCreatedBy().getVerified().equalsIgnoreCase("true")
					|| group.getCreatedBy().getVerified().equalsIgnoreCase("1"));
			// Guests see the options menu only on posts by unverified creators; signed-in users
			// also see it on their own posts.
			if (AppSession.getInstance().getMainUser().isGuest()) {
				if (!isUserVerified) {
					discussionItemHolder.ivMoreOptions.setVisibility(View.VISIBLE);
				} else {
					discussionItemHolder.ivMoreOptions.setVisibility(View.GONE);
				}
			} else {
				isThisMyMessage = group.getCreatedBy() != null && group.getCreatedBy().getUsername().equalsIgnoreCase(AppSession.getInstance().getMainUser().getUsername());
				if (isThisMyMessage || !isUserVerified) {
					discussionItemHolder.ivMoreOptions.setVisibility(View.VISIBLE);
				} else {
					discussionItemHolder.ivMoreOptions.setVisibility(View.GONE);
				}
			}
			discussionItemHolder.tvUserLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
			discussionItemHolder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

			discussionItemHolder.tvUserLevel.setText(createLevel);

			// Theme styling runs after all text and colours are set for the non-promotion card.
			populateThemeInfo(discussionItemHolder);
		}
			// Pinned and everything below apply to promotions as well, since they sit outside the
			// promotion check.
			if (group.isPinned() != 0){
				AppUtils.changeImageViewTintColor(getContext(), discussionItemHolder.ivPinned);
				discussionItemHolder.ivPinned.setVisibility(View.VISIBLE);
			}else {
				discussionItemHolder.ivPinned.setVisibility(View.GONE);
			}

		//trendingLayout
		AppUtils.changeImageViewTintColor(getContext(),discussionItemHolder.ivTrending_icon);
		// Verified views start hidden on every bind so a previous post's badge does not stay
		// visible on the reused holder.
		discussionItemHolder.ivVerfied.setVisibility(View.GONE);
		discussionItemHolder.tvVerified.setVisibility(View.GONE);

		if (group.getCreatedBy() != null && group.getCreatedBy().isObvoMexVip()) {
			discussionItemHolder.iVipIcon.setVisibility(View.VISIBLE);
			ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_small_icon(), discussionItemHolder.iVipIcon);
		} else {
			discussionItemHolder.iVipIcon.setVisibility(View.GONE);
		}



		// True when the creator exists and is verified, tagged or validated; the text label is
		// shown only for verified or tagged creators, while the icon shows for all three.
		if ((group.getCreatedBy() != null && (group.getCreatedBy().isVarifieduser() || group.getCreatedBy().isTaggedUser())) || (group.getCreatedBy() != null && group.getCreatedBy().isValidatedUser())) {

			if (group.getCreatedBy() != null && (group.getCreatedBy().isVarifieduser() || group.getCreatedBy().isTaggedUser())) {
				discussionItemHolder.tvVerified.setText(group.getCreatedBy().getVerified_user_label(getActivity()));
				discussionItemHolder.tvVerified.setVisibility(View.VISIBLE);
			}
			AppUtils.setVerifiedDrawable(getContext(),group.getCreatedBy().getVerified_user_icon(),discussionItemHolder.ivVerfied);
			discussionItemHolder.ivVerfied.setVisibility(View.VISIBLE);

			// A VIP, validated but not verified creator keeps the level text and VIP icon; any
			// other badged creator loses both, and the verified icon is tinted with the primary
			// colour.
			if (group.getCreatedBy().isObvoMexVip() && group.getCreatedBy().isValidatedUser() && !group.getCreatedBy().isVarifieduser()) {
				discussionItemHolder.tvUserLevel.setVisibility(View.VISIBLE);
				discussionItemHolder.iVipIcon.setVisibility(View.VISIBLE);
			}else {
				discussionItemHolder.tvUserLevel.setVisibility(View.GONE);
				discussionItemHolder.ivVerfied.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
				discussionItemHolder.iVipIcon.setVisibility(View.GONE);
			}
		}
		if (group.isTrending()) {
			discussionItemHolder.trendingLayout.setVisibility(View.VISIBLE);
		}
		else
			discussionItemHolder.trendingLayout.setVisibility(View.GONE);

		// Tags are drawn only outside the course mode and when groups are active.
		if(!PrefManager.INSTANCE.isMyCourse() && AppUtils.isGroupActive()){
			setGroupTags(discussionItemHolder.tagView,group);
		}

		GuestUser creator = group.getCreatedBy();
		//Show the lock when the creator is another user whose navigation feed topic is locked
		if (creator != null &&
				!creator.getId().equals(AppSession.getInstance().getMainUser().getId()) &&
				creator.isNavigateToFeedTopic() &&
				creator.getNavigationFeedTopicId() != 0 &&
				AppSession.getInstance().getFeaturedFeedByID(creator.getNavigationFeedTopicId()) != null &&
				AppSession.getInstance().getFeaturedFeedByID(creator.getNavigationFeedTopicId()).getUnlockType() != 0){
			discussionItemHolder.flLocked.setVisibility(View.VISIBLE);
			AppUtils.changeImageViewTintColor(getContext(), discussionItemHolder.ivLocked);
		}else {
			discussionItemHolder.flLocked.setVisibility(View.GONE);
		}

	}
}
