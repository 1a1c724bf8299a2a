/*
 * Turns the business-account lookup started by BusinessAccountThread into navigation from
 * FeaturedFeedListFragment. On a response it moves to the UI thread, closes the progress dialog
 * and opens a confirmation screen or the plan-selection screen, depending on the account's
 * submitted and approved flags. On a failed call it closes the dialog and shows a toast.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.BusinessRegisterConfirmActivity;
import com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration.SelectPlanActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class BusinessAccountCallback implements Callback<BusinessAccountSubmit> {

    /**
     * Back reference used only to reach the fragment, which owns the progress dialog and starts
     * the next activity.
     */
    final BusinessAccountThread thread;

    BusinessAccountCallback(BusinessAccountThread thread){
        this.thread=thread;
    }

    @Override
    public void onResponse(Call<BusinessAccountSubmit> call, Response<BusinessAccountSubmit> response) {
        this.thread.fragment.runOnUiThread(()->{

            try {
                this.thread.fragment.dismissProgressDialog();
                if (response.isSuccessful()) {
                    BusinessAccountSubmit businessAccountSubmit = response.body();
                    // Approval is tested after the submitted check. Submitted=true with
                    // approved=false gives PaymentDone, approved=true gives Approved whatever
                    // submitted is, and neither flag set falls through to plan selection.
                    if (businessAccountSubmit.getBusiness_account().isBusinessSubmitted() && !businessAccountSubmit.getBusiness_account().is_approved()) {
                        Intent intent = new Intent(thread.fragment.getActivity(), BusinessRegisterConfirmActivity.class);
                        intent.putExtra("type", "PaymentDone");
                        this.thread.fragment.startActivity(intent);
                    } else if (businessAccountSubmit.getBusiness_account().is_approved()) {
                        Intent intent = new Intent(thread.fragment.getActivity(), BusinessRegisterConfirmActivity.class);
                        intent.putExtra("type", "Approved");
                        // Only the Approved and plan-selection branches carry the account as Gson
                        // JSON; PaymentDone sends just the type.
                        intent.putExtra("BusinessAccount", new Gson().toJson(businessAccountSubmit));
                        this.thread.fragment.startActivity(intent);
                    } else {
                        Intent intent = new Intent(thread.fragment.getActivity(), SelectPlanActivity.class);
                        intent.putExtra("BusinessAccount", new Gson().toJson(businessAccountSubmit));
                        this.thread.fragment.startActivity(intent);
                    }
                } else {
                    // An unsuccessful HTTP status still opens plan selection, but with no
                    // BusinessAccount extra.
                    Intent intent = new Intent(thread.fragment.getActivity(), SelectPlanActivity.class);
                    this.thread.fragment.startActivity(intent);
                }
            }
            catch (Exception e){
                // Any exception inside the try, such as a null body or a null business_account,
                // also lands on plan selection without account data.
                Intent intent = new Intent(thread.fragment.getActivity(), SelectPlanActivity.class);
                this.thread.fragment.startActivity(intent);
            }

        });


    }

    @Override
    public void onFailure(Call<BusinessAccountSubmit> call, Throwable t) {
        thread.fragment.dismissProgressDialog();
        call.cancel();
        // The toast is skipped when the fragment is no longer attached to an activity.
        if (this.thread.fragment.getActivity() != null) {
            Toast.makeText(this.thread.fragment.getActivity(), "Business not available", Toast.LENGTH_SHORT).show();
        }
    }
}
