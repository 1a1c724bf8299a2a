/*
 * A lazily created, process-wide singleton that holds three pieces of subscription state between
 * screens. One screen sets them, and later screens read them back through getInstance. The getters
 * return null until a value is set and again after clearData.
 */
package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import com.obvomex.ObvoMex.api.model.response.CurrentPackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.SubscriptionPackagesDetail;

/**
 * Carries the chosen plan, the user's current plan and the package page details from the package
 * list to the checkout screens; the package list clears it when it closes.
 */
public class PackageInformation {

    /**
     * Created on the first getInstance call. Because that method is synchronized, two threads
     * calling it at once still share one instance.
     */
    private static PackageInformation instance;

    private PackagePlan packagePlan;
    private CurrentPackagePlan currentPackagePlan;
    private SubscriptionPackagesDetail subscriptionPackagesDetail;

    public static synchronized PackageInformation getInstance() {
        if (instance == null) {
            instance = new PackageInformation();
        }
        return instance;
    }

    public PackagePlan getPackagePlan() {
        return packagePlan;
    }

    public void setPackagePlan(PackagePlan packagePlan) {
        this.packagePlan = packagePlan;
    }

    public CurrentPackagePlan getCurrentPackagePlan() {
        return currentPackagePlan;
    }

    public void setCurrentPackagePlan(CurrentPackagePlan currentPackagePlan) {
        this.currentPackagePlan = currentPackagePlan;
    }

    public SubscriptionPackagesDetail getSubscriptionPackagesDetail() {
        return subscriptionPackagesDetail;
    }

    public void setSubscriptionPackagesDetail(SubscriptionPackagesDetail subscriptionPackagesDetail) {
        this.subscriptionPackagesDetail = subscriptionPackagesDetail;
    }

    /**
     * Only the data is reset; the instance stays, so later getInstance calls reuse it with all
     * three values null.
     */
    public void clearData() {
        packagePlan = null;
        currentPackagePlan = null;
        subscriptionPackagesDetail = null;
    }
}
