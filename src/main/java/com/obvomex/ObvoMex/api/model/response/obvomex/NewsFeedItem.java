/*
 * PARSER turns one card's JSON into this object through parseGson, with the SerializedName keys
 * driving the mapping; the other fields are changed through setters or public assignment after
 * parsing. Several getters create and store an empty list or object on first use, so they never
 * return null, while the rest return raw values. getUnlockType asks AppSession for the signed-in
 * user on every call. Like and comment counters are adjusted in place with a floor of zero, and
 * equals and hashCode use only the id, so a re-parsed copy of a card matches the old one in lists
 * and sets.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.Stripe_Metadatas;
import com.obvomex.ObvoMex.billing.CustomSku;
import com.obvomex.ObvoMex.enums.LikeType;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One card of a feed: its type ("video", "photo", "audiotrack", "article", "poll", ...), its
 * content, the theme it is drawn with, its audience limits and its like, comment and favourite
 * state. The public fields and the non-serialized ones are screen state, not server data.
 */
public class NewsFeedItem extends Response {

    public static final APIParsingModule<NewsFeedItem> PARSER = new APIParsingModule<NewsFeedItem>() {
        @Override
        public NewsFeedItem parse(RequestType requestType, JSONObject jsonObject, RestError restError) {
            return parseGson(jsonObject, restError, NewsFeedItem.class);
        }
    };

    /**
     * Accepts either "id" or "_id" from the JSON; getId and get_id return the same value. equals
     * and hashCode rely on it, so a card parsed without either key equals only itself.
     */
    @SerializedName(value = "id", alternate = {"_id"})
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("slug")
    private String slug;
    @SerializedName("content")
    private NewsFeedItemContent content;
    @SerializedName("theme_info")
    private NewsFeedThemeInfo themeInfo;
    /**
     * The raw lock value from the server; getUnlockType may report 0 in its place for content the
     * user has unlocked, so read it through the getter.
     */
    @SerializedName("unlock_type")
    private int unlockType;
    @SerializedName("unlock_type1")
    private int unlockType1;
    @SerializedName("access")
    private Access access;
    @SerializedName("access_control")
    private AccessControlBean accessControl;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("stripe_metadatas")
    private List<Stripe_Metadatas> stripe_metadatas;
    @SerializedName("afty_discussion_id")
    private String aftyDiscussionId;
    @SerializedName("total_comments")
    private int totalComments;
    /**
     * Changed locally by increaseLikeCount and decreaseLikeCount, so it can differ from the
     * server's figure until the card is parsed again.
     */
    @SerializedName("likes_count")
    private int likes_count;
    /**
     * An int flag rather than a boolean: isLikedBy treats only the value 1 as liked, and any other
     * number falls through to the liked_by list check.
     */
    @SerializedName("has_liked")
    private int has_liked;
    @SerializedName("is_favorite")
    private boolean is_favorite;
    /**
     * Can be null after parsing; getLikeType substitutes LikeType.LIKE, so compare through the
     * getter rather than the field.
     */
    @SerializedName("like_type")
    private LikeType likeType;
    @SerializedName("like_frequency")
    private LikeFrequency likeFrequency;
    @SerializedName("liked_by")
    private ArrayList<LikeUser> likedByUsers;
    @SerializedName("meta_tags")
    private MetaTags meta_tags;
    @SerializedName("forum_groups")
    private ArrayList<GroupItem> forum_groups;
    @SerializedName("location")
    private LocationBean location;
    @SerializedName("age")
    private AgeBean age;
    @SerializedName("gender")
    private GenderBean gender;
    @SerializedName("device")
    private DeviceBean device;
    @SerializedName("countries")
    private List<String> countries;
    @SerializedName("start_date")
    private String start_date;
    @SerializedName("end_date")
    private String end_date;
    @SerializedName("card_date")
    private String card_date;
    @SerializedName("last_update_time")
    private String lastUpdateTime;
    @SerializedName("featured")
    private boolean featured;
    /**
     * Starts as true; a value in the JSON replaces it when present.
     */
    @SerializedName("commenting_on")
    private boolean commenting_on = true;
    @SerializedName("self_created")
    private boolean selfCreated;
    @SerializedName("audio_album")
    private boolean audio_album;
    @SerializedName("audio_playlist")
    private boolean audio_playlist;
    /**
     * isOfSameFeedTopic calls contains with the int argument boxed to Integer, so matching is by
     * value.
     */
    @SerializedName("featured_feed_ids")
    private List<Integer> featured_feed_ids;
    @SerializedName("video_shopping")
    private boolean video_shopping;
    /**
     * Each VideoMerchandise holds its own lists of merchandise cards; either group may be null.
     */
    @SerializedName("custom_time_video_merchandise")
    private VideoMerchandise custom_time_video_merchandise;
    @SerializedName("start_to_end_video_merchandise")
    private VideoMerchandise start_to_end_video_merchandise;
    /**
     * Offsets are split into minutes and seconds; to get seconds, compute min * 60 + sec, so 1 min
     * 30 sec gives 90.
     */
    @SerializedName("start_time_min")
    private int start_time_min;
    @SerializedName("start_time_sec")
    private int start_time_sec;
    @SerializedName("end_time_min")
    private int end_time_min;
    @SerializedName("end_time_sec")
    private int end_time_sec;
    @SerializedName("learn_more_url")
    private String learn_more_url;
    @SerializedName("live_broadcast_url")
    private String live_broadcast_url;
    @SerializedName("stream_url")
    private String stream_url;
    @SerializedName("friend_view_count")
    private int friend_view_count;
    @SerializedName("feed_image_width")
    private int feed_image_width;
    @SerializedName("feed_image_height")
    private int feed_image_height;
    @SerializedName("schedule_builder_item_id")
    private int scheduleBuilderItemId;
    /** An episode's (or season extra's) series and season. */
    @SerializedName("series_id")
    private long seriesId;
    @SerializedName("season_id")
    private long seasonId;
    @SerializedName("custom_article_rows")
    private List<CustomArticleRows> custom_article_rows;
    @SerializedName("deal_detail")
    private DealDetailBean dealDetailBean;

