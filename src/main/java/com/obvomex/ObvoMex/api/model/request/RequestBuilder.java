/*
 * Builds the APIRequest for each kind of call. A static factory hands out a fresh builder, its
 * named setters store values under fixed wire keys, and build() returns the request those setters
 * filled. Setters of the typed builders return void, so they are called as statements, while the
 * inherited APIRequest.Builder setters still chain and are typed as APIRequest.Builder. Setting
 * the same key twice keeps the later value, because form values live in an insertion-ordered map.
 * Some setters read app-wide state (the device country, the stored access token, the upload-mode
 * flag) at the moment they run, and only UserBuilder overrides build() and can make it throw.
 */
package com.obvomex.ObvoMex.api.model.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.hbb20.CountryCodePicker;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.ObvoMexAppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The request builders. getBuilder() gives a plain APIRequest.Builder; the typed builders name the
 * values one kind of call sends. Their values are form values: in the query of a GET or DELETE,
 * in the JSON body otherwise. The wire keys are written out in each setter.
 */
public final class RequestBuilder {

    /**
     * The private constructor leaves only the static members. Nothing is stored at this level, so
     * builders from separate factory calls never share values.
     */
    private RequestBuilder() {
    }

    /**
     * A bare builder for calls that have no typed builder; each call returns a new instance.
     */
    public static APIRequest.Builder getBuilder() {
        return new APIRequest.Builder();
    }

    // ---------------------------------------------------------------- shared values

    /**
     * Values several content calls share: the device, the user's profile (for targeting) and the
     * paging.
     */
    public static class TargetedBuilder extends APIRequest.Builder {

        /**
         * Each setter here stores one form value under the key written in it and returns nothing.
         * A second call with the same key replaces the first value and keeps its place in the map.
         */
        public void setDeviceOs(String deviceOs) {
            setFormKeyValue("device_os", deviceOs);
        }

        /**
         * Device OS, type and id are three separate string keys, and each setter fills only its
         * own.
         */
        public void setDeviceType(String deviceType) {
            setFormKeyValue("device_type", deviceType);
        }

        public void setDeviceId(String deviceId) {
            setFormKeyValue("device_id", deviceId);
        }

        /**
         * Age is a plain string. UserBuilder adds a checked setGender(Context, String) overload
         * that writes the same "gender" key this class's setGender writes.
         */
        public void setAge(String age) {
            setFormKeyValue("age", age);
        }

        public void setGender(String gender) {
            setFormKeyValue("gender", gender);
        }

        /**
         * Both keys are always set together, so a null coordinate is stored as a null value under
         * its key rather than left out.
         */
        public void setLocation(String latitude, String longitude) {
            setFormKeyValue("latitude", latitude);
            setFormKeyValue("longitude", longitude);
        }

        /**
         * The page number is a string here, and PageBuilder.setPage writes the same "page" key.
         */
        public void setPageNumber(String pageNumber) {
            setFormKeyValue("page", pageNumber);
        }

        /**
         * The list itself is stored, not a copy, so later changes to it show in
         * getFormKeyValues().
         */
        public void setCardTypes(List<String> cardTypes) {
            setFormKeyValue("card_types", cardTypes);
        }

        public void setSearchQuery(String searchQuery) {
            setFormKeyValue("search", searchQuery);
        }

        /**
         * Group ids take a list of any element type, stored as one value.
         */
        public void setGroupIds(List<?> groupIds) {
            setFormKeyValue("group_ids", groupIds);
        }

        /**
         * These flag setters can only set true. Leaving the call out omits the key rather than
         * storing false.
         */
        public void setMainFeedOnly() {
            setFormKeyValue("main_feed_only", true);
        }

        public void doIncludeAlbumPlaylist() {
            setFormKeyValue("include_album_playlist", true);
        }

        public void setEnableFeaturedFeed() {
            setFormKeyValue("enable_featured_feed", true);
        }

        /**
         * "community_id" and "community_uuid" are two keys, and both may be set on one builder.
         */
        public void setCommunityId(String communityId) {
            setFormKeyValue("community_id", communityId);
        }

        /**
         * The notification token and platform are plain strings, stored without any check.
         */
        public void setNotificationToken(String notificationToken) {
            setFormKeyValue("notification_token", notificationToken);
        }

        public void setPlatform(String platform) {
            setFormKeyValue("platform", platform);
        }

        public void setCommunityUuid(String communityUuid) {
            setFormKeyValue("community_uuid", communityUuid);
        }

        /**
         * PaymentRequestBuilder.setSavedCardId writes this same "card_id" key, so on that builder
         * the later of the two calls wins.
         */
        public void setCardId(String cardId) {
            setFormKeyValue("card_id", cardId);
        }

        /**
         * The id is typed Object, so a number or a string id is stored unchanged.
         * ResumeCompletionRequestBuilder.setFeedID also ends up here.
         */
        public void setFeedId(Object feedId) {
            setFormKeyValue("feed_id", feedId);
        }

        /**
         * "feed_type" is separate from "feed_id"; setting one never sets the other.
         */
        public void setFeedType(String feedType) {
            setFormKeyValue("feed_type", feedType);
        }

        /**
         * RedeemRewardBuilder.setRedemption writes the same "user_id" key.
         */
        public void setUserId(String userId) {
            setFormKeyValue("user_id", userId);
        }
    }

    // ---------------------------------------------------------------- feeds and content

    public static class NewsFeedRequestBuilder extends TargetedBuilder {

        public void setFeedTopicIds(List<String> topicIds) {
            setFormKeyValue("feed_topic_ids", topicIds);
        }

        /**
         * Merchandise filter ids are Integers while topic ids are strings, and each list goes
         * under its own key.
         */
        public void setMerchandiseFilterIds(List<Integer> merchandiseFilterIds) {
            setFormKeyValue("merchandise_filter_ids", merchandiseFilterIds);
        }
    }

    public static NewsFeedRequestBuilder getNewsFeedRequestBuilder() {
        return new NewsFeedRequestBuilder();
    }

    /**
     * Adds nothing, so it behaves exactly like its parent builder. The same holds for each builder
     * below whose body is empty.
     */
    public static class FeaturedFeedBuilder extends TargetedBuilder {
    }

