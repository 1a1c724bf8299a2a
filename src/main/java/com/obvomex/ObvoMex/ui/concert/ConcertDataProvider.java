/*
 * Runs one load at a time as a ConcertsTask. In the background it gets the access token, fetches
 * the concerts of a product, then fetches ticket availability for all of them in one call and
 * stores each concert's entry on that concert. On the main thread the result reaches the
 * ConcertView as the reward data and then the concert list, or as an error. The view field is
 * shared with the task, and release clears it so a late result is dropped.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.os.AsyncTask;

import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.ConcertResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.api.model.response.obvomex.TicketAvailabilityResponse;
import com.obvomex.ObvoMex.data.RestContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the concerts of a concert-ticket product and the tickets left in each (in all, and for
 * this user), and hands them to its view on the main thread.
 */
public class ConcertDataProvider {

    public interface ConcertView {
        void setConcertList(List<Concert> concerts);

        void setShoppingRewardData(boolean isShoppingRewardEnabled, int rewardAmount);

        void showLoading();

        void hideLoading();

        void showError(Response response);
    }

    private ConcertView view;
    private ConcertsTask task;

    public ConcertDataProvider(ConcertView view) {
        this.view = view;
    }

    public void requestConcerts(long merchandiseId) {
        if (task != null) {
            // A new request replaces any load still running, so an older answer can't overwrite a
            // newer one.
            task.cancel(true);
        }
        task = new ConcertsTask(merchandiseId);
        task.execute();
    }

    /** Stops telling the view; a load still running is dropped. */
    public void release() {
        view = null;
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private class ConcertsTask extends AsyncTask<Void, Void, Response> {
        private final long merchandiseId;

        ConcertsTask(long merchandiseId) {
            this.merchandiseId = merchandiseId;
        }

        @Override
        protected void onPreExecute() {
            if (view != null) view.showLoading();
        }

        @Override
        protected Response doInBackground(Void... voids) {
            OAuthAccessToken token = ObvoMexOAuthManager.getAccessToken();
            // Without a token nothing is requested and null is returned, which onPostExecute
            // reports as an error with no response.
            if (token == null) {
                return null;
            }
            Response response = RestContext.getConcerts(token.getAccessToken(), String.valueOf(merchandiseId));
            if (response == null || !response.isSuccess()) {
                return response;
            }
            List<Concert> concerts = ((ConcertResponse) response).getConcerts();
            // An empty or null concert list skips the availability call and is returned as the
            // successful answer.
            if (concerts != null && !concerts.isEmpty()) {
                List<String> ids = new ArrayList<>();
                for (Concert concert : concerts) {
                    ids.add(String.valueOf(concert.get_id()));
                }
                Response availability = RestContext.getTicketAvailability(ids);
                // A failed availability call replaces the concert answer, so the view gets that
                // error and no list.
                if (availability == null || !availability.isSuccess()) {
                    return availability;
                }
                TicketAvailabilityResponse tickets = (TicketAvailabilityResponse) availability;
                if (tickets.getAvailability() != null) {
                    for (Concert concert : concerts) {
                        // Availability is keyed by the concert id as a string; a concert missing
                        // from the map gets null, which makes ConcertActivity show its
                        // select-concert hint when tickets are picked.
                        concert.setTicketAvailability(tickets.getAvailability().get(String.valueOf(concert.get_id())));
                    }
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(Response response) {
            // After release the view is null and the result is dropped.
            if (view == null) {
                return;
            }
            view.hideLoading();
            if (response == null || !response.isSuccess()) {
                view.showError(response);
                return;
            }
            ConcertResponse concertResponse = (ConcertResponse) response;
            // The reward counts only when it is not hidden and above zero: hide false with 50
            // coins gives (true, 50), and 0 coins gives (false, 0).
            view.setShoppingRewardData(!concertResponse.isHideRewardCoinOnPurchase() && concertResponse.getRewardCoinOnPurchase() > 0,
                    concertResponse.getRewardCoinOnPurchase());
            // A null concert list reaches the view as an empty one.
            view.setConcertList(concertResponse.getConcerts() != null ? concertResponse.getConcerts() : new ArrayList<Concert>());
        }
    }
}
