package com.obvomex.ObvoMex.utils;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds a Bundle in one expression.
 */
public class BundleBuilder {

    private final Bundle mBundle = new Bundle();

    /** A list of strings, read back with getStringArrayList. */
    public BundleBuilder putStringArray(String key, ArrayList<String> value) {
        mBundle.putStringArrayList(key, value);
        return this;
    }

    public Bundle toBundle() {
        return mBundle;
    }
}