    public static FeaturedFeedBuilder getFeaturedFeedRequestBuilder() {
        return new FeaturedFeedBuilder();
    }

    public static class AapSearchRequestBuilder extends TargetedBuilder {
    }

    public static AapSearchRequestBuilder getAapSearchRequestBuilder() {
        return new AapSearchRequestBuilder();
    }

    public static class AapGenresRequestBuilder extends TargetedBuilder {
    }

    public static AapGenresRequestBuilder getAapGenresBuilder() {
        return new AapGenresRequestBuilder();
    }

    /**
     * The CTA rows: who the user is (VIP status and levels, level) and where the device is.
     */
    public static class CTAButttonBuilder extends TargetedBuilder {

        /**
         * The whole list goes under one key; an empty list is stored as an empty list, not
         * dropped.
         */
        public void setUserVipLevel(List<Integer> vipLevels) {
            setFormKeyValue("vip_levels", vipLevels);
        }

        public void setVipStatus(boolean isVip) {
            setFormKeyValue("is_vip", isVip);
        }

        /**
         * Typed Object, so a level number or a level name is stored unchanged.
         */
        public void setUserLevel(Object level) {
            setFormKeyValue("access_level", level);
        }

        /** the device's country (its locale's) */
        public void setCountryCode() {
            // The static field is read when this runs, so a later change to it does not reach a
            // builder that already called this. A null field value is stored as null.
            setFormKeyValue("country_code", ObvoMexAppDelegate.mDefSysCountry);
        }
    }

    public static CTAButttonBuilder getCTAButtonBuilder() {
        return new CTAButttonBuilder();
    }

    public static class HtmlWidgetBuilder extends TargetedBuilder {
    }

    public static HtmlWidgetBuilder getHtmlWidgetBuilder() {
        return new HtmlWidgetBuilder();
    }

    public static class OverlayRequestBuilder extends TargetedBuilder {
    }

    public static OverlayRequestBuilder getOverlayBuilder() {
        return new OverlayRequestBuilder();
    }

    public static class UpdateOverlayBuilder extends TargetedBuilder {
    }

    public static UpdateOverlayBuilder getUpdateOverlayBuilder() {
        return new UpdateOverlayBuilder();
    }

    public static class SingleCardRequestBuilder extends TargetedBuilder {
    }

    public static SingleCardRequestBuilder getSingleCardBuilder() {
        return new SingleCardRequestBuilder();
    }

    public static class ArticleDetailBuilder extends TargetedBuilder {
    }

    public static ArticleDetailBuilder getArticleDetailBuilder() {
        return new ArticleDetailBuilder();
    }

    public static class QuizDetailBuilder extends TargetedBuilder {
    }

    public static QuizDetailBuilder getquizDetailRequestBuilder() {
        return new QuizDetailBuilder();
    }

    public static class MoviesListingBuilder extends TargetedBuilder {

        /**
         * The filter ids list may hold any element type and is stored unchanged.
         */
        public void setFilterIds(List<?> filterIds) {
            setFormKeyValue("filter_ids", filterIds);
        }
    }

    public static MoviesListingBuilder getMoviesListingBuilder() {
        return new MoviesListingBuilder();
    }

    public static class SessionBuilder extends TargetedBuilder {
    }

    public static SessionBuilder getSessionRequestBuilder() {
        return new SessionBuilder();
    }

    public static class EpisodeBuilder extends TargetedBuilder {
    }

    public static EpisodeBuilder getEpisodesRequestBuilder() {
        return new EpisodeBuilder();
    }

    public static class ExtrasBuilder extends TargetedBuilder {
    }

    public static ExtrasBuilder getExtrasRequestBuilder() {
        return new ExtrasBuilder();
    }

    public static class FilterTypeBuilder extends TargetedBuilder {

        /**
         * Stored under "featured_feed_id", a key distinct from the inherited "feed_id", so both
         * can be present.
         */
        public void setFeaturedFeedId(Object featuredFeedId) {
            setFormKeyValue("featured_feed_id", featuredFeedId);
        }
    }

    public static FilterTypeBuilder getFilterTypeBuilder() {
        return new FilterTypeBuilder();
    }

    public static class ForceUpdateDataBuilder extends TargetedBuilder {
    }

    public static ForceUpdateDataBuilder getForceUpdateDataBuilder() {
        return new ForceUpdateDataBuilder();
    }

    public static class GetCityRequestBuilder extends TargetedBuilder {
    }

    public static GetCityRequestBuilder getCityRequestBuilder() {
        return new GetCityRequestBuilder();
    }

    public static class PollsVoteBuilder extends TargetedBuilder {

        /**
         * Sets both vote keys in one call, so this setter never stores a choice without a voter
         * id.
         */
        public void setVoteData(Object choice, Object voterId) {
            setFormKeyValue("choice", choice);
            setFormKeyValue("voter_id", voterId);
        }
    }

    public static PollsVoteBuilder getPollsVoteBuilder() {
        return new PollsVoteBuilder();
    }

    public static class RedeemRewardBuilder extends TargetedBuilder {

        /**
         * Writes "user_id" as TargetedBuilder.setUserId does, plus "ad_id". Whichever of the two
         * user-id setters runs last decides the stored value.
         */
        public void setRedemption(String userId, String adId) {
            setFormKeyValue("user_id", userId);
            setFormKeyValue("ad_id", adId);
        }
    }

    public static RedeemRewardBuilder getRedeemRewardBuilder() {
        return new RedeemRewardBuilder();
    }

    public static class FeedCompletionRequestBuilder extends TargetedBuilder {
    }

    public static FeedCompletionRequestBuilder getFeedCompletionBuilder() {
        return new FeedCompletionRequestBuilder();
    }

    public static class ResumeCompletionRequestBuilder extends TargetedBuilder {

        /**
         * Only forwards to setFeedId, so the key stays "feed_id".
         */
        public void setFeedID(Object feedId) {
            setFeedId(feedId);
        }
    }

    public static ResumeCompletionRequestBuilder getResumeCompletionBuilder() {
        return new ResumeCompletionRequestBuilder();
    }

    public static class sendResumeDurationBuilder extends TargetedBuilder {

