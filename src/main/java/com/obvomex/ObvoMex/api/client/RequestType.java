/*
 * Defines each server endpoint the client calls as an enum constant that pairs a Volley method
 * code, a relative path template and a parsing module for the reply. A caller picks a constant,
 * calls generatePath with exactly the ids its template needs, sends the request with methodType,
 * and hands the body to parsingModule to build a Response subtype. The constructor counts
 * placeholders once, when the enum is initialized, and generatePath checks each call against that
 * count. Three paths are picked at that same moment from two Constants flags. valueOf(int) maps a
 * position back to a constant, so the order of constants matters wherever positions are used.
 */
package com.obvomex.ObvoMex.api.client;

import com.android.volley.Request;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.BrightCoveRtmpBean;
import com.obvomex.ObvoMex.api.model.ClientInfo;
import com.obvomex.ObvoMex.api.model.LikeUser;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.AdSettings;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.api.model.response.AlbumResponse;
import com.obvomex.ObvoMex.api.model.response.AppSettings;
import com.obvomex.ObvoMex.api.model.response.BlockSeatsResponse;
import com.obvomex.ObvoMex.api.model.response.BookmarkResponse;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.api.model.response.Channel;
import com.obvomex.ObvoMex.api.model.response.CloudFlareResponse;
import com.obvomex.ObvoMex.api.model.response.CommentListResponse;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.CreateGuestUserResponseLoginSkip;
import com.obvomex.ObvoMex.api.model.response.DealDetailBean;
import com.obvomex.ObvoMex.api.model.response.DeleteCommentResponse;
import com.obvomex.ObvoMex.api.model.response.DeviceSettings;
import com.obvomex.ObvoMex.api.model.response.DigitalPurchaseResponse;
import com.obvomex.ObvoMex.api.model.response.Directmessage;
import com.obvomex.ObvoMex.api.model.response.EditCommentResponse;
import com.obvomex.ObvoMex.api.model.response.FavUnFavResponse;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.FeedFilterCtaResponse;
import com.obvomex.ObvoMex.api.model.response.GenreFromIdResponse;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Interaction;
import com.obvomex.ObvoMex.api.model.response.ItineraryResponse;
import com.obvomex.ObvoMex.api.model.response.JoinGroup;
import com.obvomex.ObvoMex.api.model.response.LikeResponse;
import com.obvomex.ObvoMex.api.model.response.ListCardResponse;
import com.obvomex.ObvoMex.api.model.response.LiveChatMessage;
import com.obvomex.ObvoMex.api.model.response.MainGroupsList;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MainUserList;
import com.obvomex.ObvoMex.api.model.response.MentionSuggestionResponse;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;
import com.obvomex.ObvoMex.api.model.response.MerchandiseItem;
import com.obvomex.ObvoMex.api.model.response.MerchandiseRefundDetailResponse;
import com.obvomex.ObvoMex.api.model.response.MerchandiseResponseBean;
import com.obvomex.ObvoMex.api.model.response.MerchandiseShoutOutResponse;
import com.obvomex.ObvoMex.api.model.response.Message;
import com.obvomex.ObvoMex.api.model.response.MessageList;
import com.obvomex.ObvoMex.api.model.response.NotificationCountResponse;
import com.obvomex.ObvoMex.api.model.response.OutOfStockResponse;
import com.obvomex.ObvoMex.api.model.response.PlaceAutocompleteResponse;
import com.obvomex.ObvoMex.api.model.response.PlaylistResponse;
import com.obvomex.ObvoMex.api.model.response.PollVoteResponse;
import com.obvomex.ObvoMex.api.model.response.ProgrammaticAdsSettingsResponse;
import com.obvomex.ObvoMex.api.model.response.QuizDetailResponse;
import com.obvomex.ObvoMex.api.model.response.RedeemApiResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SaveRewardResponse;
import com.obvomex.ObvoMex.api.model.response.ShareCountResponse;
import com.obvomex.ObvoMex.api.model.response.ShopifyOrdersResponse;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.StrongPassword;
import com.obvomex.ObvoMex.api.model.response.SubscriptionAndPurchases;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.api.model.response.Tag;
import com.obvomex.ObvoMex.api.model.response.TammSessionResponse;
import com.obvomex.ObvoMex.api.model.response.ThreadDeleteResponse;
import com.obvomex.ObvoMex.api.model.response.ThreadDetailResponse;
import com.obvomex.ObvoMex.api.model.response.ThreadListResponse;
import com.obvomex.ObvoMex.api.model.response.ThreadResponse;
import com.obvomex.ObvoMex.api.model.response.Threads;
import com.obvomex.ObvoMex.api.model.response.TopicListResponse;
import com.obvomex.ObvoMex.api.model.response.UserGift;
import com.obvomex.ObvoMex.api.model.response.UserListResponse;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.UserSwagContent;
import com.obvomex.ObvoMex.api.model.response.UserVipDetailBean;
import com.obvomex.ObvoMex.api.model.response.VariantsAvailabilityBean;
import com.obvomex.ObvoMex.api.model.response.VerifyDetailBean;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.CheckGiftCodeResponse;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.DiscountCodeResponse;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPackagesDetail;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPaymentResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.AapSearchResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.AltGroup;
import com.obvomex.ObvoMex.api.model.response.obvomex.AlternateSubscritionObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.ChallengeStepsResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.api.model.response.obvomex.ConcertResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FavoriteResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeedsMain;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilterObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedTopicResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ForceUpdateDataBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailObject;
import com.obvomex.ObvoMex.api.model.response.obvomex.GenreResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.GroupFriendsResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.HomeScreenHtmlWidget;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveAnimation;
import com.obvomex.ObvoMex.api.model.response.obvomex.LiveChatStatusResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.OverlayResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.SingleCard;
import com.obvomex.ObvoMex.api.model.response.obvomex.StorePOIInfo;
import com.obvomex.ObvoMex.api.model.response.obvomex.TicketAvailabilityResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTARowBean;
import com.obvomex.ObvoMex.cart.model.BlockCartItemResponse;
import com.obvomex.ObvoMex.cart.model.CartResponse;
import com.obvomex.ObvoMex.ui.digitalReceipt.model.response.PurchaseItemResponse;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.EventRegistrationStatusResponse;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.MapModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleDateModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleLandingPageModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleTypeModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleVenueModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.SpeakerSessionResponse;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.visit_mobile.models.StoreData;

