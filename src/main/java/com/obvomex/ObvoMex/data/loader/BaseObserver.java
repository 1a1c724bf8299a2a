/*
 * A broadcast receiver that registers itself on the loader's context for the given actions. When a
 * matching broadcast arrives, it tells the loader its content changed, unless a subclass's
 * isChanged filters it out.
 */
package com.obvomex.ObvoMex.data.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.loader.content.AsyncTaskLoader;

import com.obvomex.ObvoMex.utils.AppUtils;

public class BaseObserver<T> extends BroadcastReceiver {

    private AsyncTaskLoader<T> mLoader;

    public BaseObserver(AsyncTaskLoader<T> loader, String... actions) {
        mLoader = loader;
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Registration happens only on API 26 and up; on older versions the receiver is never
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLoader.getContext().registerReceiver(this, filter, AppUtils.getReceiverNotExportedFlag());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isChanged(intent)) mLoader.onContentChanged();
    }

    /**
     * Subclasses override this to ignore some intents; by default every intent counts.
     */
    protected boolean isChanged(Intent intent) {
        return true;
    }

}