    /**
     * These fields have no SerializedName and are changed through their setters, for example
     * setPurchased and setSaleEndTimeLeft.
     */
    private boolean purchased;
    private boolean product;
    private boolean saleEnded;
    private long saleEndTimeLeft;
    private boolean isDownloading;
    private int percent;
    private boolean doRefreshImages = true;
    private int positionOfVideoPlayedonVizbee;
    private boolean singleVideoItem;
    private String singleVideoThumbUrl;
    private String singleVideoTitle;
    /**
     * transient keeps these bitmaps and the SKU out of Gson and Java serialization alike, so they
     * must be set again on a card rebuilt from JSON.
     */
    private transient Bitmap singleVideoThumb;
    private transient CustomSku sku;
    @SerializedName("group_view_count")
    private int group_view_count;
    @SerializedName("donors_count")
    private String donors_count;
    @SerializedName("raised_amount")
    private String raised_amount;
    private String singleVideoTopic;

    /**
     * Public screen state. bitmapImage and the four token fields are transient and so are skipped
     * by serialization; playableUrl, urlNotFound, isExistingFile and quizShareText are not
     * transient.
     */
    public transient Bitmap bitmapImage;
    public String playableUrl;
    public boolean urlNotFound;
    public boolean isExistingFile;
    public String quizShareText;
    public transient int audioToken;
    public transient int waveformToken;
    public transient int largeImgToken;
    public transient int thumbImageToken;

    public String getId() {
        return id;
    }

    /**
     * Returns the same field as getId; set_id writes it.
     */
    public String get_id() {
        return id;
    }