public enum RequestType {
    /**
     * Takes three ids, filled in order into the query string; generatePath throws unless exactly
     * three are given. The query parameters live in the template itself, so this POST carries them
     * in the URL.
     */
    RequestObvoMexToken(Request.Method.POST, "v3/oauth/token?grant_type=%s&client_id=%s&client_secret=%s", OAuthAccessToken.PARSER),
    /**
     * No placeholder, so generatePath must be called with no ids or a null array; passing a client
     * id here throws IllegalArgumentException.
     */
    GetObvoMexClient(Request.Method.GET, "v3/client", ObvoMexClient.PARSER),
    /**
     * The v3/client/... paths take no client id, while the v3/clients/%s/... and v4/clients/%s/...
     * constants further down need one as their first id.
     */
    GetObvoMexNewsFeeds(Request.Method.GET, "v3/client/feeds", NewsFeedResponse.PARSER),
    GetMoviesListing(Request.Method.GET, "v3/client/movies", NewsFeedResponse.PARSER),
    /**
     * Movie details, series, seasons, articles and featured feed details all decode into the same
     * NewsFeedResponse type through the same parser; only the path and its one id differ.
     */
    GetMovieDetails(Request.Method.GET, "v3/client/movies/%s", NewsFeedResponse.PARSER),
    GetSeriesListing(Request.Method.GET, "v3/client/series", NewsFeedResponse.PARSER),
    GetSeasion(Request.Method.GET, "v3/client/series/%s", NewsFeedResponse.PARSER),
    /**
     * Unlike the neighbouring NewsFeedResponse constants, episodes go through
     * FETCH_RELATED_VIDEOS, a second parsing module of the same class, so switching it to PARSER
     * would change how the body is read.
     */
    GetEpisodes(Request.Method.GET, "v3/client/seasons/%s/episodes", NewsFeedResponse.FETCH_RELATED_VIDEOS),
    GetSeasonExtras(Request.Method.GET, "v3/client/seasons/%s/season_extras", NewsFeedResponse.PARSER),
    GetArticleDetailView(Request.Method.GET, "v3/client/articles/%s", NewsFeedResponse.PARSER),
    GetObvoMexQuizDetail(Request.Method.GET, "v3/client/quizzes/%s", QuizDetailResponse.PARSER),
    GetObvoMexFeaturedFeedList(Request.Method.GET, "v3/client/featured_feeds", FeaturedFeedsMain.PARSER),
    GetObvoMexFeaturedFeedDetail(Request.Method.GET, "v3/client/featured_feeds/%s", NewsFeedResponse.PARSER),
    GetObvoMexFeaturedFeedDetails(Request.Method.GET, "v3/client/featured_feeds/%s/feed", NewsFeedResponse.PARSER),
    /**
     * The poll id fills the single placeholder; nothing else in the template takes a value.
     */
    PollsVote(Request.Method.POST, "v3/client/polls/%s/vote", PollsOption.PARSER),
    GetObvoMexChallengeSteps(Request.Method.GET, "v3/challenges/%s/challenge_steps", ChallengeStepsResponse.PARSER),
    /**
     * Two ids in order: the challenge step id for the path, then the code for the value query
     * parameter.
     */
    ObvoMexValidateChallengeCode(Request.Method.POST, "v3/challenge_steps/%s/validate?value=%s", Response.PARSER),
    /**
     * Compare GetObvoMexHomeScreenFeedListOptimized, which has the same tail under v4; both need
     * the client id as their only id.
     */
    GetObvoMexHomeScreenFeedList(Request.Method.GET, "v3/clients/%s/home_screen_feeds", NewsFeedResponse.PARSER),
    GetObvoMexHtmlWidget(Request.Method.GET, "v3/clients/%s/home_screen_widget", HomeScreenHtmlWidget.PARSER),
    /**
     * Decodes into the base Response type rather than a subtype, like many of the write calls
     * below.
     */
    RedeemReward(Request.Method.POST, "v3/client/redemptions", Response.PARSER),
    GetObvoMexFeedFilters(Request.Method.GET, "v3/client/feed_filters", FeedFilterObject.PARSER),
    /**
     * Same path and method as GetObvoMexClient. Only the parser differs: ClientInfo here,
     * ObvoMexClient there.
     */
    GetObvoMexClientInfo(Request.Method.GET, "v3/client", ClientInfo.PARSER),
    /**
     * GetCities and GetStoreData share the list_sections path; GetStoreData adds a second id after
     * it and uses a different parser.
     */
    GetCities(Request.Method.GET, "v3/clients/%s/list_sections", CityList.PARSER),
    /**
     * Three ids, filled in order into username, firstname and lastname.
     */
    ReferralInvite(Request.Method.POST, "v3/client/referrals/invite?username=%s&firstname=%s&lastname=%s", Response.PARSER),
    /**
     * Three ids, filled in order into user_id, username and location.
     */
    UpdateRefererCSV(Request.Method.POST, "v3/client/referrals?user_id=%s&username=%s&location=%s", Response.PARSER),
    GetOverLays(Request.Method.GET, "v3/client/overlays", OverlayResponse.PARSER),
    /**
     * Two ids: the overlay id for the path first, then the device id for the query.
     */
    UpdateOverlayCount(Request.Method.POST, "v3/client/overlays/%s/update_use_count?device_id=%s", Response.PARSER),
    /**
     * Shares its method and path with GetMerchandiseProductDetail; only the parser differs, so the
     * constant chosen decides whether the reply is read as a ConcertResponse or a MerchandiseItem.
     */
    GetObvoMexConcerts(Request.Method.GET, "v3/internal_merchandises/%s", ConcertResponse.PARSER),
    GetMerchandiseProductDetail(Request.Method.GET, "v3/internal_merchandises/%s", MerchandiseItem.PARSER),
    PostMerchandiseShoutOut(Request.Method.POST, "v2/users/update_videoshoutout_details", MerchandiseShoutOutResponse.PARSER),
    GetAvailableTicket(Request.Method.GET, "v2/concerts/available_ticket", TicketAvailabilityResponse.PARSER),
    /**
     * This path and the two below it have no version prefix, unlike most others here, and take no
     * ids.
     */
    GetAvailableMerchandise(Request.Method.GET, "merchandise_variants/available_variant", VariantsAvailabilityBean.PARSER),
    BlockTicketPurchase(Request.Method.POST, "concerts/block_seats", BlockSeatsResponse.PARSER),
    BlockMerchandise(Request.Method.POST, "merchandise_variants/block", MerchandiseResponseBean.PARSER),
    /**
     * Uses the same path and parser as BlockMerchandise, but with GET instead of POST.
     */
    LinkPreview(Request.Method.GET, "merchandise_variants/block", MerchandiseResponseBean.PARSER),
    /**
     * The v4 feed topics path needs the client id as its one id.
     */
    GetFeedTopics(Request.Method.GET, "v4/clients/%s/featured_feeds/feed_topics", FeedTopicResponse.PARSER),
    SelectUserFeedTopic(Request.Method.POST, "v2/users/save_favorite_feed_topics", Response.PARSER),
    GetForceUpdateData(Request.Method.GET, "v3/clients/%s/force_app_update", ForceUpdateDataBean.PARSER),
    UpdateImageStatusForForumPost(Request.Method.PUT, "v0/groups/update_image_status", Response.PARSER),
    /**
     * One id for the groups segment; no version prefix.
     */
    UploadMultiplephotoPost(Request.Method.POST, "groups/%s/populate_media", Response.PARSER),

    /**
     * These CTA constants use the array parsing module of their bean class rather than a
     * single-object PARSER.
     */
    GetCTAButtonData(Request.Method.GET, "v3/clients/%s/cta_buttons", CTAButtonBean.PARSER_OF_ARRAY),
    GetCTARowData(Request.Method.GET, "v3/clients/%s/zbb_cta_buttons", CTARowBean.PARSER_OF_ARRAY),
    /**
     * Needs the featured feed id as its one id, while the two CTA constants above need the client
     * id.
     */
    GetCTAFeaturedFeedsData(Request.Method.GET, "v3/client/featured_feeds/%s/new_cta_buttons", CTAButtonBean.PARSER_OF_ARRAY),

