/*
 * Keeps the like, unlike, favorite, delete, edit and gallery actions of a discussion post, a news
 * feed item and a cover photo in step with the backend and with the views that show them. Each
 * like or unlike changes the model, redraws the matching holder and then sends an asynchronous
 * RestContext request; if that request fails, the callback undoes the counts and redraws again.
 * Post counts are drawn by updateLikeAndCommentsforGroup, which also broadcasts the updated group
 * so other screens can refresh. The holder fields, bottomSeperatorLine and mActivity are used
 * there without null checks, so they must be set before any of these methods run.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.listeners.OnEmojiLikeSelectedListener;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.GalleryPagerView;
import com.obvomex.ObvoMex.ui.activity.MultiphotoEditDiscussionActivity;
import com.obvomex.ObvoMex.ui.activity.NewDiscussionActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * Built once per instance from INSTANCE_ID and passed as the request tag in
     * requestLikeGroupSync.
     */
    private final String TAG_LIKE_GROUP = "discussionsfragment_like_group" + INSTANCE_ID;
    /**
     * Post card whose favorite flag is set together with the matching group; the favorite methods
     * redraw this object rather than the group they were given.
     */
    private Group forumPostCard;
    private Activity mActivity;
    DiscussionMessageAdapter mAdapter;

    /**
     * Post card holder; updateLikeAndCommentsforGroup writes its count views through this field
     * whatever holder it is passed.
     */
    private Holder.DiscussionItemHolder discussionItemHolder;
    /**
     * Redrawn by the news feed like and unlike callbacks.
     */
    private BaseViewHolder newsFeedHolder;
    /**
     * Redrawn by the cover photo like and unlike callbacks.
     */
    private ViewHolder coverPhotoHolder;
    private TextView noItemTextView;
    private View bottomSeperatorLine;

    /**
     * Asks for confirmation before deleting the post; "yes" is the neutral button, and "no" has no
     * listener, so it only closes the dialog.
     */
    private void deleteUserDiscussion(final Group group) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage(getResources().getString(R.string.alert_msg_for_delete_post))
                .setNeutralButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog appears before the request, and the local
                        // interactions stored for this group id are removed at once, without
                        // waiting for the server's answer.
                        showProgressDialog(R.string.dialog_msg_wait);
                        deleteGroupRequest(group);
                        AppDelegate.getDataContext().deleteInteractionBasedOnGroupId(group.getId());
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .create();

        dialog.show();

        // getButton returns null until the dialog has been shown, so the buttons are restyled only
        // after show().
        Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL); //Set the colour please.
        if (neutralButton != null) {
            neutralButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            neutralButton.setAllCaps(false);
        }

        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE); //Set the colour please.
        if (negativeButton != null) {
            negativeButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
            negativeButton.setAllCaps(false);
        }
    }

    private void editUserDiscussion(Group group) {
        // The group travels as a Bundle under NewDiscussionActivity.GROUP, and the result comes
        // back to onActivityResult with REQUEST_CODE_EDIT.
        Intent launchEditForumPost = new Intent(getActivity(), MultiphotoEditDiscussionActivity.class);
        launchEditForumPost.putExtra(NewDiscussionActivity.GROUP, group.toBundle());

        startActivityForResult(launchEditForumPost, NewDiscussionActivity.REQUEST_CODE_EDIT);
    }

    private void showImage(Group group) {
        // A post with no uploads opens nothing; otherwise the whole group is passed to the gallery
        // as a Gson JSON string under the "Group" key.
        if (group.getUploads().size() > 0) {
            Intent intent = new Intent(getActivity(), GalleryPagerView.class);
            intent.putExtra("Group", new Gson().toJson(group));

            startActivity(intent);
        }
    }

    /**
     * Shows the emoji picker for a news feed item and applies the chosen reaction to the item
     * before the server confirms it.
     */
    private void showLikePopupNewsFeed(final View v, final NewsFeedItem item) {
        // A missing or destroyed activity cannot host the popup, so nothing is shown.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        AppUtils.showLikePopup(getActivity(), v, new OnEmojiLikeSelectedListener() {
            @Override
            public void onLikeSelected(LikeType type) {
                // Only an ImageView anchor is handled; the icon is swapped to the chosen type
                // before the same-type check, so reselecting the current reaction still redraws
                // the icon.
                if (v instanceof ImageView) {
                    ImageView iv = (ImageView) v;
                    iv.clearColorFilter();
                    iv.setImageResource(type.getIconRes());

                    // isLiked and previousLikeType are read before the item changes, so the
                    // callback in likeNewsFeed can roll back to the earlier state.
                    boolean[] isLiked = new boolean[]{item.isLikedBy(AppSession.getInstance().getMainUser().getId())};
                    LikeType previousLikeType = item.getLikeType();

                    if(isLiked[0] && previousLikeType == type){
                        return;//do nothing
                    }

                    //set the like details
                    if(isLiked[0]){
                        // Switching reactions moves one count from the old type to the new one, so
                        // the total stays the same: with a total of 5, the old type's count drops
                        // by one, the new type's rises by one and the total is still 5. A first
                        // like instead sets has_liked, raises the total from 5 to 6 and adds one
                        // to the new type.
                        item.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
                    }
                    else{
                        item.setHas_liked(1);
                        item.increaseLikeCount();
                    }

                    item.setLikeType(type);
                    item.getLikeFrequency().increaseLikeCount(type.getTypeName());

                    //update to backend
                    likeNewsFeed(item, isLiked[0],previousLikeType);
                }
            }
        });
    }

    /**
     * Sends the group's current like type; on failure it undoes what the caller applied: it
     * restores the previous type's count if the post was already liked, or otherwise lowers the
     * total, and in both cases it removes one from the current type.
     */
    private void likeGroup(final Group group, boolean isLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(group.getId(), group.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if(!result.isSuccess()){
                    LikeType currentLikeType = group.getLikeType();
                    if(isLiked) {
                        group.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    }
                    else{
                        group.decreaseLikeCount();
                    }
                    group.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                }
                // The post card is redrawn after success as well as after a rollback.
                updateLikeAndCommentsforGroup(discussionItemHolder, group);
            }
        });
    }
    /**
     * Same rollback as likeGroup, applied to a news feed item and keyed by its discussion id; a
     * first like that fails also clears has_liked.
     */
    private void likeNewsFeed(final NewsFeedItem item, boolean isLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(item.getAftyDiscussionId(), item.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if(!result.isSuccess()){
                    LikeType currentLikeType = item.getLikeType();
                    if(isLiked) {
                        item.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    }
                    else{
                        item.decreaseLikeCount();
                        item.setHas_liked(0);
                    }
                    item.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                }
                updateLikeAndCommentsforFeeds(newsFeedHolder,item);
            }
        });
    }
    /**
     * Same rollback as likeNewsFeed, applied to the cover photo and redrawn through
     * coverPhotoHolder.
     */
    private void likeCoverPhoto(final CoverPhotoBean coverPhotoBean, boolean isLiked, final LikeType previousLikeType) {
        RestContext.likeGroupImprovisedAsyn(coverPhotoBean.getAftyDiscussionId(), coverPhotoBean.getLikeType().getTypeName(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {
                if(!result.isSuccess()){
                    LikeType currentLikeType = coverPhotoBean.getLikeType();
                    if(isLiked) {
                        coverPhotoBean.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                    }
                    else{
                        coverPhotoBean.decreaseLikeCount();
                        coverPhotoBean.setHas_liked(0);
                    }
                    coverPhotoBean.getLikeFrequency().reduceLikeCount(currentLikeType.getTypeName());
                }
                setLikeDataCoverPhoto(coverPhotoHolder,coverPhotoBean);
            }
        });
    }
    /**
     * Removes the reaction immediately: one is taken from the previous type and one from the
     * total, the type is reset to LIKE and has_liked to 0, and then the view is redrawn.
     */
    private void unlikeCoverPhoto(final CoverPhotoBean coverPhotoBean) {
        final LikeType previousLikeType = coverPhotoBean.getLikeType();

        coverPhotoBean.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        coverPhotoBean.decreaseLikeCount();

        coverPhotoBean.setLikeType(LikeType.LIKE);
        coverPhotoBean.setHas_liked(0);
        setLikeDataCoverPhoto(coverPhotoHolder,coverPhotoBean);

        RestContext.unlikeGroupAsync(coverPhotoBean.getAftyDiscussionId(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        // On failure the counts and has_liked are restored; the like type stays
                        // LIKE, so previousLikeType is used only to put its count back.
                        if (!result.isSuccess()) {
                            coverPhotoBean.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                            coverPhotoBean.increaseLikeCount();
                            coverPhotoBean.setHas_liked(1);
                            setLikeDataCoverPhoto(coverPhotoHolder,coverPhotoBean);
                        }
                    }
                }
        );
    }
    /**
     * Unlike for a news feed item, applied at once and reverted with the same steps as
     * unlikeCoverPhoto if the request fails.
     */
    private void unlikeNewsFeed(final NewsFeedItem item) {
        final LikeType previousLikeType = item.getLikeType();

        item.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        item.decreaseLikeCount();

        item.setLikeType(LikeType.LIKE);
        item.setHas_liked(0);
        updateLikeAndCommentsforFeeds(newsFeedHolder,item);

        RestContext.unlikeGroupAsync(item.getAftyDiscussionId(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response result) {
                        if (!result.isSuccess()) {
                            item.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                            item.increaseLikeCount();
                            item.setHas_liked(1);
                            updateLikeAndCommentsforFeeds(newsFeedHolder,item);
                        }
                    }
                }
        );
    }
    /**
     * Unlike for the post, tracked with setLikedBy rather than has_liked; on failure the counts
     * are restored, likedBy is set back to true and the card is redrawn.
     */
    private void unlikeGroup(final Group group) {
        final LikeType previousLikeType = group.getLikeType();

        group.getLikeFrequency().reduceLikeCount(previousLikeType.getTypeName());
        group.decreaseLikeCount();

        group.setLikeType(LikeType.LIKE);
        group.setLikedBy(false);
        updateLikeAndCommentsforGroup(discussionItemHolder, group);

        RestContext.unlikeGroupAsync(group.getId(),
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!response.isSuccess()) {
                            group.getLikeFrequency().increaseLikeCount(previousLikeType.getTypeName());
                            group.increaseLikeCount();
                            group.setLikedBy(true);
                            updateLikeAndCommentsforGroup(discussionItemHolder, group);
                        }
                    }
                }
        );
    }

    /**
     * Sends the liked events to both analytics paths, then raises the total only when groupId
     * matches this group; the card and the list are redrawn in either case.
     */
    private void likeGroup(String groupId, Group group) {
        AppUtils.sendLikedevent(mActivity, group, null);
        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGALikedevent(getContext(), group, null);
        if (group.getId().equals(groupId))
            group.increaseLikeCount();

        updateLikeAndCommentsforGroup(discussionItemHolder, group);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Lowers the total only for a matching id; unlike likeGroup, it sends no events.
     */
    private void removelikeGroup(String groupId, Group group) {
        if (group.getId().equals(groupId))
            group.decreaseLikeCount();

        updateLikeAndCommentsforGroup(discussionItemHolder, group);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Common method to handle the report functionality for groups (posts).
     */
    private void reportGroupRequest(Group group) {
        // Fire and forget: no result is read and nothing on screen changes.
        RestContext.reportGroup(group.getId());
    }

    /**
     * Sends the favorite event even when the ids differ; on a match, both the group and
     * forumPostCard are flagged so the redraw of forumPostCard shows the change.
     */
    private void favoriteGroup(String groupId, Group group) {
        AppUtils.sendFavoriteEvent(getActivity(), group, null);

        if (group.getId().equals(groupId)) {
            group.setIs_favorite(true);
            forumPostCard.setIs_favorite(true);
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of favoriteGroup for removal, with no event sent.
     */
    private void removeFavoriteGroup(String groupId, Group group) {
        if (group.getId().equals(groupId)) {
            group.setIs_favorite(false);
            forumPostCard.setIs_favorite(false);
        }
        updateLikeAndCommentsforGroup(discussionItemHolder, forumPostCard);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the sync call to the API and returns the response.
     */
    private Response requestLikeGroupSync(Group group) {
        // The group id is the only path id of the LikeGroup request, and the call returns whatever
        // requestSync yields.
        final RequestBuilder.PageBuilder pageBuilder = RequestBuilder.getPageBuilder();
        pageBuilder.setPathIds(group.getId());

        return AppDelegate.getAPIClient().requestSync(RequestType.LikeGroup, pageBuilder.build(), TAG_LIKE_GROUP);
    }

    /**
     * Common method to update the comment and like count in group (post).
     */
    private void updateLikeAndCommentsforGroup(Holder.DiscussionItemHolder holder, Group group) {

        // The holder argument is used only here; everything below writes through
        // discussionItemHolder.
        setLikeDataGroup(holder, group);

        int likeCount = group.getLikes_count();
        int commentCount = group.getMessagesCount();

        // With no comments, the empty-state text is shown and the separator and comment views are
        // hidden; the like branch below may show tvCommentsText again.
        if (commentCount == 0) {
            if (noItemTextView != null)
                noItemTextView.setVisibility(View.VISIBLE);
            bottomSeperatorLine.setVisibility(View.GONE);
            discussionItemHolder.tvCommentsText.setVisibility(View.GONE);
            if (discussionItemHolder.tv_comment_count != null)
                discussionItemHolder.tv_comment_count.setVisibility(View.GONE);
        } else {
            discussionItemHolder.tvCommentsText.setVisibility(View.VISIBLE);
            discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.comments, commentCount, StringUtils.formatRelativeNumber((double) commentCount))));
            if (discussionItemHolder.tv_comment_count != null) {
                discussionItemHolder.tv_comment_count.setVisibility(View.VISIBLE);
                discussionItemHolder.tv_comment_count.setText(StringUtils.formatRelativeNumber((double) commentCount));
            }
        }

        // Likes replace the summary text: with 3 likes and 2 comments it is the likes plural, a
        // space, then the comments plural; with 3 likes and 0 comments only the likes plural. With
        // 0 likes the comment-only text from above stays.
        if (likeCount > 0) {
            discussionItemHolder.tvCommentsText.setVisibility(View.VISIBLE);
            if (commentCount > 0) {
                discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, StringUtils.formatRelativeNumber(likeCount)) + " " + mActivity.getResources().getQuantityString(R.plurals.comments, commentCount, StringUtils.formatRelativeNumber(commentCount))));
            } else {
                discussionItemHolder.tvCommentsText.setText(Html.fromHtml(mActivity.getResources().getQuantityString(R.plurals.likes, likeCount, StringUtils.formatRelativeNumber(likeCount))));
            }
            if (discussionItemHolder.tv_like_count != null) {
                discussionItemHolder.tv_like_count.setVisibility(View.VISIBLE);
                discussionItemHolder.tv_like_count.setText(StringUtils.formatRelativeNumber(likeCount));
            }
        } else if (discussionItemHolder.tv_like_count != null) {
            discussionItemHolder.tv_like_count.setVisibility(View.GONE);
        }


        // The broadcast carries the whole group as a Bundle, and is sent only while the fragment
        // is attached to an activity.
        if(getActivity() != null) {
            Intent likeIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_UPDATE_LIKE_COMMENT");
            likeIntent.putExtra("item", group.toBundle());
            getActivity().sendBroadcast(likeIntent);
        }
    }

    /**
     * Broadcasts a feed change carrying only the item id, and only for ad cards while the fragment
     * is attached.
     */
    private void updateAdsLikeCommentCount(NewsFeedItem item) {
        if (getActivity() == null)
            return;
        if (!item.isAdCard())
            return;

        Intent likeIntent = new Intent("com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_CHANGED");
        likeIntent.putExtra("itemID", item.getId());
        getActivity().sendBroadcast(likeIntent);
    }
}
