package com.obvomex.ObvoMex.utils;

/**
 * Told that a background step has finished; the step's outcome is read elsewhere.
 */
public interface ResultListener {
    void onResult();
}