        public void setResumeDuration(Object resumeDuration) {
            setFormKeyValue("resume_duration", resumeDuration);
        }

        public void setResumed(Object resumed) {
            setFormKeyValue("resumed", resumed);
        }
    }

    public static sendResumeDurationBuilder sendResumeDurationBuilder() {
        return new sendResumeDurationBuilder();
    }

    public static class FriendInvitationBuilder extends TargetedBuilder {

        /**
         * The JSONArray object itself is stored as one value.
         */
        public void setFriendList(JSONArray friends) {
            setFormKeyValue("friends", friends);
        }
    }

    public static FriendInvitationBuilder getFriendListInvitationBuilder() {
        return new FriendInvitationBuilder();
    }

    public static class POIInfoBuilder extends TargetedBuilder {

        /**
         * Writes "username", the same key UserBuilder.setUsername writes.
         */
        public void setUserName(String userName) {
            setFormKeyValue("username", userName);
        }
    }

    public static POIInfoBuilder getPOIInfoBuilder() {
        return new POIInfoBuilder();
    }

    public static class POIUserNameBuilder extends TargetedBuilder {

        /**
         * Old and new names are two keys, and each setter fills only its own.
         */
        public void setOldUserName(String oldUserName) {
            setFormKeyValue("old_username", oldUserName);
        }

        public void setNewUserName(String newUserName) {
            setFormKeyValue("new_username", newUserName);
        }
    }

    public static POIUserNameBuilder getPOIUserNameBuilder() {
        return new POIUserNameBuilder();
    }

    // ---------------------------------------------------------------- ads and analytics

    public static class AdSettingBuilder extends TargetedBuilder {
    }

    public static AdSettingBuilder getAdsSettingBuilder() {
        return new AdSettingBuilder();
    }

    public static class AdsRequestBuilder extends TargetedBuilder {
    }

    public static AdsRequestBuilder getAdsRequestBuilder() {
        return new AdsRequestBuilder();
    }

    public static class AdsAnalyticsBuilder extends TargetedBuilder {

        /**
         * The ids list goes under "advertisement_ids", not under a key named after the method.
         */
        public void setIds(List<String> ids) {
            setFormKeyValue("advertisement_ids", ids);
        }

        public void setEventType(String eventType) {
            setFormKeyValue("event_type", eventType);
        }
    }

    public static AdsAnalyticsBuilder getAdsAnalyticsBuilder() {
        return new AdsAnalyticsBuilder();
    }

    /**
     * An analytics event of the analytics host: what happened (event, entity) to whom (user or
     * guest) and when.
     */
    public static class NewTammAnalyticsBuilder extends TargetedBuilder {

        /**
         * Each setter stores one key, and build() is not overridden, so nothing checks that an
         * event name and an entity are both present.
         */
        public void setEntityName(String name) {
            setFormKeyValue("entity_name", name);
        }

        public void setEventName(String eventName) {
            setFormKeyValue("event_name", eventName);
        }

        public void setUserUuid(String userUuid) {
            setFormKeyValue("user_uuid", userUuid);
        }

        public void setuserType(String userType) {
            setFormKeyValue("user_type", userType);
        }

        /**
         * Stored as a Boolean, so false is kept as a value, unlike the true-only flag setters of
         * TargetedBuilder.
         */
        public void setConvertIntoUser(boolean convertIntoUser) {
            setFormKeyValue("convert_into_user", convertIntoUser);
        }

        /**
         * Package type and amount are strings, so a price such as "9.99" is stored as text.
         */
        public void setPackageType(String packageType) {
            setFormKeyValue("package_type", packageType);
        }

        public void setIsGifted(boolean isGifted) {
            setFormKeyValue("is_gifted", isGifted);
        }

        public void setAmount(String amount) {
            setFormKeyValue("amount", amount);
        }

        public void setRewardableType(String rewardableType) {
            setFormKeyValue("rewardable_type", rewardableType);
        }

        /**
         * The guest's id goes under "guest_uuid", alongside "user_uuid" for a signed-in user.
         */
        public void setGuesId(String guestId) {
            setFormKeyValue("guest_uuid", guestId);
        }

        /**
         * Start date, last activity and impression count are all strings, so their format is the
         * caller's.
         */
        public void setStartDate(String startDate) {
            setFormKeyValue("start_date", startDate);
        }

        public void setLastActiveAt(String lastActiveAt) {
            setFormKeyValue("last_active_at", lastActiveAt);
        }

        public void setImpressionCount(String impressionCount) {
            setFormKeyValue("impression_count", impressionCount);
        }
    }

    public static NewTammAnalyticsBuilder getNewTammAnalyticsBuilder() {
        return new NewTammAnalyticsBuilder();
    }

    public static class CreateTammGuestUser extends TargetedBuilder {
    }

    public static CreateTammGuestUser getCreateTammGuestUser() {
        return new CreateTammGuestUser();
    }

    public static class CreateAudioAnalaytics extends TargetedBuilder {

        /**
         * Play time is typed Object and stored unchanged.
         */
        public void setAudioPlayTime(Object playTime) {
            setFormKeyValue("play_time", playTime);
        }
    }

    public static CreateAudioAnalaytics getCreateTammAudioAnalayticsSSO() {
        return new CreateAudioAnalaytics();
    }

    /**
     * The analytics session: the signed-in user's token goes as Authorization.
     */
    public static class TammSessionBuilder extends TargetedBuilder {

        /**
         * Reads the stored access token at call time and puts it as the whole Authorization header
         * value, with no scheme prefix added. The first header also swaps the request's empty
         * header map for a HashMap.
         */
        public void setAutherization() {
            setHeaderParameter("Authorization", SharedPref.getInstance(AppDelegate.getAppContext()).getAccessToken());
        }
    }

    public static TammSessionBuilder getTammSessionBuilder() {
        return new TammSessionBuilder();
    }

    public static class DeviseSettingsBuilder extends TargetedBuilder {
    }

    public static DeviseSettingsBuilder getDeviseSettingsBuilder() {
        return new DeviseSettingsBuilder();
    }

    // ---------------------------------------------------------------- messages and groups

    public static class PageBuilder extends TargetedBuilder {

