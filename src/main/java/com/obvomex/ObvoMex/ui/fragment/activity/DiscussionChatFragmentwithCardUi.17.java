/*
 * Renders one forum post card in a discussion chat screen and handles the taps on it. It applies
 * theme colours and tags to the card's views and switches the post text between the original and
 * an on-device ML Kit translation. Taps on the card's controls are routed to favourite, like,
 * profile, more-options and attachment actions. Translation state is kept on the Group itself, and
 * every change is followed by setGroupDiscussionData(group), so the card redraws from that state.
 * Network requests run on plain background threads, and any view work they trigger goes back
 * through runOnUiThread.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.LikeAndCommentTracker;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.TammAnalyticsManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {


    /**
     * Used as the key into LikeAndCommentTracker after favourite and like requests; while it is
     * null, those tracker updates are skipped.
     */
    private Group forumPostCard;


    /**
     * Picks one of three states for the translate row from the Group flags. While the model is
     * downloading, only the spinner shows. If the post is already in the system language, the row
     * is hidden. Otherwise the label reads "see original" when translated and "see translation"
     * when not.
     */
    private void setTranslateTextVisibility(Holder.DiscussionItemHolder itemHolder, Group group) {
        if (group.isTranslationModelDownloading()) {
            itemHolder.flTranslate.setVisibility(View.VISIBLE);
            itemHolder.tvTranslateText.setVisibility(View.GONE);
            itemHolder.progressTranslate.setVisibility(View.VISIBLE);
        } else {
            // The comparison ignores case, so a post tagged "EN" on an "en" system hides the row.
            // getLanguageCode() must be non-null here.
            if (group.getLanguageCode().equalsIgnoreCase(ObvoMexAppDelegate.mDefSysLanguage)) {
                itemHolder.flTranslate.setVisibility(View.GONE);
                // The listener is cleared so a recycled row cannot fire a translate action for a
                // post that needs none.
                itemHolder.tvTranslateText.setOnClickListener(null);
            } else {
                itemHolder.flTranslate.setVisibility(View.VISIBLE);
                itemHolder.tvTranslateText.setVisibility(View.VISIBLE);
                itemHolder.progressTranslate.setVisibility(View.GONE);
                if (group.isTranslated())
                    itemHolder.tvTranslateText.setText(getContext().getText(R.string.txt_see_original));
                else
                    itemHolder.tvTranslateText.setText(getContext().getText(R.string.txt_see_translation));
                // There are three outcomes on tap. A translated post reverts to its original text.
                // A post with cached translated text shows it without calling the translator
                // again. Any other post starts a new translation.
                itemHolder.tvTranslateText.setOnClickListener(v -> {
                    if (group.isTranslated()) {
                        group.setTranslated(false);
                        setGroupDiscussionData(group);
                    } else if (!TextUtils.isEmpty(group.getTranslatedText())) {
                        //after translation is done we will only have to show the translated text
                        group.setTranslated(true);
                        setGroupDiscussionData(group);
                    } else {
                        translateGroupTextLanguage(group);
                    }
                });
            }
        }
    }

    /**
     * translate the text of a forum post into the system language
     *
     * @param group forum post
     */
    private void translateGroupTextLanguage(Group group) {
        // fromLanguageTag returns null for a tag the translator does not support, and
        // requireNonNull then throws before any Group flag is changed.
        TranslatorOptions options = new TranslatorOptions.Builder()
                .setSourceLanguage(Objects.requireNonNull(TranslateLanguage.fromLanguageTag(group.getLanguageCode())))
                .setTargetLanguage(ObvoMexAppDelegate.mDefSysLanguage)
                .build();
        Translator translator = Translation.getClient(options);
        // The builder sets no requirements, so the model may download on any network.
        DownloadConditions conditions = new DownloadConditions.Builder()
                .build();
        // The downloading flag is set and the card redrawn first, so the spinner shows for the
        // whole model download and translation.
        group.setTranslationModelDownloading(true);
        setGroupDiscussionData(group);
        String name = group.getName();
        // A name containing "@", "{" and "}" is first passed through
        // AppUtils.converToEncodeString; any other name is translated as it is.
        if (group.getName().contains("@") && group.getName().contains("{") && group.getName().contains("}")) {
            name = AppUtils.converToEncodeString(name);
        }
        // The lambda below can only capture an effectively final variable, and name may have been
        // reassigned, so it is copied into finalName.
        String finalName = name;
        // Translation runs only after the model download succeeds; the completion listener then
        // records the result on the Group.
        translator.downloadModelIfNeeded(conditions)
                .addOnSuccessListener(
                        unused -> translator.translate(finalName)
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(@NonNull Task<String> task) {
                                        // On success the text is stored and the post is marked
                                        // translated and available. The card then shows the
                                        // translation with the "see original" label.
                                        if (task.isSuccessful()) {
                                            group.setTranslationAvailable(true);
                                            group.setTranslatedText(task.getResult());
                                            group.setTranslated(true);
                                            group.setTranslationModelDownloading(false);
                                            setGroupDiscussionData(group);
                                        } else {
                                            // Error.
                                            group.setTranslationError("Failed");
                                            group.setTranslated(false);
                                            group.setTranslationAvailable(false);
                                            group.setTranslationModelDownloading(false);
                                            setGroupDiscussionData(group);
                                        }
                                    }
                                })

                )
                .addOnFailureListener(
                        e -> {
                            // A failed model download is only logged, and translate is never
                            // called.
                            Log.e("Language download", "Failed");
                        });
    }

    /**
     * The tag view is hidden when forum_groups is null or empty; otherwise the groups are passed
     * to addTags.
     */
    private void setGroupTags(TagView tvTags, Group group) {
        ArrayList<GroupItem> forumGroups = group.getForum_groups();
        if (forumGroups == null) {
            tvTags.setVisibility(View.GONE);
            return;
        }
        if (forumGroups.size() == 0) {
            tvTags.setVisibility(View.GONE);
            return;
        }
        tvTags.setVisibility(View.VISIBLE);
        tvTags.addTags(forumGroups);
    }

    /**
     * Returns the direct child of rootViewForum with the actions layout id. A NEW_CARD layout
     * looks for actionsLayoutnew and any other layout looks for actionsLayout. Returns null when
     * no direct child matches, because nested views are not searched. rootViewForum must exist and
     * be a LinearLayout, or the cast fails.
     */
    private View setIncludeId(View holder) {
        if (cardLayoutType != null && NewsFeedAdapter.CardLayout.NEW_CARD.equals(cardLayoutType)) {
            LinearLayout linearLayoutRootView = (LinearLayout) holder.findViewById(R.id.rootViewForum);
            for (int i = 0; i < linearLayoutRootView.getChildCount(); i++) {
                if (linearLayoutRootView.getChildAt(i).getId() == R.id.actionsLayoutnew) {
                    return linearLayoutRootView.getChildAt(i);
                }
            }
        } else {
            LinearLayout linearLayoutRootView = (LinearLayout) holder.findViewById(R.id.rootViewForum);
            for (int i = 0; i < linearLayoutRootView.getChildCount(); i++) {
                if (linearLayoutRootView.getChildAt(i).getId() == R.id.actionsLayout) {
                    return linearLayoutRootView.getChildAt(i);
                }
            }
        }

        return null;
    }

    /**
     * apply obvomex theme info on card
     *
     * @param holder reference of views
     */
    private void populateThemeInfo(Holder.DiscussionItemHolder holder) {
        // Link colour, the more-options tint and the translate label colour always use the CMS
        // primary colour, and the theme blocks below may override them.
        holder.tvDiscussionTitle.setLinkTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        holder.tvDiscussionTitle.setLinksClickable(true);
        FeaturedFeeds themeInfo = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
        AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, AppUtils.getObvomexPrimaryColorCms(getContext()));
        holder.tvTranslateText.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));


        // With no stored theme, only the primary-colour defaults above are applied.
        if (themeInfo != null) {

            // card background color
            if (!StringUtils.isBlank(themeInfo.getCard_bg_color())) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot read, so
                // every non-blank theme colour must be in a form it accepts, such as "#RRGGBB".
                holder.rootView.setBackgroundColor(Color.parseColor(themeInfo.getCard_bg_color()));
            } else {
                holder.rootView.setBackgroundColor(Color.WHITE);
            }
            // card sub text color
            if (!StringUtils.isBlank(themeInfo.getCard_sub_text_color())) {
                holder.ivCardActionMenu.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
                holder.ivComment.setColorFilter(Color.parseColor(themeInfo.getCard_sub_text_color()));
            }
            // card text color
            if (!StringUtils.isBlank(themeInfo.getCard_text_color())) {
                holder.tvDiscussionTitle.setTextColor(Color.parseColor(themeInfo.getCard_text_color()));
            }

            // card title color
            if (!StringUtils.isBlank(themeInfo.getCard_title_color())) {
                holder.tvTime.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                // This replaces the primary-colour tint set on ivMoreOptions earlier in the
                // method.
                AppUtils.changeImageViewTintColor(getContext(), holder.ivMoreOptions, Color.parseColor(themeInfo.getCard_title_color()));
                holder.trendingtext.setTextColor(Color.parseColor((themeInfo.getCard_title_color())));
                holder.tvUserName.setTextColor(Color.parseColor((themeInfo.getCard_title_color())));
                holder.tvUserLevel.setTextColor(Color.parseColor((themeInfo.getCard_title_color())));
                holder.tvVerified.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                holder.tvCommentsText.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                holder.tvLikeNameCount.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                holder.tv_comment_count.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));
                holder.tv_like_count.setTextColor(Color.parseColor(themeInfo.getCard_title_color()));

            } else {
                // Without a title colour, only the user name and level get fallback colours; the
                // other title-coloured views keep their layout colours.
                holder.tvUserName.setTextColor(Color.BLACK);
                holder.tvUserLevel.setTextColor(getThemeColor());
            }
            //card shadow
            if (!StringUtils.isBlank(themeInfo.getCard_shadow_color())) {
                holder.cardShadow.setBackgroundColor(Color.parseColor(themeInfo.getCard_shadow_color()));
            } else {
                holder.cardShadow.setBackgroundColor((ContextCompat.getColor(getContext(), R.color.default_shadow_color)));
            }
        }

    }

    /**
     * Sends a tap on a card control to its action, chosen by the view's id.
     */
    public void onClick(View v, final Group group) {
        switch (v.getId()) {
            case R.id.ivCardActionMenu:
                // Passes this fragment as the listener, so the card menu reports back through its
                // Popup.DefaultPopupClickListener.
                getBaseActivity().showCardMenu(group, getmListView(), v, this);
                break;
            case R.id.ivFavorite:
                //check for guest user
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;

                // Picks favourite or unfavourite from the Group's current is_favorite value. The
                // request runs on a background thread because it blocks while fetching the token
                // and sending the request. The Group's own flag is not changed here.
                if (!group.isIs_favorite()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                            // Without an access token nothing is sent and the tracker is left
                            // unchanged.
                            if (accessToken == null) {
                                return;
                            }

                            requestFavoriteGroup(accessToken.getAccessToken(), group.getId());
                            // The tracker entry is updated after the request call returns.
                            if (forumPostCard != null) {
                                LikeAndCommentTracker.LikeAndComments likeAndcomment = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                if (likeAndcomment != null) {
                                    likeAndcomment.isFavorite = true;
                                }
                            }
                        }
                    }).start();

                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            OAuthAccessToken accessToken = ObvoMexOAuthManager.getAccessToken();
                            if (accessToken == null) {
                                return;
                            }
                            requestUnFavoriteGroup(accessToken.getAccessToken(), group.getId());
                            if (forumPostCard != null) {
                                LikeAndCommentTracker.LikeAndComments likeAndcomment = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                if (likeAndcomment != null) {
                                    likeAndcomment.isFavorite = false;
                                }
                            }
                        }
                    }).start();


                }
                break;
            case R.id.ivLike:
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                // Authors cannot like their own post, and the tap is silently ignored.
                if (group.getCreatedBy().getId().equals(AppSession.getInstance().getMainUser().getId())) {
                    return;
                }
                if (group.isLikedBy()) {
                    unlikeGroup(group);
                } else {
                    // The like is shown at once by likeGroup, before the server replies. If the
                    // blocking request then fails, removelikeGroup undoes it on the UI thread.
                    likeGroup(group.getId(), group);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the tracker count goes up by one, for example from 4 to
                            // 5, and the liked flags are set. The analytics event is sent, and a
                            // coin is awarded only when the client's coin_earned is non-null.
                            if (requestLikeGroupSync(group).isSuccess()) {
                                if (forumPostCard != null) {
                                    LikeAndCommentTracker.LikeAndComments likeAndcomment = LikeAndCommentTracker.getInstance().getItem(forumPostCard.getId());
                                    if (likeAndcomment != null) {
                                        likeAndcomment.likes = likeAndcomment.likes + 1;
                                        likeAndcomment.isLikedByMainUser = true;
                                        likeAndcomment.hasLiked = 1;
                                    }
                                }
                                TammAnalyticsManager.callNewTammAnalytics("feed_forum", "ForumLike", false, null, false, null, null, null, null, null);
                                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                    CoinManager.awardCoinOnLike(group.getId());
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removelikeGroup(group.getId(), group);
                                    }
                                });
                            }
                        }
                    }).start();
                }
                break;
            case R.id.ivUserPicture:
            case R.id.tvUserName:
                // Both engagement events are sent before the guest check, so they are recorded
                // even when a guest is stopped next.
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                AppUtils.sendEngagedevent(getActivity(), group, null);

                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                // When the session came from a community group, profile access depends on the
                // author's gender. "male", "female" and "other", in any case, map to their session
                // flags, and any other value leaves isAllowed false. For example, "Female" with
                // getForFemale() false shows the alert and returns.
                if (AppSession.getInstance().getFromCommunityGroup()) {
                    String gender = group.getCreatedBy().getGender();
                    if (!TextUtils.isEmpty(gender)) {
                        boolean isAllowed = false;
                        if (gender.equalsIgnoreCase("male")) {
                            isAllowed = AppSession.getInstance().getForMale();
                        } else if (gender.equalsIgnoreCase("female")) {
                            isAllowed = AppSession.getInstance().getForFemale();
                        } else if (gender.equalsIgnoreCase("other")) {
                            isAllowed = AppSession.getInstance().getForOther();
                        }
                        if (!isAllowed) {
                            showAlert(getString(R.string.profile_not_accesible),
                                    -1, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                            return;
                        }
                    } else if (AppSession.getInstance().getForMale() && AppSession.getInstance().getForFemale() && AppSession.getInstance().getForOther()) {

                    } else {
                        showAlert(getString(R.string.profile_not_accesible),
                                -1, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                        return;
                    }
                }

                // A missing author means no profile is opened.
                if (group.getCreatedBy() != null) {
                    openUserProfile(group.getCreatedBy());
                }
                break;

            case R.id.iv_more_options:
                //check for guest user
                if (!getBaseActivity().checkGuestUserWithWarning()) return;
                // The guest check is repeated inside showMoreOptionsPopup, where it also controls
                // how the list is trimmed.
                showMoreOptionsPopup(v, group);
                break;
            case R.id.rl_attachment_container:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), group, null);
                AppUtils.sendEngagedevent(getActivity(), group, null);

                // The same engagement events are sent before the image viewer opens, but this path
                // has no guest check.
                showImage(group);
                break;
        }
    }

    /**
     * show more options popup
     *
     * @param v     reference of views
     * @param group model reference
     */
    private void showMoreOptionsPopup(View v, Group group) {

        // A fresh list is built on every open, so items removed below do not carry over to the
        // next popup.
        List<PopupItem> popupItems = AppUtils.getCardMenuPopupListForumPost(getContext());
        // Items are removed only when the guest check passes.
        if (getBaseActivity().checkGuestUserWithWarning()) {
            // The author loses Report and Ignore, and anyone else loses Edit and Delete. Items are
            // located by CardOptionsPopUp ordinal.
            if (group.getCreatedBy().getId().equalsIgnoreCase(AppSession.getInstance().getMainUser().getId())) {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            } else {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_EDIT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_DELETE.ordinal());
            }

            // A verified author, whose flag reads "true" or "1" in any case, cannot be reported or
            // ignored by anyone.
            if (group.getCreatedBy() != null && !StringUtils.isBlank(group.getCreatedBy().getVerified()) && (group.getCreatedBy().getVerified().equalsIgnoreCase("true") || group.getCreatedBy().getVerified().equalsIgnoreCase("1"))) {
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
                AppUtils.removeItem(popupItems, Constants.CardOptionsPopUp.MENU_START_IGNORE_USER.ordinal());
            }
        }

        AppUtils.showPopup(getActivity(), getmListView(), v, group, popupItems).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int position, Object item, Popup.DefaultPopupClickListener listener) {
                // The clicked position is read as a CardOptionsPopUp ordinal, so the popup must
                // report each item's enum ordinal rather than its index in the trimmed list.
                switch (Constants.CardOptionsPopUp.values()[position]) {
                    case MENU_EDIT:
                        editUserDiscussion(group);
                        break;
                    case MENU_DELETE:
                        deleteUserDiscussion(group);
                        break;
                    case MENU_REPORT:
                        reportGroupRequest(group);
                        break;
                    case MENU_START_IGNORE_USER:
                        showIgnoreUserDialog(group.getCreatedBy());
                        break;
                }
            }
        });
    }


    /**
     * show ignore user dialog
     *
     * @param ignoreUser user to ignore
     */
    private void showIgnoreUserDialog(final GuestUser ignoreUser) {

        // Asks for confirmation and names the user by display name; the ignore request is sent
        // only when the positive button is pressed.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_confer_ignore_user)
                .setMessage(getString(R.string.ignore_user_confirmation_msg, ignoreUser.getDisplayName()));
        alert.setPositiveButton(getString(R.string.menu_ignore_user), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the request starts, and requestIgnoreUser then shows
                // its own progress dialog.
                dialog.dismiss();
                requestIgnoreUser(ignoreUser);
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // AlertDialog.getButton returns buttons only after show(), so the buttons are styled
        // afterwards and null-checked.
        AlertDialog dialog = alert.create();
        dialog.show();
        Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (posButton != null) {
            posButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            posButton.setAllCaps(false);
        }

        Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negButton != null) {
            negButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negButton.setAllCaps(false);
        }

    }

    /**
     * api call of user ignore
     *
     * @param ignoreUser user info
     */
    private void requestIgnoreUser(final GuestUser ignoreUser) {
        // The progress dialog is shown on the calling UI thread, and each outcome below dismisses
        // it on the UI thread.
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                APIRequest.Builder builder = RequestBuilder.getBuilder();
                // The user's id is the only path id of the IgnoreUser request.
                builder.setPathIds(ignoreUser.getId());
                // On failure nothing local changes; the user only sees a warning that the change
                // did not take effect.
                if (!AppDelegate.getAPIClient().requestSync(RequestType.IgnoreUser, builder.build()).isSuccess()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showAlert(getString(R.string.warning_msg_change_not_effected));
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the id is added to the stored ignored list and saved before
                        // the activity finishes. The closing alert is shown after finish() has
                        // been called.
                        AppDelegate.getUserManager().getUser().getIgnoredUsers().add(ignoreUser.getId());
                        AppDelegate.getUserManager().save();
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }

                        // A local "action_ignore" broadcast is sent so that registered receivers
                        // in the app can refresh.
                        LocalBroadcastManager.getInstance(getApplicationContext())
                                .sendBroadcast(new Intent("action_ignore"));

                        SharedPref.getInstance(getActivity()).setUserIgnorAction(true);
                        // Stored discussion messages from this user are removed, so they are not
                        // shown again from the local data.
                        AppDelegate.getDataContext().removeDiscussionMessageByUserId(ignoreUser.getId());
                        dismissProgressDialog();
                        showAlert(getString(R.string.message_user_has_been_ignored));
                    }
                });
            }
        }).start();

    }

}
