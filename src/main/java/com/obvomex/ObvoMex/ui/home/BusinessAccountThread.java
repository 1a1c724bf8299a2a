package com.obvomex.ObvoMex.ui.home;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.retaillocator.api.ApiClient;
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.BusinessRegisterConfirmActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.SelectPlanActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Thread that only enqueues the business-account request. The results arrive in Retrofit
 * callbacks, and onResponse posts its UI work back to the fragment's UI thread.
 */
class BusinessAccountThread extends Thread {
    final HomeFragment fragment;

    BusinessAccountThread(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        try {
            // Asks for the current user's business account. enqueue is asynchronous, so run()
            // returns at once.
            ApiClient.INSTANCE.getApiServiceTAMM().getBusinessAccount(AppDelegate.getUserManager().getUser().getId(), true).enqueue(new Callback<BusinessAccountSubmit>() {
                @Override
                public void onResponse(Call<BusinessAccountSubmit> call, Response<BusinessAccountSubmit> response) {
                    fragment.runOnUiThread(() -> {
                        try {
                            fragment.dismissProgressDialog();
                            if (response.isSuccessful()) {
                                BusinessAccountSubmit businessAccount = response.body();
                                // A submitted but unapproved account goes to the pending
                                // confirmation screen. An approved account goes to the approved
                                // screen with the account as JSON. Anything else goes to plan
                                // selection with the account.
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
                                // account data.
                                Intent intent = new Intent(fragment.getActivity(), SelectPlanActivity.class);
                                fragment.startActivity(intent);
                            }
                        } catch (Exception e) {
                            // Any exception above, such as one from a null body, also falls back
                            // to plan selection.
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
                    Toast.makeText(fragment.getActivity(), "Business not available", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Reached only if building or enqueuing the call throws.
            fragment.dismissProgressDialog();
            e.printStackTrace();
            Toast.makeText(fragment.getActivity(), "Course not available", Toast.LENGTH_SHORT).show();
        }
    }
}