        /**
         * Writes the same "page" key as setPageNumber, so calling both keeps the later value.
         */
        public void setPage(String page) {
            setPageNumber(page);
        }

        /**
         * The search text goes under "q" here, while TargetedBuilder.setSearchQuery uses "search";
         * both can be set at once.
         */
        public void setQ(String q) {
            setFormKeyValue("q", q);
        }
    }

    public static PageBuilder getPageBuilder() {
        return new PageBuilder();
    }

    public static class MessageBuilder extends TargetedBuilder {

        /**
         * Text and photo URL are separate keys, and nothing here requires either one.
         */
        public void setText(String text) {
            setFormKeyValue("text", text);
        }

        public void setPhotoUrl(String photoUrl) {
            setFormKeyValue("photo_url", photoUrl);
        }

        /**
         * Recipient and group are separate keys. Both may be set on one builder, since nothing
         * here makes them exclusive.
         */
        public void setRecipient(String recipient) {
            setFormKeyValue("recipient", recipient);
        }

        public void setGroup(String group) {
            setFormKeyValue("group", group);
        }

        /**
         * Two reply keys exist, "reply_to_id" and "reply_message_id", and each setter fills only
         * its own.
         */
        public void setReplytoId(String replyToId) {
            setFormKeyValue("reply_to_id", replyToId);
        }

        public void setReplyMessageId(String replyMessageId) {
            setFormKeyValue("reply_message_id", replyMessageId);
        }

        public void setLanguageCode(String languageCode) {
            setFormKeyValue("language_code", languageCode);
        }
    }

    public static MessageBuilder getMessageBuilder() {
        return new MessageBuilder();
    }

    public static class LikeMessageBuilder extends TargetedBuilder {

        public void setState(String state) {
            setFormKeyValue("state", state);
        }

        public void setcoin(String coin) {
            setFormKeyValue("coin", coin);
        }
    }

    public static LikeMessageBuilder getLikeMessageBuilder() {
        return new LikeMessageBuilder();
    }

    public static class ReportuserBuilder extends TargetedBuilder {

        public void setCauseText(String cause) {
            setFormKeyValue("cause", cause);
        }
    }

    public static ReportuserBuilder getReportUserBuilder() {
        return new ReportuserBuilder();
    }

    /**
     * A discussion group (a card's discussion or a post).
     */
    public static class GroupBuilder extends TargetedBuilder {

        public void setName(String name) {
            setFormKeyValue("name", name);
        }

        public void setCreatedBy(String createdBy) {
            setFormKeyValue("created_by", createdBy);
        }

        public void setAltId(String altId) {
            setFormKeyValue("alt_id", altId);
        }

        /**
         * The content summary and URL are stored as given; nothing checks the URL's form.
         */
        public void setContentSummary(String contentSummary) {
            setFormKeyValue("content_summary", contentSummary);
        }

        public void setContentUrl(String contentUrl) {
            setFormKeyValue("content_url", contentUrl);
        }

        /**
         * Stored as a Boolean, so false is kept as a value rather than left out.
         */
        public void setIsLiveChat(boolean isLiveChat) {
            setFormKeyValue("is_live_chat", isLiveChat);
        }

        /**
         * An int here, while ChatCardBuilder.setChatType stores a string under the same
         * "chat_type" key.
         */
        public void setChatType(int chatType) {
            setFormKeyValue("chat_type", chatType);
        }

        /**
         * Forum group ids go as one list of any element type.
         */
        public void setForumGroupIds(List<?> forumGroupIds) {
            setFormKeyValue("forum_group_ids", forumGroupIds);
        }

        /**
         * Accepts any Collection, such as a Set, and stores it unchanged.
         */
        public void set_remove_img_ids(java.util.Collection<?> removeImageIds) {
            setFormKeyValue("remove_img_ids", removeImageIds);
        }
    }

    public static GroupBuilder getGroupBuilder() {
        return new GroupBuilder();
    }

    /** The discussion ids whose groups are asked for or viewed. */
    public static class AltGroupsBuilder extends TargetedBuilder {

        /**
         * The discussion ids list goes under "alt_ids", and ViewGroupBuilder inherits this setter
         * unchanged.
         */
        public void setObvoMexDiscussionIds(List<String> discussionIds) {
            setFormKeyValue("alt_ids", discussionIds);
        }
    }

    public static AltGroupsBuilder getAltGroupsBuilder() {
        return new AltGroupsBuilder();
    }

    /**
     * Adds nothing to AltGroupsBuilder, so a view request stores the same "alt_ids" value as the
     * groups request.
     */
    public static class ViewGroupBuilder extends AltGroupsBuilder {
    }

    public static ViewGroupBuilder getViewGroupBuilder() {
        return new ViewGroupBuilder();
    }

    public static class ImageStatusUpdationBuilder extends TargetedBuilder {

        /**
         * The group id is a form value here, not a path id.
         */
        public void setGroupId(String groupId) {
            setFormKeyValue("group_id", groupId);
        }

        public void setHasPhoto(boolean hasPhoto) {
            setFormKeyValue("has_photo", hasPhoto);
        }

        /**
         * "has_photo", "has_video" and "is_active" are stored as Booleans, so false values are
         * kept.
         */
        public void setHasVedio(boolean hasVideo) {
            setFormKeyValue("has_video", hasVideo);
        }

        public void setIsActivie(boolean isActive) {
            setFormKeyValue("is_active", isActive);
        }

        /**
         * The images list is stored as passed, without any check on its elements.
         */
        public void setImageAdded(List<?> images) {
            setFormKeyValue("images", images);
        }

        /**
         * The video goes as one object under "video", and a null is stored as a null value.
         */
        public void setVideoAdded(Object video) {
            setFormKeyValue("video", video);
        }
    }

    public static ImageStatusUpdationBuilder getImageStatusUpdationBuilder() {
        return new ImageStatusUpdationBuilder();
    }

    public static class FanWallPostBuilder extends TargetedBuilder {
    }

    public static FanWallPostBuilder getFanWallPostBuilder() {
        return new FanWallPostBuilder();
    }

    public static class CommunityBuilder extends TargetedBuilder {
    }

