/*
 * Screen that fetches a city's places from the server once on creation and lists their names;
 * tapping a row, or having a place whose id matches the poiId extra, opens a dialog with that
 * place's name and description. The progress dialog shown before the request is dismissed first
 * thing in the callback. The list, its tap handler and the empty-state text are all set up only
 * there, after the answer arrives.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.visit_mobile.models.StoreData;

import java.util.ArrayList;
import java.util.List;

/**
 * A city's places ("cityId", narrowed by "filterId" unless 0): their names, a tap shows what the
 * place offers. Opened on a store ("poiId") it shows that place's offer at once.
 */
public class SectionListActivity extends BaseActivity {

    /**
     * Intent extra keys, each read as an int defaulting to 0; for poiId, 0 means no place is
     * opened on its own.
     */
    public static final String EXTRA_CITY_ID = "cityId", EXTRA_FILTER_ID = "filterId", EXTRA_POI_ID = "poiId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hub_list);
        setBottomNavigationVisibility(false);
        ActionBarUtils.setTitle(this, R.string.hub_places);
        // Read once and kept final so the response callback below can use it.
        final int poiId = getIntent().getIntExtra(EXTRA_POI_ID, 0);
        showProgressDialog(R.string.dialog_msg_wait);
        // City and filter ids go to the request as they are; the lambda receives the parsed
        // response.
        RestContext.getVisitMobileStoreData(getIntent().getIntExtra(EXTRA_CITY_ID, 0), getIntent().getIntExtra(EXTRA_FILTER_ID, 0), result -> {
            dismissProgressDialog();
            // Drops the answer when the screen is already closing, so no views or dialogs are
            // touched on a finishing activity; the progress dialog has already been dismissed by
            // this point.
            if (isFinishing()) return;
            // A failed answer or an unexpected response type falls back to an empty list, so the
            // adapter and the tap handler work on that list instead.
            final List<CityList.Named> places = result instanceof StoreData && result.isSuccess()
                    ? ((StoreData) result).getList_section_entries() : new ArrayList<>();
            ListView list = findViewById(R.id.hub_list);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, places));
            // The position indexes the same list the adapter shows, so it maps straight to the
            // tapped place.
            list.setOnItemClickListener((parent, view, position, id) -> showPlace(places.get(position)));
            TextView empty = findViewById(R.id.hub_list_empty);
            // The text separates a successful empty answer from a failed request, but it is
            // visible only when the list is empty.
            empty.setText(result.isSuccess() ? R.string.hub_no_places : R.string.something_went_wrong);
            empty.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
            // Opens every place whose id equals poiId; for example, poiId 72 and an entry with _id
            // 72 show that entry's dialog at once. With poiId 0 nothing opens.
            for (CityList.Named place : places) {
                if (poiId != 0 && place.get_id() == poiId) showPlace(place);
            }
        });
    }

    /**
     * A plain dialog with the place's name and description, closed by its OK button, which has no
     * click handler.
     */
    private void showPlace(CityList.Named place) {
        new AlertDialog.Builder(this).setTitle(place.getName()).setMessage(place.getDescription())
                .setPositiveButton(R.string.button_ok, null).show();
    }
}
