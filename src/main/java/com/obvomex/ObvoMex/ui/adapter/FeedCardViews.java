/*
 * Holds the views of one feed-card row and fills them from either a NewsFeedItem card or a forum
 * Group post, turning sections on and off according to the card type. One class serves both row
 * layouts, so any view may be missing, and each helper checks for null first. Rows are recycled
 * between cards of different types and kinds, so each bind sets every view it governs to shown or
 * hidden, not only the views it needs. setListeners is called separately from bind and gives the
 * same click listener to every tappable id, leaving the screen to decide what a tap does.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.widget.TagView;
import com.obvomex.ObvoMex.ui.widget.lock.LockLayout;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.List;
import java.util.Locale;

/**
 * The views of one card row (layout item_feed_card, or item_feed_card_grid for a product in the
 * merchandise grid) and how a feed card or a forum post is shown in them. Every tappable view is
 * reported to the list's OnSubItemClickListener with the row's item and position; a long press
 * on the like icon goes to its OnSubItemLongClickListener. What a tap does is the screen's affair.
 */
class FeedCardViews {

    /** The tappable views of a card row. */
    private static final int[] CLICKABLE_IDS = {
            R.id.cardLayout, R.id.cardLayoutGrid, R.id.user_title_layout, R.id.ivUserPicture, R.id.tvUserName,
            R.id.ivCardActionMenu, R.id.ivImage, R.id.ivVideoPlayerState, R.id.audioImageLayout, R.id.tvTitle,
            R.id.tvCaption, R.id.btnCallToAction, R.id.btnBuy, R.id.btnReward, R.id.btnStartQuiz,
            R.id.btnJoinLiveChat, R.id.btnvote, R.id.ivLike, R.id.like_count_bar_layout, R.id.ivComment,
            R.id.tv_comment, R.id.ivFavorite, R.id.tv_translate, R.id.rl_attachment_container, R.id.iv_more_options,
            R.id.message_more};

    /** The tappable views only some card types show (a forum post none): the actions of their type. */
    private static final int[] TYPE_VIEW_IDS = {
            R.id.btnviewDetail, R.id.layout_who_view, R.id.btnViewGallery, R.id.btn_download, R.id.btnAddToPlaylist,
            R.id.btnListenToPlaylist, R.id.tv_vip_discount_info, R.id.btnCompleteQuiz, R.id.btnCallToActionViewSeries,
            R.id.btnCallToActionPhoto, R.id.btnCallToActionVideo, R.id.btnCallToActionGIF, R.id.btnCallToActionGallery,
            R.id.gifiImage_blur};

    /**
     * Looked up once in the constructor. Any of these may be null when the inflated layout lacks
     * that id, which is why every use checks first.
     */
    final View root;
    final TextView tvUserName, tvUserLevel, tvTitle, tvCaption, tvSaleTime, tvLikeCount, tvComment, tvTranslate;
    final ImageView ivUserPicture, ivImage, ivVideoPlayerState, ivAudioPlayerState, ivLike, ivFavorite, ivMoreOptions;
    final View audioImageLayout, pollLayout, tagsLayout, attachmentLayout, lockedLayout;
    final RadioGroup rgPollOptions;
    final RoundProgress progress;
    final Button btnCallToAction, btnBuy, btnReward, btnStartQuiz, btnJoinLiveChat;