    public static CommunityBuilder getCommunityBuilder() {
        return new CommunityBuilder();
    }

    // ---------------------------------------------------------------- live chat

    public static class ChatCardBuilder extends TargetedBuilder {

        /**
         * Status and each access value are strings, and nothing ties "coin_access_cost" to
         * "coin_access".
         */
        public void setStatus(String status) {
            setFormKeyValue("status", status);
        }

        /**
         * Each tier has its own string key. None is required, and nothing relates one tier's value
         * to another's.
         */
        public void setVipAccess(String access) {
            setFormKeyValue("vip_access", access);
        }

        public void setPlatinumAccess(String access) {
            setFormKeyValue("platinum_access", access);
        }

        public void setGoldAccess(String access) {
            setFormKeyValue("gold_access", access);
        }

        public void setSilverAccess(String access) {
            setFormKeyValue("silver_access", access);
        }

        public void setBronzeAccess(String access) {
            setFormKeyValue("bronze_access", access);
        }

        public void setCoinAccess(String access) {
            setFormKeyValue("coin_access", access);
        }

        public void setCoinAccessCost(String cost) {
            setFormKeyValue("coin_access_cost", cost);
        }

        /**
         * The feed category and stream URL are plain strings stored as given.
         */
        public void setFeedCategory(String category) {
            setFormKeyValue("feed_category", category);
        }

        public void setChatType(String chatType) {
            setFormKeyValue("chat_type", chatType);
        }

        public void setStreamURL(String url) {
            setFormKeyValue("stream_url", url);
        }

        /**
         * The three share flags take a Boolean object, so null can be stored as well as true or
         * false.
         */
        public void setisFBChecked(Boolean checked) {
            setFormKeyValue("is_fb_checked", checked);
        }

        public void setisTwitterChecked(Boolean checked) {
            setFormKeyValue("is_twitter_checked", checked);
        }

        public void setisPNChecked(Boolean checked) {
            setFormKeyValue("is_pn_checked", checked);
        }

        /**
         * Each share text pairs with the flag of the same service above, but the builder stores
         * them independently.
         */
        public void setFBText(String text) {
            setFormKeyValue("fb_text", text);
        }

        public void setTwitterText(String text) {
            setFormKeyValue("twitter_text", text);
        }

        public void setPNText(String text) {
            setFormKeyValue("pn_text", text);
        }
    }

    public static ChatCardBuilder getChatCardBuilder() {
        return new ChatCardBuilder();
    }

    public static class LiveChatStatus extends TargetedBuilder {
    }

    public static LiveChatStatus getLiveChatStatus() {
        return new LiveChatStatus();
    }

    public static class GetRTMPRequestBuilder extends TargetedBuilder {
    }

    public static GetRTMPRequestBuilder getRTMPRequestBuilder() {
        return new GetRTMPRequestBuilder();
    }

    // ---------------------------------------------------------------- commerce and payments

    public static class ConcertsRequestBuilder extends TargetedBuilder {

        /** The concert-ticket product, the id of the path "v3/internal_merchandises/%s". */
        public void setMerchandiseId(String merchandiseId) {
            // Replaces the whole path id array with this one id, so any earlier setPathIds call on
            // the builder is lost.
            setPathIds(merchandiseId);
        }
    }

    public static ConcertsRequestBuilder getConcertsRequestBuilder() {
        return new ConcertsRequestBuilder();
    }

    public static class GetMerchandiseProductDetail extends TargetedBuilder {

        /** The product, the id of the path "v3/internal_merchandises/%s". */
        public void setProductId(String productId) {
            // Same path rule as ConcertsRequestBuilder.setMerchandiseId: one id, replacing any set
            // before.
            setPathIds(productId);
        }
    }

    public static GetMerchandiseProductDetail getMerchandiseProductDetailRequestBuilder() {
        return new GetMerchandiseProductDetail();
    }

    /** A hold on tickets or merchandise: the item and how many. */
    public static class BlockTicketPurchaseBuilder extends TargetedBuilder {

        public void setConcertId(String concertId) {
            setFormKeyValue("concert_id", concertId);
        }

        /**
         * The count is typed Object, so an int or a string is stored as given.
         */
        public void setTicketCount(Object count) {
            setFormKeyValue("ticket_count", count);
        }
    }

    public static BlockTicketPurchaseBuilder getBlockTicketPurchaseBuilder() {
        return new BlockTicketPurchaseBuilder();
    }

    /**
     * Inherits setConcertId, so a merchandise hold also stores its item under "concert_id".
     */
    public static class BlockMerchandiseBuilder extends BlockTicketPurchaseBuilder {
    }

    public static BlockMerchandiseBuilder getBlockMerchandiseBuilder() {
        return new BlockMerchandiseBuilder();
    }

    public static class BlockMerchandiseCartBuilder extends TargetedBuilder {

        /**
         * The cart items are stored as one object, whatever its shape.
         */
        public void setCartItems(Object cartItems) {
            setFormKeyValue("cart_items", cartItems);
        }
    }

    public static BlockMerchandiseCartBuilder getBlockMerchandiseCartBuilder() {
        return new BlockMerchandiseCartBuilder();
    }

    public static class UnBlockMerchandiseCartBuilder extends TargetedBuilder {

        public void setPurchases(Object purchases) {
            setFormKeyValue("purchases", purchases);
        }
    }

    public static UnBlockMerchandiseCartBuilder getUnBlockMerchandiseCartBuilder() {
        return new UnBlockMerchandiseCartBuilder();
    }

    public static class AvailableTicketBuilder extends TargetedBuilder {

        /**
         * Concert ids go as one list, and any element type is accepted.
         */
        public void setConcertIds(List<?> concertIds) {
            setFormKeyValue("concert_ids", concertIds);
        }
    }

    public static AvailableTicketBuilder getAvailableTicketBuilder() {
        return new AvailableTicketBuilder();
    }

    public static class AvailableMerchandiseBuilder extends TargetedBuilder {

        /**
         * The list is stored under "variant_ids".
         */
        public void setVariantsIds(List<?> variantIds) {
            setFormKeyValue("variant_ids", variantIds);
        }
    }

