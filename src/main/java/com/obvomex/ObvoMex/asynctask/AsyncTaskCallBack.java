package com.obvomex.ObvoMex.asynctask;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * Told on the main thread before a {@link PerformNetworkOperation} starts and with its answer.
 */
public interface AsyncTaskCallBack {

    void onPreExecute();

    void onPostExecute(Response response);
}