    GetCtaMainFeedData(Request.Method.GET, "v3/feeds/main_feed_cta_buttons", CTAButtonBean.PARSER_OF_ARRAY),
    /**
     * Unlike the array modules around it, this one uses the single FeedFilterCtaResponse parser.
     */
    GetCtaFilterFeedData(Request.Method.GET, "v4/clients/%s/featured_feeds/ctas", FeedFilterCtaResponse.PARSER),
    GetVideoAnimations(Request.Method.GET, "v3/client/live_animations", LiveAnimation.PARSER),
    GetPOIInfo(Request.Method.GET, "v3/clients/%s/get_poi_info", StorePOIInfo.PARSER),
    UpdatePOIUserName(Request.Method.POST, "v3/clients/update_username", Response.PARSER),
    GetGalleryDetail(Request.Method.GET, "v3/client/photo_galleries/%s", GalleryDetailObject.PARSER),
    /**
     * One id for the users segment, sent as POST.
     */
    GetUserAlertnateSubscription(Request.Method.POST, "users/%s/get_subscription_status", AlternateSubscritionObject.PARSER),

    /**
     * Update and fetch of the score share UserSwagContent.PARSER, so both replies decode into the
     * same type.
     */
    UpdateUserScore(Request.Method.POST, "v1/users/%s/award_points", UserSwagContent.PARSER),
    FetchUserScore(Request.Method.GET, "v1/users/%s/award_points_details", UserSwagContent.PARSER),

    /**
     * The path is chosen by putUserPath() during enum initialization and then stored in a final
     * field, so flipping the Constants flags afterwards does not change it. Neither branch has a
     * placeholder, so generatePath takes no ids.
     */
    PutUser(Request.Method.POST, putUserPath(), MainUser.PARSER),
    GetUser(Request.Method.GET, "v1/users/%s", MainUser.PARSER),
    DeleteUser(Request.Method.DELETE, "users/delete_fb_user", Response.PARSER),
    /**
     * getUserPath() picks v2 or v1 in the same way; both branches hold one placeholder, so the
     * user id is the single id in either build.
     */
    UpdateUser(Request.Method.POST, getUserPath(), MainUser.PARSER),
    /**
     * getLoginPath() yields "v2/users/login" or "users/login"; when either flag is set this equals
     * UserLoginV2's path.
     */
    UserLogin(Request.Method.POST, getLoginPath(), MainUser.PARSER),
    UserLoginV2(Request.Method.POST, "v2/users/login", MainUser.PARSER),
    FBLogin(Request.Method.POST, "users/login_by_provider", MainUser.PARSER),
    OpenIdLogin(Request.Method.POST, "users/login_by_openid", MainUser.PARSER),
    AppleLogin(Request.Method.POST, "v2/users/login_by_apple", MainUser.PARSER),
    /**
     * One id for the users segment, sent as DELETE.
     */
    RemoveLoginTokens(Request.Method.DELETE, "v2/users/%s/delete_tokens", Response.PARSER),
    UserLoginFsdFacebook(Request.Method.POST, "v2/users/fsd_login_by_facebook", MainUser.PARSER),
    /**
     * Two ids, in order: user id, then group id. RemoveGroup below takes the same order on an
     * unversioned path.
     */
    AddGroup(Request.Method.POST, "v1/users/%s/add_group/%s", MainUser.PARSER),
    RemoveGroup(Request.Method.POST, "users/%s/removeGroup/%s", MainUser.PARSER),
    /**
     * IgnoreUser and StopIgnoreUser share one path; the HTTP method alone, PUT or DELETE, tells
     * them apart. FollowUser and UnfollowUser work the same way.
     */
    IgnoreUser(Request.Method.PUT, "users/%s/ignore", Response.PARSER),
    StopIgnoreUser(Request.Method.DELETE, "users/%s/ignore", Response.PARSER),
    FollowUser(Request.Method.PUT, "users/%s/follow", GuestUser.PARSER),
    UnfollowUser(Request.Method.DELETE, "users/%s/follow", GuestUser.PARSER),

    /**
     * Fetch uses the array parser, while AddUserSwag decodes into a plain Response and
     * UpdateUserSwag into a single UserSwagContent.
     */
    GetUserSwags(Request.Method.GET, "v1/users/%s/swags", UserSwagContent.PARSER_OF_ARRAY),
    AddUserSwag(Request.Method.PUT, "users/%s/swags", Response.PARSER),
    UpdateUserSwag(Request.Method.POST, "v1/users/%s/update_swag", UserSwagContent.PARSER),

    /**
     * Two ids: user first, then gift.
     */
    AddUserGift(Request.Method.POST, "users/%s/gift/%s", Response.PARSER),
    GetUserGroups(Request.Method.GET, "v1/users/%s/groups", Group.PARSER_OF_ARRAY),
    /**
     * Own groups use a different parsing module of Group from GetUserGroups, although both take
     * only the user id.
     */
    GetOwnUserGroup(Request.Method.GET, "v1/users/%s/owngroups", Group.PARSER_OF_ARRAY_OWNGROUP),
    GetUserDirectmessages(Request.Method.GET, "users/%s/directmessages", Directmessage.PARSER_OF_ARRAY),
    ReadUserDirectMessages(Request.Method.POST, "users/%s/read_directmessages", NotificationCountResponse.PARSER),
    GetUserDirectMessages(Request.Method.GET, "users/%s/conversations/%s/messages", Directmessage.PARSER_OF_ARRAY),
    GetDiscussionMessage(Request.Method.GET, "v1/comments/%s", Message.PARSER),
    GetPortfolioData(Request.Method.GET, "v3/portfolio_posts/%s", Response.PARSER),
    GetDirectmessage(Request.Method.GET, "directmessages/%s", Directmessage.PARSER),
    PutDirectmessages(Request.Method.PUT, "directmessages", Directmessage.PARSER),
    PutStripeMetaValue(Request.Method.PUT, "v0/users/%s/update_stripe_meta_value", Response.PARSER),
    FlagUser(Request.Method.POST, "users/%s/flag", Response.PARSER),

    /**
     * GetLastActiveUsers and GetRecentlyActiveUsers send the same GET to the same path; only the
     * parser differs, a GuestUser list versus MainUserList.
     */
    GetLastActiveUsers(Request.Method.GET, "users/lastActive", GuestUser.PARSER_OF_LIST),
    GetMatchedUsers(Request.Method.GET, "users/friendfinder", MainUserList.PARSER),
    GetRecentlyActiveUsers(Request.Method.GET, "users/lastActive", MainUserList.PARSER),
    SearchUsers(Request.Method.GET, "users/search", MainUserList.PARSER),
    AddUserCommunity(Request.Method.POST, "users/%s/addCommunity/%s", MainUser.PARSER),
    RemoveUserCommunity(Request.Method.POST, "users/%s/removeCommunity/%s", MainUser.PARSER),
    GetUserFollowers(Request.Method.GET, "users/%s/followers", GuestUser.PARSER_OF_LIST),
    GetUserFriends(Request.Method.GET, "v1/users/%s/following", GuestUser.PARSER_OF_LIST),
    GetUserWallMessage(Request.Method.GET, "users/%s/wallmessage", WallMessage.PARSER),

    /**
     * Same path as GetUser, but sent as POST and decoded as a plain Response.
     */
    UpdateUserShipping(Request.Method.POST, "v1/users/%s", Response.PARSER),
    UnlockContent(Request.Method.POST, "users/%s/unlock/%s", Response.PARSER),

    //Subscriptions
    GetSubscriptions(Request.Method.GET, "users/%s/subscriptions", UserSubscription.PARSER_OF_LIST),
    /**
     * Adding is a PUT on the collection path with one id, while UpdateSubscription is a POST on a
     * single subscription and takes a second id.
     */
    AddSubscription(Request.Method.PUT, "users/%s/subscriptions", UserSubscription.PARSER),
    AddSubscriptionServerBased(Request.Method.POST, "v1/purchases", UserSubscription.PARSER),
    /**
     * Two ids: user first, then subscription.
     */
    GetSubscription(Request.Method.GET, "users/%s/subscriptions/%s", UserSubscription.PARSER),
    UpdateSubscription(Request.Method.POST, "users/%s/subscriptions/%s", UserSubscription.PARSER),

