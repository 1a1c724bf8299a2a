package com.obvomex.ObvoMex.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * The screen (activity or parent fragment) that a BaseFragment reports to: which content fragment
 * is showing, and app actions by number (115-128: profile screens, 118: a feed topic) with their
 * data. {@link #NULL} is the navigator of a fragment hosted by neither.
 */
public interface AppNavigator {

    AppNavigator NULL = new AppNavigator() {
        @Override
        public void onContentFragmentChanged(Fragment fragment) {
        }

        @Override
        public void onShowAppAction(int action, Object data) {
        }
    };

    void onContentFragmentChanged(Fragment fragment);

    void onShowAppAction(int action, Object data);
}
