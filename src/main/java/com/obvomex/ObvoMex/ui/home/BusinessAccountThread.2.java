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
 * Fetches the current user's business account and sends the user to the screen that matches its
 * state.
 */
class BusinessAccountThread extends Thread {
    final MosaicHomeFragment fragment;

    BusinessAccountThread(MosaicHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // A missing current user throws here. The outer catch then dismisses the dialog and
            // shows a toast.
            com.obvomex.ObvoMex.retaillocator.api.ApiClient.INSTANCE.getApiServiceTAMM().getBusinessAccount(AppDelegate.getUserManager().getUser().getId(), true).enqueue(new Callback<BusinessAccountSubmit>() {
                @Override
                public void onResponse(Call<BusinessAccountSubmit> call, Response<BusinessAccountSubmit> response) {
                    fragment.runOnUiThread(() -> {
                        // Stuff that updates the UI
                        try {
                            fragment.dismissProgressDialog();
                            if (response.isSuccessful()) {
                                BusinessAccountSubmit businessAccountSubmit = response.body();
                                // Order matters. "Submitted but not approved" is checked first.
                                // "Approved" then wins whether or not it was submitted. Everything
                                // else goes to plan selection.
                                if (businessAccountSubmit.getBusiness_account().isBusinessSubmitted() && !businessAccountSubmit.getBusiness_account().is_approved()) {
                                    Intent intent = new Intent(fragment.getActivity(), BusinessRegisterConfirmActivity.class);
                                    intent.putExtra("type", "PaymentDone");
                                    fragment.startActivity(intent);
                                } else if (businessAccountSubmit.getBusiness_account().is_approved()) {
                                    Intent intent = new Intent(fragment.getActivity(), BusinessRegisterConfirmActivity.class);
                                    intent.putExtra("type", "Approved");
                                    // The whole response is passed as a Gson JSON string, so the
                                    // receiving screen must parse the same model shape.
                                    intent.putExtra("BusinessAccount", new Gson().toJson(businessAccountSubmit));
                                    fragment.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(fragment.getActivity(), SelectPlanActivity.class);
                                    intent.putExtra("BusinessAccount", new Gson().toJson(businessAccountSubmit));
                                    fragment.startActivity(intent);
                                }
                            } else {
                                // A non-2xx reply still opens plan selection, with no account
                                // extra and no error toast.
                                fragment.startActivity(new Intent(fragment.getActivity(), SelectPlanActivity.class));
                            }
                        } catch (Exception e) {
                            // A null body or null business account lands here and falls back to
                            // plan selection without the account.
                            fragment.startActivity(new Intent(fragment.getActivity(), SelectPlanActivity.class));
                        }
                    });
                }

                @Override
                public void onFailure(Call<BusinessAccountSubmit> call, Throwable t) {
                    fragment.dismissProgressDialog();
                    call.cancel();
                    Toast.makeText(fragment.getActivity(), "Business not available", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            fragment.dismissProgressDialog();
            e.printStackTrace();
            Toast.makeText(fragment.getActivity(), "Business not available", Toast.LENGTH_SHORT).show();
        }
    }
}
