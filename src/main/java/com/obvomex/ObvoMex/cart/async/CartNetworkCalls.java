/*
 * Runs one add-to-cart or quantity-change request on an AsyncTask. The constructor fixes the
 * variant and the operation, and the optional setters fill in the gift and clear-cart flags and
 * the quantity. The setters must be called before execute, because doInBackground reads those
 * fields on the worker thread. The progress bar shows while the call runs, and the response is
 * then set on the live data on the main thread.
 */
package com.obvomex.ObvoMex.cart.async;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import androidx.lifecycle.MutableLiveData;

import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;

/**
 * A cart call off the main thread (adding a variant to the cart, or changing its quantity),
 * showing a progress bar while it runs and posting the answer to the given live data.
 */
public class CartNetworkCalls extends AsyncTask<Constants.CartConstants, Void, Response> {

    private final ProgressBar progressBar;
    private final MutableLiveData<Response> result;
    private final String quantityOperation;
    private final String productVariant;
    private boolean is_gifted;
    private boolean clear_cart;
    private String gift_msg;
    /**
     * Defaults to one unit when setQuantityForAddToCart is not called.
     */
    private int quantityForAddToCart = 1;

    public CartNetworkCalls(ProgressBar progressBar, MutableLiveData<Response> result, String quantityOperation, String productVariant) {
        this.progressBar = progressBar;
        this.result = result;
        this.quantityOperation = quantityOperation;
        this.productVariant = productVariant;
    }

    public void setIs_gifted(boolean is_gifted) {
        this.is_gifted = is_gifted;
    }

    public void setClear_cart(boolean clear_cart) {
        this.clear_cart = clear_cart;
    }

    public void setGift_msg(String gift_msg) {
        this.gift_msg = gift_msg;
    }

    public void setQuantityForAddToCart(int quantityForAddToCart) {
        this.quantityForAddToCart = quantityForAddToCart;
    }

    @Override
    protected void onPreExecute() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Response doInBackground(Constants.CartConstants... calls) {
        try {
            // Every input comes from the fields set before execute.
            return RestContext.addToCartOrUpdateQuantity(null, productVariant, quantityForAddToCart, quantityOperation,
                    is_gifted, gift_msg, clear_cart);
        } catch (Exception e) {
            // Any exception becomes a null result, so onPostExecute still hides the progress bar
            // and posts null, which observers must read as a failure.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        result.setValue(response);
    }
}
