package com.obvomex.ObvoMex.listeners.newsubscriptionimpl;

/**
 * Told which package of the list was tapped.
 */
public interface PackageSelectionListener {

    void onPackageClick(int position);
}
