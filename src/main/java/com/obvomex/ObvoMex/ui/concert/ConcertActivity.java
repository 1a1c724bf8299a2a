/*
 * Drives the ticket purchase. onCreate reads the product card from the intent, fills the header
 * and asks ConcertDataProvider for the concerts, whose answer lands in setConcertList. The concert
 * is picked in ConcertPickerActivity and comes back through onActivityResult, and the count comes
 * from TicketPickerDialog. Each change goes through updateSelection, which enables the hold button
 * only when both are set. The hold runs in an AsyncTask and, on success, opens
 * ConcertDetailActivity with the server's BlockSeatsResponse; onDestroy releases the provider and
 * cancels the task.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.BlockSeatsResponse;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A concert-ticket product: the buyer picks a concert (sold-out ones and ones not yet on sale
 * can't be picked) and a number of tickets (at most what is left for this user), the seats are
 * held on the server, and the concert details screen takes over with the hold's countdown.
 */
public class ConcertActivity extends BaseActivity implements View.OnClickListener, ConcertDataProvider.ConcertView {

    /**
     * Extra that holds the card as a bundle, which onCreate reads back with
     * ConversionHelper.objectFromBundle.
     */
    private static final String KEY_FEED_ITEM = "feed_item";
    private static final int REQUEST_PICK_CONCERT = 1;
    private static final int REQUEST_CHECKOUT = 5;

    private NewsFeedItem newsFeedItem;
    private ConcertDataProvider dataProvider;
    private ArrayList<Concert> concerts = new ArrayList<>();
    private Concert selectedConcert;
    /**
     * Position of the picked concert in the list, passed to the picker; -1 means no concert is
     * picked yet.
     */
    private int selectedIndex = -1;
    private int selectedTicketCount;
    private TextView tvSelectConcert, tvSelectTickets, tvConcertEmpty;
    private View btnBlockTickets;
    private AsyncTask<Void, Void, Response> blockTask;

