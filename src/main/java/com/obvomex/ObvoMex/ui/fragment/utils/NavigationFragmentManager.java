package com.obvomex.ObvoMex.ui.fragment.utils;

import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

/**
 * A screen or fragment that shows child fragments in one container: BaseActivity and BaseFragment.
 * SegueBuilder asks it to show the fragment it built; the host may show it at once or queue it.
 */
public interface NavigationFragmentManager {

    <T extends BaseFragment> SegueBuilder<T> getSegueBuilderTo(Class<T> fragmentClass);

    <T extends BaseFragment> T segueToFragment(SegueBuilder.PendingFragment<T> pendingFragment);

    boolean popBackStackFragment();
}
