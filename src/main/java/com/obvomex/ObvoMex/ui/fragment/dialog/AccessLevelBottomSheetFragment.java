/*
 * Shows a bottom sheet listing the package plans that unlock an item, plus a button leading to the
 * subscription packages. onViewCreated reads the "map" argument and adds one TextView to
 * llAccessLevels for each LockedContentCard with a non-empty title, formatted with package_text.
 * The subscribe button is tinted with the CMS primary colour.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.LockedContentCard;
import com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl.SubscriptionPackagesActivity;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Which package plans open a locked item (the "map" argument, a list of LockedContentCard), with
 * a way to the subscription packages.
 */
public class AccessLevelBottomSheetFragment extends BottomSheetDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_access_level_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout levels = view.findViewById(R.id.llAccessLevels);
        // With no arguments, or a "map" that is not a List, no plan lines are added, but the
        // subscribe button still works.
        Serializable map = getArguments() != null ? getArguments().getSerializable("map") : null;
        if (map instanceof List) {
            for (Object card : (List<?>) map) {
                // Entries that are not cards, and cards whose title is null or empty, are skipped:
                // three cards, one titled "", give two lines.
                if (card instanceof LockedContentCard && !TextUtils.isEmpty(((LockedContentCard) card).getTitle())) {
                    TextView level = new TextView(getContext());
                    level.setText(getString(R.string.package_text, ((LockedContentCard) card).getTitle().trim()));
                    levels.addView(level);
                }
            }
        }
        TextView subscribe = view.findViewById(R.id.btnAccessLevelSubscribe);
        subscribe.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        subscribe.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), SubscriptionPackagesActivity.class));
            // Dismissing here closes the sheet, so it is gone when the user returns from the
            // packages screen.
            dismiss();
        });
    }
}