    public static void start(Context context, NewsFeedItem newsFeedItem) {
        Intent intent = new Intent(context, ConcertActivity.class);
        intent.putExtra(KEY_FEED_ITEM, newsFeedItem.toBundle());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concert);
        newsFeedItem = (NewsFeedItem) ConversionHelper.objectFromBundle(getIntent().getBundleExtra(KEY_FEED_ITEM));
        // Without a card or its content there is nothing to show, so the screen closes before any
        // view is looked up.
        if (newsFeedItem == null || newsFeedItem.getContent() == null) {
            finish();
            return;
        }
        ActionBarUtils.setTitle(this, newsFeedItem.getContent().getTitle());
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        ((TextView) findViewById(R.id.tvConcertTitle)).setText(newsFeedItem.getContent().getTitle());
        ((TextView) findViewById(R.id.tvConcertDescription)).setText(newsFeedItem.getContent().getDescription());
        if (!TextUtils.isEmpty(newsFeedItem.getContent().getCard_image())) {
            ImageHelper.displayDefaultImage(newsFeedItem.getContent().getCard_image(), (ImageView) findViewById(R.id.ivConcertImage));
        }
        tvSelectConcert = findViewById(R.id.tvSelectConcert);
        tvSelectTickets = findViewById(R.id.tvSelectTickets);
        tvConcertEmpty = findViewById(R.id.tvConcertEmpty);
        btnBlockTickets = findViewById(R.id.btnBlockTickets);
        btnBlockTickets.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        tvSelectConcert.setOnClickListener(this);
        tvSelectTickets.setOnClickListener(this);
        btnBlockTickets.setOnClickListener(this);
        // Runs before the concerts arrive, so the fields show their hints and the hold button
        // starts disabled.
        updateSelection();
        dataProvider = new ConcertDataProvider(this);
        dataProvider.requestConcerts(newsFeedItem.getContent().get_id());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvSelectConcert) {
            ConcertPickerActivity.startActivityForResult(this, REQUEST_PICK_CONCERT, selectedIndex, concerts, newsFeedItem.getContent().get_id());
        } else if (id == R.id.tvSelectTickets) {
            pickTicketCount();
        } else if (id == R.id.btnBlockTickets) {
            blockTickets();
        }
    }

    /** The ticket choices stop at what is left for this user, and at what is left in all. */
    private void pickTicketCount() {
        if (selectedConcert == null || selectedConcert.getTicketAvailability() == null) {
            showDialogWithOneButton(getString(R.string.hint_select_concert));
            return;
        }
        // The smaller limit wins: 4 left for this user but 2 left in all gives a max of 2; a
        // result of 0 or less shows the limit message instead of the dialog.
        int max = Math.min(selectedConcert.getTicketAvailability().getRemainingTicketPerUser(),
                selectedConcert.getTicketAvailability().getTotalRemainingTickets());
        if (max <= 0) {
            showDialogWithOneButton(getString(R.string.message_user_ticket_limit));
            return;
        }
        new TicketPickerDialog(this, max, new TicketPickerDialog.OnTicketItemClickListener() {
            @Override
            public void onTicketItemClick(int ticketCount) {
                selectedTicketCount = ticketCount;
                updateSelection();
            }
        }).show();
    }

    private void blockTickets() {
        // Guards the click even though the button is disabled in this state.
        if (selectedConcert == null || selectedTicketCount <= 0) {
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        // The concert and count are copied so a new pick made while the hold is running does not
        // change what is sent or what the details screen receives.
        final Concert concert = selectedConcert;
        final int count = selectedTicketCount;
        blockTask = new AsyncTask<Void, Void, Response>() {
            @Override
            protected Response doInBackground(Void... voids) {
                return RestContext.blockTicketPurchase(String.valueOf(concert.get_id()), String.valueOf(count));
            }

            @Override
            protected void onPostExecute(Response response) {
                dismissProgressDialog();
                if (response == null || !response.isSuccess()) {
                    showError(response);
                    return;
                }
                // The count is stored on the concert before it goes to the details screen,
                // together with the hold; the cast assumes a successful answer is a
                // BlockSeatsResponse.
                concert.setSelectedTicketCount(count);
                ConcertDetailActivity.startActivityForResult(ConcertActivity.this, REQUEST_CHECKOUT, concert, count,
                        newsFeedItem.getContent().getTitle(), (BlockSeatsResponse) response);
            }
        }.execute();
    }

    private void updateSelection() {
        if (selectedConcert != null) {
            // Address, venue and formatted start time, one per line.
            tvSelectConcert.setText(String.format("%s\n%s\n%s", selectedConcert.getAddress(), selectedConcert.getVenueName(),
                    DateUtils.getFormattedDateForConcert(selectedConcert.getStartTime())));
        } else {
            tvSelectConcert.setText(R.string.hint_select_concert);
        }
        tvSelectTickets.setText(selectedTicketCount > 0 ? String.valueOf(selectedTicketCount) : getString(R.string.hint_select_tickets));
        boolean ready = selectedConcert != null && selectedTicketCount > 0;
        btnBlockTickets.setEnabled(ready);
        // Half alpha marks the button as not yet usable.
        btnBlockTickets.setAlpha(ready ? 1f : 0.5f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_CONCERT && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(ConcertPickerActivity.KEY_DATA)) {
            selectedConcert = data.getParcelableExtra(ConcertPickerActivity.KEY_DATA);
            selectedIndex = data.getIntExtra(ConcertPickerActivity.KEY_INDEX, -1);
            // A new concert has its own limits, so the earlier count is dropped and must be picked
            // again.
            selectedTicketCount = 0;
            updateSelection();
        }
    }

    @Override
    public void setConcertList(List<Concert> list) {
        // Copied, so the list later passed to the picker belongs to this screen; an empty list
        // shows the empty message.
        concerts = new ArrayList<>(list);
        tvConcertEmpty.setVisibility(concerts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setShoppingRewardData(boolean isShoppingRewardEnabled, int rewardAmount) {
    }

    @Override
    public void showLoading() {
        showProgressDialog(R.string.dialog_msg_wait);
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void showError(Response response) {
        if (response == null) {
            // A null response, as when there is no access token, shows a generic server error.
            showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
        } else {
            showResponseError(response);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataProvider != null) {
            dataProvider.release();
        }
        if (blockTask != null) {
            // cancel(false) lets a running request finish, but AsyncTask skips onPostExecute for a
            // cancelled task, so no dialog or new screen follows a destroyed activity.
            blockTask.cancel(false);
        }
    }
}
