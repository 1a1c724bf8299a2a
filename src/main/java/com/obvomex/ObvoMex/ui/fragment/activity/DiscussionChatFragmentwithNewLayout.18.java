/*
 * A forum discussion screen built on BaseChatFragment. It colours the post card from the stored
 * theme, handles taps on the card (media, favourite, like, author, more-options menu) and runs
 * edit, delete, report and ignore-user actions. Network calls either run on plain background
 * threads that post their UI changes back through runOnUiThread, or go through async listeners.
 * Local like and favourite state is changed before the server answers and is rolled back on
 * failure. Shared state is the LikeAndCommentTracker entry keyed by forumPostCard's id and the
 * discussionItemHolder that is refreshed after a like request.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.InternalVideoPlayer;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.List;

/**
 * Besides handling chat messages, the fragment is its own popup, dialog, back-button, downloader
 * and audio-player callback, so it can be passed straight to menus such as showCardMenu.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * Holder passed to updateLikeAndCommentsforGroup each time a group like request comes back,
     * whether it succeeded or failed.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;
    /**
     * Its id, not the tapped message's id, is the key for LikeAndCommentTracker updates; while it
     * is null, every tracker update in the click handlers is skipped.
     */
    private Group forumPostCard;

    // Returns the actions layout child of the forum root view that matches the current card layout
    private View setIncludeId(View convertView) {
        // Both branches scan only the direct children of rootViewForum and differ only in the id
        // they look for: NEW_CARD layouts match actionsLayoutnew and all others match
        // actionsLayout. The first matching child is returned.
        if (cardLayoutType==NewsFeedAdapter.CardLayout.NEW_CARD) {
            LinearLayout rootView = convertView.findViewById(R.id.rootViewForum);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                if (rootView.getChildAt(i).getId() == R.id.actionsLayoutnew)
                    return rootView.getChildAt(i);
            }
        } else {
            LinearLayout rootView = convertView.findViewById(R.id.rootViewForum);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                if (rootView.getChildAt(i).getId() == R.id.actionsLayout)
                    return rootView.getChildAt(i);
            }
        }
        // Reached when no direct child has the wanted id, so the result may be null.
        return null;
    }

    /**
     * Used as the Context for the video player Intent, while other intents use getActivity().
     */
    private Activity mActivity;

    private void populateThemeInfo(Holder.DiscussionItemHolder holder) {

        // Primary-colour defaults are set before the theme is read, so they stay in place when no
        // theme is stored.
        holder.tvDiscussionTitle.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        holder.tvDiscussionTitle.setLinksClickable(true);

        // When this is null, only the primary-colour defaults above are applied.
        FeaturedFeeds featuredFeeds = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();

        // This tint is overwritten further down whenever the theme supplies a card title colour.
        AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, AppUtils.getObvomexPrimaryColorCms(getContext()));
        holder.tvTranslateText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));

        if (featuredFeeds != null) {
            // The blank checks only keep empty strings out; a non-blank value must still be a
            // colour string that Color.parseColor accepts, such as "#RRGGBB", or it throws
            // IllegalArgumentException.
            if (!StringUtils.isBlank(featuredFeeds.getCard_bg_color()))
                holder.rootView.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_bg_color()));
            else holder.rootView.setBackgroundColor(Color.WHITE);

            // There is no else here, so the menu and comment icons keep any colour filter they
            // already had when no sub-text colour is set.
            if (!StringUtils.isBlank(featuredFeeds.getCard_sub_text_color())) {
                holder.ivCardActionMenu.setColorFilter(Color.parseColor(featuredFeeds.getCard_sub_text_color()));
                holder.ivComment.setColorFilter(Color.parseColor(featuredFeeds.getCard_sub_text_color()));
            }
            if (!StringUtils.isBlank(featuredFeeds.getCard_text_color())) {
                holder.tvDiscussionTitle.setTextColor(Color.parseColor(featuredFeeds.getCard_text_color()));
            }
            // One title colour drives the time, trending text, more-options tint and all name and
            // count labels. Without it, only the user name and level get explicit fallbacks (black
            // and getThemeColor()).
            if (!StringUtils.isBlank(featuredFeeds.getCard_title_color())) {
                holder.tvTime.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.trendingtext.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));

                holder.tvUserName.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tvUserLevel.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tvVerified.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tvCommentsText.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tvLikeNameCount.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tv_comment_count.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
                holder.tv_like_count.setTextColor(Color.parseColor(featuredFeeds.getCard_title_color()));
            } else {
                holder.tvUserName.setTextColor(Color.BLACK);
                holder.tvUserLevel.setTextColor(getThemeColor());
            }

            // With no shadow colour, the R.color.default_shadow_color resource is used.
            if (!StringUtils.isBlank(featuredFeeds.getCard_shadow_color()))
                holder.cardShadow.setBackgroundColor(Color.parseColor(featuredFeeds.getCard_shadow_color()));
            else
                holder.cardShadow.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_shadow_color));
        }
    }

    /**
     * Dispatches on the id of the tapped view; the Group is the post that owns that view.
     */
    @Override
    public void onClick(final View view, final Group _discussionMessage) {

        switch (view.getId()) {

            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(_discussionMessage, getmListView(), view, this);
                break;

            case R.id.ivDiscussionImage:

                // Interaction and engagement events are sent before deciding between video and
                // image, so both paths are counted.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), _discussionMessage, null);
                AppUtils.sendEngagedevent(getActivity(), _discussionMessage, null);

                // A video takes precedence: the early return skips showImage even when the post
                // also has an image URL.
                if (_discussionMessage.hasVideo()) {
                    Intent intent = new Intent(mActivity, InternalVideoPlayer.class);
                    intent.putExtra("url", _discussionMessage.getVideoFullUrl());
                    intent.putExtra("card_content_id", _discussionMessage.getId());
                    startActivity(intent);
                    return;
                }
                showImage(_discussionMessage);
                break;

            case R.id.ivFavorite:
                // Continues only when the check returns true, which is also how the like and
                // profile branches read it.
                if (getBaseActivity().checkGuestUserWithWarning()) {

                    // The branch is chosen from the post's current favourite flag. Only the
                    // tracker entry is flipped here; the Group's own flag is not.
                    if (!_discussionMessage.isIs_favorite()) {
                        // The token lookup and the request run off the main thread. A null token
                        // ends the thread without any message to the user.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final OAuthAccessToken oAuthAccessToken = (ObvoMexOAuthManager.getAccessToken());
                                if (oAuthAccessToken == null) {
                                    return;
                                }

                                requestFavoriteGroup(oAuthAccessToken.getAccessToken(), _discussionMessage.getId());
                                // The tracker is updated right after requestFavoriteGroup returns,
                                // without checking any result.
                                if (forumPostCard != null) {
                                    LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                    if (likeAndComments != null) {
                                        likeAndComments.isFavorite = true;
                                    }
                                }
                            }
                        }).start();

                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final OAuthAccessToken oAuthAccessToken = (ObvoMexOAuthManager.getAccessToken());
                                if (oAuthAccessToken == null) {
                                    return;
                                }
                                requestUnFavoriteGroup(oAuthAccessToken.getAccessToken(), _discussionMessage.getId());
                                if (forumPostCard != null) {
                                    LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                    if (likeAndComments != null) {
                                        likeAndComments.isFavorite = false;
                                    }
                                }
                            }
                        }).start();
                    }
                }
                break;

            case R.id.ivLike:
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                // Users cannot like their own posts. This assumes getCreatedBy() and the main user
                // are non-null.
                if (_discussionMessage.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId()))
                    return;

                // A post the user already liked is unliked instead, and the method returns before
                // any like request is sent.
                if (_discussionMessage.isLikedBy()) {
                    unlikeGroup(_discussionMessage);
                    return;
                }
                // The like is applied locally first; the background request below either confirms
                // it or reverts it through removelikeGroup.
                likeGroup(_discussionMessage.getId(), _discussionMessage);

                final Group discussion = _discussionMessage;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is dereferenced without a null check, so
                        // requestLikeGroupSync must always return a Response.
                        Response response = requestLikeGroupSync(_discussionMessage);
                        if (response.isSuccess()) {

                            if (forumPostCard != null) {
                                LikeAndCommentTracker.LikeAndComments likeAndComments = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                if (likeAndComments != null) {
                                    // Only runs after a successful response, so the tracker's
                                    // counts change only for likes the server accepted.
                                    likeAndComments.likes++;
                                    likeAndComments.isLikedByMainUser = true;
                                    likeAndComments.hasLiked = 1;
                                }
                            }
                            //tammAnalytics
                            TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumLike", false, null, false, null, null, null, null,null);
                            // Coins are awarded only when the client record has a non-null
                            // coin_earned value; this runs on the background thread.
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                CoinManager.awardCoinOnLike(discussion.getId());
                            }
                        } else {
                            // Roll back the optimistic like when the request fails
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    removelikeGroup(_discussionMessage.getId(), _discussionMessage);
                                }
                            });
                        }
                    }
                }).start();
                break;


            // Tapping the avatar or the name opens the same author profile, after the guest check.
            case R.id.ivUserPicture:
            case R.id.tvUserName:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), _discussionMessage, null);
                AppUtils.sendEngagedevent(getActivity(), _discussionMessage, null);
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;
                openUserProfile(_discussionMessage.getCreatedBy());
                break;

            // The guest check is repeated inside showMoreOptionsPopup.
            case R.id.iv_more_options:
                if (getBaseActivity().checkGuestUserWithWarning())
                    showMoreOptionsPopup(view, _discussionMessage);
                break;

            default:
                break;

        }
    }

    private void showMoreOptionsPopup(View anchorView, final Group _discussionMessage) {
        // Items are removed from the full forum-post menu by their CardOptionsPopUp ordinal. For
        // example, the author's own post loses Report and Ignore, while someone else's post loses
        // Edit and Delete.
        List<PopupItem> popupItemList = AppUtils.getCardMenuPopupListForumPost(getContext());
        if (getBaseActivity().checkGuestUserWithWarning()) {
            if (_discussionMessage.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            } else {
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }

            // Verified accounts can be neither reported nor ignored
            if (_discussionMessage.getCreatedBy() != null && !StringUtils.isBlank(_discussionMessage.getCreatedBy().getVerified()) && (_discussionMessage.getCreatedBy().getVerified().equalsIgnoreCase("true") || _discussionMessage.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItemList, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            }
        }
        // The popup is shown even when the guest check failed, and in that case the list is not
        // filtered.
        Popup popup = AppUtils.showPopup(getActivity(), getmListView(), anchorView, _discussionMessage, popupItemList);
        popup.setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(final int position, Object value, Popup.DefaultPopupClickListener defaultOnClickListener) {
                // The clicked position is read directly as a CardOptionsPopUp ordinal.
                switch (Constants.CardOptionsPopUp.values()[position]) {

                    case MENU_EDIT:
                        editUserDiscussion(_discussionMessage);
                        break;

                    case MENU_DELETE:
                        deleteUserDiscussion(_discussionMessage);
                        break;

                    case MENU_REPORT:
                        reportGroupRequest(_discussionMessage);
                        break;

                    case MENU_START_IGNORE_USER:
                        showIgnoreUserDialog(_discussionMessage.getCreatedBy());
                        break;

                    default:
                        break;
                }
            }
        });
    }


    /**
     * Asks for confirmation with the author's display name. Only the positive button sends the
     * ignore request.
     */
    private void showIgnoreUserDialog(final GuestUser _user) {
        AlertDialog.Builder builder = new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, _user.getDisplayName()));
        builder.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestIgnoreUser(_user);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The buttons are looked up after show() because AlertDialog.getButton returns null before
        // the dialog is created; the null checks cover that case.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (buttonPositive != null) {
            buttonPositive.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            buttonPositive.setAllCaps(false);
        }

        Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (buttonNegative != null) {
            buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            buttonNegative.setAllCaps(false);
        }
    }

    /**
     * Shows a progress dialog, sends IgnoreUser on a background thread, then finishes on the UI
     * thread, dismissing the dialog in both outcomes.
     */
    private void requestIgnoreUser(final GuestUser _user) {
        showProgressDialog(R.string.dialog_msg_wait);

        new Thread(new Runnable() {
            @Override
            public void run() {

                APIRequest.Builder builder = RequestBuilder.getBuilder();
                // The ignored user's id is sent as the request's path id.
                builder.setPathIds(_user.getId());

                Response response = AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build());
                if (response.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The ignored id is added to the stored user and saved before the
                            // screen closes, so later screens see the user as ignored.
                            AppDelegate.getUserManager().getUser().getIgnoredUsers().add(_user.getId());
                            AppDelegate.getUserManager().save();
                            // The host activity is asked to finish before the broadcast, cache
                            // cleanup and alert. Those steps still run in the same callback.
                            if (getActivity() != null && !getActivity().isFinishing())
                                getActivity().finish();
                            // Notify other screens and drop the ignored user's discussion messages
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_ignore"));
                            SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                            AppDelegate.getDataContext().removeDiscussionMessageByUserId(_user.getId());
                            dismissProgressDialog();
                            showAlert(getString(R.string.message_user_has_been_ignored));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Confirms before deleting. "Yes" is the neutral button and "No" has no listener, so it only
     * closes the dialog.
     */
    private void deleteUserDiscussion(final Group _discussionMessage) {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog
                .Builder(getActivity())
                .setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(R.string.dialog_msg_wait);
                        deleteGroupRequest(_discussionMessage);
                        // Local interactions for the group are deleted as soon as
                        // deleteGroupRequest returns, not from a success callback.
                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(_discussionMessage.getId());
                    }
                })
                .setNegativeButton(R.string.button_no, null).create();

        alertDialog.show();
        Button buttonNeutral = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (buttonNeutral != null) {
            buttonNeutral.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            buttonNeutral.setAllCaps(false);
        }
        Button buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (buttonNegative != null) {
            buttonNegative.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            buttonNegative.setAllCaps(false);
        }
    }

    /**
     * Opens the editor with the post packed as a Bundle; the result comes back under
     * REQUEST_CODE_EDIT.
     */
    private void editUserDiscussion(Group _discussionMessage) {
        Intent intent = new Intent(getActivity(), NewDiscussionActivity.class);
        intent.putExtra(NewDiscussionActivity.GROUP, _discussionMessage.toBundle());
        startActivityForResult(intent, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }

    private void showImage(Group _discussionMessage) {
        String url = _discussionMessage.getImgFullUrl();
        // When the post has no image URL, nothing happens.
        if (url != null) {
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    private void showLikePopupNewsFeed(final View v, final NewsFeedItem item) {
        // Returns early when the activity is gone, so the popup is never attached to a destroyed
        // window.
        if (getActivity() == null || getActivity().isDestroyed()) return;

        AppUtils.showLikePopup(getActivity(), v, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType type) {
                // The item is updated only when the anchor is an ImageView, which also gets the
                // chosen reaction icon.
                if (v instanceof ImageView) {
                    ImageView likeImageView = (ImageView) v;
                    likeImageView.clearColorFilter();
                    likeImageView.setImageResource(type.getIconRes());

                    boolean isLikedByMainUser = item.isLikedBy(AppSession.getInstance().getMainUser().getId());
                    LikeType currentLikeType = (item.getLikeType());
                    // Picking the reaction the user already has changes nothing and sends no
                    // request.
                    if (isLikedByMainUser && currentLikeType == type) {
                        return;
                    }

                    // Changing reaction moves one count between types. For example, switching LOVE
                    // to HAHA gives LOVE −1 and HAHA +1, with the total unchanged. A first like
                    // sets has_liked and raises the total by one.
                    if (isLikedByMainUser) {
                        item.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                    } else {
                        item.setHas_liked(1);
                        item.increaseLikeCount();
                    }
                    item.setLikeType(type);

                    item.getLikeFrequency().increaseLikeCount(type.getTypeName());

                    // The previous state is passed along so the request can undo this local change
                    // if it fails.
                    likeNewsFeed(item, isLikedByMainUser, currentLikeType);
                }
            }
        });
    }

    /**
     * Sends the group's current like type. On failure it reverses the local update: it restores
     * the previous type's count, or lowers the total for a first like, and always lowers the new
     * type's count.
     */
    private void likeGroup(final Group _group, final boolean hasRemovePreviousLike, final LikeType previousType) {
        RestContext.likeGroupImprovisedAsyn(_group.getId(), _group.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                // Revert the local like counts when the server rejects the like
                if (!result.isSuccess()) {
                    // The type is read when the callback runs, so it is the type the local update
                    // set before the request.
                    LikeType currentLikeType = (_group.getLikeType());

                    if (hasRemovePreviousLike) {
                        _group.getLikeFrequency().increaseLikeCount(previousType.getTypeName());
                    } else {
                        _group.decreaseLikeCount();
                    }
                    _group.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                }

                // The holder is refreshed on both success and failure, so the card shows either
                // the confirmed or the reverted counts.
                updateLikeAndCommentsforGroup(discussionItemHolder, _group);
            }
        });
    }
}
