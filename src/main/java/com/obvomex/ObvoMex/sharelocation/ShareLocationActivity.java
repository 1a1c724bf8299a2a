/*
 * start packs the title and accuracy into the intent. onCreate reads them and takes the app's
 * current location from AppDelegate. It rounds both coordinates to decimalsFor(accuracy) places
 * and shows the result, and the button sends it as a maps query through the chooser. With no
 * location, an unknown-location text shows and the button is disabled. The hub card detail layout
 * is reused with its image hidden.
 */
package com.obvomex.ObvoMex.sharelocation;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;

import java.util.Locale;

/**
 * The "sml" CTA: shows where the user is and shares that place as a map link, its coordinates cut
 * to the CTA's accuracy (in metres), so no more is given away than the client asks.
 */
public class ShareLocationActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "share_location_title";
    private static final String EXTRA_ACCURACY = "share_location_accuracy";
    /** Metres in one degree of latitude. */
    private static final double METRES_PER_DEGREE = 111_000.0;

    public static void start(Context context, String title, int accuracy) {
        Intent intent = new Intent(context, ShareLocationActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ACCURACY, accuracy);
        // A non-activity context has no task to join, and starting an activity from it without
        // this flag throws.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Decimal places that keep a coordinate to about the given metres (5, about a metre, when unset). */
    static int decimalsFor(int accuracyMetres) {
        if (accuracyMetres <= 0) return 5;
        // Accuracy 100 gives log10(1110), about 3.05, so 3 places; accuracy 1 gives 5; accuracy
        // 200000 gives log10(0.555), which is negative and is clamped to 0.
        return Math.max(0, Math.min(6, (int) Math.floor(Math.log10(METRES_PER_DEGREE / accuracyMetres))));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hub_card_detail);
        setBottomNavigationVisibility(false);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title extra, the share-location string is used here and in the heading.
        ActionBarUtils.setTitle(this, title != null ? title : getString(R.string.hub_share_location));
        findViewById(R.id.hub_detail_image).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.hub_detail_title)).setText(title != null ? title : getString(R.string.hub_share_location));
        TextView text = findViewById(R.id.hub_detail_text);
        Button share = findViewById(R.id.hub_detail_action);
        share.setText(R.string.hub_share_location);
        Location location = AppDelegate.getInstance().getCurrentLocation();
        if (location == null) {
            text.setText(R.string.hub_location_unknown);
            share.setEnabled(false);
            return;
        }
        // A missing accuracy extra reads as 0, which gives 5 places.
        int decimals = decimalsFor(getIntent().getIntExtra(EXTRA_ACCURACY, 0));
        // Locale.US keeps a dot as the decimal mark, so the comma between the two coordinates
        // stays unambiguous, e.g. "12.346,-7.891" at 3 places.
        final String place = String.format(Locale.US, "%." + decimals + "f,%." + decimals + "f",
                location.getLatitude(), location.getLongitude());
        text.setText(place);
        share.setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "https://maps.google.com/?q=" + place);
            startActivity(Intent.createChooser(send, getString(R.string.hub_share_location)));
        });
    }
}
