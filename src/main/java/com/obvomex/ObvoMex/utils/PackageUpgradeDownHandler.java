/*
 * Shows confirmation dialogs for upgrading or downgrading a digital package. When the user chooses
 * Proceed, it opens AddCreditCardActivity with the purchase details. The dialog titles and texts
 * come from the AccessControlBean's digital purchase, which callers must supply, since the dialog
 * methods read it directly. The methods are static, so they work without
 * getPackageUpgradeDownHandler.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.obvomex.AccessControlBean;
import com.obvomex.ObvoMex.ui.activity.AddCreditCardActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;

public class PackageUpgradeDownHandler {

    private static PackageUpgradeDownHandler packageUpgradeDownHandler;

    private PackageUpgradeDownHandler() {

    }

    public static PackageUpgradeDownHandler getPackageUpgradeDownHandler() {
        if (packageUpgradeDownHandler == null) {
            packageUpgradeDownHandler = new PackageUpgradeDownHandler();
            return packageUpgradeDownHandler;
        } else {
            return packageUpgradeDownHandler;
        }
    }

    /**
     * Posts the dialog to the UI thread, so callbacks running on other threads can call this. The
     * destroyed check happens before the post.
     */
    public static void showUpgradePackageDialogue(FragmentActivity fragmentActivity, AccessControlBean accessControlBean) {
        if (fragmentActivity != null) {
            if (!fragmentActivity.isDestroyed()) {
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(accessControlBean.getDigitalPurchase().getPackage_upgrade_title_label(), accessControlBean.getDigitalPurchase().getPackage_upgrade_description_text(), "ButtonDialogFragment");
                        builder.addButton("Cancel", fragmentActivity.getString(R.string.cancel_btn_text));
                        builder.addButton("Proceed", "Proceed");
                        builder.setListener(new IDialogListener() {
                            @Override
                            public void onDialogAction(String tag, String action) {
                                // Matches the action case-insensitively; Cancel or any other
                                // action does nothing.
                                if (action.equalsIgnoreCase("Proceed")) {
                                    openCreditCardActivity(fragmentActivity, accessControlBean);
                                }
                            }
                        });
                        builder.showDialog(fragmentActivity);
                    }
                });
            }
        }

    }

    /**
     * Builds and shows the dialog on the calling thread with no runOnUiThread wrap, so callers
     * must already be on the UI thread.
     */
    public static void showDownGradePackageDialogue(FragmentActivity fragmentActivity, AccessControlBean accessControlBean) {
        if (fragmentActivity != null) {
            if (!fragmentActivity.isDestroyed()) {
                ButtonDialogFragment.Builder builder = new ButtonDialogFragment.Builder(accessControlBean.getDigitalPurchase().getPackage_downgrade_title_label(), accessControlBean.getDigitalPurchase().getPackage_downgrade_description_text(), "ButtonDialogFragment");
                builder.addButton("Cancel", fragmentActivity.getString(R.string.cancel_btn_text));
                builder.addButton("Proceed", "Proceed");
                builder.setListener(new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {
                        if (action.equalsIgnoreCase("Proceed")) {
                            openCreditCardActivity(fragmentActivity, accessControlBean);
                        }
                    }
                });
                builder.showDialog(fragmentActivity);
            }
        }
    }

    /**
     * Does nothing when the bean or its digital purchase is null. Optional strings are added only
     * when non-empty, and the Stripe metadata travels as a Gson JSON string.
     */
    public static void openCreditCardActivity(FragmentActivity fragmentActivity, AccessControlBean accessControlBean) {
        TicketPurchaseRequest mTicketPurchaseRequest = new TicketPurchaseRequest();
        if (accessControlBean != null) {
            if (accessControlBean.getDigitalPurchase() != null) {
                Bundle bundle=new Bundle();
                mTicketPurchaseRequest.setDigitalPurchase(accessControlBean.getDigitalPurchase());
                Intent i = new Intent(fragmentActivity, AddCreditCardActivity.class);
                bundle.putParcelable("purchase_ticket_req", mTicketPurchaseRequest);
                bundle.putBoolean("is_from_digital_purchase",true);
                if(!TextUtils.isEmpty(accessControlBean.getContent_id())){
                    bundle.putString("feed_id",accessControlBean.getContent_id());
                }
                if(!TextUtils.isEmpty(accessControlBean.getTitle()))
                {
                    bundle.putString("news_feed_title",accessControlBean.getTitle());
                }
                if(accessControlBean.getStripeMetadatas() != null)
                {
                    bundle.putString("stripe_data",new Gson().toJson(accessControlBean.getStripeMetadatas()));
                }
                if (!TextUtils.isEmpty(accessControlBean.getItemId())){
                    bundle.putString("content_id", accessControlBean.getItemId());
                }
                if (!TextUtils.isEmpty(accessControlBean.getThankYouPopupText())){
                    bundle.putString("popup_title", accessControlBean.getThankYouPopupText());
                }
                if (!TextUtils.isEmpty(accessControlBean.getThankYouPopupMessage())){
                    bundle.putString("popup_message", accessControlBean.getThankYouPopupMessage());
                }
                // Always added, unlike the optional strings above.
                bundle.putBoolean("show_order_confirmation",accessControlBean.isShowOrderConfirmation());
                i.putExtras(bundle);
                // Request code 5 is the value the caller's onActivityResult receives with this
                // activity's result.
                fragmentActivity.startActivityForResult(i, 5);
            }
        }

    }
}
