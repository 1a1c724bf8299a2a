/*
 * Supporting types for a chat screen built on BaseChatFragment over DiscussionMessage.
 * BaseViewHolder caches the views of one message card. Two web clients control how embedded pages
 * behave: one answers location requests and JavaScript alerts with native dialogs, the other hands
 * every navigation to AppUtils.openUrl. ImageSlideFragment and SliderAdapter show cover-photo
 * thumbnails, with a progress bar while each image loads. MessagesLoader reloads a conversation's
 * messages only after a broadcast names that conversation; it stores the broadcast's item ids and
 * reads its paging offset from an OffsetCounter at each load.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Besides its chat role, the fragment takes audio player, back button, download, dialog and
 * default popup callbacks through the interfaces it implements.
 */
public class DiscussionChatFragmentwithNewLayout extends BaseChatFragment<DiscussionMessage>
        implements
        AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener,
        IDialogListener, Popup.DefaultPopupClickListener {
    /**
     * Looks up the views of one card row once, so later binding needs no more findViewById calls.
     * Any field can be null when the inflated layout lacks that id, so code that uses them must
     * check. The class is abstract and its constructor private, so only subclasses declared inside
     * the outer class can build it.
     */
    private abstract static class BaseViewHolder {
        View rootView;
        /**
         * The text views of the card, kept in one list so they can be handled as a group; see the
         * constructor for which ones go in.
         */
        public ArrayList<TextView> localTextViews = new ArrayList<>();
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
        LinearLayout userTitleLayout;
        ImageView ivMoreOptions;
        TextView tvChallengeEarnText;
        View cardLayout;
        TextView tvComment;
        ImageView ivLike, ivFavorite;
        TextView tvLikeCount, tvCommentCount;
        ImageView ivComment;
        ImageView ivCardActionMenu;
        ImageView ivImage, ivSocialBlur1, ivSocialBlur2, ivPhoto, ivThumbnail;
        RelativeLayout relativeLayoutSocial;
        ProgressBar pbImageLoading;
        LinearLayout access_level_overlay;
        ImageView ivVipIconOverlay;
        TextView vip_only_text, tap_to_join_text;
        ImageView ivVideoPlayerState;
        LinearLayout locked_layout;
        View likeCountBarLayout;
        TextView tvLikeNameCount;
        /**
         * The three emoji slots, in first, second, third order; each entry is null if the layout
         * has no view with that id.
         */
        List<ImageView> likeEmojiList;


        private BaseViewHolder(View rootview) {
            this.rootView = rootview;

            // Card layouts reused here lose their shadow and divider whenever those views exist;
            // if a layout lacks them, nothing is hidden.
            cardShadow = rootview.findViewById(R.id.cardShadow);
            divider_newsfeeditem = rootview.findViewById(R.id.divider_newsfeeditem);
            if(cardShadow!=null)
                cardShadow.setVisibility(View.GONE);
            divider_newsfeeditem = rootview.findViewById(R.id.divider_newsfeeditem);
            if(divider_newsfeeditem!=null)
                divider_newsfeeditem.setVisibility(View.GONE);

            userProfileLayout = rootview.findViewById(R.id.userProfileLayout);
            discussionActionsLayout = rootview.findViewById(R.id.actionsLayout);
            tagView = rootview.findViewById(R.id.tag_group);
            ivUserPicture = rootview.findViewById(R.id.ivUserPicture);
            tvUserName = rootview.findViewById(R.id.tvUserName);
            tvUserSubHeaderText = rootview.findViewById(R.id.tvUserLevel);
            ivUserPictureSquare = rootview.findViewById(R.id.ivUserPictureSquare);
            tvDivisionView = rootview.findViewById(R.id.tvDivisionView);
            tvTime = rootview.findViewById(R.id.ivtvTime);
            userTitleLayout = rootview.findViewById(R.id.user_title_layout);
            ivMoreOptions = rootview.findViewById(R.id.iv_more_options);
            tvChallengeEarnText = rootview.findViewById(R.id.tvChallengeEarnText);
            cardLayout = rootview.findViewById(R.id.cardLayout);
            tvComment = rootview.findViewById(R.id.tv_comment);
            ivLike = rootview.findViewById(R.id.ivLike);
            ivFavorite = rootview.findViewById(R.id.ivFavorite);
            tvLikeCount = rootview.findViewById(R.id.tv_like_count);
            tvCommentCount = rootview.findViewById(R.id.tv_comment_count);
            // This id comes from the com.obvomex.ObvoMex.Nflpa R class, not the app's own R. When
            // the view exists, Constants.IS_NEW_CARD_LAYOUT decides it: VISIBLE when true, GONE
            // when false.
            ivComment = rootview.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ivComment);

            if (ivComment != null) {
                if (Constants.IS_NEW_CARD_LAYOUT)
                    ivComment.setVisibility(View.VISIBLE);
                else
                    ivComment.setVisibility(View.GONE);
            }

            ivCardActionMenu = rootview.findViewById(R.id.ivCardActionMenu);
            ivImage = rootview.findViewById(R.id.ivImage);
            ivSocialBlur1 = rootview.findViewById(R.id.ivBlurSocial);
            ivSocialBlur2 = rootview.findViewById(R.id.ivBlurSocial_copy);
            ivPhoto = rootview.findViewById(R.id.ivImage_photo);
            ivThumbnail = rootview.findViewById(R.id.ivImage_thumb);
            relativeLayoutSocial = rootview.findViewById(R.id.rlParent);

            pbImageLoading = rootview.findViewById(R.id.pbImageLoading);
            access_level_overlay = rootview.findViewById(R.id.access_level_overlay);
            ivVipIconOverlay = rootview.findViewById(R.id.ivVipIconOverlay);
            vip_only_text = rootview.findViewById(R.id.vip_only_text);
            tap_to_join_text = rootview.findViewById(R.id.tap_to_join_text);
            ivVideoPlayerState = rootview.findViewById(R.id.ivVideoPlayerState);
            locked_layout = rootview.findViewById(R.id.locked_layout);
            likeCountBarLayout = rootview.findViewById(R.id.like_count_bar_layout);
            tvLikeNameCount = rootview.findViewById(R.id.tv_like_name_count);

            likeEmojiList = new ArrayList<>();
            likeEmojiList.add((ImageView) rootview.findViewById(R.id.firstEmoji));
            likeEmojiList.add((ImageView) rootview.findViewById(R.id.secondEmoji));
            likeEmojiList.add((ImageView) rootview.findViewById(R.id.thirdEmoji));

            // Name, sub-header, comment and time are added even when null; the challenge text is
            // added only when the layout has it.
            localTextViews.add(tvUserName);
            localTextViews.add(tvUserSubHeaderText);
            localTextViews.add(tvComment);
            localTextViews.add(tvTime);
            if (tvChallengeEarnText != null)
                localTextViews.add(tvChallengeEarnText);
        }
    }

    /**
     * Turns page requests for location into a native confirm dialog, and shows JavaScript alerts
     * as native dialogs.
     */
    class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With no activity attached no dialog can be shown, so the request is denied at once.
            // The third argument, false, means the answer is not remembered, so the page will ask
            // again next time.
            final Context context = getActivity();
            if (context == null) {
                callback.invoke(origin, false, false);
                return;
            }
            // Every path answers the callback exactly once: OK grants, Cancel or dismissing the
            // dialog denies, and a failure while building or showing the dialog denies. The page's
            // request therefore never goes unanswered.
            try {
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.app_name))
                        .setMessage(origin + " would like to use your current location.")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
                callback.invoke(origin, false, false);
            }
        }

        /**
         * Returning true tells the WebView the alert was handled here, so it shows no alert of its
         * own.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            try {
                // "451" from the page means the user's email is not verified
                if (!StringUtils.isBlank(message) && message.equals("451")) {
                    // Other receivers registered for this action handle the case; no dialog is
                    // shown.
                    view.getContext().sendBroadcast(new Intent("com.geekchat.intent.action.EMAIL_NOT_VERIFIED"));
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(view.getContext())
                            .setTitle(view.getContext().getString(R.string.app_name))
                            .setMessage(message)
                            .setPositiveButton(view.getContext().getString(R.string.button_ok), null)
                            .create();
                    alertDialog.show();
                    // The button is fetched only after show(), because the dialog's buttons do not
                    // exist before then. It gets the CMS primary colour and mixed-case text.
                    Button myButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (myButton != null) {
                        myButton.setTextColor(AppUtils.getObvomexPrimaryColorCms(view.getContext()));
                        myButton.setAllCaps(false);
                    }
                }
                // Confirming right after the dialog is shown lets the page's script continue
                // without waiting for the user to tap OK.
                result.confirm();
            } catch (Exception ex) {
                AndroidLogger.logException(ex.getMessage());
            }

            return true;
        }
    }


    /**
     * A non-static inner fragment: it keeps a reference to the outer fragment. The lint rule about
     * fragments needing only a default constructor is suppressed. onCreateView reads coverPhoto,
     * so the page must be built with the one-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public class ImageSlideFragment extends Fragment {

        CoverPhotoBean coverPhoto;
        ProgressBar imageProgressBar;

        public ImageSlideFragment() {
        }

        public ImageSlideFragment(CoverPhotoBean coverPhoto) {
            this.coverPhoto = coverPhoto;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            ViewGroup rootView = (ViewGroup) inflater.inflate(
                    R.layout.fragment_item_gallery_image, container, false);

            ImageView imageView = rootView
                    .findViewById(R.id.item_gallery_image);
            imageProgressBar = rootView.findViewById(R.id.pbImageLoadingGallery);

            // When the thumbnail URL is blank, nothing is loaded and the progress bar is hidden at
            // once, leaving the image view empty.
            if (!StringUtils.isBlank(coverPhoto.getThumbnail_url())) {

                // The bar shows when loading starts and hides on every end state (complete,
                // failed, cancelled), so it never stays spinning.
                ImageLoadingListener defaultImageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);
                    }
                };

                ImageHelper.displayDefaultImageWithListener(coverPhoto.getThumbnail_url(), imageView, defaultImageLoadingListener);

            } else {
                imageProgressBar.setVisibility(View.GONE);
            }

            return rootView;
        }
    }

    /**
     * Builds one gallery page per cover photo on demand. The inflated view is added to the
     * container and also returned as the page key, which is why isViewFromObject compares by
     * identity.
     */
    private class SliderAdapter extends PagerAdapter {

        List<CoverPhotoBean> coverPhoto;
        ProgressBar imageProgressBar;

        SliderAdapter(List<CoverPhotoBean> imageName) {
            this.coverPhoto = imageName;
        }

        @Override
        public int getCount() {
            // The page count is the size of the list; an empty list gives no pages.
            return this.coverPhoto.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, then attached by the addView call below, as PagerAdapter
            // expects instantiateItem to do.
            View view = inflater.inflate(R.layout.fragment_item_gallery_image,
                    null);

            ImageView imageView = view
                    .findViewById(R.id.item_gallery_image);
            // Each new page replaces this field, and the listener below reads the field when a
            // load event fires.
            imageProgressBar = view.findViewById(R.id.pbImageLoadingGallery);

            if (!StringUtils.isBlank(coverPhoto.get(position).getThumbnail_url())) {
                ImageLoadingListener defaultImageLoadingListener = new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProgressBar.setVisibility(View.GONE);
                    }
                };
                ImageHelper.displayDefaultImageWithListener(coverPhoto.get(position).getThumbnail_url(), imageView, defaultImageLoadingListener);
            } else {
                imageProgressBar.setVisibility(View.GONE);
            }
            container.addView(view);
            return view;
        }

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
     * Loads the messages of one conversation in the background, but only after an observed
     * broadcast for that conversation has supplied the ids of the items that changed.
     */
    private static class MessagesLoader extends BaseLoader<DiscussionMessage> {

        /**
         * Set once, when the loader is created, and passed unchanged to every query.
         */
        private Date lastSyncDate = new Date();
        private final String mConversationId;
        /**
         * Read at each load rather than copied, so the loader always uses the caller's current
         * paging position.
         */
        private final OffsetCounter offset;
        /**
         * Holds up to ten item ids from the latest matching broadcast; slots past
         * lastSyncItemsCount are null.
         */
        private final String[] lastSyncItems = new String[10];
        /**
         * -1 means no broadcast yet and 0 means a broadcast with no items; either way
         * loadInBackground returns an empty list.
         */
        private int lastSyncItemsCount = -1;

        public MessagesLoader(Context context, String conversationId, OffsetCounter offset) {
            super(context);
            this.mConversationId = conversationId;
            this.offset = offset;
        }

        @Override
        public List<DiscussionMessage> loadInBackground() {
            // For example, a first load before any broadcast returns an empty list without
            // touching the data context. After a broadcast with 3 ids, the count is 3, so the
            // conversation is marked read and the query gets the offset, lastSyncDate, the id
            // array and 3.
            if (lastSyncItemsCount <= 0) {
                return new ArrayList<DiscussionMessage>();
            }
            // The conversation is marked read on every load that passes the guard, before the
            // messages are fetched.
            AppDelegate.getDataContext().markAsReadDiscussion(mConversationId);
            return AppDelegate.getDataContext().getDiscussionMessages(mConversationId, offset.getOffset(), lastSyncDate, lastSyncItems, lastSyncItemsCount);
        }

        @Override
        protected BroadcastReceiver createObserver() {
            // The observer is tied to this loader and the DISCUSSION_MESSAGES action. isChanged
            // decides whether a received broadcast should make the loader reload.
            return new BaseObserver<List<DiscussionMessage>>(this, "com.obvomex.ObvoMex.intent.action.DISCUSSION_MESSAGES") {
                @Override
                protected boolean isChanged(Intent intent) {
                    try {
                        String discussionId = intent.getStringExtra("groupID");
                        String[] items = intent.getStringArrayExtra("items");
                        // Broadcasts for other conversations are ignored and leave the stored ids
                        // as they were.
                        if (!mConversationId.equals(discussionId))
                            return false;
                        // The slots are cleared first so that no ids from an earlier broadcast
                        // remain. For example, 5 stored ids followed by a broadcast of 2 leaves
                        // slots 2 to 4 null.
                        Arrays.fill(lastSyncItems, null);
                        lastSyncItemsCount = items.length;
                        if (lastSyncItemsCount > 0) {
                            System.arraycopy(items, 0, lastSyncItems, 0, items.length);
                        }
                        // At this point the ids already match, so a matching broadcast always
                        // reports a change.
                        return mConversationId.equals(discussionId);
                    } catch (Exception ex) {
                        AndroidLogger.logAAPMessage(ex.getMessage());
                    }
                    return false;
                }
            };
        }


    }

    /**
     * Keeps the WebView from navigating by itself: every URL goes to AppUtils.openUrl with the
     * application context.
     */
    class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.openUrl(AppDelegate.getAppContext(), url, true, true, null);
            // Returning true means the WebView does not load the URL itself.
            return true;
        }
    }


    /**
     * Gives MessagesLoader the current paging offset, queried at each background load.
     */
    private interface OffsetCounter {
        int getOffset();
    }


}
