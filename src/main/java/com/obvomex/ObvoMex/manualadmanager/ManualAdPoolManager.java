package com.obvomex.ObvoMex.manualadmanager;

import android.os.Looper;

import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's advertisement cards, fetched once from the CMS and shared by every list that shows
 * ads, so a like, favourite or comment on one copy of an ad shows on all of them.
 */
public class ManualAdPoolManager {

    private static ManualAdPoolManager instance;

    private final List<NewsFeedItem> ads = new ArrayList<>();
    private boolean loaded;

    private ManualAdPoolManager() {
    }

    public static synchronized ManualAdPoolManager getInstance() {
        if (instance == null) {
            instance = new ManualAdPoolManager();
        }
        return instance;
    }

    /**
     * The ad cards. Calls off the main thread fetch them until a fetch succeeds; on the main thread
     * only what is already held is given.
     */
    synchronized List<NewsFeedItem> getAds() {
        if (!loaded && Looper.myLooper() != Looper.getMainLooper()) {
            OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
            if (token != null) {
                Response response = RestContext.fetchAds(token.getAccessToken(), "1");
                if (response != null && response.isSuccess() && ((NewsFeedResponse) response).getCards() != null) {
                    ads.addAll(((NewsFeedResponse) response).getCards());
                    loaded = true;
                }
            }
        }
        return new ArrayList<>(ads);
    }

    private synchronized NewsFeedItem find(String id) {
        for (NewsFeedItem ad : ads) {
            if (ad.getId() != null && ad.getId().equals(id)) {
                return ad;
            }
        }
        return null;
    }

    public void increaseLikeCount(String id) {
        NewsFeedItem ad = find(id);
        if (ad != null) {
            ad.increaseLikeCount();
        }
    }

    public void decreaseLikeCount(String id) {
        NewsFeedItem ad = find(id);
        if (ad != null) {
            ad.decreaseLikeCount();
        }
    }

    public void updateIsFavorite(String id, boolean isFavorite) {
        NewsFeedItem ad = find(id);
        if (ad != null) {
            ad.setIs_favorite(isFavorite);
        }
    }

    public void updateCommentCount(String id, int commentCount) {
        NewsFeedItem ad = find(id);
        if (ad != null) {
            ad.setTotalComments(commentCount);
        }
    }
}
