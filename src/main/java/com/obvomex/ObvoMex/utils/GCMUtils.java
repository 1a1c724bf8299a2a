package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

/**
 * The advertising id from Google Play services. Play services may only be asked off the main
 * thread, so the last id received is kept and returned on the main thread; it is null where Play
 * services give none.
 */
public class GCMUtils {
    private static final String KEY_ADVERTISING_ID = "advertising_id";

    public interface GetAdvirtisingIDListener {
        void onAdvirtisingIDReceived(String advertisingID);

        void onAdvirtisingIDError(Exception e);
    }

    public static String getAdvertisingID(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                return fetchAdvertisingID(context);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
        return SharedPref.getInstance(context).getValueByKey(KEY_ADVERTISING_ID, null);
    }

    private static String fetchAdvertisingID(Context context) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        String id = info.isLimitAdTrackingEnabled() ? null : info.getId();
        SharedPref.getInstance(context).setValueByKey(KEY_ADVERTISING_ID, id);
        return id;
    }

    /** Fetches the id in the background and answers on the main thread. */
    public static class GetAdvertisingIDTask extends AsyncTask<Void, Void, Object> {
        private final Context context;
        private final GetAdvirtisingIDListener listener;

        public GetAdvertisingIDTask(Context context, GetAdvirtisingIDListener listener) {
            this.context = context.getApplicationContext();
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                return fetchAdvertisingID(context);
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result instanceof Exception) {
                listener.onAdvirtisingIDError((Exception) result);
            } else {
                listener.onAdvirtisingIDReceived((String) result);
            }
        }
    }
}