    FeedCardViews(View root) {
        this.root = root;
        tvUserName = root.findViewById(R.id.tvUserName);
        tvUserLevel = root.findViewById(R.id.tvUserLevel);
        tvTitle = root.findViewById(R.id.tvTitle);
        tvCaption = root.findViewById(R.id.tvCaption);
        tvSaleTime = root.findViewById(R.id.tvSaleTime);
        tvLikeCount = root.findViewById(R.id.tvLikeCount);
        tvComment = root.findViewById(R.id.tv_comment);
        tvTranslate = root.findViewById(R.id.tv_translate);
        ivUserPicture = root.findViewById(R.id.ivUserPicture);
        ivImage = root.findViewById(R.id.ivImage);
        ivVideoPlayerState = root.findViewById(R.id.ivVideoPlayerState);
        ivAudioPlayerState = root.findViewById(R.id.ivAudioPlayerState);
        ivLike = root.findViewById(R.id.ivLike);
        ivFavorite = root.findViewById(R.id.ivFavorite);
        ivMoreOptions = root.findViewById(R.id.iv_more_options);
        audioImageLayout = root.findViewById(R.id.audioImageLayout);
        pollLayout = root.findViewById(R.id.ll_poll);
        tagsLayout = root.findViewById(R.id.ll_tags);
        attachmentLayout = root.findViewById(R.id.rl_attachment_container);
        lockedLayout = root.findViewById(R.id.locked_layout);
        rgPollOptions = root.findViewById(R.id.rg_poll_options);
        progress = root.findViewById(R.id.blue_progress_bar);
        btnCallToAction = root.findViewById(R.id.btnCallToAction);
        btnBuy = root.findViewById(R.id.btnBuy);
        btnReward = root.findViewById(R.id.btnReward);
        btnStartQuiz = root.findViewById(R.id.btnStartQuiz);
        btnJoinLiveChat = root.findViewById(R.id.btnJoinLiveChat);
    }