    public static AvailableMerchandiseBuilder getAvailableMerchandiseBuilder() {
        return new AvailableMerchandiseBuilder();
    }

    public static class OutOfStockMerchandiseBuilder extends TargetedBuilder {

        /**
         * Product ids go as one list under "product_ids".
         */
        public void setProductIds(List<?> productIds) {
            setFormKeyValue("product_ids", productIds);
        }
    }

    public static OutOfStockMerchandiseBuilder getOutOfStockMerchandiseBuilder() {
        return new OutOfStockMerchandiseBuilder();
    }

    public static class AddToCartOrUpdateQuantity extends TargetedBuilder {

        /**
         * Product variant, quantity and operation are all strings, and nothing checks that the
         * quantity is numeric.
         */
        public void setProductVarient(String productVariant) {
            setFormKeyValue("product_variant", productVariant);
        }

        /**
         * The operation is stored unchecked, so any string is accepted.
         */
        public void setCartQuantityOperation(String operation) {
            setFormKeyValue("quantity_operation", operation);
        }

        public void setCartQuantity(String quantity) {
            setFormKeyValue("quantity", quantity);
        }

        /**
         * "is_gifted" and "clear_cart" are stored as Booleans, so false is kept as a value.
         */
        public void setIsGifted(boolean isGifted) {
            setFormKeyValue("is_gifted", isGifted);
        }

        /**
         * The gift message is stored whether or not "is_gifted" is set.
         */
        public void setGift_msg(String giftMsg) {
            setFormKeyValue("gift_msg", giftMsg);
        }

        public void setClearCart(boolean clearCart) {
            setFormKeyValue("clear_cart", clearCart);
        }
    }

    public static AddToCartOrUpdateQuantity getAddToCartBuilder() {
        return new AddToCartOrUpdateQuantity();
    }

    public static class AlignShippingLineBuilder extends TargetedBuilder {

        public void setHandle(String handle) {
            setFormKeyValue("handle", handle);
        }
    }

    public static AlignShippingLineBuilder getShippingLineBuilder() {
        return new AlignShippingLineBuilder();
    }

    public static class GetPurchaseHistoryBuilder extends TargetedBuilder {

        /**
         * Same "purchase_type" key as UnlockContentRequestBuilder.setPurchaseType.
         */
        public void setPurchaseType(String purchaseType) {
            setFormKeyValue("purchase_type", purchaseType);
        }
    }

    public static GetPurchaseHistoryBuilder getPurchaseHistoryRequestBuilder() {
        return new GetPurchaseHistoryBuilder();
    }

    public static class GetSubscriptionPackageBuilder extends TargetedBuilder {

        /**
         * The parameter's static type is Object, so the varargs call wraps it in a one-element
         * array even when an array is passed, and any earlier path ids are replaced.
         */
        public void setPathId(Object pathId) {
            setPathIds(pathId);
        }
    }

    public static GetSubscriptionPackageBuilder getSubscriptionPackageRequestBuilder() {
        return new GetSubscriptionPackageBuilder();
    }

    public static class GetRefundRequestBuilder extends TargetedBuilder {

        public void setTransactionId(String transactionId) {
            // Transaction id, description, merchandise id and model name each go under their own
            // key, and the builder requires none of them.
            setFormKeyValue("transaction_id", transactionId);
        }

        public void setDescription(String description) {
            setFormKeyValue("description", description);
        }

        /**
         * "merchandise_id" is a form value here, not a path id as in GetMerchandiseProductDetail.
         */
        public void setKeyMerchandiseId(String merchandiseId) {
            setFormKeyValue("merchandise_id", merchandiseId);
        }

        public void setKeyModelName(String modelName) {
            setFormKeyValue("model_name", modelName);
        }
    }

    public static GetRefundRequestBuilder getRefundRequestBuilder() {
        return new GetRefundRequestBuilder();
    }

    public static class AlternativeSubscriptionRequestBuilder extends TargetedBuilder {
    }

    public static AlternativeSubscriptionRequestBuilder getAlternativeSubscriptionRequestBuilder() {
        return new AlternativeSubscriptionRequestBuilder();
    }

    /**
     * A store purchase recorded on the server: the order, what was bought and for how long.
     */
    public static class UserSubscriptionBuilderServerBased extends TargetedBuilder {

        public void setOrderId(String orderId) {
            setFormKeyValue("order_id", orderId);
        }

        /**
         * "subscription_type" is typed Object here and in PaymentRequestBuilder, and either setter
         * stores the value unchanged.
         */
        public void setSubscriptionType(Object subscriptionType) {
            setFormKeyValue("subscription_type", subscriptionType);
        }

        public void setApplicationId(String applicationId) {
            setFormKeyValue("application_id", applicationId);
        }

        public void setsubscriptionId(String subscriptionId) {
            setFormKeyValue("subscription_id", subscriptionId);
        }

        /**
         * Start and end dates are typed Object and stored as given, so their format is the
         * caller's choice.
         */
        public void setStartDate(Object startDate) {
            setFormKeyValue("start_date", startDate);
        }

        public void setEndDate(Object endDate) {
            setFormKeyValue("end_date", endDate);
        }
    }

    public static UserSubscriptionBuilderServerBased getUserSubscriptionBuilderServerBased() {
        return new UserSubscriptionBuilderServerBased();
    }

    public static class PaymentRequestBuilder extends TargetedBuilder {

        /**
         * "package_id" is typed Object here but String in UnlockContentRequestBuilder; both store
         * under the same key.
         */
        public void setPackageId(Object packageId) {
            setFormKeyValue("package_id", packageId);
        }

        public void setSubscriptionType(Object subscriptionType) {
            setFormKeyValue("subscription_type", subscriptionType);
        }

        /**
         * Writes "card_id", the key TargetedBuilder.setCardId also writes, so the later call
         * decides the stored value.
         */
        public void setSavedCardId(String cardId) {
            setFormKeyValue("card_id", cardId);
        }

        /**
         * "trial" and "auto_renew" are stored as Booleans, so false is kept.
         */
        public void setTrial(boolean trial) {
            setFormKeyValue("trial", trial);
        }

        public void setAutoRenew(boolean autoRenew) {
            setFormKeyValue("auto_renew", autoRenew);
        }

