package com.obvomex.ObvoMex.api.model.request.volley.multipart;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.obvomex.ObvoMex.api.client.OkHttpStack;

/**
 * The one Volley queue of the app's uploads (multipart calls, upload signing), made on first use;
 * it sends over OkHttp (OkHttpStack) and keeps no cache.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton() {
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new OkHttpStack()));
        mRequestQueue.start();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton();
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
