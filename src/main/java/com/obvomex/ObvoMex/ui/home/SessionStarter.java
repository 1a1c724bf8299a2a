package com.obvomex.ObvoMex.ui.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.UserManager;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Community;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.api.model.response.StaticPagesResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.FCMUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.security.SecureRandom;

/**
 * The session start-up of the root screens (HomeActivity, FeedActivity, SplashActivity): on a
 * background thread it loads the client settings and package plans from the CMS, the community,
 * the merchandise categories, the static pages and the user, and
 * keeps them in AppSession. A saved user is refreshed from the server; without one, a guest
 * account is registered, as the profile-completion screen does for a guest.
 */
public final class SessionStarter {

    public interface Listener {
        /** On the main thread: true when client, community and user are in AppSession. */
        void onSessionStarted(boolean started);
    }

    /** Set once the session has loaded in this process; a logout clears it. */
    private static volatile boolean started;

    private SessionStarter() {
    }

    /** True once client, community and user have been loaded and are in AppSession. */
    public static boolean isStarted() {
        return started && AppSession.getInstance().getObvoMexClient() != null
                && AppSession.getInstance().getMainUser() != null;
    }

    /** The next root screen loads the session again. */
    public static void reset() {
        started = false;
    }

    public static void start(final Context context, final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean loaded = false;
                try {
                    loaded = load(context.getApplicationContext());
                } catch (RuntimeException e) {
                    AndroidLogger.logException(e.getMessage());
                }
                started = loaded;
                final boolean result = loaded;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSessionStarted(result);
                    }
                });
            }
        }).start();
    }

    /** Blocking: client, community, then the user. */
    static boolean load(Context context) {
        OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
        if (token == null || !token.isSuccess()) return false;

        APIRequest.Builder clientRequest = RequestBuilder.getBuilder();
        clientRequest.setAcccessToken(token.getAccessToken());
        Response client = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetObvoMexClient, clientRequest.build());
        if (!(client instanceof ObvoMexClient) || !client.isSuccess()) return false;
        AppSession.getInstance().setObvoMexClient((ObvoMexClient) client);
        AppDelegate.getInstance().loadSubscriptionPlans();

        RequestBuilder.CommunityBuilder communityRequest = RequestBuilder.getCommunityBuilder();
        communityRequest.setCommunityId(Constants.DEFAULT_COMMUNITY_ID);
        Response community = AppDelegate.getAPIClient().requestSync(RequestType.GetCommunity, communityRequest.build());
        if (!(community instanceof Community) || !community.isSuccess()) return false;
        AppSession.getInstance().setCommunity((Community) community);

        // cached for the feed, which offers its merchandise filter only once they are known
        APIRequest categoriesRequest = new APIRequest();
        categoriesRequest.setPathIds(AppDelegate.getInstance().getClientId());
        Response categories = AppDelegate.getObvoMexApiClient().requestSync(RequestType.GetMerchandiseCategories, categoriesRequest);
        if (categories.isSuccess()) AppSession.getInstance().setMerchandiseCategoriesList((ResponseList<MerchandiseCategories>) categories);
        // the community's pages: sign-up consent, the cookie notice, the terms and privacy links
        Response pages = RestContext.getStaticPages();
        if (pages instanceof StaticPagesResponse && pages.isSuccess()) AppSession.getInstance().setStaticPagesResponse((StaticPagesResponse) pages);

        MainUser saved = AppSession.getInstance().getMainUser();
        if (saved != null) {
            Response user = RestContext.getUser(saved.getId());
            // no answer from the server: keep the saved user, a later start tries again
            if (user.hasNoConnection()) return false;
            if (user instanceof MainUser && user.isSuccess()) {
                AppSession.getInstance().setMainUser((MainUser) user);
                return true;
            }
            // a saved user the server no longer knows: start again as a guest
            AppDelegate.getInstance().invalidateCurrentUser();
        }
        return signInGuestUser(context);
    }

    /** Registers a guest account, as ProfileCompletionActivity.signInGuestUser does. */
    private static boolean signInGuestUser(Context context) {
        RequestBuilder.UserBuilder userBuilder = RequestBuilder.getUserBuilder();
        String username = UserManager.generateGuestUsername(context);
        userBuilder.setUsername(context, username);
        byte[] passwordBytes = new byte[24];
        new SecureRandom().nextBytes(passwordBytes);
        userBuilder.setPassword(context, Base64.encodeToString(passwordBytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
        userBuilder.setEmail(context, username + "@test.com");
        userBuilder.setISGuestUser();
        userBuilder.setDeviceId(AppDelegate.getUserManager().getUDID());
        userBuilder.setDeviceType("android");
        if (AppDelegate.getInstance().isGCMEnabled()) {
            userBuilder.setNotificationToken(FCMUtils.getNotificationToken(context));
        }
        Response response = RestContext.registerUser(userBuilder.build());
        if (!(response instanceof MainUser) || !response.isSuccess()) return false;
        MainUser user = (MainUser) response;
        AppDelegate.guestUser = user;
        AppDelegate.getUserManager().setUser(user);
        AppSession.getInstance().setMainUser(user);
        return true;
    }
}
