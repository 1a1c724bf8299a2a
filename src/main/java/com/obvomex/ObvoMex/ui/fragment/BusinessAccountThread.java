/*
 * Background thread that starts the business-account request for the signed-in user and hands the
 * reply to BusinessAccountCallback.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.widget.Toast;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.retaillocator.api.ApiClient;

class BusinessAccountThread extends Thread {

    final FeaturedFeedListFragment fragment;

    BusinessAccountThread(FeaturedFeedListFragment fragment){
        super();
        this.fragment=fragment;
    }

    @Override
    public void run() {
        try {
            // enqueue returns at once, so the thread ends right after starting the call. Only
            // errors raised while reading the user id or building the call reach the catch below,
            // which reports them on the UI thread.
            ApiClient.INSTANCE.getApiServiceTAMM()
                    .getBusinessAccount(AppDelegate.getUserManager().getUser().getId(), true)
                    .enqueue(new BusinessAccountCallback(this));
        }
        catch (Exception e){
            e.printStackTrace();
            this.fragment.runOnUiThread(() -> {
                this.fragment.dismissProgressDialog();
                Toast.makeText(this.fragment.getActivity(), "Business not available", Toast.LENGTH_SHORT).show();
            });
        }

    }
}
