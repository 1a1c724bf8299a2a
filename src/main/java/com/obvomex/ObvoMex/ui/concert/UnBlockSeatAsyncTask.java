/*
 * Calls RestContext.unBlockSeats for one seat id on a background thread. Then, on the main thread,
 * it calls init on the shared CountDownSingleton and closes the given activity if finishActivity
 * was set.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.app.Activity;
import android.os.AsyncTask;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.CountDownSingleton;

/**
 * Gives a held seat back on the server when the buyer leaves the checkout, then closes the
 * screen when asked to.
 */
public class UnBlockSeatAsyncTask extends AsyncTask<Void, Void, Response> {

    private final String seatId;
    private final Activity activity;
    private final boolean finishActivity;

    public UnBlockSeatAsyncTask(String seatId, Activity activity, boolean finishActivity) {
        this.seatId = seatId;
        this.activity = activity;
        this.finishActivity = finishActivity;
    }

    @Override
    protected Response doInBackground(Void... voids) {
        try {
            return RestContext.unBlockSeats(seatId);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        CountDownSingleton.getInstance().init(null, true, false);
        // Skips finish() when there is no activity or it is already finishing.
        if (finishActivity && activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
