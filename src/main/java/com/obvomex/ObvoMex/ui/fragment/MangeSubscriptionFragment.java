/*
 * Shows the signed-in user's subscription rows, merchandise coupon card, presale coupon list and a
 * sport-option spinner, and handles cancel, auto-renew and sport changes. onStart calls
 * requestSubscription, which loads the token and subscriptions on a worker thread. Back on the UI
 * thread it feeds setSportsData, setPackageValue (each row through setPackageSubscriptionValue),
 * setMarchandiseValue and the presale adapter. The fetched subscriptionResponse and the spinner
 * state in valuesArray, selectedIndex and savedSport are fields shared with the click handlers. A
 * confirmed cancel runs callCancelApi, which on success calls requestSubscription again with
 * isCancelled set, so the refreshed rows arrive with a confirmation dialog.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.ObvoMexOAuthManager;
import com.obvomex.ObvoMex.api.model.response.Codes;
import com.obvomex.ObvoMex.api.model.response.Coupons;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.PackageSubscription;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.adapter.ManageSubscriptionAdapter;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.MySpinner;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.ResourceUtils;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Receives view clicks through onClick, dispatched by view id, and presale list taps through
 * onItemClick. The cancel action and the auto-renew switch on each package row use their own
 * anonymous listeners instead.
 */
public class MangeSubscriptionFragment extends BaseFragment implements View.OnClickListener, ManageSubscriptionAdapter.OnItemClickListner {

    /**
     * Positions in the response's coupon list: the entry at 0 feeds the merchandise card and the
     * entry at 1 feeds the presale list.
     */
    private static final int MARCHANDISE_DISCOUNT_CODE = 0;
    private static final int PRESALE_DISCOUNT_CODE = 1;

    private ManageSubscriptionAdapter mManageSubscriptionAdapter;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayoutManager mLayoutManger;
    private TextView tvTicketCode, tvCouponsCode, tvVisitStore, tvhidecode_text;
    private RobotoMediumTextView tvSportOptText;
    private TextView tvNoSubscriptionFound;
    private View loaderview;
    private LinearLayout topNestedView, linearPackageView;
    private MySpinner sportDropdown;
    /**
     * Spinner entries with the hint text at position 0 and the parsed sports after it.
     * setSportsData rebuilds it on each fetch, and setInitialSport searches it.
     */
    private String[] valuesArray;
    List<Coupons> preSalesList = new ArrayList<>();
    private SubscriptionResponse subscriptionResponse;
    /**
     * One holder per child row of linearPackageView, in the same order as the rows, so row i is
     * filled through element i.
     */
    private ViewHolder[] packageViewHolderArray;
    private View marchentdiseCoupon;
    /**
     * The last copy-confirmation toast, kept so the next copy can cancel it before showing a new
     * one.
     */
    private Toast currentToast;
    private ImageView ivCopyImage;
    /**
     * Starts false so the first onItemSelected callback the fragment receives never opens the
     * confirmation dialog. After that callback it stays true for the fragment's lifetime, because
     * nothing here sets it back.
     */
    private boolean isProgrammaticSelection = false;
    /**
     * Spinner position in valuesArray, so 0 is the hint and real sports start at 1. It keeps its
     * old value when a fetch brings no selected sport.
     */
    int selectedIndex = 0; // Track selected index
    /**
     * Stored sport read from SharedPref at each spinner selection, before any dialog opens;
     * setInitialSport moves the spinner back to it.
     */
    String savedSport;
    /**
     * Compared with response.getHttpStatusCode() in showStripeApiResponse: 200 keeps the new sport
     * and 400 reports an invalid subscription id.
     */
    private static final Integer STATUS_OK = 200;
    private static final Integer INVALID_SUB_ID = 400;

    private ImageView toolbar_btn_back;
    private TextView tvEmptyList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Binds the package rows and the merchandise card first, then the spinner, list and
        // loader. All of these must be bound before onStart's fetch posts results that touch them.
        View view = inflater.inflate(R.layout.manage_subscription_fragment_layout, container, false);