    PutWallMessage(Request.Method.PUT, "wallmessages", WallMessage.PARSER),
    GetWallMessages(Request.Method.GET, "wallmessages", WallMessage.PARSER_OF_ARRAY),
    /**
     * UpdateWallMessage and GetWallMessageNotification share "wallmessages/%s" and the same
     * parser; POST versus GET tells them apart.
     */
    UpdateWallMessage(Request.Method.POST, "wallmessages/%s", WallMessage.PARSER),
    GetWallMessageNotification(Request.Method.GET, "wallmessages/%s", WallMessage.PARSER),

    /**
     * Two ids: user, then invite; the reply decodes into a Group.
     */
    RedeemInvite(Request.Method.POST, "users/%s/redeemInvite/%s", Group.PARSER),
    PutInvite(Request.Method.PUT, "invites", Response.PARSER),

    GetFriends(Request.Method.GET, "users/%s/friends", GuestUser.PARSER_OF_LIST),
    GetFollowers(Request.Method.GET, "account/followers", GuestUser.PARSER_OF_LIST),

    GetDeviceSettings(Request.Method.GET, "account/device", DeviceSettings.PARSER),
    UpdateDeviceSettings(Request.Method.POST, "account/device", DeviceSettings.PARSER),
    /**
     * Decodes through PARSER_SKIP_LOGIN, a module of CreateGuestUserResponseLoginSkip, rather than
     * a plain PARSER.
     */
    CreateGuestUserSkipLogin(Request.Method.POST, "users/create_guest_user", CreateGuestUserResponseLoginSkip.PARSER_SKIP_LOGIN),

    GetInteractions(Request.Method.GET, "v3/accounts/interactions", Interaction.PARSER_OF_ARRAY),
    ReadInteractions(Request.Method.POST, "v1/accounts/read_interaction", NotificationCountResponse.PARSER),
    GetInteraction(Request.Method.GET, "accounts/interaction_detail", Interaction.PARSER),

    GetChannels(Request.Method.GET, "channels", Channel.PARSER_OF_LIST),
    SendInviteEmail(Request.Method.POST, "account/invites", Response.PARSER),
    /**
     * The template ends with a slash, and generatePath keeps it as written.
     */
    GetGifts(Request.Method.GET, "account/gifts/", UserGift.PARSER_OF_ARRAY),
    //Group API
    PutGroup(Request.Method.PUT, "groups", Group.PARSER),
    GetGroup(Request.Method.GET, "v1/groups/%s", Group.PARSER),
    /**
     * Also ends with a slash; the other v1/groups list paths do not.
     */
    GetAllGroups(Request.Method.GET, "v1/groups/feed/", MainGroupsList.PARSER),
    GetFollowingGroups(Request.Method.GET, "v1/groups/following", MainGroupsList.PARSER),
    GetNearMeGroups(Request.Method.GET, "v1/groups/near_me", MainGroupsList.PARSER),
    GetSerchedGroups(Request.Method.GET, "v1/groups/search", MainGroupsList.PARSER),
    IgnoreGroup(Request.Method.PUT, "groups/%s/ignore", Response.PARSER),
    DeleteSelfForum(Request.Method.DELETE, "groups/%s", Response.PARSER),
    GetReplyComments(Request.Method.GET, "v1/comments", Message.PARSER_OF_MESSAGES),
    GetGroupMessages(Request.Method.GET, "v2/groups/%s/messages", MessageList.PARSER),
    GetReplyMessages(Request.Method.GET, "messages/%s/reply_messages", Message.PARSER_OF_ARRAY),
    PutReplyMessage(Request.Method.POST, "v1/messages/%s/reply_message", Message.PARSER),
    FlagGroup(Request.Method.POST, "groups/%s/flag", Response.PARSER),
    LikeGroup(Request.Method.PUT, "groups/%s/like", Response.PARSER),
    /**
     * Unlike is a DELETE on an "unlike" sub-path, while the matching like is a PUT on "like";
     * LikeGroup and LikeGroupImprovised differ only by the v1 prefix.
     */
    UnLikeGroup(Request.Method.DELETE, "v1/groups/%s/unlike", Response.PARSER),
    LikeGroupImprovised(Request.Method.PUT, "v1/groups/%s/like", Response.PARSER),
    ViewGroup(Request.Method.POST, "groups/view_group", Response.PARSER),
    /**
     * Uses GROUP_FRIENDS_PARSER from its response class rather than a field named PARSER.
     */
    GetGroupFriends(Request.Method.GET, "groups/view_group_friends", GroupFriendsResponse.GROUP_FRIENDS_PARSER),

    /**
     * Sent as POST with no id and decoded as an array of AltGroup, while GetAltGroup below is a
     * GET for one group by id.
     */
    GetAltGroups(Request.Method.POST, "v1/groups/alt", AltGroup.PARSER_OF_ARRAY),

    GetAltGroup(Request.Method.GET, "groups/alt/%s", Group.PARSER),

    //Message Api
    PutMessage(Request.Method.POST, "v1/messages", Message.PARSER),
    /**
     * Same POST to v1/messages as PutMessage; only the parser differs, so these replies decode
     * into LiveChatMessage.
     */
    PutLiveMessage(Request.Method.POST, "v1/messages", LiveChatMessage.PARSER),
    FlagMessage(Request.Method.POST, "messages/%s/flag", Message.PARSER),
    RemoveMessage(Request.Method.POST, "messages/%s/remove", Message.PARSER),
    /**
     * Like and dislike are both PUTs on sibling paths, each taking the message id and decoding an
     * Interaction.
     */
    LikeMessage(Request.Method.PUT, "messages/%s/like", Interaction.PARSER),
    DisLikeMessage(Request.Method.PUT, "messages/%s/dislike", Interaction.PARSER),

    IgnorePromotion(Request.Method.PUT, "promotions/%s/ignore", Response.PARSER),

    //App Settings
    GetAppSettings(Request.Method.GET, "app/settings", AppSettings.PARSER),
    GetSwags(Request.Method.GET, "swags", SwagContent.PARSER_OF_ARRAY),

    GetTags(Request.Method.GET, "tags", Tag.PARSER_OF_ARRAY),
    /**
     * The template already holds a query string, so the generated path contains '?' before any
     * further parameters.
     */
    GetAllCommunityTags(Request.Method.GET, "tags?all_communities=1", Tag.PARSER_OF_ARRAY),
    GetCommunity(Request.Method.GET, "community", Community.PARSER),

    /**
     * The parser is null here; the constructor stores it as is, so code reading parsingModule for
     * this constant gets null.
     */
    GetS3Key(Request.Method.GET, "app/s3/signature", null),
    Logout(Request.Method.DELETE, "users/logout", Response.PARSER),
    GetCategoriesWithCommunities(Request.Method.GET, "organizations/%s/categories", Category.PARSER_OF_ARRAY),
    /**
     * These two templates mark the id with ":id" rather than '%', and begin with a slash; the
     * placeholder count is zero, so generatePath accepts no ids and returns the text unchanged,
     * ":id" included.
     */
    UploadImage(Request.Method.POST, "/api/v3/clients/:id/create_vip_file", Response.PARSER),
    UploadAudio(Request.Method.POST, "/api/v3/clients/:id/create_vip_file", Response.PARSER),