    /** Sends taps (and the like icon's long press) on this row to the listeners. */
    <T> void setListeners(final T item, final int position, final OnSubItemClickListener<T> click,
                          final OnSubItemLongClickListener<T> longClick) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    click.onClick(v, item, position);
                }
            }
        };
        // Type-only views are wired even when hidden, so a later bind that shows one needs no new
        // listener.
        for (int[] ids : new int[][]{CLICKABLE_IDS, TYPE_VIEW_IDS}) {
            for (int id : ids) {
                // The root itself carries one of these ids when it is the card layout, so it is
                // checked before its children are searched.
                View v = root.getId() == id ? root : root.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(onClick);
                }
            }
        }
        if (ivLike != null) {
            ivLike.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns false when no long-click listener is set, so the press is not
                    // consumed.
                    return longClick != null && longClick.onLongClick(v, item, position);
                }
            });
        }
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows or hides the row's view with this id, labelled with the text when shown and one is given. */
    private View show(int id, boolean visible, CharSequence text) {
        // Looked up on every call rather than cached, so it also works for ids that have no field.
        // A missing id gives null and is ignored.
        View view = root.findViewById(id);
        show(view, visible);
        // Text is set only on shown TextViews, Buttons included. A null text keeps the label the
        // layout already has.
        if (visible && text != null && view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return view;
    }

    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            // Hidden when the text is null or empty, so an absent value leaves no blank line.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private static void loadImage(ImageView view, String url) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // A null or empty URL hides the view instead of loading. The previous drawable stays
            // in place but cannot be seen.
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            Glide.with(view.getContext()).load(url).into(view);
        }
    }

    private void showCounts(int likes, boolean liked, int comments, boolean favorite) {
        Context context = root.getContext();
        if (tvLikeCount != null) {
            // getQuantityString chooses the plural form by the count and also passes the count
            // into the text, so 1 like and 5 likes get different wording.
            tvLikeCount.setText(context.getResources().getQuantityString(R.plurals.feed_like_count, likes, likes));
        }
        if (tvComment != null) {
            tvComment.setText(context.getResources().getQuantityString(R.plurals.feed_comment_count, comments, comments));
        }
        if (ivLike != null) {
            ivLike.setSelected(liked);
            ivLike.setImageResource(liked ? R.drawable.ic_feed_liked : R.drawable.ic_feed_like);
        }
        if (ivFavorite != null) {
            ivFavorite.setSelected(favorite);
            ivFavorite.setImageResource(favorite ? R.drawable.ic_feed_favorited : R.drawable.ic_feed_favorite);
        }
    }

    /** Shows a feed card: its source, picture, texts, the buttons its type calls for, and its counts. */
    void bind(NewsFeedItem item) {
        NewsFeedItemContent content = item.getContent();
        // Lowercased with Locale.US, so the comparisons below ignore case and do not depend on the
        // device language. A null type becomes empty and matches no type.
        String type = item.getType() == null ? "" : item.getType().toLowerCase(Locale.US);
        if (item.getThemeInfo() != null) {
            setText(tvUserName, item.getThemeInfo().getName());
            loadImage(ivUserPicture, item.getThemeInfo().getLogo_image());
        } else {
            setText(tvUserName, null);
            show(ivUserPicture, false);
        }
        // Cleared before setCardProfileBarInCaseOfAd receives the profile views, so what remains
        // afterwards comes from that call and not from a recycled row.
        setText(tvUserLevel, null);
        FeedForumParentAdapter.setCardProfileBarInCaseOfAd(item, tvUserLevel, tvUserName, ivUserPicture, null);
        // Tags, attachment and translate belong to forum posts and are hidden here. bind(Response)
        // shows tags again when the card has forum groups.
        show(tagsLayout, false);
        show(attachmentLayout, false);
        show(tvTranslate, false);

        String image = null;
        if (content != null) {
            image = content.getCard_image();
            // The card image comes first. Only when it is empty is the original URL of the
            // content's photo used, and with neither the image view is hidden.
            if (TextUtils.isEmpty(image) && content.getImages() != null && content.getImages().getPhoto() != null) {
                image = content.getImages().getPhoto().getOriginalUrl();
            }
        }
        loadImage(ivImage, image);
        // An empty title falls back to the content's name. With no content, both title and caption
        // are hidden.
        setText(tvTitle, content == null ? null : (TextUtils.isEmpty(content.getTitle()) ? content.getName() : content.getTitle()));
        setText(tvCaption, content == null ? null : content.getCaption());

        // These types count as video: they show the play icon, and every one except plain video
        // also shows the who-watched layout in bindTypeActions.
        boolean video = type.equals("video") || type.equals("movie") || type.equals("episode")
                || type.equals("seasonextra") || type.equals("movieextra");
        boolean audio = type.equals("audiotrack") || type.equals("album") || type.equals("playlist");
        boolean product = type.equals("product");
        boolean poll = type.equals("poll");
        // && binds tighter than ||. A chat card is any type containing "chat", or any card whose
        // content has a live chat created and a true status.
        boolean chat = type.contains("chat") || content != null && content.isLive_chat_created() && content.isStatus();
        boolean quiz = type.equals("quiz") || type.equals("trivia");
        show(ivVideoPlayerState, video);
        show(audioImageLayout, audio);
        if (audio && content != null) {
            if (ivAudioPlayerState != null) {
                // The play or pause icon follows the content's playing flag, and the round
                // progress gets its maximum and current time, so an audio row redraws its playback
                // state on each bind.
                ivAudioPlayerState.setImageResource(content.isPlaying() ? R.drawable.media_pause_icon : R.drawable.media_play_icon);
            }
            if (progress != null) {
                progress.setMax(content.getProgressMaxTime());
                progress.setProgress(content.getProgressTimeChanged());
            }
        }
        show(btnBuy, product);
        if (product && btnBuy != null) {
            // A card is sold out when its content is flagged sold out or its deal has expired. A
            // card with no content does not count as sold out here.
            boolean soldOut = content != null && (content.isIs_sold_out() || content.isDealExpired());
            btnBuy.setEnabled(!soldOut && !item.isSaleEnded() && !item.isPurchased());
            // The label is chosen in this order: purchased, then sold out or sale ended, then buy.
            // For example, a purchased item whose sale has ended reads purchased, and the button
            // is disabled.
            btnBuy.setText(item.isPurchased() ? R.string.feed_card_purchased
                    : soldOut || item.isSaleEnded() ? R.string.feed_card_sold_out : R.string.feed_card_buy);
        }
        showSaleTimeLeft(item);
        show(btnReward, type.equals("reward"));
        show(ivMoreOptions, content != null && content.isSelf_published() && item.isSelfCreated());
        MainUser user = AppSession.getInstance().getMainUser();
        // A quiz counts as done when the signed-in user has completed this card and the card
        // carries no instant reward; the complete-quiz view then replaces the start button. With
        // no signed-in user, the start button shows.
        boolean quizDone = quiz && user != null && user.hasFeedCompleted(item.getId()) && content != null && content.getInstantReward() == null;
        show(btnStartQuiz, quiz && !quizDone);
        show(R.id.btnCompleteQuiz, quizDone, null);
        show(btnJoinLiveChat, chat);
        // Only cards that are not audio, product, poll or chat, and that have a non-empty call to
        // action, may show a call-to-action button.
        bindTypeActions(item, type, video, !audio && !product && !poll && !chat && content != null && !TextUtils.isEmpty(content.getCallToAction()));
        bindPoll(poll ? content : null);
        // Only a LockLayout can decide whether a card is locked; any other view, or none, counts
        // as unlocked. So the GIF blur shows only for a locked GIF card.
        boolean locked = lockedLayout instanceof LockLayout && ((LockLayout) lockedLayout).checkLockCondition(item);
        show(R.id.gifiImage_blur, type.equals("gif") && locked, null);
        // has_liked is an int flag, and only the value 1 counts as liked.
        showCounts(item.getLikes_count(), item.getHas_liked() == 1, item.getTotalComments(), item.is_favorite());
    }

    /**
     * The actions only some card types have, each shown for its type: the call to action (the
     * button of a photo, video, GIF or gallery card its own, none on a movie), a deal's details, a
     * gallery, an audio track's download and add to playlist, an album's or playlist's listen, who
     * watched a movie or series, a series' view and a product's VIP discount.
     */
    private void bindTypeActions(NewsFeedItem item, String type, boolean video, boolean hasCallToAction) {
        Context context = root.getContext();
        NewsFeedItemContent content = item.getContent();
        boolean deal = type.equals("deal");
        boolean gallery = type.equals("photo") && content != null && content.getChild_card_type() == 1;
        boolean collection = item.isAudioAlbum() || item.isAudioPlaylist();
        boolean track = type.equals("audiotrack") && !collection;
        // Picks which of the five call-to-action buttons this type uses: the gallery or photo
        // button for photo cards, the GIF and video buttons for those types, and the plain button
        // for every other type.
        int ctaId = type.equals("photo") ? (gallery ? R.id.btnCallToActionGallery : R.id.btnCallToActionPhoto)
                : type.equals("gif") ? R.id.btnCallToActionGIF : type.equals("video") ? R.id.btnCallToActionVideo : R.id.btnCallToAction;
        // Deals never show it, since they use the detail button, and among the video types only
        // plain video may. For example, a movie with a call to action shows none.
        boolean cta = hasCallToAction && !deal && (!video || type.equals("video"));
        for (int id : new int[]{R.id.btnCallToAction, R.id.btnCallToActionPhoto, R.id.btnCallToActionVideo, R.id.btnCallToActionGIF, R.id.btnCallToActionGallery}) {
            // Every candidate is set on each bind so that only the chosen one stays visible.
            // content is non-null whenever cta is true, because hasCallToAction requires it.
            show(id, cta && id == ctaId, cta ? content.getCallToAction() : null);
        }
        // The detail button uses the content's call-to-action text, falling back to the
        // view-detail string when there is none.
        show(R.id.btnviewDetail, deal, content == null || TextUtils.isEmpty(content.getCallToAction())
                ? context.getString(R.string.cta_lable_view_detail) : content.getCallToAction());
        // The label joins the view_gallery text, the image count and the photos text with spaces.
        // It is built only for galleries, where content is known to be non-null.
        show(R.id.btnViewGallery, gallery, gallery ? context.getString(R.string.view_gallery) + " "
                + content.getGallery_images_count() + " " + context.getString(R.string.photos) : null);
        show(R.id.btn_download, track, null);
        show(R.id.btnAddToPlaylist, track, null);
        // The download progress bar shows only while a track is downloading, and its percent is
        // applied only if the view is a ProgressBar.
        View download = show(R.id.progress_download, track && item.isDownloading(), null);
        if (download instanceof ProgressBar) {
            ((ProgressBar) download).setProgress(item.getPercent());
        }
        // Albums and playlists share one button, whose label says which one it is. The album
        // wording takes its name from AppUtils.getAlbumDynamicName.
        show(R.id.btnListenToPlaylist, collection, item.isAudioPlaylist() ? context.getString(R.string.listen_to_playlist)
                : context.getString(R.string.listen_to_album, AppUtils.getAlbumDynamicName(context)));
        // && binds before ||. Video types other than plain video, series, and any type starting
        // with "season" show the who-watched layout.
        show(R.id.layout_who_view, video && !type.equals("video") || type.equals("series") || type.startsWith("season"), null);
        show(R.id.btnCallToActionViewSeries, type.equals("series"), null);
        NewsFeedItemContent.VipDiscountInfo vip = type.equals("product") && content != null ? content.getVip_discount_info() : null;
        // The VIP line needs a product whose discount info is available with a percentage above 0;
        // for example, 15 shows and 0 hides.
        show(R.id.tv_vip_discount_info, vip != null && vip.isVip_discount_available() && vip.getDiscount_percentage() > 0, vip == null ? null
                : context.getString(R.string.feed_card_vip_discount, AppUtils.formatPriceWithOutCurrency(vip.getDiscount_percentage())));
    }

    /** The options of a poll card; checking one records it as the card's chosen option. */
    private void bindPoll(final NewsFeedItemContent content) {
        // Visibility follows whether content is non-null, so passing null hides the poll for cards
        // that are not polls.
        show(pollLayout, content != null);
        if (rgPollOptions == null || content == null) {
            return;
        }
        // The listener is removed before the options are cleared and rebuilt, so checking the
        // saved choice while restoring it does not write back into content.
        rgPollOptions.setOnCheckedChangeListener(null);
        rgPollOptions.removeAllViews();
        List<PollsOptionContent> options = content.getOptions();
        if (options == null) {
            return;
        }
        for (PollsOptionContent option : options) {
            RadioButton button = new RadioButton(rgPollOptions.getContext());
            // RadioGroup tracks its checked button by id, so each new button needs a unique one.
            button.setId(View.generateViewId());
            // The option id is kept in the tag, and the listener reads it back as a Long.
            button.setTag(option.get_id());
            // A positive percentage is appended after two spaces, for example "Yes  40%"; at 0
            // only the description shows.
            button.setText(option.getPercentage() > 0
                    ? option.getDescription() + "  " + option.getPercentage() + "%" : option.getDescription());
            rgPollOptions.addView(button);
            // The saved choice is checked before the listener is attached, so it does not count as
            // a new choice.
            if (option.get_id() == content.getChoosen_poll_option_id()) {
                button.setChecked(true);
            }
        }
        rgPollOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View checked = group.findViewById(checkedId);
                if (checked != null) {
                    // The choice is stored only on the content object held by the card.
                    content.setChoosen_poll_option_id((Long) checked.getTag());
                }
            }
        });
    }

    /** The countdown of a product on sale: the time left, or nothing once the sale is over. */
    void showSaleTimeLeft(NewsFeedItem item) {
        if (tvSaleTime == null) {
            return;
        }
        long left = item.getSaleEndTimeLeft();
        if (!item.isProduct() || item.isSaleEnded() || left <= 0) {
            tvSaleTime.setVisibility(View.GONE);
            return;
        }
        // Converts milliseconds to seconds, then to hours, minutes and seconds. For example,
        // 3,725,000 ms is 3725 s, shown as 01:02:05. Hours are not capped at 24, so 100 hours
        // reads 100:00:00.
        long seconds = left / 1000;
        tvSaleTime.setVisibility(View.VISIBLE);
        tvSaleTime.setText(root.getContext().getString(R.string.feed_card_sale_ends,
                String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60)));
    }

    /** Shows a forum post: its author, text, picture, its groups as tags, and its counts. */
    void bind(Group group, final int position, final TagView.OnTagClickListener onTagClickListener) {
        if (group.getCreatedBy() != null) {
            setText(tvUserName, group.getCreatedBy().getDisplayName());
            loadImage(ivUserPicture, group.getCreatedBy().getAvatar_thumb());
        } else {
            setText(tvUserName, null);
            show(ivUserPicture, false);
        }
        setText(tvUserLevel, null);
        setText(tvTitle, group.isTranslated() ? group.getTranslatedText() : group.getName());
        setText(tvCaption, null);
        loadImage(ivImage, group.hasPhoto() ? group.getImgThumbUrl() : null);
        show(attachmentLayout, group.hasPhoto() || group.hasVideo());
        show(ivVideoPlayerState, group.hasVideo());
        show(tvTranslate, !TextUtils.isEmpty(group.getName()));
        show(ivMoreOptions, true);
        // Views that only feed cards use are hidden explicitly, because the row may last have
        // shown a feed card.
        for (View v : new View[]{audioImageLayout, btnBuy, tvSaleTime, btnReward, btnStartQuiz, btnJoinLiveChat, btnCallToAction, pollLayout, lockedLayout}) {
            show(v, false);
        }
        for (int id : TYPE_VIEW_IDS) {
            show(id, false, null);
        }
        show(R.id.progress_download, false, null);
        // Rebuilding the tag strip here hides it when the post has no groups, so a recycled row's
        // tags do not linger.
        bindTags(group.getForum_groups(), position, onTagClickListener);
        showCounts(group.getLikes(), group.isLikedBy(), group.getMessagesCount(), group.isIs_favorite());
    }

    /** The groups a post belongs to, as tags that report a tap. */
    private void bindTags(List<GroupItem> groups, final int position, final TagView.OnTagClickListener listener) {
        // Tags need a LinearLayout to hold them; any other view, or a missing one, leaves tags
        // untouched.
        if (!(tagsLayout instanceof LinearLayout)) {
            return;
        }
        LinearLayout tags = (LinearLayout) tagsLayout;
        // Old tags of a recycled row are removed before the early return, so an empty group list
        // leaves none behind.
        tags.removeAllViews();
        if (groups == null || groups.isEmpty()) {
            tags.setVisibility(View.GONE);
            return;
        }
        tags.setVisibility(View.VISIBLE);
        for (final GroupItem groupItem : groups) {
            TextView tag = new TextView(tags.getContext());
            tag.setText(groupItem.getTitle());
            tag.setBackgroundResource(R.drawable.bg_feed_tag);
            // Converts 6 dp to pixels. At density 2 that is 12 px at the sides and between tags,
            // and 6 px at top and bottom.
            int pad = (int) (6 * tags.getResources().getDisplayMetrics().density);
            tag.setPadding(pad, pad / 2, pad, pad / 2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(pad);
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the tapped group with the row position that was bound at the
                        // time.
                        listener.onTagClick(groupItem, position);
                    }
                }
            });
            tags.addView(tag, params);
        }
    }

    /** Shows whichever kind the row holds. */
    void bind(Response item, int position, TagView.OnTagClickListener onTagClickListener) {
        if (item instanceof NewsFeedItem) {
            bind((NewsFeedItem) item);
            // bind hid the tag strip, so feed cards with forum groups get it rebuilt here; for
            // other cards it stays hidden. Any other kind of Response leaves the row as it was.
            if (((NewsFeedItem) item).getForum_groups() != null) {
                bindTags(((NewsFeedItem) item).getForum_groups(), position, onTagClickListener);
            }
        } else if (item instanceof Group) {
            bind((Group) item, position, onTagClickListener);
        }
    }
}