    public void set_id(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSlug() {
        return slug;
    }

    public NewsFeedItemContent getContent() {
        return content;
    }

    public void setContent(NewsFeedItemContent content) {
        this.content = content;
    }

    public NewsFeedThemeInfo getThemeInfo() {
        return themeInfo;
    }

    public void setTheme_info(NewsFeedThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    /** A card the signed-in user has unlocked (spent its coins on, whatever its lock) is open to them. */
    public int getUnlockType() {
        // Checked on every call, so the result follows AppSession's current user: signing out or
        // switching user can change it while the card stays the same. Example: with unlockType 2
        // and an id the user has unlocked, this gives 0; with no signed-in user it gives 2.
        MainUser user = AppSession.getInstance().getMainUser();
        if (user != null && user.hasUnlockedContent(id)) return 0;
        return unlockType;
    }

    public int getUnlockType1() {
        return unlockType1;
    }

    public Access getAccess() {
        return access;
    }

    /**
     * The purchase details of a locked card, when the server sends them.
     */
    public AccessControlBean getAccessControl() {
        return accessControl;
    }

    public String getProductId() {
        return productId;
    }

    public List<Stripe_Metadatas> getStripe_metadatas() {
        // Creates and stores the empty list on the first call, so anything a caller adds to it
        // stays with the card.
        if (stripe_metadatas == null) stripe_metadatas = new ArrayList<>();
        return stripe_metadatas;
    }

    public CustomSku getSku() {
        return sku;
    }

    public void setSku(CustomSku sku) {
        this.sku = sku;
    }

    public String getAftyDiscussionId() {
        return aftyDiscussionId;
    }

    public void setAftyDiscussionId(String aftyDiscussionId) {
        this.aftyDiscussionId = aftyDiscussionId;
    }

    /**
     * The picture shared for this card: its card image, else its first gallery image.
     */
    public String getAftyDiscussionImageUrl() {
        // A non-empty card_image wins; otherwise the original URL of images.photo is used; the
        // result is null when content, images or photo is missing. An empty original URL is
        // returned as it is rather than as null.
        if (content == null) return null;
        if (!TextUtils.isEmpty(content.getCard_image())) return content.getCard_image();
        return content.getImages() != null && content.getImages().getPhoto() != null ? content.getImages().getPhoto().getOriginalUrl() : null;
    }

    /**
     * The largest picture of this card, for full-screen viewing.
     */
    public String getAftyDiscussionImageUrlForLargePhoto() {
        // Prefers a non-empty original photo URL, then falls back to getAftyDiscussionImageUrl,
        // which tries card_image first. So with no photo URL the card image is used.
        if (content != null && content.getImages() != null && content.getImages().getPhoto() != null
                && !TextUtils.isEmpty(content.getImages().getPhoto().getOriginalUrl())) {
            return content.getImages().getPhoto().getOriginalUrl();
        }
        return getAftyDiscussionImageUrl();
    }

    public int getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public void increaseTotalCommentsbyOne() {
        // No upper bound and no server call; decreaseTotalComments is the way back down.
        totalComments++;
    }

    /**
     * Never below zero.
     */
    public void decreaseTotalComments(int count) {
        // Example: 3 comments minus 5 gives 0. A negative count raises the total instead.
        totalComments = Math.max(0, totalComments - count);
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public void increaseLikeCount() {
        likes_count++;
    }

    /**
     * Never below zero.
     */
    public void decreaseLikeCount() {
        if (likes_count > 0) likes_count--;
    }

    /**
     * 1 when the user has liked the card, else 0.
     */
    public int getHas_liked() {
        return has_liked;
    }

    public void setHas_liked(int has_liked) {
        this.has_liked = has_liked;
    }

    /**
     * True when this user has liked the card.
     */
    public boolean isLikedBy(String userId) {
        // has_liked equal to 1 ends the check at once. Otherwise each liked_by user's id is
        // compared with equals, so a null userId or an empty list gives false. It reads the field
        // directly and does not create the list the way getLikedByUsers does.
        if (has_liked == 1) return true;
        if (userId != null && likedByUsers != null) {
            for (LikeUser user : likedByUsers) {
                if (userId.equals(user.getId())) return true;
            }
        }
        return false;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    /**
     * The user's reaction; a plain like when the server sent none.
     */
    public LikeType getLikeType() {
        return likeType == null ? LikeType.LIKE : likeType;
    }

    public void setLikeType(LikeType likeType) {
        this.likeType = likeType;
    }

    public LikeFrequency getLikeFrequency() {
        // Creates and stores an empty LikeFrequency on first use, so counts updated on it stay
        // with this card.
        if (likeFrequency == null) likeFrequency = new LikeFrequency();
        return likeFrequency;
    }

    public void setLikeFrequency(LikeFrequency likeFrequency) {
        this.likeFrequency = likeFrequency;
    }

    public ArrayList<LikeUser> getLikedByUsers() {
        // Same lazy creation as getStripe_metadatas: the empty list is stored, so later calls
        // return the same instance.
        if (likedByUsers == null) likedByUsers = new ArrayList<>();
        return likedByUsers;
    }

    public void setLikedByUsers(ArrayList<LikeUser> likedByUsers) {
        this.likedByUsers = likedByUsers;
    }

    public MetaTags getMeta_tags() {
        // A new MetaTags has null labels, so getLableValue on it returns each key unchanged.
        if (meta_tags == null) meta_tags = new MetaTags();
        return meta_tags;
    }

    public ArrayList<GroupItem> getForum_groups() {
        if (forum_groups == null) forum_groups = new ArrayList<>();
        return forum_groups;
    }

    public LocationBean getLocation() {
        return location;
    }

    public AgeBean getAge() {
        return age;
    }

    public GenderBean getGender() {
        return gender;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public List<String> getCountries() {
        return countries;
    }

    /**
     * Never null: an unset date is DateUtils.NULL_DATE (time 0).
     */
    public Date getStartDate() {
        return ConversionHelper.parseObvomexDate(start_date);
    }

    public Date getEndDate() {
        // Parsed again from the stored string on each call; only card_date is also exposed as its
        // raw string, through getCardDateAsString.
        return ConversionHelper.parseObvomexDate(end_date);
    }

    public Date getCardDate() {
        return ConversionHelper.parseObvomexDate(card_date);
    }

    public String getCardDateAsString() {
        return card_date;
    }

    /**
     * Set only when the card has been edited.
     */
    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean getFeatured() {
        return featured;
    }

    public boolean isCommentingOn() {
        return commenting_on;
    }

    public boolean isSelfCreated() {
        return selfCreated;
    }

    public boolean isAudioAlbum() {
        return audio_album;
    }

    public boolean isAudioPlaylist() {
        return audio_playlist;
    }

    /**
     * True when the card belongs to the featured feed (topic) with this id.
     */
    public boolean isOfSameFeedTopic(int featuredFeedId) {
        // A null list means the card belongs to no featured feed, so the result is false.
        return featured_feed_ids != null && featured_feed_ids.contains(featuredFeedId);
    }

    /**
     * Advertisement cards: "photoadvertisement", "videoadvertisement", "gifadvertisement", ...
     */
    public boolean isAdCard() {
        // Only the suffix is matched, ignoring case, and a null type is not an ad. Example:
        // "VideoAdvertisement" is an ad; "advertisement_video" is not.
        return type != null && type.toLowerCase().endsWith("advertisement");
    }

    /**
     * An ad card with a link opens it in the browser and reports the tap as handled; any other
     * card is left to the normal routing.
     */
    public boolean handleAdCardClick(Activity activity, View view) {
        // Any one of four conditions returns false so that normal routing continues: not an ad, no
        // content, an empty url, or no activity.
        if (!isAdCard() || content == null || TextUtils.isEmpty(content.getUrl()) || activity == null) {
            return false;
        }
        // Any exception from starting the activity, such as no app able to handle the URL, is
        // caught and reported as not handled.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content.getUrl())));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isRestrictedByAgeOrGender() {
        // A null age or gender bean counts as unrestricted, and either restriction alone is
        // enough. GenreItem copies this result when it is built from a season card.
        return (age != null && age.isRestrictedByage()) || (gender != null && gender.isRestrictedByGender());
    }

    public boolean isVideo_shopping() {
        return video_shopping;
    }

    public VideoMerchandise getCustom_time_video_merchandise() {
        return custom_time_video_merchandise;
    }

    public VideoMerchandise getStart_to_end_video_merchandise() {
        return start_to_end_video_merchandise;
    }

    public int getStart_time_min() {
        return start_time_min;
    }

    public int getStart_time_sec() {
        return start_time_sec;
    }

    public int getEnd_time_min() {
        return end_time_min;
    }

    public int getEnd_time_sec() {
        return end_time_sec;
    }

    public boolean shouldShowLearnMoreButton() {
        // True for any non-empty learn_more_url; the form of the URL is not checked.
        return !TextUtils.isEmpty(learn_more_url);
    }

    public String getLive_broadcast_url() {
        return live_broadcast_url;
    }

    public String getStream_url() {
        return stream_url;
    }

    public int getFriend_view_count() {
        return friend_view_count;
    }

    public void setFriend_view_count(int friend_view_count) {
        this.friend_view_count = friend_view_count;
    }

    public void setGroup_view_count(int group_view_count) {
        this.group_view_count = group_view_count;
    }

    public void setDonors_count(String donors_count) {
        this.donors_count = donors_count;
    }

    public void setRaised_amount(String raised_amount) {
        this.raised_amount = raised_amount;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setSelfCreated(boolean selfCreated) {
        this.selfCreated = selfCreated;
    }

    public void setScheduleBuilderItemId(int scheduleBuilderItemId) {
        this.scheduleBuilderItemId = scheduleBuilderItemId;
    }

    public void setSingleVideoTopic(String singleVideoTopic) {
        this.singleVideoTopic = singleVideoTopic;
    }

    public int getFeed_image_width() {
        return feed_image_width;
    }

    public int getFeed_image_height() {
        return feed_image_height;
    }

    public int getScheduleBuilderItemId() {
        return scheduleBuilderItemId;
    }

    public long getSeriesId() {
        return seriesId;
    }

    public long getSeasonId() {
        return seasonId;
    }

    public List<CustomArticleRows> getCustom_article_rows() {
        return custom_article_rows;
    }

    public DealDetailBean getDealDetailBean() {
        return dealDetailBean;
    }

    public void setDealDetailBean(DealDetailBean dealDetailBean) {
        this.dealDetailBean = dealDetailBean;
    }

    /**
     * The title shown for the card: its content title, else its theme name.
     */
    public String getDisplayTitle(Context context) {
        return getDisplayTitle(context, true);
    }

    /**
     * The content title; without one, the theme name when withThemeName, else "".
     */
    public String getDisplayTitle(Context context, boolean withThemeName) {
        // Empty strings count as missing. Example: a content title of "" with theme name "News"
        // gives "News", and with withThemeName false it gives "".
        if (content != null && !TextUtils.isEmpty(content.getTitle())) return content.getTitle();
        if (withThemeName && themeInfo != null && !TextUtils.isEmpty(themeInfo.getName())) return themeInfo.getName();
        return "";
    }

    /**
     * The card type as analytics names it: the type with its first letter in upper case.
     */
    public String getTypeForClevertap() {
        // Example: "video" becomes "Video". A null or empty type gives "", which keeps
        // substring(0, 1) from throwing.
        if (TextUtils.isEmpty(type)) return "";
        return type.substring(0, 1).toUpperCase() + type.substring(1);
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setProduct(boolean product) {
        this.product = product;
    }

    public void setSaleEnded(boolean saleEnded) {
        this.saleEnded = saleEnded;
    }

    public void setSaleEndTimeLeft(long saleEndTimeLeft) {
        this.saleEndTimeLeft = saleEndTimeLeft;
    }

    public boolean isProduct() {
        return product;
    }

    public boolean isSaleEnded() {
        return saleEnded;
    }

    /** Milliseconds left of a product's sale, counted from the feed's server time. */
    public long getSaleEndTimeLeft() {
        return saleEndTimeLeft;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setDoRefreshImages(boolean doRefreshImages) {
        this.doRefreshImages = doRefreshImages;
    }

    public int getPositionOfVideoPlayedonVizbee() {
        return positionOfVideoPlayedonVizbee;
    }

    public void setPositionOfVideoPlayedonVizbee(int positionOfVideoPlayedonVizbee) {
        this.positionOfVideoPlayedonVizbee = positionOfVideoPlayedonVizbee;
    }

    public void setSingleVideoItem(boolean singleVideoItem) {
        this.singleVideoItem = singleVideoItem;
    }

    public void setSingleVideoThumb(Bitmap singleVideoThumb) {
        this.singleVideoThumb = singleVideoThumb;
    }

    public void setSingleVideoThumbUrl(String singleVideoThumbUrl) {
        this.singleVideoThumbUrl = singleVideoThumbUrl;
    }

    public void setSingleVideoTitle(String singleVideoTitle) {
        this.singleVideoTitle = singleVideoTitle;
    }

    public Bundle toBundle() {
        // All of the conversion is done by ConversionHelper.bundleFromObject; nothing here filters
        // the transient or public fields first.
        return ConversionHelper.bundleFromObject(this);
    }

    /**
     * Cards are the same card when their ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        // Only ids decide equality, so two parses of the same card with different like counts are
        // equal. The instanceof test lets a subclass instance compare equal to a NewsFeedItem with
        // the same id.
        if (this == o) return true;
        if (!(o instanceof NewsFeedItem)) return false;
        NewsFeedItem other = (NewsFeedItem) o;
        // A null id never equals another object, even one whose id is also null.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // 0 for a null id stays consistent with equals, since such a card equals only itself.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * The cost of a card that coins unlock.
     */
    public static class Access {
        /**
         * GenreItem uses this same type for its own access field, so changes here affect genres
         * too.
         */
        @SerializedName("coin_access_cost")
        private double coinAccessCost;
        @SerializedName("locked_for_trial_user")
        private boolean lockedForTrialUser;

        public double getCoinAccessCost() {
            return coinAccessCost;
        }

        public boolean isLockedForTrialUser() {
            return lockedForTrialUser;
        }
    }

    /**
     * Labels the client sets for analytics, keyed by the default label.
     */
    public static class MetaTags {
        @SerializedName("labels")
        private Map<String, String> labels;

        /**
         * The label set for this key, else the key itself.
         */
        public String getLableValue(String key) {
            // A key whose value is missing or null returns the key itself, so the default label
            // shows. Example: with labels {"Share": "Send"}, "Share" gives "Send" and "Like" gives
            // "Like".
            if (labels != null && labels.get(key) != null) return labels.get(key);
            return key;
        }
    }

    /**
     * A geofence: the card shows within radius miles of lat/lng when use_lat_lng is set.
     */
    public static class LocationBean {
        @SerializedName("use_lat_lng")
        private boolean use_lat_lng;
        /**
         * Plain doubles, so a missing coordinate reads as 0.0 rather than null; check use_lat_lng
         * before using them.
         */
        @SerializedName("lat")
        private double lat;
        @SerializedName("lng")
        private double lng;
        @SerializedName("radius")
        private double radius;

        public boolean isUse_lat_lng() {
            return use_lat_lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public double getRadius() {
            return radius;
        }
    }

    /**
     * The platforms a card is shown on.
     */
    public static class DeviceBean {
        @SerializedName("android")
        private boolean android;

        public boolean isAndroid() {
            return android;
        }
    }

    /**
     * Products shown while a video plays.
     */
    public static class VideoMerchandise {
        /**
         * The merchandise items are themselves NewsFeedItem cards, so the same parsing and
         * id-based equality apply to them; either list may be null.
         */
        @SerializedName("custom_time_merchandise_list")
        private List<NewsFeedItem> customTimeMerchandiseList;
        @SerializedName("start_to_end_merchandise_list")
        private List<NewsFeedItem> startToEndMerchandiseList;

        public List<NewsFeedItem> getCustomTimeMerchandiseList() {
            return customTimeMerchandiseList;
        }

        public List<NewsFeedItem> getStartToEndMerchandiseList() {
            return startToEndMerchandiseList;
        }
    }
}
