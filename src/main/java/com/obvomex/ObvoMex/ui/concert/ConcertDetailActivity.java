/*
 * Shows one concert for ticket purchase: venue, date, price per ticket with remaining count, total
 * for the chosen count, gift notes and a map marker. Its inputs arrive as Intent extras set by
 * startActivityForResult. They are read first, because the action bar title, setConcertData,
 * setCountDown and the map callback all use them. A shared CountDownSingleton times the blocked
 * seat for the item lock time and is bound to this screen's views on each resume. Buy Now forwards
 * the concert and seat block to PersonalInformationActivity, and a result code of 5 from there is
 * passed back and closes this screen. Back asks for confirmation and releases the seat through
 * UnBlockSeatAsyncTask.
 */
package com.obvomex.ObvoMex.ui.concert;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.BlockSeatsResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.Concert;
import com.obvomex.ObvoMex.api.model.response.obvomex.Ecommerce;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.PersonalInformationActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ConcertDetailActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * The map zoom level, used once in onMapReady.
     */
    private final static float GOOGLE_MAP_ZOOM_LEVEL = 15;
    public static final String KEY_DATA = "data";
    static final String KEY_TICKET_COUNT = "ticketCount";
    static final String KEY_TITLE = "title";
    private Concert concert;
    private TextView concertTitle, ticketCountTextView, priceText, continueText, pricePerTicketTextView;
    private int selectedTicketCount;
    private GoogelMapFragment mapFragment;
    private String ticketsStr, ticketStr;
    private BlockSeatsResponse blockSeatInfo;
    private LinearLayout llTimer;
    private TextView tvTime;
    private String merchandiseTitle;

    /**
     * blockSeatInfo is cast to Parcelable for putExtra, so the runtime object must implement it.
     * The calling activity finishes right after launching.
     */
    public static void startActivityForResult(Activity activity, int requestCode, Concert concert, int selectedTicketCount, String merchandiseTitle, BlockSeatsResponse blockSeatInfo) {

        Intent intent = new Intent(activity, ConcertDetailActivity.class);
        intent.putExtra(KEY_DATA, concert);
        intent.putExtra(KEY_TICKET_COUNT, selectedTicketCount);
        intent.putExtra(KEY_TITLE, merchandiseTitle);
        intent.putExtra("block_seat_info", (Parcelable) blockSeatInfo);
        activity.startActivityForResult(intent, requestCode);
        activity.finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are set up, because setCustomActionBar reads merchandiseTitle and
        // the later steps read concert and blockSeatInfo. findViews must come before initGoogleMap
        // and setConcertData, which use the fields it fills.
        getIntentData();
        setContentView(R.layout.activity_concert_detail);
        setCustomActionBar();
        findViews();
        initGoogleMap();
        setConcertData();
        setCountDown();
    }


    /**
     * Registers a list holding only the blocked seat's id. The lock time is converted from minutes
     * to milliseconds, so 10 minutes becomes 600000 ms. With no community in the session, the
     * timer is initialised but not started.
     */
    private void setCountDown(){
        List<String> blokedSeatList = new ArrayList<>();
        blokedSeatList.add(blockSeatInfo.getSeat_id() + "");
        CountDownSingleton.getInstance().init(blokedSeatList , true, false);
        if(AppSession.getInstance().getCommunity() != null){
            AndroidLogger.logMessage("getItem_lock_time:  "+ AppSession.getInstance().getCommunity().getItem_lock_time());
            // lock time is given in minutes, the timer runs in milliseconds
            Integer mins = AppSession.getInstance().getCommunity().getItem_lock_time();
            int time = mins * 60 * 1000;
            CountDownSingleton.getInstance().startTimer(time);
        }
    }




    private void getIntentData() {
        concert = getIntent().getParcelableExtra(KEY_DATA);
        // The count defaults to 0 when the extra is absent.
        selectedTicketCount = getIntent().getIntExtra(KEY_TICKET_COUNT, 0);
        blockSeatInfo = getIntent().getParcelableExtra("block_seat_info");
        merchandiseTitle = getIntent().getStringExtra(KEY_TITLE);
    }

    private void findViews() {

        mapFragment = (GoogelMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        View buyNowButton = findViewById(R.id.btnBuyNow);
        concertTitle = (TextView) findViewById(R.id.concertTitle);
        // These two ids come from a different generated R class than the other views.
        tvTime  = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime);
        llTimer = findViewById(com.obvomex.ObvoMex.Nflpa.R.id.llTimer);
        ticketCountTextView = findViewById(R.id.ticketCountTextView);
        pricePerTicketTextView = findViewById(R.id.pricePerTicketTextView);
        priceText = findViewById(R.id.priceText);
        continueText = findViewById(R.id.continueText);
        ticketCountTextView.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        pricePerTicketTextView.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
        buyNowButton.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        buyNowButton.setOnClickListener(this);
    }

    /**
     * The singular and plural ticket words come from the e-commerce config when it is present,
     * falling back to string resources per word.
     */
    private void setConcertData() {

        String totalRemainingString;


        AppSession appSession = AppSession.getInstance();
        ObvoMexClient obvoMexClient = appSession.getObvoMexClient();

        if (obvoMexClient != null && obvoMexClient.getEcommerce() != null) {
            Ecommerce ecommerce = obvoMexClient.getEcommerce();
            if (ecommerce.getTicketName() != null)
                ticketStr = ecommerce.getTicketName();
            else
                ticketStr = getString(R.string.title_ticket);
            if (ecommerce.getTicketNamePlural() != null)
                ticketsStr = ecommerce.getTicketNamePlural();
            else
                ticketsStr = getString(R.string.title_tickets);
        } else {
            ticketStr = getString(R.string.title_ticket);
            ticketsStr = getString(R.string.title_tickets);
        }
        // The title is three lines: address, venue name and formatted start date.
        concertTitle.setText(String.format("%s\n%s\n%s", concert.getAddress(), concert.getVenueName(),
                DateUtils.getFormattedDateForConcert(concert.getStartTime())));
        int remainingTicketCount = concert.getTicketAvailability().getTotalRemainingTickets();
        // The singular word is used only for exactly 1. Zero or several use the plural.
        if (remainingTicketCount == 1) {
            totalRemainingString = ticketStr;
        } else {
            totalRemainingString = ticketsStr;
        }

        // The price string must parse as a float. With price "25", singular "Ticket", plural
        // "Tickets" and 3 remaining, the line reads like "<price label>: <formatted 25>/ticket, 3
        // tickets <remaining label>".
        pricePerTicketTextView.setText(String.format(Locale.getDefault(), "%s: %s/%s, %d %s %s", getString(R.string.price_text), AppUtils.formatPrice(Float.parseFloat(concert.getPrice())), ticketStr.toLowerCase(), remainingTicketCount, totalRemainingString.toLowerCase(), getString(R.string.text_remaining)));
        ticketCountTextView.setText(String.format(Locale.getDefault(), "%s: %d", getString(R.string.hint_number_of_tickets, ticketsStr.toLowerCase()), selectedTicketCount));
        // The total is unit price times count, so "12.5" with 2 tickets gives 25.0. A total of
        // zero, from a free concert or 0 tickets, swaps the button label and hides the price.
        float totalPrice = Float.parseFloat(concert.getPrice()) * selectedTicketCount;
        if (totalPrice == 0) {

            changeContinueBtnTextForZeroPrice(totalPrice);
            priceText.setVisibility(View.GONE);

        } else {
            continueText.setText(getString(R.string.buy_now));
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(String.format(Locale.getDefault()," - %s" , AppUtils.formatPrice(totalPrice)));

        }




        TextView thisAsAFavorText = findViewById(R.id.this_as_a_gift_btn);
        TextView commentForGiftText = findViewById(R.id.comment_text_for_gift);

        // The gift label shows only for gifts, and the gift comment only when it is non-empty.
        if(concert!= null && concert.isAGift()) {
            thisAsAFavorText.setTextColor(AppUtils.getObvomexPrimaryColorCms(this));
            thisAsAFavorText.setVisibility(View.VISIBLE);
            commentForGiftText.setVisibility(View.VISIBLE);
            if(concert.getGiftComments()!= null && !concert.getGiftComments().isEmpty()) {
                commentForGiftText.setText(concert.getGiftComments());
            }else{
                commentForGiftText.setVisibility(View.GONE);
            }
        }else {
            thisAsAFavorText.setVisibility(View.GONE);
            commentForGiftText.setVisibility(View.GONE);
        }
    }

    private void initGoogleMap() {

        // When the map is touched, the parent scroll view stops intercepting that gesture, so pans
        // move the map instead of the page.
        final ScrollView mScrollView = (ScrollView) findViewById(R.id.sv_container); //parent scrollview in xml
        mapFragment.setListener(new GoogelMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
        // onMapReady below is called once the map is available.
        mapFragment.getMapAsync(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // The primary color is converted to HSV, and only the hue (index 0) tints the default
        // marker.
        float[] markerColor = new float[3];
        Color.colorToHSV(AppUtils.getObvomexPrimaryColorCms(this), markerColor);

        LatLng marker = new LatLng(concert.getLat(), concert.getLng());
        // The camera centres on the added marker's position at zoom 15 with no animation.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(markerColor[0])).position(marker)).getPosition(), GOOGLE_MAP_ZOOM_LEVEL);
        googleMap.moveCamera(cameraUpdate);

    }




    private void setCustomActionBar() {
        // The view is inflated without a parent. After setCustomView its parent is the action
        // bar's Toolbar, whose padding and insets are then cleared so the custom view fills the
        // full width.
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar_concert, null);
        ImageView homeButton = mCustomView.findViewById(R.id.home_button_ic);

        TextView customTitle = mCustomView.findViewById(R.id.custom_header_title);
        customTitle.setText(this.merchandiseTitle);
        FontManager.setFont(this, "Roboto-Medium.ttf", customTitle);
        homeButton.setImageResource(R.drawable.ic_action_back);
        homeButton.setOnClickListener(this);
        ActionBarUtils.setCustomView(this, mCustomView);
        ActionBarUtils.setDisplayShowCustomEnabled(this, true);
        Toolbar parent = (Toolbar) mCustomView.getParent();//first get parent toolbar of current action bar
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(this, "");
        AppUtils.changeHeaderImageViewTintColor(this, homeButton);
        AppUtils.setTextColorOnToggle(this, customTitle);
        AppUtils.changeHeaderBackgroundFromApi(this, mCustomView);



    }




    /**
     * Both the back icon and Buy Now are routed here by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_button_ic) {
            onBackPressed();

        } else if (v.getId() == R.id.btnBuyNow) {
            callPersonalInformationActivity();

        }
    }

    private void callPersonalInformationActivity() {
        Intent intent = new Intent(this, PersonalInformationActivity.class);
        // The chosen count is stored on the concert before it is parceled, so the next screen
        // receives it.
        concert.setSelectedTicketCount(selectedTicketCount);
        Bundle bundle = new Bundle();
        bundle.putParcelable("concert_info", concert);
        bundle.putParcelable("block_seat_info", blockSeatInfo);
        intent.putExtras(bundle);
        // Request code 5. onActivityResult checks only the result code.
        startActivityForResult(intent, 5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back never closes the screen directly. It only opens the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        showConfirmationDialog();
    }

    private void showConfirmationDialog() {
        String message = ConcertDetailActivity.this.getString(R.string.confirm_cancel_booking_dialog_new);
        String BUTTON_NO = ConcertDetailActivity.this.getString(R.string.button_no);
        String BUTTON_YES = ConcertDetailActivity.this.getString(R.string.button_yes);
        showDialog(message, BUTTON_NO, BUTTON_YES, new IDialogListener() {
            @Override
            public void onDialogAction(String message, String tag) {
                // Only the "ok" tag releases the seat, passing its id and this activity to the
                // unblock task. Any other tag does nothing.
                if (tag.equals("ok")) {
                    new UnBlockSeatAsyncTask("" + blockSeatInfo.getSeat_id(), ConcertDetailActivity.this, true).execute();
                }
            }

        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on every resume makes the shared timer write into this screen's views again,
        // for example after returning from PersonalInformationActivity.
        CountDownSingleton.getInstance().setView(tvTime , llTimer);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 5 from the next screen is passed on unchanged through
        // comeToFeedMerchandiseActivity, which closes this screen so the chain unwinds back to the
        // caller.
        if(resultCode == 5) {
            comeToFeedMerchandiseActivity();
        }
    }

    private void comeToFeedMerchandiseActivity() {
        setResult(5, new Intent());
        finish();
    }

    /**
     * Sets the "proceed" label only for a zero total, and only when the continue view was found.
     */
    private void changeContinueBtnTextForZeroPrice( float totalPrice){
        if(totalPrice == 0)
            if(continueText !=null)
                continueText.setText(getString(R.string.proceed));
    }


}