        /**
         * The discount code is stored as typed, with no trim or check.
         */
        public void setDiscountCode(String discountCode) {
            setFormKeyValue("discount_code", discountCode);
        }

        /**
         * Receiver and sender e-mails are stored with no format check, unlike UserBuilder.setEmail
         * with a Context.
         */
        public void setRecieverEmail(String email) {
            setFormKeyValue("receiver_email", email);
        }

        public void setSenderEmail(String email) {
            setFormKeyValue("sender_email", email);
        }
    }

    public static PaymentRequestBuilder getPaymentRequestBuilder() {
        return new PaymentRequestBuilder();
    }

    public static class UnlockContentRequestBuilder extends TargetedBuilder {

        public void setPackageId(String packageId) {
            setFormKeyValue("package_id", packageId);
        }

        /**
         * Stored as a Boolean, so false is kept as a value.
         */
        public void setPackageOpt(boolean packageOpt) {
            setFormKeyValue("package_opt", packageOpt);
        }

        public void setPurchaseId(String purchaseId) {
            setFormKeyValue("purchase_id", purchaseId);
        }

        public void setPurchaseType(String purchaseType) {
            setFormKeyValue("purchase_type", purchaseType);
        }
    }

    public static UnlockContentRequestBuilder getUnlockRequestBuilder() {
        return new UnlockContentRequestBuilder();
    }

    // ---------------------------------------------------------------- uploads

    /**
     * What a signed S3 upload URL is asked for: the object's key, content type and ACL.
     */
    public static class S3KeyBuilder extends TargetedBuilder {

        /**
         * The three fields mirror the form values their setters store, so getKey, getContentType
         * and getAcl read back what was set. Setting those keys through setFormKeyValue directly
         * would change the stored value but not these fields.
         */
        private String key;
        private String contentType;
        private String acl;

        public String getKey() {
            return key;
        }

        /**
         * For example, setKey("a/b.jpg") makes getKey() return "a/b.jpg" and stores "key" as
         * "a/b.jpg".
         */
        public void setKey(String key) {
            this.key = key;
            setFormKeyValue("key", key);
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
            setFormKeyValue("content_type", contentType);
        }

        public String getAcl() {
            return acl;
        }

        public void setAcl(String acl) {
            this.acl = acl;
            setFormKeyValue("acl", acl);
        }

        /** whether the app is in CloudFlare mode */
        public void setCloudFlareFlag() {
            // The flag is read from the app instance when this runs and stored as whatever
            // doUseCloudFlare returns.
            setFormKeyValue("cloudflare", AppDelegate.getInstance().doUseCloudFlare());
        }
    }

    public static S3KeyBuilder getS3KeyBuilder() {
        return new S3KeyBuilder();
    }

    // ---------------------------------------------------------------- account

    /**
     * A user's fields for registration, login and profile updates. The setters that take a
     * Context check their value; each refusal is kept, and build() throws them together as an
     * ErrorFilling.
     */
    public static class UserBuilder extends TargetedBuilder {

        /**
         * A password of 5 characters is refused and one of 6 is accepted. The count includes
         * spaces, since the length is taken before any trim.
         */
        private static final int PASSWORD_MIN_LENGTH = 6;

        /**
         * Refusals pile up across setters and are never removed. A later valid call for the same
         * field still leaves the earlier refusal in place, so build() throws.
         */
        private final List<InvalidData> errors = new ArrayList<>();

        /**
         * Needs a non-null Context, because the message text is resolved from the string resource
         * right away.
         */
        private void refuse(Context context, int message) {
            errors.add(new InvalidData(context.getString(message)));
        }

        /**
         * Blank means null, empty or only whitespace. For example, "  " is refused with the
         * mandatory-fields message, and the calling setter then stores nothing.
         */
        private boolean required(Context context, CharSequence value) {
            if (value == null || TextUtils.isEmpty(value.toString().trim())) {
                refuse(context, R.string.error_message_fill_all_mendatory_fields);
                return false;
            }
            return true;
        }

        public void setFirstName(Context context, String firstName) {
            // Stored trimmed, so " Ana " becomes "Ana"; a blank name stores no key.
            if (required(context, firstName)) setFormKeyValue("first_name", firstName.trim());
        }

        public void setLastName(Context context, String lastName) {
            if (required(context, lastName)) setFormKeyValue("last_name", lastName.trim());
        }

        /**
         * The optional variants store the value untrimmed and unchecked, null included.
         */
        public void setFirstNameAsOptional(String firstName) {
            setFormKeyValue("first_name", firstName);
        }

        public void setLastNameAsOptional(String lastName) {
            setFormKeyValue("last_name", lastName);
        }

        public void setUsername(Context context, String username) {
            // The check uses the trimmed text, but the value is stored as typed, so " ana" keeps
            // its leading space.
            if (required(context, username)) setFormKeyValue("username", username);
        }

        public void setUsernameLogin(Context context, String username) {
            // Login applies the same blank check as registration.
            setUsername(context, username);
        }

        public void setEmail(Context context, String email) {
            if (!required(context, email)) return;
            if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                refuse(context, R.string.error_message_invalid_email_api);
                return;
            }
            setFormKeyValue("email", email.trim());
        }

        /** a new e-mail for the signed-in user */
        public void setEmail(String email) {
            // The overload without a Context stores the value untrimmed and unchecked.
            setFormKeyValue("email", email);
        }

        /** an e-mail as the login name, taken as typed */
        public void setEmailForMaroon5(Context context, String email) {
            // Only blankness is checked here, with no pattern match, and the value is stored
            // trimmed.
            if (required(context, email)) setFormKeyValue("email", email.trim());
        }

        public void setPassword(Context context, String password) {
            if (!required(context, password)) return;
            // Either refusal returns before storing, so a refused password leaves no "password"
            // key.
            if (password.length() < PASSWORD_MIN_LENGTH) {
                refuse(context, R.string.error_message_password_length_api);
                return;
            }
            setFormKeyValue("password", password);
        }

        /** the password as typed at login; only a blank one is refused */
        public void setPasswordLogin(Context context, CharSequence password) {
            // Any CharSequence is accepted and converted to a String, and no length check applies.
            if (required(context, password)) setFormKeyValue("password", password.toString());
        }

