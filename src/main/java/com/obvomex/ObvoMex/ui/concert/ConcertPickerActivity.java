/*
 * Lets the user pick one concert from a list passed in by the caller and returns the choice as an
 * activity result. The caller starts it through startActivityForResult with the list, the current
 * selection and an offer id. The list backs a RecyclerView adapter that greys out sold-out
 * concerts and concerts whose sale has not begun. A swipe-to-refresh asks ConcertDataProvider for
 * fresh concerts for that offer id. The provider answers through the ConcertView callbacks, which
 * refill the same list in place, update the adapter and broadcast the new list locally.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.Ecommerce;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConcertPickerActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,ConcertDataProvider.ConcertView {
    /**
     * Package-visible so callers can read the chosen concert (KEY_DATA) and its position
     * (KEY_INDEX) from the result intent.
     */
    static final String KEY_DATA = "data";
    static final String KEY_INDEX = "index";
    static final String KEY_LIST = "list";
    /**
     * The offer id is stored as a long under this key and read back in requestConcerts, which
     * falls back to -1 when it is missing.
     */
    private static final String KEY_MERCHANDISE_ID = "id";

    private RecyclerView recyclerView;
    private TextView emptyView;
    private PickerAdapter adapter;
    private ConcertDataProvider dataProvider;
    /**
     * This is the same ArrayList object the adapter holds, so setConcertList can refill it in
     * place.
     */
    private ArrayList<Concert> concerts;
    private SwipeRefreshLayout swipeToRefresh;

    /**
     * The index marks the currently selected row; -1 means none, because no adapter position is
     * negative.
     */
    public static void startActivityForResult(Activity activity, int request, int index, ArrayList<Concert> concerts, long offerId) {
        Intent intent= new Intent(activity, ConcertPickerActivity.class);
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_MERCHANDISE_ID, offerId);
        intent.putParcelableArrayListExtra(KEY_LIST,concerts);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The adapter must exist before setConcertSelected uses it. The data provider is created
        // last, and only refresh callbacks need it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concert_picker);
        setCustomActionBar();
        findViews();
        setUpAdapter();
        setConcertSelected();
        dataProvider = new ConcertDataProvider(this);

    }

    private void setConcertSelected() {
        // With no index extra the default is -1, which matches no row, so nothing is shown as
        // selected.
        int position = getIntent().getIntExtra(KEY_INDEX, -1);
        adapter.setSelectedItem(position);
    }

    private void findViews() {
        emptyView = (TextView) findViewById(R.id.emptyView);
        swipeToRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeToRefresh.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void setUpAdapter() {
        // The intent must carry KEY_LIST; without it size() below throws a NullPointerException.
        // An empty list shows the empty view instead.
        concerts = getIntent().getParcelableArrayListExtra(KEY_LIST);
        emptyView.setVisibility(concerts.size() == 0 ? View.VISIBLE : View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PickerAdapter(concerts);
        recyclerView.setAdapter(adapter);
    }

    private void setCustomActionBar() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View viewGroup = inflater.inflate(R.layout.custom_action_bar_concert, null);
        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.home_button_ic);
        TextView actionBarTitle = (TextView) viewGroup.findViewById(R.id.custom_header_title);
        actionBarTitle.setText(getString(R.string.hint_select_concert));
        FontManager.setFont(this, "Roboto-Medium.ttf", actionBarTitle);
        imageView.setImageResource(R.drawable.ic_action_close);
        imageView.setOnClickListener(this);
        ActionBarUtils.setCustomView(this, viewGroup);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        // Assumes the action bar places the custom view directly inside a Toolbar. Zeroing its
        // padding and content insets lets the custom header span the full width.
        Toolbar parent = (Toolbar) viewGroup.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        // Clears the default title so it does not appear next to the custom header title.
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, imageView);
        AppUtils.setTextColorOnToggle(this, actionBarTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, viewGroup);

    }

    /**
     * The only view registered here is the close icon in the header, so any click simply closes
     * the picker.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * The result carries the Concert parcelable and its row position, so the caller can pass the
     * position back as KEY_INDEX the next time it opens the picker.
     */
    private void onConcertItemClick(Concert concert, int adapterPosition) {
        Intent i = new Intent();
        i.putExtra(KEY_DATA, concert);
        i.putExtra(KEY_INDEX, adapterPosition);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onRefresh() {
          requestConcerts();
    }

    private void requestConcerts() {
        dataProvider.requestConcerts(getIntent().getLongExtra(KEY_MERCHANDISE_ID, -1));
    }

    @Override
    public void setConcertList(List<Concert> concerts) {
        // The provider's list is copied into this.concerts instead of replacing the reference. The
        // adapter and the broadcast therefore share one list object.
        swipeToRefresh.setRefreshing(false);
        if(this.concerts!=null){
            this.concerts.clear();
            this.concerts.addAll(concerts);
        }
        else{
            this.concerts = new ArrayList<>();
            this.concerts.addAll(concerts);
        }
        adapter.setList(this.concerts);
        emptyView.setVisibility(this.concerts.size() == 0 ? View.VISIBLE : View.GONE);
        // Other components listening for "action_concert" receive the refreshed list under
        // KEY_LIST.
        Intent intent = new Intent("action_concert");
        intent.putParcelableArrayListExtra(KEY_LIST, this.concerts);
        LocalBroadcastManager.getInstance(ConcertPickerActivity.this).sendBroadcast(intent);
    }

    @Override
    public void setShoppingRewardData(boolean isShoppingRewardEnabled, int rewardAmount) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        swipeToRefresh.setRefreshing(false);
    }

    @Override
    public void showError(Response data) {
        swipeToRefresh.setRefreshing(false);
        // A null response and any 5xx status both end with a one-button dialog whose action closes
        // the picker. Other errors go to showResponseError.
        if (data == null) {
            showDialogWithOneButton(getString(R.string.vr_something_went_wrong),getString(R.string.button_ok) , new IDialogListener() {
                @Override
                public void onDialogAction(String s, String s1) {
                    doActionOnServerError();
                }
            }, false);
        } else if (data.getHttpStatusCode() >= 500 && data.getHttpStatusCode() <= 599) {
            showMsgServerError(getString(R.string.vr_something_went_wrong));
            showDialogWithOneButton(getString(R.string.vr_something_went_wrong), getString(R.string.button_ok), new IDialogListener() {
                @Override
                public void onDialogAction(String s, String s1) {
                    doActionOnServerError();
                }
            }, false);
        } else showResponseError(data);
    }

    /**
     * Returns RESULT_OK with no extras, so the caller sees success without KEY_DATA or KEY_INDEX
     * and must handle their absence.
     */
    private void doActionOnServerError() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataProvider.release();
    }


    /**
     * Renders each concert as address, venue and formatted start time, plus a status line. The row
     * at selectedItemIndex gets the filled radio icon in the primary colour.
     */
    private class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.ViewHolder> {
        private ArrayList<Concert> concerts;
        private int selectedItemIndex=-1;
        private String ticketStr;
        private String ticketsStr;


        public PickerAdapter(ArrayList<Concert> concerts) {

            this.concerts = concerts;
            ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
            if(obvoMexClient!=null && obvoMexClient.getEcommerce()!=null){
                Ecommerce ecommerce = obvoMexClient.getEcommerce();
                // The client's ecommerce settings can rename tickets. Each name falls back to the
                // string resource when it is null.
                ticketStr = ecommerce.getTicketName() != null ? ecommerce.getTicketName() : getString(R.string.title_ticket);
                ticketsStr = ecommerce.getTicketNamePlural() != null ? ecommerce.getTicketNamePlural() : getString(R.string.title_tickets);
            }
            else{
                ticketStr = getString(R.string.title_ticket);
                ticketsStr = getString(R.string.title_tickets);
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.adapter_concert_picker, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.checkMarkImageView.setImageResource(selectedItemIndex== position?R.drawable.ic_radio_selected:R.drawable.ic_radio_unselected);
            holder.checkMarkImageView.setColorFilter(selectedItemIndex== position?AppUtils.getObvomexPrimaryColorCms(getBaseContext()):ContextCompat.getColor(getBaseContext(), R.color.disabled_color));
            holder.concertName.setText(String.format("%s\n%s\n%s",concerts.get(position).getAddress(), concerts.get(position).getVenueName(),DateUtils.getFormattedDateForConcert(concerts.get(position).getStartTime())));
            int ticketRemaining=0;
            // A concert with no availability object counts as 0 remaining and is shown as sold
            // out.
            if(concerts.get(position).getTicketAvailability()!=null){
                ticketRemaining=concerts.get(position).getTicketAvailability().getTotalRemainingTickets();
            }
            if(ticketRemaining==0) {
                holder.itemView.setClickable(false);
                holder.pricePerTicket.setText(R.string.title_sold_out);
                holder.concertName.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.disabled_color));
                holder.pricePerTicket.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.disabled_color));
            }
            else if (!TextUtils.isEmpty(concerts.get(position).getSaleBeginsOn()) && !concerts.get(position).isSaleStarted()) {
                holder.itemView.setClickable(false);
                holder.pricePerTicket.setText(String.format(getString(R.string.sub_title_sales_begin),DateUtils.getFormattedDateForConcert(concerts.get(position).getSaleBeginsOn())));
                holder.concertName.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.black_color));
                holder.pricePerTicket.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseContext()));
            }else {
                holder.itemView.setClickable(true);
                holder.concertName.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.black_color));
                holder.pricePerTicket.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseContext()));
            // The count picks the singular or plural name. The unit after the slash always uses
            // the singular name. For example, with names "Ticket"/"Tickets" and 3 remaining, the
            // text reads "<price_text>: <price>/ticket, 3 tickets <text_remaining>".
            String ticketsStr1 = ticketRemaining == 1 ? ticketStr : ticketsStr;
            // The price arrives as a string. Float.parseFloat throws on null or non-numeric text,
            // so only clickable rows rely on it being a valid number.
            holder.pricePerTicket.setText(String.format(Locale.getDefault(),"%s: %s/%s, %d %s %s",getString(R.string.price_text),AppUtils.formatPrice(Float.parseFloat(concerts.get(position).getPrice())),ticketStr.toLowerCase(),ticketRemaining,ticketsStr1.toLowerCase(),getString(R.string.text_remaining)));
            }
        }

        @Override
        public int getItemCount() {
            return concerts.size();
        }

        /**
         * Redraws every row, so the old selection loses its filled icon and the new one gains it.
         */
        private void setSelectedItem(final int selectedItemIndex){
            this.selectedItemIndex=selectedItemIndex;
            notifyDataSetChanged();

        }
        public void setList(ArrayList<Concert> concerts) {
            this.concerts = concerts;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView concertName;
            private AppCompatImageView checkMarkImageView;
            private TextView pricePerTicket;

            public ViewHolder(View itemView) {
                super(itemView);
                concertName = (TextView) itemView.findViewById(R.id.concertName);
                pricePerTicket = (TextView) itemView.findViewById(R.id.pricePerTicket);
                checkMarkImageView = (AppCompatImageView) itemView.findViewById(R.id.checkMarkImageView);
                checkMarkImageView.setColorFilter(AppUtils.getObvomexPrimaryColorCms(getBaseContext()));
                pricePerTicket.setTextColor(AppUtils.getObvomexPrimaryColorCms(getBaseContext()));

                FontManager.setFont(getBaseContext(), "Roboto-Regular.ttf", concertName, pricePerTicket);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected closes the picker without setting a new
                // result.
                if(selectedItemIndex ==getLayoutPosition())
                    finish();
                else {
                    int ticketRemaining=0;
                    if(concerts.get(getLayoutPosition()).getTicketAvailability()!=null){
                        // This check uses the per-user remaining count, not the total used when
                        // binding, so a row can look available yet trigger the limit dialog.
                        ticketRemaining=concerts.get(getLayoutPosition()).getTicketAvailability().getRemainingTicketPerUser();
                    }
                    if(ticketRemaining==0){
                        showTicketLimitDialog();
                    }
                    else {
                        setSelectedItem(getLayoutPosition());
                        // selectedItemIndex now equals the tapped position, so this passes that
                        // position into the result.
                        onConcertItemClick(concerts.get(getLayoutPosition()), selectedItemIndex);
                    }
                }
            }
        }
    }

    private void showTicketLimitDialog() {
        showDialogWithOneButton(getString(R.string.message_user_ticket_limit));
    }
}