        initilizePackageItemView(view);
        initilizeMarchdiseView(view);
        sportDropdown = view.findViewById(R.id.sport_droopdown);
        tvSportOptText = view.findViewById(R.id.tvSportOptText);
        tvNoSubscriptionFound = view.findViewById(R.id.tvNoSubscriptionFound);
        marchentdiseCoupon = view.findViewById(R.id.marchentdiseCoupon);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        loaderview = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.loaderview);
        mManageSubscriptionAdapter = new ManageSubscriptionAdapter(getActivity());
        mManageSubscriptionAdapter.setOnItemClickListener(this);
        // The list does not take part in nested scrolling, so when it sits inside a scrolling
        // parent, that parent handles scrolling for the whole page.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mManageSubscriptionAdapter);

        mLayoutManger = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManger);
        // Recolors the indeterminate progress bar inside the loader through AppUtils.
        AppUtils.changeIndeterminateProgressColor(getApplicationContext(), (ProgressBar)view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.progressbar));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the fetch each time the fragment starts, so coming back to this screen reloads
        // rows, coupons and the spinner.
        requestSubscription(false, false);
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.manage_subscription);
    }

    /**
     * Replaces the action bar with a custom title bar whose back button goes through onClick. The
     * genre label is made invisible rather than gone, so it still takes its space. Casting the
     * parent to Toolbar relies on setCustomView having placed the bar inside a Toolbar, and zero
     * content insets let the bar span its full width.
     */
    private void setCustomActionBar() {
        View actionBar = LayoutInflater.from(getBaseActivity()).inflate(R.layout.mgm_custom_action_bar, null);
        toolbar_btn_back = actionBar.findViewById(R.id.toolbar_btn_back);
        TextView tvTitle = (TextView) actionBar.findViewById(R.id.custom_header_title);
        View tvGenreTitle = actionBar.findViewById(R.id.tvGenre);
        tvGenreTitle.setVisibility(View.INVISIBLE);
        tvTitle.setText(getResources().getString(R.string.manage_subscription));
        toolbar_btn_back.setOnClickListener(this);
        ActionBarUtils.setCustomView(getBaseActivity(), actionBar);
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), true);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), false);
        Toolbar parent = (Toolbar) actionBar.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ActionBarUtils.setTitle(getBaseActivity(), "");
        actionBar.findViewById(R.id.home_button_feeds).setBackgroundColor(Color.BLACK);
    }

    /**
     * Creates a holder for each child row. setPackageValue indexes rows 0 to 2 directly, so the
     * layout must supply at least three children.
     */
    private void initilizePackageItemView(View view) {
        linearPackageView = view.findViewById(R.id.linearPackageView);
        packageViewHolderArray = new ViewHolder[linearPackageView.getChildCount()];
        for (int i = 0; i < linearPackageView.getChildCount(); i++) {
            ViewHolder viewHolder = new ViewHolder(linearPackageView.getChildAt(i));
            packageViewHolderArray[i] = viewHolder;
        }
    }

    /**
     * Caches the views of one package row so refilling it after each fetch does not repeat the
     * findViewById lookups.
     */
    private static class ViewHolder {
        private TextView tvPackageName;
        private TextView tvPriceValue;
        private TextView tvDurationValue;
        private TextView tvRemainDuration;
        private TextView tvStartDateValue;
        private TextView tvEndDateValue;
        private TextView tvChangeSubLevelValue;
        private TextView tvActionValue;
        private TextView tvStatusValue;
        private Switch toggleAutoRenew;
        private TextView tvAutoRenew;
        private TextView tvAutoDescription;
        private View btnChangeMyPlan;
        private TextView tvSubAutoRenewValue;
        private TextView tvSubAutoRenew;
        private TextView tvChangeSubLevel;
        private View phantamView;
        private View ivInfoIcon;
        private View renewLayout;

        public ViewHolder(View view) {
            initView(view);
        }

        private void initView(View view) {
            tvPackageName = view.findViewById(R.id.tvPackageName);
            tvPriceValue = view.findViewById(R.id.tvPriceValue);
            tvDurationValue = view.findViewById(R.id.tvDurationValue);
            tvRemainDuration = view.findViewById(R.id.tvRemainDuration);
            tvStartDateValue = view.findViewById(R.id.tvStartDateValue);
            tvEndDateValue = view.findViewById(R.id.tvEndDateValue);
            tvStatusValue = view.findViewById(R.id.tvStatusValue);
            toggleAutoRenew = view.findViewById(R.id.toggleAutoRenew);
            phantamView = view.findViewById(R.id.phantamView);
            renewLayout = view.findViewById(R.id.renewLayout);
            tvAutoRenew = view.findViewById(R.id.tvAutoRenew);
            tvAutoDescription = view.findViewById(R.id.tvAutoDescription);
            btnChangeMyPlan = view.findViewById(R.id.btnChangeMyPlan);
            tvChangeSubLevelValue = view.findViewById(R.id.tvChangeSubLevelValue);
            tvSubAutoRenewValue = view.findViewById(R.id.tvSubAutoRenewValue);
            tvSubAutoRenew = view.findViewById(R.id.tvSubAutoRenew);
            tvChangeSubLevel = view.findViewById(R.id.tvChangeSubLevel);
            tvActionValue = view.findViewById(R.id.tvActionValue);
            ivInfoIcon = view.findViewById(R.id.ivInfoIcon);

        }
    }

    /**
     * Saves the server's selected sport to SharedPref before anything else, even when there is no
     * option list, so later selections compare against it. The comma list becomes the spinner
     * entries with the hint first. For example, value "Football, Tennis" with selectedValue
     * "Tennis" gives the entries hint, Football, Tennis and selectedIndex 2. sub_id is captured by
     * the selection listener for the update request.
     */
    private void setSportsData(String labelPullDownText, String selectedValue, String value, String sub_id) {
        SharedPref.getInstance(getActivity()).setCurrentSport(selectedValue);

        // Check if value string is null or empty
        if (value == null || value.isEmpty()) {
            // Hide views if value is null or empty
            tvSportOptText.setVisibility(View.GONE);
            sportDropdown.setVisibility(View.GONE);
            return;
        }

        // Split the value string into individual sports by comma
        valuesArray = value.split(",");

        // Trim whitespace from each sport in the array
        for (int i = 0; i < valuesArray.length; i++) {
            // Each entry is trimmed in place. split has already dropped trailing empty strings, so
            // "A,B," gives two entries.
            valuesArray[i] = valuesArray[i].trim();
        }
        // Must run after trimming and before the adapter is built, so position 0 of both the array
        // and the adapter is the hint.
        addDropdownHint();

        // Create an ArrayAdapter using the values from valuesArray
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_item, valuesArray) {
            // Position 0 is the hint: it is collapsed in the open dropdown and reports itself
            // disabled, so the user cannot pick it. The closed spinner still shows the hint when
            // selectedIndex is 0.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);

                // Hide the first item in the dropdown list
                if (position == 0) {
                    view.setVisibility(View.GONE);
                }

                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disable the first item
                return position != 0;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportDropdown.setBackground(ResourceUtils.getDrawable(getActivity(), R.drawable.bg_dropdown));
        // Set the adapter to the Spinner
        sportDropdown.setAdapter(adapter);

        if (valuesArray.length > 0) {
            tvSportOptText.setVisibility(View.VISIBLE);
            sportDropdown.setVisibility(View.VISIBLE);

            // Use the labelPullDownText passed in the parameters
            if (labelPullDownText != null && !labelPullDownText.isEmpty()) {
                tvSportOptText.setText(labelPullDownText);
            } else {
                tvSportOptText.setText(R.string.opt);  // Fallback if labelPullDownText is null or empty
            }

            // Decide which sport to select initially; keep the previous index if selectedValue is null or empty
            if (selectedValue != null && !selectedValue.isEmpty()) {
                // indexOf searches the list that already holds the hint, so a real sport matches
                // at position 1 or later; an unmatched value falls back to the hint.
                if (Arrays.asList(valuesArray).contains(selectedValue)) {
                    selectedIndex = Arrays.asList(valuesArray).indexOf(selectedValue);
                } else {
                    selectedIndex = 0;  // Default to the first item if selectedValue is not found
                }
            }

            // Set initial spinner selection
            sportDropdown.setSelection(selectedIndex);

            // Attached after setSelection and replaced on each fetch. The first callback only sets
            // isProgrammaticSelection. A later pick asks for confirmation only when it differs
            // from both the hint and the stored sport, so re-selecting the current sport does
            // nothing.
            sportDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Get the selected item from the Spinner
                    String selectedItem = (String) parent.getItemAtPosition(position);
                    savedSport = SharedPref.getInstance(getActivity()).getCurrentSport();
                    if (isProgrammaticSelection && !Objects.equals(selectedItem, getString(R.string.lbl_select)) && !Objects.equals(selectedItem, savedSport)) {
                        showSportUpdateDialog(selectedItem, sub_id);
                    }
                    isProgrammaticSelection = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing
                }
            });

        }
    }

    /**
     * The dialog callback's second argument is matched against the literal strings "ok" and
     * "cancel". "ok" sends the new value with the subscription id, and "cancel" returns the
     * spinner to the stored sport. Any other value leaves the spinner on the new pick with no
     * request.
     */
    private void showSportUpdateDialog(String selectedValue, String sub_id) {
        getBaseActivity().showDialog(getString(R.string.sport_opt_conf_lbl), getString(R.string.button_no), getString(R.string.button_yes),
                new IDialogListener() {
                    @Override
                    public void onDialogAction(String title, String positiveButton) {
                        if (positiveButton.equals("ok")) {
                            // A progress dialog covers the request and is dismissed in the
                            // callback before the reply is handled.
                            getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
                            RestContext.setStripeValue(selectedValue, sub_id, new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response response) {
                                    dismissProgressDialog();
                                    // A failed response carries its status too, so it reaches
                                    // showStripeApiResponse, which puts the spinner back on the
                                    // saved sport.
                                    showStripeApiResponse(selectedValue, valuesArray, response);
                                }
                            });
                        } else if (positiveButton.equals("cancel")) {
                            setInitialSport();
                        }
                    }
                });
    }

    /**
     * Maps the status code of the update reply. 200 stores the new sport, so later selections
     * compare against it. 400 and every other code move the spinner back and show a message; for
     * example, a 500 reply reverts to savedSport and shows the generic error toast.
     */
    private void showStripeApiResponse(String selectedValue, String[] valuesArray, Response response) {
        if (response.getHttpStatusCode() == STATUS_OK) {
            SharedPref.getInstance(getActivity()).setCurrentSport(selectedValue);
            Toast.makeText(getActivity(), getString(R.string.option_updated_successfully), Toast.LENGTH_SHORT).show();
        } else if (response.getHttpStatusCode() == INVALID_SUB_ID) {
            setInitialSport();
            Toast.makeText(getActivity(), getString(R.string.invalid_subscription_id), Toast.LENGTH_SHORT).show();
        } else {
            setInitialSport();
            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Moves the spinner back to the stored sport, or to the hint when none is stored or the list
     * no longer has it. For example, entries hint, Football, Tennis with savedSport Tennis select
     * position 2. The setSelection call fires onItemSelected again, but the item then equals
     * savedSport or the hint, so no second dialog opens.
     */
    private void setInitialSport() {
        if (savedSport != null && Arrays.asList(valuesArray).contains(savedSport)) {
            selectedIndex = Arrays.asList(valuesArray).indexOf(savedSport);
            sportDropdown.setSelection(selectedIndex);
        } else {
            selectedIndex = 0;  // Default to the first item if savedSport is null or not found
            sportDropdown.setSelection(selectedIndex);
        }
    }

    /**
     * Puts the lbl_select text in front of the parsed sports and reassigns valuesArray, so a
     * single sport "Football" becomes two entries: the hint, then Football.
     */
    private void addDropdownHint() {
        List<String> sportsList = new ArrayList<>(Arrays.asList(valuesArray));

        // Add the first item to the sports list
        sportsList.add(0, getString(R.string.lbl_select));

        // Convert the sportsList back to a String array
        valuesArray = sportsList.toArray(new String[0]);
    }

    /**
     * Scans only the direct children of topNestedView for the merchandise card and binds its
     * views. If no child has that id, the card fields stay null. The copy icon is wired to onClick
     * here, once per view creation.
     */
    private void initilizeMarchdiseView(View view) {
        topNestedView = view.findViewById(R.id.topNestedView);
        for (int i = 0; i < topNestedView.getChildCount(); i++) {
            if (topNestedView.getChildAt(i).getId() == R.id.marchentdiseCoupon) {
                tvTicketCode = topNestedView.getChildAt(i).findViewById(R.id.tvTicketCode);
                tvhidecode_text = topNestedView.getChildAt(i).findViewById(R.id.tvhidecode_text);

                tvCouponsCode = topNestedView.getChildAt(i).findViewById(R.id.tvCouponsCode);
                tvVisitStore = topNestedView.getChildAt(i).findViewById(R.id.tvVisitStore);
                ivCopyImage = topNestedView.getChildAt(i).findViewById(R.id.ivCopyImage);
                ivCopyImage.setOnClickListener(this);

                break;
            }
        }
    }

    /**
     * The message text depends on AppUtils.isNewSubscriptionEnable. The argument only controls
     * visibility: true shows the message.
     */
    private void setNoSubscriptionView(boolean data) {
        tvNoSubscriptionFound.setText(getString(AppUtils.isNewSubscriptionEnable() ? R.string.no_subscription_found : R.string.no_web_subscription_found));
        if (data) {
            tvNoSubscriptionFound.setVisibility(View.VISIBLE);
        } else {
            tvNoSubscriptionFound.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loader, then fetches the access token and subscriptions synchronously on a new
     * thread and posts every view change back through runOnUiThread. isCancelled marks a call made
     * after a successful cancel and adds a confirmation dialog; isFix picks the wording for a
     * fixed-period plan. For example, isCancelled true, isFix false and one subscription show
     * cancel_success_message filled with that subscription's end date.
     */
    public void requestSubscription(boolean isCancelled, boolean isFix) {
        loaderview.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                OAuthAccessToken tokenInfo = ObvoMexOAuthManager.getAccessToken();
                AppDelegate.getInstance();
                if (tokenInfo != null) {
                    final com.obvomex.ObvoMex.api.model.response.Response response = RestContext.getSubscription();
                    if (response != null && response.isSuccess()) {
                        // Run on UiThread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stored in the field because the row listeners, onClick and
                                // setMarchandiseValue read it later. The cast relies on a
                                // successful getSubscription reply being a SubscriptionResponse.
                                subscriptionResponse = (SubscriptionResponse) response;

                                if (subscriptionResponse.getSubscriptions() != null) {
                                    if (subscriptionResponse.getSubscriptions().size() > 0) {
                                        // The spinner is driven only by the first subscription's
                                        // Stripe metadata, and its id is converted to text for the
                                        // update request.
                                        setSportsData(subscriptionResponse.getSubscriptions().get(0).getStripeMetadata().getLabelPullDownText(), subscriptionResponse.getSubscriptions().get(0).getStripeMetadata().getSelectedValue(), subscriptionResponse.getSubscriptions().get(0).getStripeMetadata().getValue(), subscriptionResponse.getSubscriptions().get(0).get_id() + "");
                                    } else {
                                        tvSportOptText.setVisibility(View.GONE);
                                        sportDropdown.setVisibility(View.GONE);
                                    }

                                } else {
                                    tvSportOptText.setVisibility(View.GONE);
                                    sportDropdown.setVisibility(View.GONE);

                                }

                                // The confirmation reads the end date from the first subscription
                                // in the refreshed list. A missing or empty list uses the wording
                                // without a date.
                                if (isCancelled) {
                                    final List<PackageSubscription> mList = subscriptionResponse.getSubscriptions();
                                    if (isFix) {
                                        if (mList == null || mList.size() == 0) {
                                            showWarningDialog(getString(R.string.cancel_success_fixedwd));
                                        } else {
                                            showWarningDialog(getString(R.string.cancel_success_fixed, mList.get(0).getEnd_date()));
                                        }
                                    } else {
                                        if (mList == null || mList.size() == 0) {
                                            showWarningDialog(getString(R.string.cancel_success_message_wtdate));
                                        } else {
                                            showWarningDialog(getString(R.string.cancel_success_message, mList.get(0).getEnd_date()));
                                        }
                                    }
                                }

                                setPackageValue(subscriptionResponse, subscriptionResponse.getAuto_renew());
                                // Coupons are left as they were when the list is missing or empty.
                                // Otherwise index 0 fills the merchandise card. The presale list
                                // appears only when a second coupon exists and has at least one
                                // code, and is hidden otherwise.
                                if (subscriptionResponse.getCoupons() != null && !subscriptionResponse.getCoupons().isEmpty()) {
                                    setMarchandiseValue(subscriptionResponse.getCoupons().get(MARCHANDISE_DISCOUNT_CODE));
                                    if (subscriptionResponse.getCoupons().size() > 1) {
                                        if (subscriptionResponse.getCoupons().get(PRESALE_DISCOUNT_CODE).getCodes().size() > 0) {
                                            mRecyclerView.setVisibility(View.VISIBLE);
                                            mManageSubscriptionAdapter.setCouponsItem(subscriptionResponse.getCoupons().get(PRESALE_DISCOUNT_CODE));
                                            mManageSubscriptionAdapter.setHideForTrialValue(subscriptionResponse.getPresales_hide_text(), subscriptionResponse.isPresales_hide_for_trial_users());
                                            mManageSubscriptionAdapter.notifyDataSetChanged();
                                        } else {
                                            mRecyclerView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mRecyclerView.setVisibility(View.GONE);

                                    }
                                }
                                // The content is revealed only after the spinner, rows and coupons
                                // have been filled.
                                loaderview.setVisibility(View.GONE);
                                if (topNestedView != null)
                                    topNestedView.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // On a failed fetch the content is hidden. After a cancel, the cancel
                        // itself has already succeeded, so its confirmation is still shown,
                        // without a date since no list is available, ahead of the error.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderview.setVisibility(View.GONE);
                                if (topNestedView != null) {
                                    topNestedView.setVisibility(View.GONE);
                                }
                                if (isCancelled) {
                                    showWarningDialog(getString(R.string.cancel_success_message_wtdate));
                                }
                                showResponseError(response);
                            }
                        });
                    }
                } else {
                    // No token means no request was made, and the content area keeps its current
                    // visibility.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderview.setVisibility(View.GONE);
                            showWarningDialog("Unable to retrieve access token");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Hides the card when there is no first code or that code is blank. Otherwise it shows the
     * code with a copy icon and a store link that is colored and clickable only for a valid URL.
     * Trial users get the hide text in place of the code, copy icon and link when the response
     * marks merchandise as hidden for trials. Reads the subscriptionResponse field, so it must run
     * after that field is set.
     */
    private void setMarchandiseValue(Coupons couponsItem) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        if (couponsItem != null) {
            if (couponsItem.getCodes() == null || couponsItem.getCodes().size() <= 0 || StringUtils.isBlank(couponsItem.getCodes().get(0).getCode())) {
                marchentdiseCoupon.setVisibility(View.GONE);
                return;
            }

            marchentdiseCoupon.setVisibility(View.VISIBLE);
            tvTicketCode.setText(couponsItem.getHead_label());
            tvCouponsCode.setText(couponsItem.getCodes().get(0).getCode());
            tvCouponsCode.setVisibility(View.VISIBLE);
            ivCopyImage.setVisibility(View.VISIBLE);
            tvVisitStore.setOnClickListener(this);
            if (AppUtils.isValidUrl(couponsItem.getUrl())) {
                tvVisitStore.setTextColor(Color.parseColor("#c13e14"));
                tvVisitStore.setClickable(true);
            } else {
                tvVisitStore.setTextColor(Color.parseColor("#F5997C"));
                tvVisitStore.setClickable(false);
            }
            tvVisitStore.setText(couponsItem.getLink_label());

            if (mainUser.isUserInTrial() && subscriptionResponse.isMerchandise_hide_for_trial_users()) {
                tvhidecode_text.setVisibility(View.VISIBLE);
                tvhidecode_text.setText(subscriptionResponse.getMerchandise_hide_text());
                tvCouponsCode.setVisibility(View.GONE);
                ivCopyImage.setVisibility(View.GONE);
                tvVisitStore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns without touching the rows when the subscription list is missing. The isLast flag
     * passed for the bottom filled row is what lets that row handle the auto-renew switch
     * differently.
     */
    private void setPackageValue(SubscriptionResponse subscriptionResponse, boolean subscriptionValue) {
        if (subscriptionResponse != null) {
            if (subscriptionResponse.getSubscriptions() == null) {
                return;
            }
            List<PackageSubscription> packageList = subscriptionResponse.getSubscriptions();
            // The layout has three package rows. One to three subscriptions fill the rows in
            // order, and the last filled row gets isLast. More than three hides every row. None
            // hides all rows and shows the empty message; any subscription hides the message.
            if (packageList.size() > 0) {
                setNoSubscriptionView(false);
                linearPackageView.getChildAt(0).setVisibility(View.VISIBLE);
                if (packageList.size() == 1) {
                    setPackageSubscriptionValue(subscriptionResponse.getSubscriptions().get(0), 0, true, subscriptionValue);
                    linearPackageView.getChildAt(1).setVisibility(View.GONE);
                    linearPackageView.getChildAt(2).setVisibility(View.GONE);

                } else if (packageList.size() == 2) {
                    setPackageSubscriptionValue(subscriptionResponse.getSubscriptions().get(0), 0, false, subscriptionValue);
                    setPackageSubscriptionValue(subscriptionResponse.getSubscriptions().get(1), 1, true, subscriptionValue);
                    linearPackageView.getChildAt(1).setVisibility(View.VISIBLE);
                    linearPackageView.getChildAt(2).setVisibility(View.GONE);

                } else if (packageList.size() == 3) {
                    setPackageSubscriptionValue(subscriptionResponse.getSubscriptions().get(0), 0, false, subscriptionValue);
                    setPackageSubscriptionValue(subscriptionResponse.getSubscriptions().get(1), 1, false, subscriptionValue);
                    setPackageSubscriptionValue(subscriptionResponse.getSubscriptions().get(2), 2, true, subscriptionValue);
                    linearPackageView.getChildAt(1).setVisibility(View.VISIBLE);
                    linearPackageView.getChildAt(2).setVisibility(View.VISIBLE);
                } else {
                    linearPackageView.getChildAt(0).setVisibility(View.GONE);
                    linearPackageView.getChildAt(1).setVisibility(View.GONE);
                    linearPackageView.getChildAt(2).setVisibility(View.GONE);
                }
            } else {
                linearPackageView.getChildAt(0).setVisibility(View.GONE);
                linearPackageView.getChildAt(1).setVisibility(View.GONE);
                linearPackageView.getChildAt(2).setVisibility(View.GONE);
                setNoSubscriptionView(true);

            }
        }
    }

    /**
     * Fills row packageNumber from one subscription and attaches that row's cancel and auto-renew
     * listeners. The same holder is refilled on every fetch, so the listeners and texts from the
     * previous fetch are replaced here.
     */
    private void setPackageSubscriptionValue(PackageSubscription packageSubscription, int packageNumber, boolean isLast, boolean sub_value) {
        packageViewHolderArray[packageNumber].tvPackageName.setText(packageSubscription.getPackage_name());
        // The price is shown as returned, after a dollar sign, with no number formatting.
        packageViewHolderArray[packageNumber].tvPriceValue.setText("$" + packageSubscription.getPrice());

        packageViewHolderArray[packageNumber].tvDurationValue.setText(packageSubscription.getType());
        // Trial days take priority over the time period. For 3 days left, the unit_time_day plural
        // for 3 is formatted with 3 and placed inside text_trial_days_left. Otherwise a non-blank
        // period such as " Monthly " shows as "(Monthly)", and failing both the line is cleared
        // and hidden.
        if (packageSubscription.isIs_in_trial() && packageSubscription.getTrial_remaining_days() > 0) {
            String days = getString(R.string.text_trial_days_left, String.format(getResources().getQuantityString(R.plurals.unit_time_day, packageSubscription.getTrial_remaining_days()), packageSubscription.getTrial_remaining_days()));
            packageViewHolderArray[packageNumber].tvRemainDuration.setText(days);
            packageViewHolderArray[packageNumber].tvRemainDuration.setVisibility(View.VISIBLE);

        } else if (!StringUtils.isBlank(packageSubscription.getTime_period())) {
            packageViewHolderArray[packageNumber].tvRemainDuration.setText("(" + packageSubscription.getTime_period().trim() + ")");
            packageViewHolderArray[packageNumber].tvRemainDuration.setVisibility(View.VISIBLE);

        } else {
            packageViewHolderArray[packageNumber].tvRemainDuration.setText("");
            packageViewHolderArray[packageNumber].tvRemainDuration.setVisibility(View.GONE);

        }
        packageViewHolderArray[packageNumber].tvStartDateValue.setText(packageSubscription.getStart_date());

        packageViewHolderArray[packageNumber].tvEndDateValue.setText(packageSubscription.getEnd_date());

        // Writing N/A into the model keeps getPackage_type non-null. The Active check further down
        // relies on that, because it has no blank test.
        if (StringUtils.isBlank(packageSubscription.getPackage_type())) {
            packageSubscription.setPackage_type("N/A");
        }
        packageViewHolderArray[packageNumber].tvStatusValue.setText(packageSubscription.getPackage_type());

        // && binds tighter than ||, so the label is N/A when the type is Upcoming or the
        // subscription is canceled, and Cancel otherwise.
        if (!StringUtils.isBlank(packageSubscription.getPackage_type()) && packageSubscription.getPackage_type().equalsIgnoreCase("Upcoming") || packageSubscription.isIs_canceled()) {
            packageViewHolderArray[packageNumber].tvActionValue.setText("N/A");
        } else {
            packageViewHolderArray[packageNumber].tvActionValue.setText(getString(R.string.button_cancel));
        }
        // Only Upcoming and Cancelled change the status color; any other status keeps the text
        // color the view already has.
        if (!StringUtils.isBlank(packageSubscription.getPackage_type()) && packageSubscription.getPackage_type().equalsIgnoreCase("Upcoming")) {
            packageViewHolderArray[packageNumber].tvStatusValue.setTextColor(Color.parseColor("#b13d18"));
        } else if (!StringUtils.isBlank(packageSubscription.getPackage_type()) && packageSubscription.getPackage_type().equalsIgnoreCase("Cancelled")) {
            packageViewHolderArray[packageNumber].tvStatusValue.setTextColor(Color.parseColor("#c13e14"));
        }

        // The change-level label and link appear only when the app's subscription plans allow it,
        // and their clicks go to onClick.
        if (AppDelegate.getInstance().getSubscriptionPlans().showChangeSubscriptionLevel()) {
            packageViewHolderArray[packageNumber].tvChangeSubLevelValue.setOnClickListener(this);
            packageViewHolderArray[packageNumber].tvChangeSubLevel.setVisibility(View.VISIBLE);
            packageViewHolderArray[packageNumber].tvChangeSubLevelValue.setVisibility(View.VISIBLE);
        } else {
            packageViewHolderArray[packageNumber].tvChangeSubLevelValue.setOnClickListener(null);
            packageViewHolderArray[packageNumber].tvChangeSubLevel.setVisibility(View.GONE);
            packageViewHolderArray[packageNumber].tvChangeSubLevelValue.setVisibility(View.GONE);
        }

        // This click listener is replaced by the confirmation listener set further down, so
        // onClick never receives switch taps.
        packageViewHolderArray[packageNumber].toggleAutoRenew.setChecked(packageSubscription.isAuto_renew());
        packageViewHolderArray[packageNumber].toggleAutoRenew.setOnClickListener(this);


        // Ends up true exactly when the subscription was created by an admin, and feeds the isLast
        // test for the switch below.
        boolean value = false;
        // At this point only web purchases not created by an admin show the switch. The Fixed
        // Period and isLast branches below decide the final visibility.
        if (packageSubscription.getDevice_type().equalsIgnoreCase("web") && !packageSubscription.isCreated_by_admin()) {
            packageViewHolderArray[packageNumber].toggleAutoRenew.setVisibility(View.VISIBLE);
        } else {
            packageViewHolderArray[packageNumber].toggleAutoRenew.setVisibility(View.GONE);
            if (packageSubscription.isCreated_by_admin()) {
                value = true;
            }
        }

        // Rows that are not Active get a dimmed switch and a visible overlay view. The overlay's
        // taps go to onClick, which has no case for its id, so they have no effect there.
        if (packageSubscription.getPackage_type().equalsIgnoreCase("Active")) {
            packageViewHolderArray[packageNumber].phantamView.setVisibility(View.GONE);
            packageViewHolderArray[packageNumber].toggleAutoRenew.setAlpha(1.0f);
        } else {
            packageViewHolderArray[packageNumber].toggleAutoRenew.setAlpha(0.5f);
            packageViewHolderArray[packageNumber].phantamView.setVisibility(View.VISIBLE);
            packageViewHolderArray[packageNumber].phantamView.setOnClickListener(this);
        }

        // Admin-created rows have no action. For other rows the listener acts only on Active rows
        // and chooses by the response's device type. Android or Web asks for cancel confirmation,
        // and iOS shows the iOS cancel text. Any other type opens the change-plan URL with
        // ?type=app appended, when such a URL is set.
        if (packageSubscription.isCreated_by_admin()) {
            packageViewHolderArray[packageNumber].tvActionValue.setText("N/A");
            packageViewHolderArray[packageNumber].tvActionValue.setOnClickListener(null);
        } else {
            if (!StringUtils.isBlank(packageSubscription.getPackage_type()) && packageSubscription.getPackage_type().equalsIgnoreCase("Upcoming") || packageSubscription.isIs_canceled()) {
                packageViewHolderArray[packageNumber].tvActionValue.setText("N/A");
            } else {
                packageViewHolderArray[packageNumber].tvActionValue.setText(getString(R.string.button_cancel));
            }
            packageViewHolderArray[packageNumber].tvActionValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isBlank(packageSubscription.getPackage_type()) && packageSubscription.getPackage_type().equalsIgnoreCase("Active")) {
                        String devicetype = subscriptionResponse.getDevicetype();
                        if (getActivity() != null && (devicetype.equalsIgnoreCase("Android") || devicetype.equalsIgnoreCase("Web"))) {
                            onActionClicked(packageSubscription);
                        } else if (devicetype.equalsIgnoreCase("iOS")) {
                            showWarningDialog(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getCancel_subscription_ios_popup_text());
                        } else {
                            if (subscriptionResponse != null && !StringUtils.isBlank(subscriptionResponse.getChange_my_plan_url())) {
                                openUrl(subscriptionResponse.getChange_my_plan_url() + "?type=app", subscriptionResponse.getChange_my_plan_url_embedded());
                            }
                        }
                        return;

                    }
                }
            });
        }
        // These branches set the final visibility of the switch, overriding the device-type choice
        // above. The On/Off text they write is later replaced by the label taken from
        // isAuto_renew. Fixed Period always hides the switch. For example, an admin-created plan
        // that is not fixed-period skips the isLast branch and shows the switch.
        if (packageSubscription.getType().equalsIgnoreCase("Fixed Period")) {
            packageViewHolderArray[packageNumber].toggleAutoRenew.setVisibility(View.GONE);
            packageViewHolderArray[packageNumber].tvSubAutoRenewValue.setText(getString(R.string.text_off));
        } else {
            if (isLast && value == false) {
                if (packageSubscription.getDevice_type().equalsIgnoreCase("android")) {
                    packageViewHolderArray[packageNumber].toggleAutoRenew.setVisibility(View.GONE);

                } else if (packageSubscription.getDevice_type().equalsIgnoreCase("ios")) {
                    packageViewHolderArray[packageNumber].toggleAutoRenew.setVisibility(View.GONE);

                } else {
                    packageViewHolderArray[packageNumber].toggleAutoRenew.setVisibility(View.VISIBLE);
                }
                packageViewHolderArray[packageNumber].tvSubAutoRenewValue.setText(packageSubscription.isAuto_renew() ? getString(R.string.text_on) : getString(R.string.text_off));
            } else {
                packageViewHolderArray[packageNumber].toggleAutoRenew.setVisibility(View.VISIBLE);
                packageViewHolderArray[packageNumber].tvSubAutoRenewValue.setText(getString(R.string.text_off));
            }
        }

        // CompoundButton flips its checked state before calling this listener, so isChecked() is
        // the state the user is asking for. Checked shows the subscription's renewal prompt, and
        // unchecked shows the client's auto-renew popup text. Declining, or a failed request,
        // flips both the switch and its label back.
        packageViewHolderArray[packageNumber].toggleAutoRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String autorenewableMessage;
                autorenewableMessage = packageViewHolderArray[packageNumber].toggleAutoRenew.isChecked() ? packageSubscription.getAuto_renewal_prompt_message() : AppSession.getInstance().getObvoMexClient().getSubscription_controls().getSubscription_auto_renew_popup_text();

                // Only the <p> and </p> tags are removed; any other markup stays in the dialog
                // text.
                if(autorenewableMessage.contains("<p>")){
                     autorenewableMessage = autorenewableMessage.replace("<p>", "");
                    autorenewableMessage = autorenewableMessage.replace("</p>", "");
                }
                showWarningDialogWithTwoButton(autorenewableMessage, getString(R.string.button_yes), getString(R.string.button_no), new IDialogListener() {
                    @Override
                    public void onDialogAction(String title, String positiveButton) {
                        if (positiveButton.equalsIgnoreCase(getString(R.string.button_yes))) {
                            // The label is updated before the request, so the row shows the
                            // requested state while the loader is up.
                            loaderview.setVisibility(View.VISIBLE);
                            packageViewHolderArray[packageNumber].tvSubAutoRenewValue.setText(packageViewHolderArray[packageNumber].toggleAutoRenew.isChecked() ? getString(R.string.text_on) : getString(R.string.text_off));
                            // The request passes only the listener, with no subscription or
                            // desired state. On a null or unsuccessful reply the label is set from
                            // the inverse of the current switch state, and then the switch itself
                            // is flipped, restoring both.
                            RestContext.getAutoRenewResponse(new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response commonResponse) {
                                    loaderview.setVisibility(View.GONE);
                                    if (commonResponse == null || !commonResponse.isSuccess()) {
                                        packageViewHolderArray[packageNumber].tvSubAutoRenewValue.setText(!packageViewHolderArray[packageNumber].toggleAutoRenew.isChecked() ? getString(R.string.text_on) : getString(R.string.text_off));
                                        packageViewHolderArray[packageNumber].toggleAutoRenew.setChecked(!packageViewHolderArray[packageNumber].toggleAutoRenew.isChecked());
                                    }

                                }
                            });
                        } else {
                            // Declined: the same restore order applies, label first, then switch.
                            // For example, if the user turned it on, isChecked is true, so the
                            // label becomes Off and the switch goes unchecked.
                            packageViewHolderArray[packageNumber].tvSubAutoRenewValue.setText(!packageViewHolderArray[packageNumber].toggleAutoRenew.isChecked() ? getString(R.string.text_on) : getString(R.string.text_off));

                            packageViewHolderArray[packageNumber].toggleAutoRenew.setChecked(!packageViewHolderArray[packageNumber].toggleAutoRenew.isChecked());
                        }
                    }

                });
            }
        });
        // Final On/Off text for every row, taken from the model.
        packageViewHolderArray[packageNumber].tvSubAutoRenewValue.setText(packageSubscription.isAuto_renew() ? getString(R.string.text_on) : getString(R.string.text_off));
        // Web trial subscriptions not created by an admin show the model's renewal state but
        // cannot change it. The listener is removed, the switch is not clickable, and it and its
        // labels are dimmed.
        if (packageSubscription.isIs_in_trial() && packageSubscription.getDevice_type().equalsIgnoreCase("web") && !packageSubscription.isCreated_by_admin()) {
            packageViewHolderArray[packageNumber].toggleAutoRenew.setChecked(packageSubscription.isAuto_renew());
            packageViewHolderArray[packageNumber].toggleAutoRenew.setOnClickListener(null);
            packageViewHolderArray[packageNumber].toggleAutoRenew.setClickable(false);
            packageViewHolderArray[packageNumber].toggleAutoRenew.setAlpha(0.5f);
            packageViewHolderArray[packageNumber].tvSubAutoRenew.setAlpha(0.5f);
            packageViewHolderArray[packageNumber].tvSubAutoRenewValue.setAlpha(0.5f);

        }
    }

    /**
     * A canceled subscription only gets a warning. Otherwise the confirm dialog's buttons are
     * matched by their label text, so only the cancel-subscription button starts the request. The
     * loader shown here is hidden by callCancelApi on failure or by the refetch on success.
     */
    private void onActionClicked(final PackageSubscription packageSubscription) {
        if (packageSubscription.isIs_canceled()) {
            showWarningDialog(R.string.warning_already_canceled);
        } else {
            showWarningDialogWithTwoButton(getString(R.string.text_confirm_cancel), getString(R.string.text_cancel_subscription), getString(R.string.keep_subscription), new IDialogListener() {
                @Override
                public void onDialogAction(String title, String positiveButton) {
                    if (positiveButton.equalsIgnoreCase(getString(R.string.text_cancel_subscription))) {
                        loaderview.setVisibility(View.VISIBLE);
                        callCancelApi(packageSubscription);

                    }

                }
            });
        }
    }

    /**
     * Sends the SKU, the subscription id as text and a fixed package name. On failure the error
     * text is formatted with the support emails. On success the cached main user's VIP and trial
     * data are updated from the reply before the refetch. The refetch gets isFix true for a Fixed
     * Period plan, so it uses the fixed-period wording.
     */
    private void callCancelApi(final PackageSubscription packageSubscription) {
        RestContext.cancelUserSubscription(packageSubscription.getProduct_sku_id(), packageSubscription.get_id() + "", "com.obvomex.ObvoMex.Nflpa", new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (response == null || !response.isSuccess()) {
                    loaderview.setVisibility(View.GONE);
                    showWarningDialog(getString(R.string.error_cancel_api_failed, (Object[]) AppUtils.getSupporterEmails()));
                    return;
                }
                UserSubscription userSubscription = (UserSubscription) response;
                MainUser mainUser = AppDelegate.getInstance().getMainUser();
                mainUser.setIs_obvomex_vip(userSubscription.is_obvomex_vip());
                mainUser.setTrial_subscription(userSubscription.getTrial_subscription());
                requestSubscription(true, packageSubscription.getType().equalsIgnoreCase("Fixed Period"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Change-level and change-plan taps go to
        // AppUtils.openPackagePlanActivity, and when it returns true the iOS change-subscription
        // popup text is shown. The store link opens the first coupon's URL with that coupon's
        // embedded flag. The copy icon copies the code currently in the card's code view.
        switch (v.getId()) {
            case R.id.tvChangeSubLevelValue:
            case R.id.btnChangeMyPlan:
                if (AppUtils.openPackagePlanActivity(getActivity(), subscriptionResponse)) {
                    showWarningDialog(AppSession.getInstance().getObvoMexClient().getSubscription_controls().getChange_subscription_ios_popup_text());
                }
                break;

            case R.id.toolbar_btn_back:
                if (getBaseActivity() != null)
                    getBaseActivity().onBackPressed();
                break;
            case R.id.tvVisitStore:
                if (subscriptionResponse != null && subscriptionResponse.getCoupons() != null && !subscriptionResponse.getCoupons().isEmpty() && !StringUtils.isBlank(subscriptionResponse.getCoupons().get(0).getUrl())) {
                    openUrl(subscriptionResponse.getCoupons().get(0).getUrl(), subscriptionResponse.getCoupons().get(0).isOpen_url_embedded());
                }
                break;
            case R.id.ivCopyImage:
                copyStringToClipboard(getContext(), tvCouponsCode.getText().toString());
                break;

        }
    }

    /**
     * Every link goes through AppUtils.openUrl with the same fixed third argument and no final
     * argument.
     */
    private void openUrl(String url, boolean embedded) {
        AppUtils.openUrl(getContext(), url, embedded, true, null);
    }

    @Override
    public boolean onBackPressed() {
        // Restores the action bar settings that setCustomActionBar changes before the base class
        // handles back.
        ActionBarUtils.setDisplayShowCustomEnabled(getBaseActivity(), false);
        ActionBarUtils.setDisplayHomeAsUpEnabled(getBaseActivity(), true);
        return super.onBackPressed();
    }

    /**
     * Presale list taps: on the copy icon the string passed by the adapter is copied; any other
     * view opens it with the given embedded flag.
     */
    @Override
    public void onItemClick(View view, int position, String url, boolean openEmbedded) {
        if (view.getId() == R.id.ivCopyImage) {
            copyStringToClipboard(getContext(), url);
        } else {
            openUrl(url, openEmbedded);
        }
    }

    /**
     * Blank text is ignored, with no clipboard change and no toast. Otherwise the text goes on the
     * clipboard under the label "Code copy" and a toast confirms it.
     */
    public void copyStringToClipboard(Context context, String text) {
        if (!StringUtils.isBlank(text)) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Code copy", text);
            clipboard.setPrimaryClip(clip);
            manageToast(context);
        }
    }

    /**
     * Cancelling the previous toast keeps rapid copy taps from queuing confirmations one after
     * another.
     */
    private void manageToast(Context context) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context, R.string.copied_code, Toast.LENGTH_SHORT);
        currentToast.show();
    }
}
