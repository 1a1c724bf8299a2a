package com.obvomex.ObvoMex.ui.home;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.retaillocator.api.ApiClient;
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.BusinessRegisterConfirmActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.SelectPlanActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Thread that only enqueues the business-account request. The results arrive in Retrofit
 * callbacks, and onResponse posts its UI work back to the fragment's UI thread.
 *
 * Fetches the current user's business account and sends the user to the screen that matches its
 * state. Serves both home fragments (HomeFragment and MosaicHomeFragment) through their common
 * base, BaseFragment.
 */
class BusinessAccountThread extends Thread {
    final BaseFragment fragment;

    BusinessAccountThread(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // Asks for the current user's business account. enqueue is asynchronous, so run()
            // returns at once.
            // A missing current user throws here. The outer catch then dismisses the dialog and
            // shows a toast.
            ApiClient.INSTANCE.getApiServiceTAMM().getBusinessAccount(AppDelegate.getUserManager().getUser().getId(), true).enqueue(new Callback<BusinessAccountSubmit>() {
                @Override
                public void onResponse(Call<BusinessAccountSubmit> call, Response<BusinessAccountSubmit> response) {
                    fragment.runOnUiThread(() -> {
                        // Stuff that updates the UI
                        try {
                            fragment.dismissProgressDialog();
                            if (response.isSuccessful()) {
                                BusinessAccountSubmit businessAccount = response.body();
                                // A submitted but unapproved account goes to the pending
                                // confirmation screen. An approved account goes to the approved
                                // screen with the account as JSON. Anything else goes to plan
                                // selection with the account.
                                // The whole response is passed as a Gson JSON string, so the
                                // receiving screen must parse the same model shape.
                                if (businessAccount.getBusiness_account().isBusinessSubmitted() && !businessAccount.getBusiness_account().is_approved()) {
                                    Intent pendingIntent = new Intent(fragment.getActivity(), BusinessRegisterConfirmActivity.class);
                                    pendingIntent.putExtra("type", "PaymentDone");
                                    fragment.startActivity(pendingIntent);
                                } else {
                                    if (businessAccount.getBusiness_account().is_approved()) {
                                        Intent pendingIntent = new Intent(fragment.getActivity(), BusinessRegisterConfirmActivity.class);
                                        pendingIntent.putExtra("type", "Approved");
                                        pendingIntent.putExtra("BusinessAccount", new Gson().toJson(businessAccount));
                                        fragment.startActivity(pendingIntent);
                                    } else {
                                        Intent intent = new Intent(fragment.getActivity(), SelectPlanActivity.class);
                                        intent.putExtra("BusinessAccount", new Gson().toJson(businessAccount));
                                        fragment.startActivity(intent);
                                    }
                                }
                            } else {
                                // An unsuccessful HTTP response goes to plan selection without
                                // account data, and no error toast.
                                Intent intent = new Intent(fragment.getActivity(), SelectPlanActivity.class);
                                fragment.startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Any exception above, such as one from a null body, also falls back
                            // to plan selection without the account.
                            Intent intent = new Intent(fragment.getActivity(), SelectPlanActivity.class);
                            fragment.startActivity(intent);
                        }
                    });
                }

                @Override
                public void onFailure(Call<BusinessAccountSubmit> call, Throwable t) {
                    // A network failure shows a message instead of navigating.
                    fragment.dismissProgressDialog();
                    call.cancel();
                    if (fragment.getActivity() != null) {
                        Toast.makeText(fragment.getActivity(), "Business not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueuing the call throws.
            e.printStackTrace();
            fragment.runOnUiThread(() -> {
                fragment.dismissProgressDialog();
                Toast.makeText(fragment.getActivity(), "Business not available", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
