package com.obvomex.ObvoMex.ui.merchandise;

import android.app.Activity;
import android.os.AsyncTask;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.CountDownSingleton;

import java.util.List;

/**
 * Gives held merchandise back on the server when the buyer leaves the checkout: a cart's
 * purchases at once, or single items one by one; then closes the screen when asked to.
 */
public class UnBlockMerchandiseAsyncTask extends AsyncTask<Void, Void, Response> {

    private final List<String> ids;
    private final Activity activity;
    private final boolean finishActivity;
    private final boolean isFromCart;

    public UnBlockMerchandiseAsyncTask(List<String> ids, Activity activity, boolean finishActivity, boolean isFromCart) {
        this.ids = ids;
        this.activity = activity;
        this.finishActivity = finishActivity;
        this.isFromCart = isFromCart;
    }

    @Override
    protected Response doInBackground(Void... voids) {
        try {
            if (isFromCart) {
                return RestContext.unBlockCarMerchandiseCart(ids);
            }
            Response response = null;
            for (String id : ids) {
                response = RestContext.unBlockMerchandise(id);
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        CountDownSingleton.getInstance().init(null, false, isFromCart);
        if (finishActivity && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