    /**
     * LoadChatCard and EndLiveChat post to the same path with the client id; LoadChatCard reads a
     * NewsFeedResponse and EndLiveChat a single NewsFeedItem.
     */
    LoadChatCard(Request.Method.POST, "v3/clients/%s/get_chat_card", NewsFeedResponse.PARSER),
    EndLiveChat(Request.Method.POST, "v3/clients/%s/get_chat_card", NewsFeedItem.PARSER),
    CheckLiveChatStatus(Request.Method.GET, "v3/clients/%s/get_chat_status", LiveChatStatusResponse.PARSER),
    /**
     * Sent as GET with the client id as its one id.
     */
    UpdateLiveChatStatus(Request.Method.GET, "v3/clients/%s/update_chat_status", Response.PARSER),

    //Block User From Discussion
    BlockUserFromDiscussion(Request.Method.PUT, "groups/%s/block/%s", Response.PARSER),

    //TAMM live chat
    GetGroupMessagesTAMM(Request.Method.GET, "v1/groups/%s/get_live_chat_msg", LiveChatMessage.PARSER_OF_ARRAY),
    /**
     * One id for the groups segment, sent as PUT.
     */
    ClearUnApprovedMsgsTAMM(Request.Method.PUT, "v0/groups/%s/remove_unapproved_msg", Response.PARSER),

    //Forum Groups
    JoinForumGroup(Request.Method.POST, "v0/forum_groups/join_group", JoinGroup.PARSER),
    /**
     * The plural join takes no id and decodes into a plain Response, while JoinForumGroup reads a
     * JoinGroup.
     */
    JoinForumGroups(Request.Method.POST, "v0/forum_groups/join_groups", Response.PARSER),

    LeftForumGroup(Request.Method.POST, "v0/forum_groups/left_group", Response.PARSER),
    GetForumGroup(Request.Method.GET, "v0/forum_groups/%s", GroupItem.PARSER),
    GetForumGroupMembers(Request.Method.GET, "v0/forum_groups/%s/members", MainUserList.PARSER),
    GetAllForumGroup(Request.Method.GET, "v0/forum_groups", GroupItem.PARSER_OF_ARRAY),
    /**
     * Takes the user id under the users path; the other forum group paths sit under
     * v0/forum_groups.
     */
    GetMyForumGroup(Request.Method.GET, "users/%s/user_forum_groups", GroupItem.PARSER_OF_ARRAY),

    GetStaticPages(Request.Method.GET, "v3/clients/%s/static_pages", StaticPagesResponse.PARSER),
    GetAlbums(Request.Method.GET, "v4/client/albums", AlbumResponse.PARSER),
    GetPlaylists(Request.Method.GET, "v4/client/playlists", PlaylistResponse.PARSER),

    GetPlaylistsAudios(Request.Method.GET, "v4/client/playlists/%s/audio_tracks", NewsFeedResponse.PARSER),
    /**
     * Playlist and album tracks each come in an audio_tracks and an all_audio_tracks variant
     * further down, all with one id and the NewsFeedResponse parser.
     */
    GetAlbumAudios(Request.Method.GET, "v4/client/albums/%s/audio_tracks", NewsFeedResponse.PARSER),

    GetAapSearch(Request.Method.GET, "v3/client/aap_search", AapSearchResponse.PARSER),

    GetAapGenres(Request.Method.GET, "v3/client/genres", GenreResponse.PARSER),
    /**
     * Identical to GetAapGenres in method, path and parser; only the constant name differs.
     */
    GetMoviesGenres(Request.Method.GET, "v3/client/genres", GenreResponse.PARSER),

    GetSingleCard(Request.Method.GET, "v3/client/feed/cards/%s", SingleCard.PARSER),
    GetAapGenreListFromId(Request.Method.GET, "v3/client/album_genres", GenreFromIdResponse.PARSER),


    GetPlaylistsAllAudios(Request.Method.GET, "v4/client/playlists/%s/all_audio_tracks", NewsFeedResponse.PARSER),
    GetAlbumAllAudios(Request.Method.GET, "v4/client/albums/%s/all_audio_tracks", NewsFeedResponse.PARSER),
    FeedCompletion(Request.Method.POST, "users/%s/feed_completion", FeedCompletionResponse.PARSER),

    SaveReward(Request.Method.POST, "users/%s/save_reward", SaveRewardResponse.PARSER),

    /**
     * Starts with a lowercase letter, so it is a different constant from GetSubscription, as Java
     * enum names are case-sensitive. It needs one user id.
     */
    getSubscription(Request.Method.GET, "v0/users/%s/get_subscriptions", SubscriptionResponse.PARSER),
    TammNewAlalytics(Request.Method.POST, "api/analytics", Response.PARSER),
    TammCardImpressionAnalytics(Request.Method.POST, "api/feed_impression_analytics", Response.PARSER),
    TammScreenImpressionAnalytics(Request.Method.POST, "api/static_page_interaction_analytics", Response.PARSER),
    /**
     * Same POST path as TammNewAlalytics but decoded as TammSessionResponse; TammNewNewSessionEnd
     * then PUTs to api/analytics with one id.
     */
    TammNewSessionStart(Request.Method.POST, "api/analytics", TammSessionResponse.PARSER),
    TammNewNewSessionEnd(Request.Method.PUT, "api/analytics/%s", Response.PARSER),
    /**
     * Uses MainUser's PARSER_GUEST_USER module instead of its plain PARSER.
     */
    TammAlalyticsGuestUser(Request.Method.POST, "api/guests", MainUser.PARSER_GUEST_USER),
    TammCtaInteractionAnalytics(Request.Method.POST, "api/cta_interaction_analytics", Response.PARSER),
    FeedInteractionAnalytics(Request.Method.POST, "api/feed_interaction_analytics", Response.PARSER),
    ThreadInteractionAnalytics(Request.Method.POST, "api/messageboard_interaction_analytics", Response.PARSER),
    ThreadImpressionAnalytics(Request.Method.POST, "api/messageboard_impression_analytics", Response.PARSER),
    PortfolioInteractionAnalytics(Request.Method.POST, "api/portfolio_interaction_analytics", Response.PARSER),
    UpdatePassword(Request.Method.PUT, "users/update_password", Response.PARSER),
    CheckNeedPasswordUpdate(Request.Method.GET, "users/need_password_update", StrongPassword.PARSER),

    TammAuthenticate(Request.Method.POST, "users/authenticate", Response.PARSER),

    GetAllPapularGroups(Request.Method.GET, "v1/groups/popular_posts", MainGroupsList.PARSER),

    ResendVerifyLink(Request.Method.GET, "v0/users/resend_confirmation_token", Response.PARSER),
    UpdateUserEmail(Request.Method.POST, "v0/users/update_email", MainUser.PARSER),
    /**
     * DELETE on the v2 user path with the user id as its one id.
     */
    DeleteUserAccount(Request.Method.DELETE, "v2/users/%s", Response.PARSER),
    GetUserVerifiedDetails(Request.Method.GET, "v0/users/%s/get_verified_details", VerifyDetailBean.PARSER),

    GetUsersVIPDetail(Request.Method.GET, "v0/users/vip_detail", UserVipDetailBean.PARSER),
    RequestRedeem(Request.Method.POST, "v1/deals/redeem", RedeemApiResponse.PARSER),
    GetDealDetail(Request.Method.GET, "v3/deals/%s", DealDetailBean.PARSER),