        public void setMobileNumberOnReg(Context context, CharSequence number, CountryCodePicker picker) {
            if (!required(context, number)) return;
            // The number argument is only checked for blankness. Validity and the stored value
            // both come from the picker, not from this argument, and the stored value is the
            // picker's full number with the plus prefix.
            if (!picker.isValidFullNumber()) {
                refuse(context, R.string.error_message_invalid_phone_api);
                return;
            }
            setFormKeyValue("mobile_number", picker.getFullNumberWithPlus());
        }

        public void setMobileNumberCountryCode(Context context, String countryNameCode) {
            if (required(context, countryNameCode)) setFormKeyValue("mobile_number_country_code", countryNameCode);
        }

        public void setBirthdate(String birthdate, Context context) {
            // The birthdate comes before the Context here, unlike the other checked setters.
            if (required(context, birthdate)) setFormKeyValue("birthdate", birthdate);
        }

        public void setGender(Context context, String gender) {
            // Overloads the inherited setGender(String), which stores "gender" with no check; this
            // version refuses a blank value.
            if (required(context, gender)) setFormKeyValue("gender", gender);
        }

        public void setLocation(Context context, String location) {
            // Stores one "location" string, separate from the "latitude" and "longitude" keys of
            // the inherited two-argument setLocation.
            if (required(context, location)) setFormKeyValue("location", location);
        }

        public void setBio(Context context, String bio) {
            // Never refused: a null bio is stored as an empty string, so the key is always present
            // after this call.
            setFormKeyValue("bio", bio == null ? "" : bio.trim());
        }

        public void setIsDailyDigestEnabled(boolean enabled) {
            setFormKeyValue("daily_digest_enabled", enabled);
        }

        public void setAutoUpdateLocationEnabled(boolean enabled) {
            setFormKeyValue("auto_update_location", enabled);
        }

        public void setShippingAddress(String country, String state, String city, String address, String zip) {
            // The five address parts are stored together as given, nulls included.
            setFormKeyValue("country", country);
            setFormKeyValue("state", state);
            setFormKeyValue("city", city);
            setFormKeyValue("address", address);
            setFormKeyValue("zip", zip);
        }

        /**
         * Both policy flags are strings, not Booleans, and are stored as given.
         */
        public void setAdditionalPolicyCheck(String checked) {
            setFormKeyValue("additional_policy_check", checked);
        }

        public void setEmailOptinCheck(String checked) {
            setFormKeyValue("email_optin_check", checked);
        }

        public void setDynamicFieldValues(JSONObject values) {
            setFormKeyValue("dynamic_fields", values);
        }

        /**
         * Same "ad_id" key as UserBuilderFsdFacebook.setAdId.
         */
        public void setAdId(String adId) {
            setFormKeyValue("ad_id", adId);
        }

        public void setISGuestUser() {
            // Only true can be set, so a non-guest request simply has no "is_guest" key.
            setFormKeyValue("is_guest", true);
        }

        /** the user's default community */
        public void setCommunity(String communityId) {
            // The community id goes under "community", not under the "community_id" key of
            // TargetedBuilder.setCommunityId; both keys can be set.
            setFormKeyValue("community", communityId);
        }

        @Override
        public APIRequest build() {
            // All refusals are thrown at once: ErrorFilling copies the list and uses its first
            // message as the exception text. Since the list is never cleared, a second build() on
            // the same builder throws again.
            if (!errors.isEmpty()) {
                throw new ErrorFilling(errors);
            }
            // Returns the builder's own request, not a copy, so values set after this still change
            // the returned object.
            return super.build();
        }
    }

    /**
     * Each call gives a builder with an empty refusal list.
     */
    public static UserBuilder getUserBuilder() {
        return new UserBuilder();
    }

    /** A new password for the signed-in user. */
    public static class ResetPasswordBuilder extends TargetedBuilder {

        public void setCurrentPassword(String currentPassword) {
            setFormKeyValue("current_password", currentPassword);
        }

        /**
         * Nothing here compares "password" with "password_confirmation", and all three values are
         * stored unchecked.
         */
        public void setPassword(String password) {
            setFormKeyValue("password", password);
        }

        public void setPasswordConfirmation(String confirmation) {
            setFormKeyValue("password_confirmation", confirmation);
        }
    }

    public static ResetPasswordBuilder getResetPasswordBuilder() {
        return new ResetPasswordBuilder();
    }

    /** Sign-in with an outside provider (its name, and the provider's credentials or code). */
    public static class FBUserBuilder extends TargetedBuilder {

        /**
         * The provider object is stored whole under "provider", next to the separate provider name
         * and authorization code keys.
         */
        public void setProvider(JSONObject provider) {
            setFormKeyValue("provider", provider);
        }

        public void setProviderName(String providerName) {
            setFormKeyValue("provider_name", providerName);
        }

        public void setAuthorizationCode(String code) {
            setFormKeyValue("authorization_code", code);
        }
    }

    public static FBUserBuilder getFBUserBuilder() {
        return new FBUserBuilder();
    }

    /** Sign-in with the provider's user, code and tokens (sent in the body). */
    public static class UserBuilderFsdFacebook extends TargetedBuilder {

        /**
         * The user object is stored whole under "user", while code, access token and refresh token
         * go as separate keys.
         */
        public void setUser(JSONObject user) {
            setFormKeyValue("user", user);
        }

        public void setCode(String code) {
            setFormKeyValue("code", code);
        }

        @Override
        public APIRequest.Builder setAccessToken(String accessToken) {
            // Overrides the base setAccessToken so that the token becomes a form value under
            // "access_token" rather than a query parameter. The base setAcccessToken is not
            // overridden and still sets the query parameter.
            return setFormKeyValue("access_token", accessToken);
        }

        public void setRefreshToken(String refreshToken) {
            setFormKeyValue("refresh_token", refreshToken);
        }

        public void setAdId(String adId) {
            setFormKeyValue("ad_id", adId);
        }
    }

    public static UserBuilderFsdFacebook getUserBuilderFsdFacebook() {
        return new UserBuilderFsdFacebook();
    }
}
