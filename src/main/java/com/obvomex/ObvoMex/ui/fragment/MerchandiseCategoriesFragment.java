/*
 * Shows a list of merchandise categories from which the user can pick a filter, with Apply and
 * Remove buttons. onViewCreated wires the header, buttons and RecyclerView first, then fills the
 * adapter. Categories come from the list cached in AppSession when it exists; otherwise they are
 * fetched through RestContext while a loader is shown. Apply sends the IDs of the selected
 * categories to the MerchandiseFilterCallback, and Remove clears the selection and tells the
 * callback. Without a callback set through setMerchandiseFilterCallback, neither button does
 * anything.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.DividerItemDecoration;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseCategoryAdapter;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchandiseCategoriesFragment extends BaseFragment implements View.OnClickListener {

    private LoaderView loaderView;
    private TextView tvNoContent;
    private MerchandiseCategoryAdapter adapter;
    private MerchandiseFilterCallback merchandiseFilterCallback;

    public static MerchandiseCategoriesFragment newInstance() {
        return new MerchandiseCategoriesFragment();
    }

    public void setMerchandiseFilterCallback(MerchandiseFilterCallback merchandiseFilterCallback) {
        this.merchandiseFilterCallback = merchandiseFilterCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.navigation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first, because setData uses the adapter, the loader and the
        // empty-state text it sets up.
        initViews(view);
        setData();
    }

    private void initViews(View view) {

        tvNoContent = (TextView)view.findViewById(R.id.tvNoContent);
        loaderView = (LoaderView) view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);

        TextView header = (TextView) view.findViewById(R.id.tvHeader);

        LinearLayoutManager layoutManager;
        Button buttonApply;
        Button buttonRemove;
        RecyclerView recyclerView;

        buttonApply = (Button) view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.button_apply);
        buttonRemove = (Button) view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.button_remove);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        header.setText(R.string.txt_filter_merchandise_categories);
        header.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)header.getLayoutParams();
        // Sets the header's top margin to 50 dp converted to pixels for the current context.
        layoutParams.topMargin = (int)AppUtils.convertDpToPixelTop(50, getContext());

        buttonApply.setVisibility(View.VISIBLE);
        buttonRemove.setVisibility(View.VISIBLE);
        buttonApply.setOnClickListener(this);
        buttonRemove.setOnClickListener(this);


        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));

        adapter = new MerchandiseCategoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    /**
     * A non-null cached list is used as is, and an empty one shows the "No categories available"
     * text. Only a null cache triggers a network fetch, and the fetched list is not written back
     * here.
     */
    private void setData() {

        List<MerchandiseCategories> largeMerchandiseCategories;


        if (AppSession.getInstance().getMerchandiseCategoriesList() != null) {
            largeMerchandiseCategories = AppSession.getInstance().getMerchandiseCategoriesList();
            if (!largeMerchandiseCategories.isEmpty()) {
                adapter.addAll(largeMerchandiseCategories);
            } else {
                tvNoContent.setText("No categories available");
                tvNoContent.setVisibility(View.VISIBLE);
            }
        } else {
            loaderView.setVisibility(View.VISIBLE);

            // The loader is hidden before the response is checked, so it goes away on both success
            // and error. A successful response is cast to ResponseList and treated as a list of
            // categories.
            RestContext.getMerchandiseCategories(response -> {
                loaderView.setVisibility(View.GONE);
                if (response.isSuccess()) {
                    List<MerchandiseCategories> tempLargeMerchandiseCategories = ((ResponseList<MerchandiseCategories>) response);
                    if (!tempLargeMerchandiseCategories.isEmpty()) {
                        adapter.addAll(tempLargeMerchandiseCategories);
                    } else {
                        tvNoContent.setText("No categories available");
                        tvNoContent.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Error display is handled by BaseFragment's showResponseError.
                    showResponseError(response);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Both buttons return early when no callback is set, so Remove then leaves the selection
        // untouched.
        if (id == com.obvomex.ObvoMex.Nflpa.R.id.button_apply) {
            if (merchandiseFilterCallback == null) return;

            // IDs are collected in the adapter's selection order. With nothing selected, the
            // callback receives an empty list.
            List<Integer> categoryIds = new ArrayList<>();
            for (MerchandiseCategories item : adapter.getSelectedItems()) {
                categoryIds.add(item.getId());
            }

            merchandiseFilterCallback.onApplyFilter(categoryIds);
        } else if (id == com.obvomex.ObvoMex.Nflpa.R.id.button_remove) {
            if (merchandiseFilterCallback == null) return;

            // Clears both the selection list and each item's selected flag, then redraws every row
            // before notifying the callback.
            adapter.getSelectedItems().clear();
            adapter.setAllSelected(false);
            adapter.notifyDataSetChanged();

            merchandiseFilterCallback.onClearFilter();
        }
    }
}
