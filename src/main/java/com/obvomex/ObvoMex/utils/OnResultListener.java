package com.obvomex.ObvoMex.utils;

/**
 * Callback for an asynchronous call that hands back one result (a parsed response, a flag, a
 * value).
 */
public interface OnResultListener<T> {
    void onResult(T result);
}
