/*
 * Displays a discussion's messages in a chat fragment and supplies what its message cards and
 * cover-image slider need. MessagesLoader listens for a discussion-messages broadcast. When the
 * group id matches this conversation, it keeps the ids of up to ten items that the broadcast
 * names. On the next background load it marks the discussion read and fetches messages from the
 * data context, using those ids, a date and the offset from OffsetCounter. BaseViewHolder looks up
 * the views of one message card once, at construction. ImageSlideFragment and SliderAdapter each
 * show a cover photo's thumbnail, with a progress bar tied to the image load.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.CoverPhotoBean;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.loader.BaseLoader;
import com.obvomex.ObvoMex.data.loader.BaseObserver;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.CustomViewPager;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * A loader whose background load depends on state written by its broadcast observer. isChanged
     * must have stored at least one item id before loadInBackground returns anything but an empty
     * list.
     */
    private static class MessagesLoader extends BaseLoader<DiscussionMessage> {

        /**
         * The group id a broadcast must carry in its "groupID" extra to be handled. It also
         * selects which discussion is marked read and queried.
         */
        private final String mConversationId;

        /**
         * The date passed to the message query, set here when the loader is created.
         */
        private Date lastSyncDate = new Date();

        /**
         * Holds at most ten item ids from the latest matching broadcast. Slots past
         * lastSyncItemsCount are null.
         */
        private final String[] lastSyncItems = new String[10];

        /**
         * The number of valid entries in lastSyncItems. It starts at -1, so no query runs before
         * the first matching broadcast, and it becomes 0 after a broadcast with an empty item
         * list.
         */
        private int lastSyncItemsCount = -1;

        /**
         * Read on every load, so the query uses whatever offset the counter reports at that
         * moment.
         */
        private final OffsetCounter offset;

        /**
         * The conversation id and offset source stay fixed for the loader's life.
         */
        public MessagesLoader(Context context, String conversationId, OffsetCounter offset) {
            super(context);
            mConversationId = conversationId;
            this.offset = offset;
        }

        @Override
        protected BroadcastReceiver createObserver() {
            // An observer tied to this loader for the discussion-messages action. Its isChanged
            // result tells it whether a broadcast counts as a change.
            return new BaseObserver<List<DiscussionMessage>>(this,
                    ("com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES")) {

                @Override
                protected boolean isChanged(Intent intent) {

                    // A missing "items" array or a null mConversationId throws inside this block.
                    // The catch logs the message, and the broadcast is treated as unchanged.
                    try {
                        String receivedConversationId = intent.getStringExtra("groupID");
                        String[] receivedItems = intent.getStringArrayExtra("items");
                        // A null or different group id returns before the stored ids are touched,
                        // so the ids from the previous matching broadcast remain.
                        if (!mConversationId.equals(receivedConversationId)) {
                            return false;
                        }
                        // remember the ids of the synced items for the next load
                        Arrays.fill(lastSyncItems, null);
                        // Clearing first drops ids from an earlier broadcast, and then only the
                        // first ten received ids are kept. For example, 15 received ids give a
                        // count of 10 and copy indexes 0 to 9, while 3 ids give 3 and leave slots
                        // 3 to 9 null.
                        lastSyncItemsCount = Math.min(receivedItems.length, lastSyncItems.length);
                        // An empty array gives a count of 0. The copy is skipped, but the
                        // broadcast still counts as a change, and the next load then returns an
                        // empty list.
                        if (lastSyncItemsCount > 0) {
                            System.arraycopy(receivedItems, 0, lastSyncItems, 0, lastSyncItemsCount);
                        }
                        return mConversationId.equals(receivedConversationId);
                    } catch (Exception e) {
                        AndroidLogger.logAAPMessage(e.getMessage());
                    }
                    return false;
                }
            };
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            // Covers both the initial -1 and an empty last broadcast: nothing is marked read and
            // no query is made.
            if (lastSyncItemsCount <= 0) {
                return new ArrayList<>();
            }
            // Marks the discussion read before querying, and only when there are stored ids to
            // load with.
            AppDelegate.getDataContext().markAsReadDiscussion(mConversationId);
            // The query gets the conversation id, the offset read now, lastSyncDate, and the
            // stored ids together with their count, so slots past the count should not be read.
            return AppDelegate.getDataContext().getDiscussionMessages(mConversationId, offset.getOffset(),
                    lastSyncDate, lastSyncItems, lastSyncItemsCount);
        }
    }

    /**
     * Looks up every view of one message card once, so binding code can reuse the references.
     * Views that a layout lacks come back null.
     */
    private static abstract class BaseViewHolder {
        View rootView;
        View cardShadow;
        View divider_newsfeeditem;
        View userProfileLayout;
        View discussionActionsLayout;

        private TagView tagView;
        ImageView ivUserPicture;
        TextView tvUserName;
        TextView tvUserSubHeaderText;
        ImageView ivUserPictureSquare;
        TextView tvDivisionView;
        TextView tvTime;
        ImageView ivPinned;
        ConstraintLayout constraintLayout;
        LinearLayout topRightLayout;
        LinearLayout userTitleLayout;
        ImageView ivMoreOptions;
        TextView tvChallengeEarnText;

        View cardLayout;
        TextView tvComment;
        ImageView ivLike;
        public ArrayList<TextView> localTextViews = new ArrayList<>();
        ImageView ivFavorite;
        TextView tvLikeCount;
        TextView tvCommentCount;
        ImageView ivComment, ivCardActionMenu, ivImage, ivSocialBlur1, ivSocialBlur2, ivPhoto, ivThumbnail;
        RelativeLayout relativeLayoutSocial;
        ProgressBar pbImageLoading;
        LinearLayout access_level_overlay;
        ImageView ivVipIconOverlay;
        TextView vip_only_text;
        TextView tap_to_join_text;

        ImageView ivVideoPlayerState;
        LinearLayout locked_layout;
        View likeCountBarLayout;
        TextView tvLikeNameCount;
        List<ImageView> likeEmojiList;

        private BaseViewHolder(View rootView) {
            this.rootView = rootView;
            cardShadow = rootView.findViewById(R.id.cardShadow);
            divider_newsfeeditem = rootView.findViewById(R.id.divider_newsfeeditem);

            // The shadow and divider are optional in the layout and are hidden only when present.
            if (cardShadow != null) {
            cardShadow.setVisibility(View.GONE);
            }


            divider_newsfeeditem = rootView.findViewById(R.id.divider_newsfeeditem);
            if (divider_newsfeeditem != null) {
            divider_newsfeeditem.setVisibility(View.GONE);
            }


            userProfileLayout = rootView.findViewById(R.id.userProfileLayout);
            discussionActionsLayout = rootView.findViewById(R.id.actionsLayout);
            tagView = (TagView) rootView.findViewById(R.id.tag_group);
            ivUserPicture = (ImageView) rootView.findViewById(R.id.ivUserPicture);
            tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
            tvUserSubHeaderText = (TextView) rootView.findViewById(R.id.tvUserLevel);

            ivUserPictureSquare = (ImageView) rootView.findViewById(R.id.ivUserPictureSquare);
            tvDivisionView = (TextView) rootView.findViewById(R.id.tvDivisionView);

            tvTime = (TextView) rootView.findViewById(R.id.ivtvTime);
            ivPinned = (ImageView) rootView.findViewById(R.id.ivPinned);
            constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.constraintLayout);
            topRightLayout = (LinearLayout) rootView.findViewById(R.id.topRightLayout);
            userTitleLayout = (LinearLayout) rootView.findViewById(R.id.user_title_layout);
            ivMoreOptions = (ImageView) rootView.findViewById(R.id.iv_more_options);
            tvChallengeEarnText = (TextView) rootView.findViewById(R.id.tvChallengeEarnText);

            cardLayout = rootView.findViewById(R.id.cardLayout);
            tvComment = (TextView) rootView.findViewById(R.id.tv_comment);
            ivLike = (ImageView) rootView.findViewById(R.id.ivLike);
            ivFavorite = (ImageView) rootView.findViewById(R.id.ivFavorite);
            tvLikeCount = (TextView) rootView.findViewById(R.id.tv_like_count);
            tvCommentCount = (TextView) rootView.findViewById(R.id.tv_comment_count);
            // This id comes from a different R class than the other lookups.
            ivComment = (ImageView) rootView.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);
            if (ivComment != null) {
                // The comment icon is shown only when the new card layout flag is on, and hidden
                // otherwise.
                if (Constants.IS_NEW_CARD_LAYOUT) {
                    ivComment.setVisibility(View.VISIBLE);

                } else {
                    ivComment.setVisibility(View.GONE);

                }
            }

            ivCardActionMenu = (ImageView) rootView.findViewById(R.id.ivCardActionMenu);
            ivImage = (ImageView) rootView.findViewById(R.id.ivImage);
            ivSocialBlur1 = (ImageView) rootView.findViewById(R.id.ivBlurSocial);
            ivSocialBlur2 = (ImageView) rootView.findViewById(R.id.ivBlurSocial_copy);
            ivPhoto = (ImageView) rootView.findViewById(R.id.ivImage_photo);
            ivThumbnail = (ImageView) rootView.findViewById(R.id.ivImage_thumb);
            relativeLayoutSocial = (RelativeLayout) rootView.findViewById(R.id.rlParent);
            pbImageLoading = (ProgressBar) rootView.findViewById(R.id.pbImageLoading);
            access_level_overlay = (LinearLayout) rootView.findViewById(R.id.access_level_overlay);
            ivVipIconOverlay = (ImageView) rootView.findViewById(R.id.ivVipIconOverlay);
            vip_only_text = (TextView) rootView.findViewById(R.id.vip_only_text);
            tap_to_join_text = (TextView) rootView.findViewById(R.id.tap_to_join_text);
            ivVideoPlayerState = (ImageView) rootView.findViewById(R.id.ivVideoPlayerState);
            locked_layout = (LinearLayout) rootView.findViewById(R.id.locked_layout);
            likeCountBarLayout = rootView.findViewById(R.id.like_count_bar_layout);
            tvLikeNameCount = (TextView) rootView.findViewById(R.id.tv_like_name_count);
            // Three emoji views are held in a fixed order: first, second, third.
            likeEmojiList = new ArrayList<>();
            likeEmojiList.add((ImageView) rootView.findViewById(R.id.firstEmoji));
            likeEmojiList.add((ImageView) rootView.findViewById(R.id.secondEmoji));
            likeEmojiList.add((ImageView) rootView.findViewById(R.id.thirdEmoji));
            // Collects the card's text views for handling as a group. tvChallengeEarnText is added
            // only when found, while the other four are added as looked up, even if null.
            localTextViews.add(tvUserName);
            localTextViews.add(tvUserSubHeaderText);
            localTextViews.add(tvComment);
            localTextViews.add(tvTime);
            if (tvChallengeEarnText != null) {
                localTextViews.add(tvChallengeEarnText);
            }

        }
    }


    /**
     * A page fragment showing one cover photo's thumbnail. onCreateView reads coverPhoto, which
     * only the one-argument constructor sets.
     */
    @SuppressLint("ValidFragment")
    public class ImageSlideFragment extends Fragment {
        CoverPhotoBean coverPhoto;
        ProgressBar imageProgressBar;

        public ImageSlideFragment() {
        }

        public ImageSlideFragment(CoverPhotoBean c) {
            coverPhoto = c;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_item_gallery_image, container, false);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.item_gallery_image);
            imageProgressBar = (ProgressBar) rootView.findViewById(R.id.pbImageLoadingGallery);
            // With a blank thumbnail URL no load starts, and the progress bar is hidden straight
            // away.
            if (!StringUtils.isBlank(coverPhoto.getThumbnail_url())) {

                // Shows the progress bar when loading starts and hides it on every ending:
                // failure, completion or cancellation.
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        imageProgressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        imageProgressBar.setVisibility(View.GONE);

                    }
                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.getThumbnail_url(), imageView, imageLoadingListener);
            } else {
                imageProgressBar.setVisibility(View.GONE);
            }


            return rootView;
        }

    }


    /**
     * A pager adapter that builds one gallery page per cover photo, in list order. The page count
     * is the list size, so position indexes straight into the list.
     */
    private class SliderAdapter extends PagerAdapter {
        List<CoverPhotoBean> coverPhoto;
        ProgressBar imageProgressBar;

        SliderAdapter(List<CoverPhotoBean> coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public int getCount() {
            return coverPhoto.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.fragment_item_gallery_image, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.item_gallery_image);
            // The field is overwritten each time a new page is created, so a listener reading the
            // field later would hide another page's bar.
            imageProgressBar = (ProgressBar) v.findViewById(R.id.pbImageLoadingGallery);
            // each page's listener keeps its own progress bar
            final ProgressBar itemProgressBar = imageProgressBar;
            if (!StringUtils.isBlank(coverPhoto.get(position).getThumbnail_url())) {

                // The same start, fail, complete and cancel handling as the single-photo fragment,
                // applied to this page's own bar.
                ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        itemProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        itemProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        itemProgressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        itemProgressBar.setVisibility(View.GONE);

                    }
                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.get(position).getThumbnail_url(), imageView, imageLoadingListener);
            } else {
                imageProgressBar.setVisibility(View.GONE);
            }

            // The inflated page is added to the container and also returned as its key, which
            // isViewFromObject matches by identity.
            container.addView(v);
            return v;
        }

        /**
         * Casts the container to CustomViewPager and removes the page view that instantiateItem
         * returned for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((CustomViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Supplies the current paging offset to MessagesLoader each time it loads, letting the caller
     * change the offset between loads without rebuilding the loader.
     */
    private interface OffsetCounter {

        int getOffset();

    }

}
