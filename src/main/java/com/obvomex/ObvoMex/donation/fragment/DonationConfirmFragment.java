/*
 * Shows the final thank-you step of a donation. It reads the amount and the news feed item from a
 * DonationViewModel that is either passed in or taken from the hosting activity. The message
 * combines "$", the formatted amount and the item's title. Done finishes the activity, and
 * onResume sets the host's header and hides its back button.
 */
package com.obvomex.ObvoMex.donation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.donation.DonationDetailsActivity;
import com.obvomex.ObvoMex.donation.DonationViewModel;
import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The last step of a donation: thanks for the amount given to the cause. Done closes the
 * donation; there is no going back to the payment.
 */
public class DonationConfirmFragment extends Fragment {

    private DonationViewModel viewModel;

    public DonationConfirmFragment() {
    }

    /**
     * A view model passed here lives only in this instance; after the system recreates the
     * fragment, the no-argument constructor runs and the field starts out null.
     */
    public DonationConfirmFragment(DonationViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.donation_confirm_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the system with no arguments, the screen takes the activity's shared view model.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(requireActivity()).get(DonationViewModel.class);
        }
        String amount = viewModel.getDonationamount().getValue();
        // The title is empty when there is no feed item or the item has no content, so the message
        // still formats.
        String cause = viewModel.getNewsFeedItem().getValue() != null && viewModel.getNewsFeedItem().getValue().getContent() != null
                ? viewModel.getNewsFeedItem().getValue().getContent().getTitle() : "";
        ((TextView) view.findViewById(R.id.tvDonationConfirmMessage)).setText(
                getString(R.string.donation_thank_you, "$" + AppUtils.decimalFormatCommafy(amount), cause));
        View done = view.findViewById(R.id.btnDonationDone);
        // The Done button takes the client's primary colour.
        done.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
        done.setOnClickListener(v -> requireActivity().finish());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header and back button change only when the host is a DonationDetailsActivity; under
        // any other activity, onResume changes nothing.
        if (getActivity() instanceof DonationDetailsActivity) {
            ((DonationDetailsActivity) getActivity()).setHeaderText(getString(R.string.donation_confirm_title));
            ((DonationDetailsActivity) getActivity()).showBackButton(false);
        }
    }
}
