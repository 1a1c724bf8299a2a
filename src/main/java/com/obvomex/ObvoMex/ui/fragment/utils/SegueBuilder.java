package com.obvomex.ObvoMex.ui.fragment.utils;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

/**
 * Builds a move to a fragment of class T in a host's container:
 * {@code getSegueBuilderTo(X.class).withArgs(b).addToBackStack().segueTo()}. segueTo hands a
 * {@link PendingFragment} to the host, which shows it through {@link #showFragment} now or once it
 * can commit transactions again.
 */
public class SegueBuilder<T extends BaseFragment> {

    private final NavigationFragmentManager mHost;
    private final PendingFragment<T> mPending;

    public SegueBuilder(NavigationFragmentManager host, Class<T> fragmentClass, int containerId) {
        mHost = host;
        mPending = new PendingFragment<>(fragmentClass, containerId);
    }

    public SegueBuilder<T> withArgs(Bundle args) {
        mPending.args = args;
        return this;
    }

    public SegueBuilder<T> withTag(String tag) {
        mPending.tag = tag;
        return this;
    }

    public SegueBuilder<T> addToBackStack() {
        mPending.addToBackStack = true;
        return this;
    }

    public SegueBuilder<T> animate(boolean animate) {
        mPending.animate = animate;
        return this;
    }

    /**
     * Returns the fragment shown, or null when the host queued the move for later.
     */
    public T segueTo() {
        return mHost.segueToFragment(mPending);
    }

    /**
     * Replaces what the container shows with a new T. Throws IllegalStateException when the
     * manager has saved its state.
     */
    public static <T extends BaseFragment> T showFragment(Context context, FragmentManager fragmentManager, PendingFragment<T> pending) {
        T fragment = pending.fragmentClass.cast(fragmentManager.getFragmentFactory()
                .instantiate(context.getClassLoader(), pending.fragmentClass.getName()));
        fragment.setArguments(pending.args);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (pending.animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(pending.containerId, fragment, pending.tag);
        if (pending.addToBackStack) {
            transaction.addToBackStack(pending.tag);
        }
        transaction.commit();
        return fragment;
    }

    /**
     * What a segue shows: the fragment class, its container, arguments and tag, and how.
     */
    public static class PendingFragment<T extends BaseFragment> {
        final Class<T> fragmentClass;
        final int containerId;
        Bundle args;
        String tag;
        boolean addToBackStack;
        boolean animate;

        PendingFragment(Class<T> fragmentClass, int containerId) {
            this.fragmentClass = fragmentClass;
            this.containerId = containerId;
        }
    }
}
