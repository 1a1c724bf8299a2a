package com.obvomex.ObvoMex;

import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONObject;

/**
 * The signed-in user's coin balance. Every change goes to the server (award_points, a negative
 * amount for a debit), which answers with the new balance; that balance is then saved on the
 * session user. A debit larger than the balance is refused without asking the server. The *Async
 * forms run on a new thread and answer on the main thread.
 */
public class CoinManager {
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** Credits coins. actionId names the rewarded content, rewardFor the kind of reward. */
    public static Response incrementUserBalance(double amount, int actionId, boolean async, int rewardFor) {
        return updateBalance(amount, actionId, rewardFor, null);
    }

    public static Response incrementUserBalance(double amount, boolean async, int rewardFor) {
        return incrementUserBalance(amount, 0, async, rewardFor);
    }

    public static void incrementUserBalanceAsync(final double amount, final int actionId, final boolean async, final int rewardFor, final OnResultListener<Response> listener) {
        runAsync(() -> incrementUserBalance(amount, actionId, async, rewardFor), listener);
    }

    public static void incrementUserBalanceAsync(double amount, boolean async, int rewardFor, OnResultListener<Response> listener) {
        incrementUserBalanceAsync(amount, 0, async, rewardFor, listener);
    }

    /** Takes coins for an unlock; refused when the user has fewer coins than the cost. */
    public static Response decrementUserBalance(double cost) {
        MainUser user = AppDelegate.getUserManager().getUser();
        if (user == null || user.getCoinBalance() < cost) {
            Response refused = new Response();
            refused.setRestError(new RestError(422, AppDelegate.getAppContext().getString(R.string.error_coin_balance_short)));
            refused.setHttpStatusMsg(refused.getRestError().getErrorMsg());
            return refused;
        }
        return updateBalance(-cost, 0, 0, null);
    }

    public static void decrementUserBalanceAsync(final double cost, final OnResultListener<Response> listener) {
        runAsync(() -> decrementUserBalance(cost), listener);
    }

    /**
     * Rewards a like on a discussion with the client's like reward; the server credits the
     * discussion's author. Guests earn nothing.
     */
    public static void awardCoinOnLike(final String discussionId) {
        MainUser user = AppDelegate.getUserManager().getUser();
        if (user == null || user.isGuest() || AppSession.getInstance().getObvoMexClient() == null
                || AppSession.getInstance().getObvoMexClient().getCoin_earned() == null) {
            return;
        }
        final double amount = AppSession.getInstance().getObvoMexClient().getCoin_earned().getAnother_user_like_ur_comment();
        runAsync(() -> updateBalance(amount, 0, 0, discussionId), null);
    }

    public static void getUserBalanceAsync(OnResultListener<Response> listener) {
        runAsync(CoinManager::fetchBalance, listener);
    }

    /** Refreshes the saved balance from the server in the background. */
    public static void fetchUserScoreFromServer() {
        runAsync(CoinManager::fetchBalance, null);
    }

    /** The balance the server sent with a successful answer, 0 when it sent none. */
    public static double getUserBalanceFromResponse(Response response) {
        JSONObject json = response.getResponse();
        return json == null ? 0.0 : json.optDouble("coin_balance", 0.0);
    }

    private static Response fetchBalance() {
        MainUser user = AppDelegate.getUserManager().getUser();
        APIRequest request = new APIRequest();
        request.setPathIds(user.get_id());
        Response response = AppDelegate.getAPIClient().requestSync(RequestType.FetchUserScore, request);
        saveBalance(response);
        return response;
    }

    private static Response updateBalance(double points, int actionId, int rewardFor, String discussionId) {
        MainUser user = AppDelegate.getUserManager().getUser();
        APIRequest request = new APIRequest();
        request.setPathIds(user.get_id());
        request.setKeyValue("points", String.valueOf(points));
        request.setKeyValue("action_id", String.valueOf(actionId));
        request.setKeyValue("reward_for", String.valueOf(rewardFor));
        if (discussionId != null) {
            request.setKeyValue("discussion_id", discussionId);
        }
        Response response = AppDelegate.getAPIClient().requestSync(RequestType.UpdateUserScore, request);
        if (discussionId == null) {
            saveBalance(response);
        }
        return response;
    }

    private static void saveBalance(Response response) {
        MainUser user = AppDelegate.getUserManager().getUser();
        if (response == null || !response.isSuccess() || user == null || response.getResponse() == null
                || !response.getResponse().has("coin_balance")) {
            return;
        }
        user.setCoinBalance(getUserBalanceFromResponse(response));
        AppDelegate.getUserManager().save();
    }

    private interface Call {
        Response run();
    }

    private static void runAsync(final Call call, final OnResultListener<Response> listener) {
        new Thread(() -> {
            Response response;
            try {
                response = call.run();
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
                response = new Response();
                response.setRestError(new RestError());
            }
            final Response result = response;
            if (listener != null) {
                uiHandler.post(() -> listener.onResult(result));
            }
        }).start();
    }
}
