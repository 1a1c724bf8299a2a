/*
 * Fills a simple list with schedule sessions loaded through a chain of asynchronous calls. The
 * schedule comes from the host activity's intent: first the id inside a JSON schedule model, then
 * a plain id. With neither, it fetches the first schedule type, then that type's schedules, then
 * the sessions of each schedule. Sessions are fetched one schedule at a time into one shared list,
 * and rows are drawn only when the chain ends, with a check mark before sessions already added. A
 * tap opens the presenter list for that session, passing its title, its presenters and its JSON
 * form.
 */
package com.obvomex.ObvoMex.ui.schedulebuilder.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.PresenterListActivity;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleItemModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleModel;
import com.obvomex.ObvoMex.ui.schedulebuilder.models.ScheduleTypeModel;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The schedule builder's home: the sessions of the schedule the intent names (a push's
 * "schedule_model", else its "schedule_id": an empty schedule's model has no id), else of the
 * client's schedules of its first schedule type (the user's own marked as added), each opening its
 * presenters and add/remove screen.
 */
public class ScheduleBuilderHomeFragment extends BaseFragment {

    /**
     * Lives as long as the fragment, not its view, so onCreateView clears it before each load;
     * each callback of that load appends to it.
     */
    private final List<ScheduleItemModel> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private View progressBar, emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_builder_home, container, false);
        progressBar = view.findViewById(R.id.progressBarCenter);
        emptyView = view.findViewById(R.id.tvEmptyList);
        ListView list = view.findViewById(R.id.list_schedule);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // The row position indexes items directly, because showItems builds the rows from items in
        // the same order.
        list.setOnItemClickListener((parent, v, position, id) -> openSchedule(items.get(position)));
        progressBar.setVisibility(View.VISIBLE);
        items.clear();
        Intent intent = requireActivity().getIntent();
        // A "schedule_model" extra comes first. If its model's id is null, the "schedule_id" extra
        // is tried; with neither, the schedule types are loaded.
        String scheduleId = intent.hasExtra("schedule_model") ? ConversionHelper.objectFromJson(
                intent.getStringExtra("schedule_model"), ScheduleModel.class).getId() : null;
        if (scheduleId == null) scheduleId = intent.getStringExtra("schedule_id");
        if (scheduleId == null) loadScheduleTypes();
        else loadItems(Collections.singletonList(scheduleId), 0);
        return view;
    }

    private void loadScheduleTypes() {
        RestContext.getScheduleBuilderTypeAsync(1, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // A callback that arrives after the fragment is gone stops the chain here, before
                // any view is touched.
                if (!isAlive()) return;
                // Only the first type returned is used. A failed or empty answer ends with the
                // empty view.
                if (response.isSuccess() && !((ResponseList<ScheduleTypeModel>) response).isEmpty()) {
                    loadSchedules(((ResponseList<ScheduleTypeModel>) response).get(0).getId());
                } else {
                    showItems();
                }
            }
        });
    }

    private void loadSchedules(int scheduleTypeId) {
        RestContext.getSchedulesAsync(scheduleTypeId, 1, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) return;
                if (!response.isSuccess()) {
                    showItems();
                    return;
                }
                List<String> scheduleIds = new ArrayList<>();
                // The ids keep the server's order, so sessions appear grouped by schedule in that
                // order.
                for (ScheduleModel schedule : (ResponseList<ScheduleModel>) response) scheduleIds.add(schedule.getId());
                loadItems(scheduleIds, 0);
            }
        });
    }

    /** The sessions of each schedule in turn, then the list. */
    private void loadItems(final List<String> scheduleIds, final int index) {
        // Each answer starts the call for the next schedule, so the calls run one after another.
        // For ids ["4", "9"], the calls go to 4 and then 9, and index 2 draws the list. A failed
        // schedule adds nothing but does not stop the rest.
        if (index >= scheduleIds.size()) {
            showItems();
            return;
        }
        RestContext.getNameDateScheduleDetailsAsync(Integer.parseInt(scheduleIds.get(index)), null,
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        if (!isAlive()) return;
                        if (response.isSuccess()) items.addAll((ResponseList<ScheduleItemModel>) response);
                        loadItems(scheduleIds, index + 1);
                    }
                });
    }

    private void showItems() {
        progressBar.setVisibility(View.GONE);
        adapter.clear();
        for (ScheduleItemModel item : items) {
            // Puts a check mark and a space before a session the user has already added; any other
            // session shows its bare title.
            adapter.add((item.isScheduleAdded() ? "\u2713 " : "") + item.getTitle());
        }
        // The empty text shows when no schedule returned sessions, including when every call
        // failed.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openSchedule(ScheduleItemModel item) {
        Intent intent = new Intent(getActivity(), PresenterListActivity.class);
        intent.putExtra(PresenterListActivity.SCHEDULE_TITLE, item.getTitle());
        intent.putExtra(PresenterListActivity.SCHEDULE_PRESENTERS_LIST, item.getPresenters());
        intent.putExtra(PresenterListActivity.SCHEDULE_ITEM_MODEL, ConversionHelper.objectToJson(item));
        startActivity(intent);
    }
}