    GetCreditCards(Request.Method.GET, "cards", ListCardResponse.PARSER),
    SaveCreditCard(Request.Method.POST, "cards", AddCardResponse.PARSER),
    /**
     * DELETE with the card id; GetCreditCards and SaveCreditCard share the unversioned "cards"
     * path with GET and POST.
     */
    DeleteCreditCard(Request.Method.DELETE, "cards/%s", Response.PARSER),
    MakePayment(Request.Method.POST, "v1/cards/payment", Response.PARSER),
    MakeDonationPayment(Request.Method.POST, "v3/donations/payment", Response.PARSER),

    GetResumeCompletion(Request.Method.GET, "v2/users/get_resume_feed", Response.PARSER),
    SendResumeCompletion(Request.Method.POST, "v2/users/save_resume_feed", Response.PARSER),

    /**
     * Both DELETEs take one id; UnBlockCartMerchandise below is a POST with no id.
     */
    UnBlockSeats(Request.Method.DELETE, "concerts/%s", Response.PARSER),
    UnMerchandise(Request.Method.DELETE, "merchandise_variants/%s", Response.PARSER),
    UnBlockCartMerchandise(Request.Method.POST, "merchandise_variants/destroy_multiple", Response.PARSER),
    autoRenew(Request.Method.POST, "v1/purchases/update_auto_renew", Response.PARSER),

    GetAds(Request.Method.GET, "v3/client/advertisements", NewsFeedResponse.PARSER),
    /**
     * Each ads constant has a v3/client form with no id and an "Optimised" v3/clients/%s form that
     * needs the client id; both forms share a parser.
     */
    GetAdsOptimised(Request.Method.GET, "v3/clients/%s/advertisements", NewsFeedResponse.PARSER),
    GetAdSetting(Request.Method.GET, "v3/client/advertisements/settings", AdSettings.PARSER),
    GetAdSettingOptimised(Request.Method.GET, "v3/clients/%s/advertisements/settings", AdSettings.PARSER),
    GetProgrammaticAdSetting(Request.Method.GET, "v3/client/programmatic_advertisement_settings", ProgrammaticAdsSettingsResponse.PARSER),
    GetProgrammaticAdSettingOptimised(Request.Method.GET, "v3/clients/%s/programmatic_advertisement_settings", ProgrammaticAdsSettingsResponse.PARSER),
    FeedAdsAnalytics(Request.Method.POST, "v3/client/advertisement_analytics", Response.PARSER),

    /**
     * The Optimized v4 constants below mirror earlier v3 ones with the client id as their single
     * id; for example, GetObvoMexClientOptimized with "7" gives "v4/clients/7".
     */
    GetObvoMexClientOptimized(Request.Method.GET, "v4/clients/%s", ObvoMexClient.PARSER),
    GetObvoMexFeaturedFeedListOptimized(Request.Method.GET, "v4/clients/%s/featured_feeds", FeaturedFeedsMain.PARSER),

    GetObvoMexFeedFiltersOptimized(Request.Method.GET, "v4/clients/%s/feed_filters", FeedFilterObject.PARSER),
    GetAapGenresOptimized(Request.Method.GET, "v4/clients/%s/genres", GenreResponse.PARSER),
    GetForceUpdateDataOptimized(Request.Method.GET, "v4/clients/%s/force_app_update", ForceUpdateDataBean.PARSER),
    GetStaticPagesOptimized(Request.Method.GET, "v4/clients/%s/static_pages", StaticPagesResponse.PARSER),
    GetCTARowDataOptimized(Request.Method.GET, "v4/clients/%s/mosaic_cta_buttons", CTARowBean.PARSER_OF_ARRAY),
    GetObvoMexHomeScreenFeedListOptimized(Request.Method.GET, "v4/clients/%s/home_screen_feeds", NewsFeedResponse.PARSER),
    GetObvoMexNewsFeedsOptimized(Request.Method.GET, "v4/clients/%s/feeds", NewsFeedResponse.PARSER),
    /**
     * These two take a community id under v1/communities rather than a client id.
     */
    GetCommunityOptimized(Request.Method.GET, "v1/communities/%s", Community.PARSER),
    GetSwagsOptimized(Request.Method.GET, "v1/communities/%s/swags", SwagContent.PARSER_OF_ARRAY),
    CheckCloudFlareLayer(Request.Method.GET, "v4/clients/%s/cloudflare_info", CloudFlareResponse.PARSER),
    /**
     * Two ids in order: client id for the path, then the device value for the query. For example,
     * ("7", "android") gives "v3/clients/7/package_plans?device=android".
     */
    GetSubscriptionPackages(Request.Method.GET, "v3/clients/%s/package_plans?device=%s", SubscriptionPackageData.PARSER),
    UpdateUserBasicDetail(Request.Method.PUT, "v1/users/update_basic_details", Response.PARSER),
    /**
     * POST with no id; the reply decodes into UserSubscription.
     */
    CancelUsersubscription(Request.Method.POST, "v2/packages/cancel", UserSubscription.PARSER),
    GetOverLaysOptimized(Request.Method.GET, "v4/clients/%s/overlays", OverlayResponse.PARSER),

    //Video Chat
    UpdateStatusOFVideoChat(Request.Method.PUT, "v3/client/enable_video_chat", Response.PARSER),
    SubmitQuestion(Request.Method.POST, "v0/groups/send_live_chat_question", Response.PARSER),

    //Digital Receipt
    GetPurchaseHistory(Request.Method.GET, "purchase_history", PurchaseItemResponse.PARSER),
    /**
     * POST with no id in the path.
     */
    SendRefundCancelRequest(Request.Method.POST, "purchase_history/raise_refund", Response.PARSER),
    Add_Referral_Point(Request.Method.POST, "v0/users/referral", Response.PARSER),

    /**
     * Decoded with the array module of MerchandiseRefundDetailResponse.
     */
    GetMerchandiseProductRefundDetail(Request.Method.GET, "v0/purchase_history/refund_detail",
            MerchandiseRefundDetailResponse.PARSER_OF_ARRAY),

    GetMerchandiseCategories(Request.Method.GET, "v4/clients/%s/merchandise_categories",
            MerchandiseCategories.PARSER_OF_ARRAY),
    GetNotificationCount(Request.Method.GET, "v1/accounts/unread_notification", NotificationCountResponse.PARSER),
    /**
     * PUT with the message id; it decodes into Message, as PutMessage does.
     */
    UpdateMessage(Request.Method.PUT, "v1/messages/%s", Message.PARSER),

    /**
     * PUT with the group id and the Group parser, next to PutGroup's PUT on "groups" with no id.
     */
    UpdateGroup(Request.Method.PUT, "v0/groups/%s", Group.PARSER),
    UpdateSelfPublishContent(Request.Method.PUT, "v3/clients/%s/update_self_publish_feed", Response.PARSER),
    DeleteSelfPublishContent(Request.Method.DELETE, "v3/clients/%s/delete_self_publish_feed", Response.PARSER),
    GetSubscriptionPackageDetails(Request.Method.GET, "v4/clients/%s/package_plans", SubscriptionPackagesDetail.PARSER),
    /**
     * This and the three constants below share CheckGiftCodeResponse.PARSER and take no ids.
     */
    CheckRedemptionCode(Request.Method.POST, "v2/packages/check_redemption_code", CheckGiftCodeResponse.PARSER),
    CheckGiftCode(Request.Method.POST, "v2/packages/check_gift_code", CheckGiftCodeResponse.PARSER),
    RedeemRedemptionCode(Request.Method.POST, "v2/packages/redemption_redeem", CheckGiftCodeResponse.PARSER),
    RedeemGiftCode(Request.Method.POST, "v2/packages/gift_redeem", CheckGiftCodeResponse.PARSER),
    CheckDiscountCode(Request.Method.POST, "v2/packages/check_discount_code", DiscountCodeResponse.PARSER),
    /**
     * Uses v3 under digital_purchases and the same parser as the package discount check above it.
     */
    CheckDigitalDiscountCode(Request.Method.POST, "v3/digital_purchases/check_discount_code", DiscountCodeResponse.PARSER),

