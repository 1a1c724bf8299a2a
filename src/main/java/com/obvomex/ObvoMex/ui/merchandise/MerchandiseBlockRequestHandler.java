/*
 * Runs the server call that holds a merchandise combination for a quantity off the main thread,
 * and reports to a view. The view shows loading before the call and hides it after, then either
 * navigates with the server's response or shows an error. A new request cancels the running one,
 * so at most one result arrives. release() detaches the view, so a late result touches nothing.
 */
package com.obvomex.ObvoMex.ui.merchandise;

import android.os.AsyncTask;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.ProductDetailsFragment;

/**
 * Holds a merchandise variant on the server before checkout (the server refuses more than the
 * stock or the buyer's own limit), then sends its view on to the buyer's order details.
 */
public class MerchandiseBlockRequestHandler {

    public interface View {
        void showLoading();

        void hideLoading();

        void showError(Response response);

        void navigateToUserInfoScreen(Response merchandiseResponseBean, Class fragmentClass);
    }

    private View view;
    private BlockTask task;

    public MerchandiseBlockRequestHandler(View view) {
        this.view = view;
    }

    /**
     * A null combinationId is sent as the text "null", because String.valueOf of a null Integer
     * gives that string.
     */
    public void requestBlockMerchandise(Integer combinationId, String quantity) {
        if (task != null) {
            // Cancelling means the earlier task's onPostExecute never runs. Only the newest
            // request can navigate or show an error.
            task.cancel(true);
        }
        task = new BlockTask(String.valueOf(combinationId), quantity);
        task.execute();
    }

    public void release() {
        view = null;
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private class BlockTask extends AsyncTask<Void, Void, Response> {
        private final String combinationId;
        private final String quantity;

        BlockTask(String combinationId, String quantity) {
            this.combinationId = combinationId;
            this.quantity = quantity;
        }

        @Override
        protected void onPreExecute() {
            if (view != null) view.showLoading();
        }

        @Override
        protected Response doInBackground(Void... voids) {
            try {
                return RestContext.blockMerchandise(combinationId, quantity);
            } catch (Exception e) {
                // Any exception becomes a null response, which onPostExecute passes to showError,
                // so showError must accept null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Response response) {
            if (view == null) {
                return;
            }
            view.hideLoading();
            if (response != null && response.isSuccess()) {
                view.navigateToUserInfoScreen(response, ProductDetailsFragment.class);
            } else {
                view.showError(response);
            }
        }
    }
}
