/*
 * Dialog that asks the server for the cities when it is created and lists them. Picking one closes
 * the dialog and opens SectionListActivity for that city with filter id 0. The stored
 * BaseActivity, not the dialog, starts that screen. The list and the empty text are filled only in
 * the request callback.
 */
package com.obvomex.ObvoMex.visit_mobile.ui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.visit_mobile.ui.activity.SectionListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The client's cities (its list sections), asked from the server when shown; picking one opens
 * that city's places.
 */
public class CityListDialog extends Dialog {

    /**
     * Host activity, kept so the places screen can be started after this dialog is dismissed.
     */
    private final BaseActivity activity;

    public CityListDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hub_choose_city);
        setContentView(R.layout.hub_list);
        // Looked up before the request so the callback can reuse it.
        final TextView empty = findViewById(R.id.hub_list_empty);
        RestContext.requestGetCitiesAsync(result -> {
            // Ignores an answer that arrives after the dialog was closed, so a dismissed dialog's
            // views are not filled.
            if (!isShowing()) return;
            // A failed answer or another response type yields an empty list, which makes the empty
            // text visible below.
            final List<CityList.Named> cities = result instanceof CityList && result.isSuccess()
                    ? ((CityList) result).getList_sections() : new ArrayList<>();
            ListView list = findViewById(R.id.hub_list);
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, cities));
            list.setOnItemClickListener((parent, view, position, id) -> {
                // Dismisses first, then starts the screen from the activity; the city id comes
                // from the same list the adapter shows.
                dismiss();
                activity.startActivity(new Intent(activity, SectionListActivity.class)
                        .putExtra(SectionListActivity.EXTRA_CITY_ID, cities.get(position).get_id())
                        .putExtra(SectionListActivity.EXTRA_FILTER_ID, 0));
            });
            // Shows the no-cities text for a successful empty answer and the error text otherwise.
            empty.setText(result.isSuccess() ? R.string.hub_no_cities : R.string.something_went_wrong);
            empty.setVisibility(cities.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }
}