    /**
     * These message board parsers come from Companion.getPARSER(), the Java accessor of a Kotlin
     * companion property, read once when the enum is initialized.
     */
    GetTopics(Request.Method.GET, "v0/messageboard/topics", TopicListResponse.Companion.getPARSER()),
    CreateThread(Request.Method.POST, "messageboard/threads", ThreadListResponse.Companion.getPARSER()),
    EditThread(Request.Method.PUT, "messageboard/threads/%s", ThreadListResponse.Companion.getPARSER()),
    /**
     * Sent as PATCH with the comment id.
     */
    EditComment(Request.Method.PATCH, "messageboard/threads/topic/comments/%s", EditCommentResponse.Companion.getPARSER()),
    /**
     * GetThreads and GetBookmarkList have the same method, path and parser; nothing in this enum
     * tells them apart.
     */
    GetThreads(Request.Method.GET, "messageboard/threads", ThreadResponse.Companion.getPARSER()),
    GetUsers(Request.Method.GET, "messageboard/users/search", UserListResponse.Companion.getPARSER()),
    GetThreadDetail(Request.Method.GET, "messageboard/threads/%s", ThreadDetailResponse.Companion.getPARSER()),
    /**
     * Sent as POST with the thread id.
     */
    GetPollVoteDetail(Request.Method.POST, "messageboard/threads/%s/vote", PollVoteResponse.Companion.getPARSER()),
    LikesApi(Request.Method.POST, "messageboard/threads/%s/react", LikeResponse.Companion.getPARSER()),
    FetchParentComment(Request.Method.GET, "messageboard/fetch_parent_comment", Threads.Companion.getPARSER()),
    /**
     * Two ids in order: thread, then comment. CommentReportApi and CommentDeleteApi below take the
     * same order.
     */
    CommentLikeApi(Request.Method.POST, "messageboard/threads/%s/comments/%s/react", LikeResponse.Companion.getPARSER()),
    /**
     * This is a GET and reads a ThreadDeleteResponse, as ReportThread does.
     */
    CommentReportApi(Request.Method.GET, "messageboard/threads/%s/comments/%s/report_comment", ThreadDeleteResponse.Companion.getPARSER()),
    CommentDeleteApi(Request.Method.DELETE, "messageboard/threads/%s/comments/%s", DeleteCommentResponse.Companion.getPARSER()),
    DeleteThreads(Request.Method.DELETE, "messageboard/threads/%s", ThreadDeleteResponse.Companion.getPARSER()),
    ReportThread(Request.Method.GET, "messageboard/threads/%s/report_thread", ThreadDeleteResponse.Companion.getPARSER()),

    //Bookmark
    BookmarkThread(Request.Method.POST, "messageboard/threads/%s/favorite", BookmarkResponse.Companion.getPARSER()),
    GetBookmarkList(Request.Method.GET, "messageboard/threads", ThreadResponse.Companion.getPARSER()),
    GetCommentList(Request.Method.GET, "messageboard/threads/%s/comments", CommentListResponse.Companion.getPARSER()),

    /**
     * New Subscription Flow
     */
    SubscriptionPayment(Request.Method.POST, "v2/packages/payment", SubscriptionPaymentResponse.PARSER),
    /**
     * Same parser as SubscriptionPayment, on a sibling path, with no ids.
     */
    RetailLocatorPayment(Request.Method.POST, "v2/packages/retail_payment", SubscriptionPaymentResponse.PARSER),
    /**
     * Two ids in order: client, then section.
     */
    GetStoreData(Request.Method.GET, "v3/clients/%s/list_sections/%s", StoreData.PARSER),
    UpdateUserAddress(Request.Method.PUT, "v2/packages/update_basic_details", Response.PARSER),
    GetMentionUsernameSuggestion(Request.Method.GET, "v2/users/auto_suggestion", MentionSuggestionResponse.PARSER_OF_ARRAY),
    GetLikeUsers(Request.Method.GET, "v2/groups/like_users", LikeUser.PARSER_OF_LIST),
    //get threads share count
    GetShareCount(Request.Method.PATCH, "messageboard/threads/%s/share", ShareCountResponse.Companion.getPARSER()),
    GetFavoriteItems(Request.Method.GET, "v1/favorites", FavoriteResponse.PARSER),
    /**
     * Favoriting is a POST on the collection with no id; UnFavoritePost is a DELETE that takes one
     * id.
     */
    FavoritePost(Request.Method.POST, "v1/favorites", FavUnFavResponse.PARSER),
    UnFavoritePost(Request.Method.DELETE, "v1/favorites/%s", FavUnFavResponse.PARSER),

    ShopifyOrders(Request.Method.POST, "v2/shopify_orders", ShopifyOrdersResponse.PARSER),

    /**
     * PATCH with one id; the reply is parsed like the create call above it.
     */
    UpdateShippingLine(Request.Method.PATCH, "v2/shopify_orders/%s", ShopifyOrdersResponse.PARSER),
    /**
     * Array module for place suggestions; no ids.
     */
    GetPlacesSuggestion(Request.Method.GET, "v3/geo_locations/search", PlaceAutocompleteResponse.PARSER_OF_ARRAY),

    PostAudioAnalaytics(Request.Method.POST, "v2/audio_track_analytics", Response.PARSER),

    GetHomeScreenProducts(Request.Method.GET, "v3/home_screens/products", NewsFeedResponse.PARSER),
    /**
     * This and GetAllitineraries share ItineraryResponse.PARSER and take no ids.
     */
    GetHomeScreenItineraries(Request.Method.GET, "v3/home_screens/events", ItineraryResponse.PARSER),
    GetAllitineraries(Request.Method.GET, "v3/itineraries/all_itineraries", ItineraryResponse.PARSER),

    // Merch Webstore Functionality
    OutOfStockMerchandise(Request.Method.GET, "merchandise_variants/out_of_stock", OutOfStockResponse.PARSER),

