/*
 * Binds one discussion Group into the fragment's header item holder: author name and avatar, a
 * title with mention, hashtag and emoji handling, an on-device translation toggle, a link preview
 * or image thumbnail, like, favourite and menu click routing, level, VIP and verified badges, a
 * trending marker, tags and a locked marker. Translation state lives on the Group itself as the
 * language code, the translated flag, the translated text and a downloading flag.
 * setGroupDiscussionData reads that state, setTranslateTextVisibility turns it into the toggle,
 * and the toggle either flips the flag or calls translateGroupTextLanguage. Each path then calls
 * setGroupDiscussionData again to redraw. The discussionItemHolder field must be assigned before
 * the first bind.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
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
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.socialview.ClickableSpanListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A chat fragment over DiscussionMessage items that also acts as audio, back-button, downloader,
 * dialog and popup listener; the code here renders the discussion header that sits above the chat.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements
        AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
        IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * Holder whose views every bind writes into, including rebinds fired later from asynchronous
     * language-identification and translation callbacks.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;

    /**
     * Promotion groups skip the whole author, title, media, actions and level block, while badges,
     * trending, tags and the locked marker are set for every group. Each call resets the
     * visibilities it controls, so calling it again after a state change redraws the header
     * without leftovers from the previous bind.
     */
    final void setGroupDiscussionData(final Group group) {

        if (!group.isPromotion()) {
            AppSession.getInstance().getMainUser();
            discussionItemHolder.tvUserName.setText(group.getCreatedBy().getDisplayName());
            ImageHelper.displayAvatarImage(group.getCreatedBy().getThumbImgUrl(), discussionItemHolder.ivUserPicture);

            final String discussionTitle = group.getName();
            // The toggle is hidden first so a stale one from an earlier bind never stays; it
            // reappears only once a translatable language is known.
            discussionItemHolder.flTranslate.setVisibility(View.GONE);
            if (!StringUtils.isBlank(discussionTitle)) {
                // a title holding mention markup is converted before language identification
                String msg = discussionTitle;
                if (discussionTitle.contains("@") && discussionTitle.contains("{") && discussionTitle.contains("}")) {
                    msg = AppUtils.converToEncodeString(discussionTitle);
                }
                // Captured so the asynchronous identification callback writes into the holder that
                // was current when it was started.
                final Holder.DiscussionItemHolder itemHolder = discussionItemHolder;
                TextView tvTranslateText = itemHolder.tvTranslateText;
                tvTranslateText.setVisibility(View.GONE);
                tvTranslateText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

                // The identified code is stored on the group only when
                // AppUtils.isTranslatorForLanguage accepts it, so a group in an unaccepted
                // language is identified again on every bind.
                if (TextUtils.isEmpty(group.getLanguageCode())) {
                    LanguageIdentification.getClient().identifyLanguage(msg).addOnSuccessListener(language -> {
                        if (AppUtils.isTranslatorForLanguage(language)) {
                            group.setLanguageCode(language);
                            setTranslateTextVisibility(itemHolder, group);
                        }
                    });
                } else {
                    // With a cached code no identification runs, and the toggle is drawn straight
                    // away.
                    if (AppUtils.isTranslatorForLanguage(group.getLanguageCode())) {
                        setTranslateTextVisibility(itemHolder, group);
                    }
                }

                discussionItemHolder.tvDiscussionTitle.setVisibility(View.VISIBLE);
                discussionItemHolder.tvDiscussionTitle
                        .setOnMentionNameClickListener(new ClickableSpanListener() {
                            @Override
                            public void onMentionNameClicked(String mentionName) {
                                if (getContext() != null) {
                                    // When profile access is limited to VIPs and the main user
                                    // isn't one, the subscription dialog opens instead of the
                                    // profile; the new-subscription flag picks which dialog
                                    // fragment it shows.
                                    if (AppUtils.isAccessToUserProfileToVip() && !AppSession.getInstance().getMainUser().isObvoMexVip()) {
                                        new DialogActivity.Builder(getContext())
                                                .fragmentClass(AppUtils.isNewSubscriptionEnable() ? NewVipPopupFragment.class : BecomeVIPFragment.class)
                                                .dimBackground(true)
                                                .enableCloseButton(true)
                                                .show();
                                    } else {  // open user profile
                                        ApplicationPager.openUserProfile(getContext(), mentionName);
                                    }
                                }
                            }
                        });

                // With MakeMoji enabled the plain title is converted to its emoji rendering;
                // otherwise the raw title is set as is.
                if (MakeMojiProxy.isEnabled()) {
                    MakeMojiProxy.setText(MakeMojiProxy.fromPlainTextWithNoHtml(discussionTitle), discussionItemHolder.tvDiscussionTitle);
                }
                else {
                    discussionItemHolder.tvDiscussionTitle.setText(discussionTitle);
                }

                // The movement method and the mention and hashtag flags are applied after the text
                // so the spans in the title receive taps.
                discussionItemHolder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
                discussionItemHolder.tvDiscussionTitle.setLinksClickable(true);
                discussionItemHolder.tvDiscussionTitle.setMentionTagEnabled(true);
                discussionItemHolder.tvDiscussionTitle.setHashTagEnabled(true);
            } else {
                discussionItemHolder.tvDiscussionTitle.setVisibility(View.GONE);
            }

            // The edited marker depends only on whether a last-update time exists, not on its
            // value.
            if (group.getLastUpdateTime() != null)
                discussionItemHolder.ivEdited.setVisibility(View.VISIBLE);
            else
                discussionItemHolder.ivEdited.setVisibility(View.GONE);

            // URLs come from the title; a photo or video takes priority, and then no link preview
            // is drawn.
            List<String> urls = AppUtils.extractUrls(discussionTitle);
            // handle url preview
            if (urls.size() > 0 && !group.hasPhoto() && !group.hasVideo()) {
                // The last URL wins: for a title "see a.com then b.com" the preview is for b.com.
                String previewUrl = urls.get(urls.size() - 1);
                if (discussionItemHolder.lay_web_link_preview != null) {
                    // Preview data is taken first from the group, then from the process-wide cache
                    // keyed by the URL, and only then fetched fresh; a layout without the preview
                    // view skips all three.
                    if (group.hasLinkPreviewData()) {
                        discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(group.getLinkPreviewData(), discussionTitle);
                    } else if (LinkPreviewDataCache.getInstance().hasLinkPreviewData(previewUrl)) {
                        discussionItemHolder.lay_web_link_preview.loadLinkPreviewData(
                                LinkPreviewDataCache.getInstance().getLinkPreviewData(previewUrl), discussionTitle);
                    } else {
                        discussionItemHolder.tvDiscussionTitle.setVisibility(View.VISIBLE);
                        // No cached data exists, so a fresh preview load starts for the same last
                        // URL with the full title passed along.
                        discussionItemHolder.lay_web_link_preview.initializeWebLinkPreview(
                                urls.get(urls.size() - 1), 0, discussionTitle, null);
                    }
                }
            } else {
                discussionItemHolder.tvDiscussionTitle.setMovementMethod(new SensibleLinkMovementMethod());
                discussionItemHolder.tvDiscussionTitle.setLinksClickable(true);
                // A video is also shown through its thumbnail image, and the play overlay below is
                // what marks it as a video.
                if (group.hasPhoto() || group.hasVideo()) {
                    final Holder.DiscussionItemHolder holder = discussionItemHolder;
                    discussionItemHolder.ivDiscussionImage.setVisibility(View.VISIBLE);
                    // The listener drives the spinner and the image container: the container is
                    // shown only on completion, and it is hidden again on failure or cancel.
                    ImageLoadingListener listener = new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            AppUtils.changeIndeterminateProgressColor(getContext(), holder.pbImageLoading);
                            holder.pbImageLoading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.forumImageLayout.setVisibility(View.GONE);
                            holder.pbImageLoading.setVisibility(View.GONE);
                            holder.ivDiscussionImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            holder.forumImageLayout.setVisibility(View.VISIBLE);
                            holder.pbImageLoading.setVisibility(View.GONE);
                            // The play overlay is decided per load, after the image is in place.
                            if (group.hasVideo()) {
                                holder.ivDiscussionPlayIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.ivDiscussionPlayIcon.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            holder.pbImageLoading.setVisibility(View.GONE);
                            holder.ivDiscussionImage.setVisibility(View.GONE);
                            holder.forumImageLayout.setVisibility(View.GONE);
                        }
                    };
                    // Only the thumbnail URL is loaded, for photos and videos alike.
                    ImageHelper.displayDefaultImageWithListener(group.getImgThumbUrl(),
                            discussionItemHolder.ivDiscussionImage, listener);
                } else {
                    discussionItemHolder.forumImageLayout.setVisibility(View.GONE);
                    discussionItemHolder.ivDiscussionImage.setVisibility(View.GONE);
                }
            }

            // Creation time is shown relative to now.
            discussionItemHolder.tvTime.setText(DateUtils.timeDiffBetweenNow(group.getCreateDate(), getContext(), false));

            updateLikeAndCommentsforGroup(discussionItemHolder, group);

            // Clears the play overlay at bind time; onLoadingComplete above may show it again once
            // a video thumbnail arrives.
            discussionItemHolder.ivDiscussionPlayIcon.setVisibility(View.GONE);

            discussionItemHolder.ivComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Like, favourite, avatar, name, image, more-options and card-menu taps all go to the
            // fragment's onClick(View, Group) with the tapped view and this group.
            discussionItemHolder.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });
            final Holder.DiscussionItemHolder finalDiscussionItemHolder = discussionItemHolder;
            discussionItemHolder.ivLike.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press is handled only when improvised likes are enabled; returning
                    // false leaves the press unconsumed, so the normal tap handling can still run.
                    if (getContext() != null && AppSession.getInstance().getObvoMexClient().isImprovisedLikes()) {
                        // A guest who fails the check gets the warning, and the press is consumed
                        // with no reaction popup.
                        if (!getBaseActivity().checkGuestUserWithWarning())
                            return true;

                        // Authors can't react to their own discussion; the press is still
                        // consumed.
                        if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
                            return true;
                        }

                        AppUtils.showLikePopup(getActivity(), v, new OnEmojiLikeSelectedListener() {
                            @Override
                            public void onLikeSelected(LikeType likeType) {
                                // The icon switches to the chosen reaction before the no-change
                                // check, so reselecting the same reaction leaves the icon as is
                                // and sends nothing.
                                finalDiscussionItemHolder.ivLike.clearColorFilter();
                                finalDiscussionItemHolder.ivLike.setImageResource(likeType.getIconRes());
                                boolean previousLikedByMe = group.isLikedBy();
                                LikeType previousLikeType = group.getLikeType();
                                if (previousLikedByMe && previousLikeType == likeType) {
                                    return;
                                }
                                // Counter example: moving from love to haha lowers love by one and
                                // raises haha by one with the total unchanged; a first reaction
                                // raises the total by one and haha by one.
                                if (previousLikedByMe) {
                                    group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
                                } else {
                                    group.increaseLikeCount();
                                }

                                group.getLikeFrequency().increaseLikeCount(likeType.getTypeName());
                                group.setLikeType(likeType);

                                // likeGroup gets the group already updated locally, together with
                                // the liked flag and type it had before this selection.
                                likeGroup(group, previousLikedByMe, previousLikeType);
                            }
                        });
                        return true;
                    }
                    return false;
                }
            });

            discussionItemHolder.ivFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });
            discussionItemHolder.ivUserPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            discussionItemHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            discussionItemHolder.tvDiscussionTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            discussionItemHolder.ivDiscussionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            discussionItemHolder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            discussionItemHolder.tvCommentsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            discussionItemHolder.ivCardActionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscussionChatFragmentwithNewLayout.this.onClick(v, group);
                }
            });

            // Level
            String GroupLevel = group.getCreatedBy().getLevel().toLowerCase();
            // The level is lowercased to match the four tier names below, so getLevel must not
            // return null here.
            String userLevel = AppUtils.getSupporterLevelDisplay(GroupLevel, group.getCreatedBy().getDisplayLevel());
            String vipMeter = "";
            // A VIP creator's label uses the client's subscription program name, falling back to
            // "VIP" when that is blank; for non-VIP creators it stays empty.
            if (group.getCreatedBy().isObvoMexVip()) {
                vipMeter = AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_program_name();
                if (StringUtils.isBlank(vipMeter)) {
                    vipMeter = "VIP";
                }
            }
            // For the four tiers the VIP label is prefixed: "VIP" with level text "Gold" gives
            // "VIP - Gold", and a blank level text gives just "VIP".
            if (GroupLevel.equals("platinum") || GroupLevel.equals("gold") || GroupLevel.equals("silver") || GroupLevel.equals("bronze")) {
                if (StringUtils.isBlank(userLevel)) {
                    userLevel = vipMeter;
                } else {
                    userLevel = vipMeter + " - " + userLevel;
                }
            }

            // When there is no VIP label the first two characters are dropped, so " - Gold" built
            // above becomes " Gold".
            if (!StringUtils.isBlank(userLevel) && StringUtils.isBlank(vipMeter)) {
                userLevel = userLevel.substring(2);
            }

            //More actions
            boolean isVerified = false;
            // The verified field counts only when it is "true" or "1", ignoring case; any other
            // value, or none, leaves it false.
            if (group.getCreatedBy() != null && !TextUtils.isEmpty(group.getCreatedBy().getVerified())
                    && (group.getCreatedBy().getVerified().equalsIgnoreCase("true") || group.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
                isVerified = true;
            }

            // Guests see the more-options menu only on posts by unverified authors.
            if (AppSession.getInstance().getMainUser().isGuest()) {
                if (!isVerified) {
                    discussionItemHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                } else {
                    discussionItemHolder.ivMoreOptions.setVisibility(View.GONE);
                }
            } else {
                boolean isCommentCreator = false;
                // Usernames are compared ignoring case; a signed-in user always gets the menu on
                // their own post, and on other posts unless the author is verified.
                if (group.getCreatedBy() != null && group.getCreatedBy().getUsername().equalsIgnoreCase(AppSession.getInstance().getMainUser().getUsername()))
                    isCommentCreator = true;
                if (!isCommentCreator && isVerified) {
                    discussionItemHolder.ivMoreOptions.setVisibility(View.GONE);
                } else {
                    discussionItemHolder.ivMoreOptions.setVisibility(View.VISIBLE);
                }
            }

            discussionItemHolder.tvUserLevel.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            discussionItemHolder.tvVerified.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

            discussionItemHolder.tvUserLevel.setText(userLevel);

            // Theme colours are applied last, after all text and visibility for this branch are
            // set.
            populateThemeInfo(discussionItemHolder);

        }

        // From here on, the code runs for promotion groups as well.
        AppUtils.changeImageViewTintColor(getContext(), discussionItemHolder.ivTrending_icon);

        // Both verified views are reset so that only the checks below can show them again.
        discussionItemHolder.ivVerfied.setVisibility(View.GONE);
        discussionItemHolder.tvVerified.setVisibility(View.GONE);

        // The VIP icon image comes from the client's subscription controls, not from the creator.
        if (group.getCreatedBy() != null && group.getCreatedBy().isObvoMexVip()) {
            discussionItemHolder.iVipIcon.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().
                    getSubscription_controls().getSubscription_small_icon(), discussionItemHolder.iVipIcon);
        } else
            discussionItemHolder.iVipIcon.setVisibility(View.GONE);

        // The badge shows for verified, tagged or validated creators, while the label text is set
        // only for verified or tagged ones; for example, a validated-only creator gets the icon
        // without the label.
        if ((group.getCreatedBy() != null && (group.getCreatedBy().isVarifieduser() || group.getCreatedBy().isTaggedUser())) || (group.getCreatedBy() != null && group.getCreatedBy().isValidatedUser())) {
            if ((group.getCreatedBy() != null && (group.getCreatedBy().isVarifieduser() || group.getCreatedBy().isTaggedUser()))) {
                discussionItemHolder.tvVerified.setText(group.getCreatedBy().getVerified_user_label(getActivity()));
                discussionItemHolder.tvVerified.setVisibility(View.VISIBLE);
            }

            AppUtils.setVerifiedDrawable(getContext(), group.getCreatedBy().getVerified_user_icon(), discussionItemHolder.ivVerfied);
            discussionItemHolder.ivVerfied.setVisibility(View.VISIBLE);
            // Level text and VIP icon stay visible only for a VIP who is validated but not
            // verified; otherwise both are hidden and the badge icon is tinted with the primary
            // colour.
            if (group.getCreatedBy().isObvoMexVip() && group.getCreatedBy().isValidatedUser() && !group.getCreatedBy().isVarifieduser()) {
                discussionItemHolder.tvUserLevel.setVisibility(View.VISIBLE);
                discussionItemHolder.iVipIcon.setVisibility(View.VISIBLE);
            } else {
                discussionItemHolder.tvUserLevel.setVisibility(View.GONE);
                discussionItemHolder.ivVerfied.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()));
                discussionItemHolder.iVipIcon.setVisibility(View.GONE);
            }
        }

        if (group.isTrending())
            discussionItemHolder.trendingLayout.setVisibility(View.VISIBLE);
        else
            discussionItemHolder.trendingLayout.setVisibility(View.GONE);


        // Tags appear only outside course mode and when groups are active; otherwise the tag view
        // is left as it was.
        if (!PrefManager.INSTANCE.isMyCourse() && AppUtils.isGroupActive()) {
            setGroupTags(discussionItemHolder.tagView, group);
        }

        GuestUser createdBy = group.getCreatedBy();
        // The lock shows when another user's profile opens a featured feed topic that has a
        // nonzero id, exists in the session, and has a nonzero unlock type.
        if (createdBy != null && !createdBy.getId().equals(AppSession.getInstance().getMainUser().getId()) && createdBy.isNavigateToFeedTopic() && createdBy.getNavigationFeedTopicId() != 0 && AppSession.getInstance().getFeaturedFeedByID(createdBy.getNavigationFeedTopicId()) != null && AppSession.getInstance().getFeaturedFeedByID(createdBy.getNavigationFeedTopicId()).getUnlockType() != 0) {
            discussionItemHolder.flLocked.setVisibility(View.VISIBLE);
            AppUtils.changeImageViewTintColor(getContext(), discussionItemHolder.ivLocked);
        } else
            discussionItemHolder.flLocked.setVisibility(View.GONE);
    }

    /**
     * The toggle has three states: a spinner while the model downloads, hidden when the group's
     * language matches the device default, or a "see original" or "see translation" label that
     * matches the translated flag.
     */
    private void setTranslateTextVisibility(Holder.DiscussionItemHolder holder, Group group) {
        if (group.isTranslationModelDownloading()) {
            holder.flTranslate.setVisibility(View.VISIBLE);
            holder.tvTranslateText.setVisibility(View.GONE);
            holder.progressTranslate.setVisibility(View.VISIBLE);
        } else {
            // The click listener is cleared as well, so a recycled view can't keep an old group's
            // toggle action.
            if (group.getLanguageCode().equalsIgnoreCase(ObvoMexAppDelegate.mDefSysLanguage)) {
                holder.flTranslate.setVisibility(View.GONE);
                holder.tvTranslateText.setOnClickListener(null);
            } else {
                holder.flTranslate.setVisibility(View.VISIBLE);
                holder.tvTranslateText.setVisibility(View.VISIBLE);
                holder.progressTranslate.setVisibility(View.GONE);
                if (group.isTranslated()) {
                    holder.tvTranslateText.setText(getContext().getText(com.obvomex.ObvoMex.R.string.txt_see_original));
                } else {
                    holder.tvTranslateText.setText(getContext().getText(com.obvomex.ObvoMex.R.string.txt_see_translation));
                }

                // Each click only changes group state and rebinds, and the next bind redraws the
                // label from that state.
                holder.tvTranslateText.setOnClickListener(v -> {
                    if (group.isTranslated()) {
                        // see original clicked.
                        group.setTranslated(false);
                        setGroupDiscussionData(group);
                    } else {
                        // A translation already stored on the group is reused, and no new download
                        // or translation runs.
                        if (!TextUtils.isEmpty(group.getTranslatedText())) {
                            group.setTranslated(true);
                            setGroupDiscussionData(group);
                        } else {
                            // Download the language model and translate on demand
                            translateGroupTextLanguage(group);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds an ML Kit translator from the group's language to the device default language;
     * requireNonNull throws when fromLanguageTag yields null for the stored code. It marks the
     * group as downloading and rebinds to show the spinner, then downloads the model if needed and
     * translates the title. On completion it clears the flag, stores the result on success, and
     * rebinds again.
     */
    private void translateGroupTextLanguage(Group group) {
        // Initialize translator.
        TranslatorOptions translatorOptions = new TranslatorOptions.Builder()
                .setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(group.getLanguageCode())))
                .setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
                .build();

        // A new translator client is created on each request.
        final Translator translator = Translation.getClient(translatorOptions);
        // The conditions are built with no options set, so no requirement such as Wi-Fi is placed
        // on the download.
        DownloadConditions downloadConditions = new DownloadConditions.Builder()
                .build();

        // The flag must be set before this rebind, because the rebind reads it to show the
        // spinner.
        group.setTranslationModelDownloading(true);
        setGroupDiscussionData(group);

        String discussionTitle = group.getName();
        String msg = discussionTitle;
        // Uses the same markup test and conversion as the language identification, so
        // identification and translation see the same text.
        if (discussionTitle.contains("@") &&
                discussionTitle.contains("{") &&
                discussionTitle.contains("}")) {
            // a title holding mention markup is converted before translation
            msg = AppUtils.converToEncodeString(discussionTitle);
        }

        String finalMsg = msg;
        // download model if required and translate message to default system language.
        translator.downloadModelIfNeeded(downloadConditions)
                .addOnSuccessListener(v -> {
                    // The flag is cleared on any completion; a failed translation leaves the
                    // translated flag unchanged, so the toggle shows "see translation" again.
                    translator.translate(finalMsg).addOnCompleteListener(task -> {
                        group.setTranslationModelDownloading(false);
                        if (task.isSuccessful()) {
                            group.setTranslatedText(task.getResult());
                            group.setTranslated(true);
                        }
                        setGroupDiscussionData(group);
                    });
                })
                .addOnFailureListener(e -> {
                    // A model download failure is only logged.
                    Log.e("Language download", "Failed");
                });

    }

    /**
     * A null or empty group list hides the tag view; otherwise the view is shown and the groups
     * are added as tags.
     */
    private void setGroupTags(TagView tv, Group group) {
        ArrayList<GroupItem> forum_groups = group.getForum_groups();
        if (forum_groups == null) {
            tv.setVisibility(View.GONE);
            return;
        }

        if (forum_groups.size() == 0) {
            tv.setVisibility(View.GONE);
            return;
        }

        tv.setVisibility(View.VISIBLE);
        tv.addTags(forum_groups);
    }
}
