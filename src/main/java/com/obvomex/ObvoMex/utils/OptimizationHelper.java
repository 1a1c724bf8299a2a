package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;

import java.util.EnumMap;
import java.util.Map;

/**
 * The CloudFlare mode (AppDelegate.doUseCloudFlare(), off until CheckCloudFlareLayer turns it on):
 * cacheable calls go to their v4 "...Optimized" twins, which name the client (or community) in the
 * path, and those cached calls carry no per-user location.
 */
public final class OptimizationHelper {

    private static final Map<RequestType, RequestType> OPTIMIZED = new EnumMap<>(RequestType.class);

    static {
        OPTIMIZED.put(RequestType.GetObvoMexClient, RequestType.GetObvoMexClientOptimized);
        OPTIMIZED.put(RequestType.GetObvoMexFeaturedFeedList, RequestType.GetObvoMexFeaturedFeedListOptimized);
        OPTIMIZED.put(RequestType.GetObvoMexFeedFilters, RequestType.GetObvoMexFeedFiltersOptimized);
        OPTIMIZED.put(RequestType.GetAapGenres, RequestType.GetAapGenresOptimized);
        OPTIMIZED.put(RequestType.GetForceUpdateData, RequestType.GetForceUpdateDataOptimized);
        OPTIMIZED.put(RequestType.GetStaticPages, RequestType.GetStaticPagesOptimized);
        OPTIMIZED.put(RequestType.GetCTARowData, RequestType.GetCTARowDataOptimized);
        OPTIMIZED.put(RequestType.GetObvoMexHomeScreenFeedList, RequestType.GetObvoMexHomeScreenFeedListOptimized);
        OPTIMIZED.put(RequestType.GetObvoMexNewsFeeds, RequestType.GetObvoMexNewsFeedsOptimized);
        OPTIMIZED.put(RequestType.GetCommunity, RequestType.GetCommunityOptimized);
        OPTIMIZED.put(RequestType.GetSwags, RequestType.GetSwagsOptimized);
        OPTIMIZED.put(RequestType.GetOverLays, RequestType.GetOverLaysOptimized);
    }

    private OptimizationHelper() {
    }

    private static boolean isEnabled() {
        AppDelegate appDelegate = AppDelegate.getInstance();
        return appDelegate != null && appDelegate.doUseCloudFlare();
    }

    /**
     * The type to send: the twin in CloudFlare mode, else the type given. A twin whose path needs
     * an id the original call has none for gets the community id (communities paths) or the
     * client id.
     */
    public static RequestType getRespectiveOptimizedRequestType(RequestType requestType, APIRequest request) {
        RequestType optimized = OPTIMIZED.get(requestType);
        if (optimized == null || !isEnabled()) {
            return requestType;
        }
        Object[] ids = request.getPathIds();
        if (ids == null || ids.length == 0) {
            if (optimized.resourcePath.startsWith("v1/communities/")) {
                Object communityId = request.getFormKeyValues().get("community_id");
                request.setPathIds(communityId != null ? communityId : AppDelegate.getInstance().getCurrentCommunityId());
            } else {
                request.setPathIds(AppDelegate.getInstance().getClientId());
            }
        }
        return optimized;
    }

    /**
     * False for a call that goes to a cached twin, true otherwise.
     */
    public static boolean doAddLocationDetails(RequestType requestType) {
        return !(OPTIMIZED.containsKey(requestType) && isEnabled());
    }
}