    //Schedule Builder
    GetScheduleBuilderType(Request.Method.GET, "v4/clients/%s/schedule_builders",
            ScheduleTypeModel.PARSER_OF_ARRAY),
    /**
     * The ids are used in the order passed: the value for the clients segment first, then the
     * schedule_types one.
     */
    GetScheduleBuilders(Request.Method.GET, "v4/clients/%1$s/schedule_types/%2$s/schedule_builders",
            ScheduleModel.PARSER_OF_ARRAY),
    /**
     * GetGridScheduleDetails, GetNameDateScheduleDetails and GetScheduleEventData share this
     * template, so the chosen constant alone picks the parser: an array of venues, an array of
     * items, or one ScheduleModel. Each needs client id, then schedule builder id.
     */
    GetGridScheduleDetails(Request.Method.GET, "v4/clients/%1$s/schedule_builders/%2$s", ScheduleVenueModel.PARSER_OF_ARRAY),
    GetUserSchedules(Request.Method.GET, "v3/user_schedules", Response.PARSER),
    GetNameDateScheduleDetails(Request.Method.GET, "v4/clients/%1$s/schedule_builders/%2$s", ScheduleItemModel.PARSER_OF_ARRAY),
    GetScheduleEventData(Request.Method.GET, "v4/clients/%1$s/schedule_builders/%2$s", ScheduleModel.PARSER),
    /**
     * Add is a POST to user_schedules and remove a POST to its remove sub-path; neither takes an
     * id.
     */
    AddUserSchedule(Request.Method.POST, "v3/user_schedules", Response.PARSER),
    RemoveUserSchedule(Request.Method.POST, "v3/user_schedules/remove", Response.PARSER),
    /**
     * Two ids: client, then schedule builder; GetScheduleMaps below takes the same order.
     */
    ScheduleSearch(Request.Method.GET, "v4/clients/%1$s/schedule_builders/%2$s/search", ScheduleDateModel.PARSER_OF_ARRAY),
    GetScheduleMaps(Request.Method.GET, "v4/clients/%1$s/schedule_builders/%2$s/map", MapModel.PARSER_OF_ARRAY),
    UpdateScheduleEventJoinTime(Request.Method.PUT, "v3/user_schedules/update_joined_left_time", Response.PARSER),
    /**
     * Plain %s placeholders fill in order exactly as %1$s and %2$s do, so this takes client id,
     * then schedule builder id.
     */
    GetScheduleLandingPage(Request.Method.GET, "v4/clients/%s/schedule_builders/%s/landing_pages",
            ScheduleLandingPageModel.PARSER),
    /**
     * Only the client id goes in the path.
     */
    GetScheduleByFeedId(Request.Method.GET, "v4/clients/%s/schedule_builders/obtain_by_feed_item_id",
            ScheduleModel.PARSER),
    GetSpeakerSessionData(Request.Method.GET, "v4/clients/%1$s/schedule_builders/%2$s/landing_pages/list_of_speakers",
            SpeakerSessionResponse.PARSER),
    GetUserEventRegistrationStatus(Request.Method.GET, "v3/user_event_schedules",
            EventRegistrationStatusResponse.PARSER),
    PostUserEventRegistration(Request.Method.POST, "v3/user_event_schedules", Response.PARSER),

    //Digital Purchase
    GetSubscriptionAndPurchases(Request.Method.GET, "v4/clients/%s/subscription_levels", SubscriptionAndPurchases.PARSER),
    /**
     * This and the two other rtmp constants below take the client id, and all three are GETs.
     */
    GetRtmpUrl(Request.Method.GET, "v4/clients/%s/get_rtmp_url", BrightCoveRtmpBean.PARSER),
    DigitalPurchase(Request.Method.POST, "v3/digital_purchases/payment", DigitalPurchaseResponse.PARSER),
    GetRtmpState(Request.Method.GET, "v4/clients/%s/get_rtmp_job_state", Response.PARSER),
    ClearRtmpState(Request.Method.GET, "v4/clients/%s/clear_rtmp_url", Response.PARSER),
    UpdateUserLocation(Request.Method.POST, "v2/users/%s/update_location", Response.PARSER),

    /**
     * These cart constants use purpose-named modules of CartResponse rather than PARSER: one for
     * adding or updating, another for listing.
     */
    AddToCartOrUpdateQuantity(Request.Method.POST, "v3/cart_items", CartResponse.ADD_TO_CART_OR_UPDATE_QUANTITY),
    GetAllCartItems(Request.Method.GET, "v3/cart_items", CartResponse.FETCH_CART_ITEMS),
    /**
     * DELETE with the cart item id.
     */
    DeleteCartItem(Request.Method.DELETE, "v3/cart_items/%s", Response.PARSER),
    /**
     * The semicolon ends the constant list so fields, constructor and methods can follow.
     */
    BlockMerchandiseCart(Request.Method.POST, "merchandise_variants/block_cart_items", BlockCartItemResponse.GET_CART_BLOCKED_ITEMS);

    /**
     * Returns the constant at that declaration position, counting from zero: 0 gives
     * RequestObvoMexToken, 1 gives GetObvoMexClient. A negative value or one past the last
     * constant throws ArrayIndexOutOfBoundsException. values() builds a new array on each call.
     * This overloads the built-in valueOf(String).
     */
    public static RequestType valueOf(int requestTypeStatus) {
        return RequestType.values()[requestTypeStatus];
    }

    /**
     * One of Volley's Request.Method int codes; GET, POST, PUT, DELETE and PATCH are used here.
     */
    public final int methodType;

    /**
     * The path template as written in the constant, with '%' placeholders that generatePath fills.
     */
    public final String resourcePath;

    /**
     * Decodes the reply body into a Response subtype; null for GetS3Key.
     */
    public final APIParsingModule<? extends Response> parsingModule;
    /**
     * Number of '%' characters in resourcePath, fixed at construction and compared by generatePath
     * with each id count.
     */
    private final int mCountNeededPathIds;

    /**
     * Enum constructors are implicitly private, so these values exist only as the constants listed
     * above.
     */
    RequestType(int methodType, String resourcePath, APIParsingModule<? extends Response> parser) {
        this.methodType = methodType;
        this.resourcePath = resourcePath;
        this.parsingModule = parser;
        // Counts every '%' in the template, and that count is the exact number of ids generatePath
        // will accept. "%1$s" and "%2$s" count once each. A literal percent sign, such as an encoded
        // "%20" or a "%%", would also be counted, so no path may contain '%' except as a
        // placeholder.
        mCountNeededPathIds = StringUtils.countOccurrencesOf(resourcePath, '%');
    }

    /**
     * Both branches contain one placeholder, so UpdateUser needs one id either way; the result is
     * captured once at enum initialization.
     */
    private static String getUserPath() {
        if (Constants.IS_LINKIN_PARK_ENABLE || Constants.IS_MLBPAA) {
            return "v2/users/%s";
        } else {
            return "v1/users/%s";
        }
    }

    /**
     * Neither branch has a placeholder, so PutUser takes no ids.
     */
    private static String putUserPath() {
        if (Constants.IS_LINKIN_PARK_ENABLE || Constants.IS_MLBPAA) {
            return "v2/users";
        } else {
            return "v1/users";
        }
    }

    /**
     * Neither branch has a placeholder; with either flag set this returns the same path as
     * UserLoginV2.
     */
    private static String getLoginPath() {
        if (Constants.IS_LINKIN_PARK_ENABLE || Constants.IS_MLBPAA) {
            return "v2/users/login";
        } else {
            return "users/login";
        }
    }

    /**
     * Fills the placeholders of resourcePath with the given ids in the order passed. For example,
     * GetUserDirectMessages with ("12", "34") gives "users/12/conversations/34/messages".
     * RequestObvoMexToken needs three values, used in order for grant_type, client_id and
     * client_secret. Values go in through String.format as given, with no escaping, so they must
     * already fit a path segment or query value.
     */
    public String generatePath(Object... pathIds) {
        // A call with no arguments arrives as an empty array and an explicit null array as null;
        // both count as zero ids.
        int pathIdCount = pathIds == null ? 0 : pathIds.length;
        // Counts must match exactly: GetUser with no ids throws, and GetObvoMexClient with one id
        // also throws, since its template has none.
        if (pathIdCount != mCountNeededPathIds) {
            throw new IllegalArgumentException("You should set pathIds");
        }
        // With zero placeholders the template is returned as is; otherwise String.format fills
        // them, and a null id becomes the text "null". For example, GetUser with "42" gives
        // "v1/users/42".
        return mCountNeededPathIds == 0 ? resourcePath : String.format(resourcePath, pathIds);
    }

}
