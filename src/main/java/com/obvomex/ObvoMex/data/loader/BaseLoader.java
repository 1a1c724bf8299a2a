package com.obvomex.ObvoMex.data.loader;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.List;

/**
 * Loads a list from the local store off the main thread and loads it again whenever its observer
 * (a BaseObserver made by createObserver) sees one of its broadcasts. The loader type is left raw
 * so that observers of either the item or the list type can be tied to it.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseLoader<T> extends AsyncTaskLoader {

    private List<T> mData;
    private BroadcastReceiver mObserver;

    public BaseLoader(Context context) {
        super(context);
    }

    /** The receiver that tells this loader its content changed. */
    protected abstract BroadcastReceiver createObserver();

    @Override
    public abstract List<T> loadInBackground();

    @Override
    public void deliverResult(Object data) {
        if (isReset()) {
            return;
        }
        mData = (List<T>) data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (mObserver == null) {
            mObserver = createObserver();
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
        if (mObserver != null) {
            try {
                getContext().unregisterReceiver(mObserver);
            } catch (IllegalArgumentException e) {
                // never registered (BaseObserver registers on API 26 and later only)
            }
            mObserver = null;
        }
    }
}
