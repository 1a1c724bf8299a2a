/*
 * Collects a payment card and, for physical purchases, an optional separate billing address, then
 * has the Stripe SDK turn the card into a token and sends that token to the server. onCreateView
 * reads flags from the fragment arguments and the host activity's intent, loads the bundled
 * country/state JSON into two maps, and only then wires the views, the shipping/billing toggle and
 * the input formatters, because initViews reads the maps and the metadata list. On save, onClick
 * checks the billing form only when a different billing address was chosen.
 * onSaveCreditCardClicked checks the card fields and requests a token, and AddCreditCardsAsyncTask
 * posts it and reports the result to the optional AddCreditCardListener.
 */
package com.obvomex.ObvoMex.ui.fragment.activity;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.TicketPurchaseRequest;
import com.obvomex.ObvoMex.api.model.response.AddCardResponse;
import com.obvomex.ObvoMex.ui.activity.SelectedSubscriptionActivity.CountryObject;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.Stripe_Metadatas;
import com.obvomex.ObvoMex.dao.ShopifyDraftCreated;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.AddCreditCardListener;
import com.obvomex.ObvoMex.listeners.CheckBoxListener;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.VideoShoppingActivity;
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.CountDownSingleton;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AddCreditCardFragment extends BaseFragment
		implements View.OnClickListener, MultipleSelectedDropDownListLable.DropDownTopBtnCallBack,
		MultipleSelectedDropDownListLable.SingleObjectSelectionListener {

	/**
	 * True when opened from settings: the button reads as a save action, the shipping section is
	 * hidden and the card is always saved on the server.
	 */
	private boolean isFromSettings;

	/**
	 * A digital purchase hides the shipping section the same way isFromSettings does.
	 */
	private boolean isFromDigitalPurchase;

	/**
	 * When false the save-card checkbox is hidden, so the card is saved only in settings mode.
	 */
	private boolean isToShowSaveCardOption;

	private TextView txtOnButton;

	public final static String IS_TO_SHOW_SAVE_CARD_OPTION = "is_to_show_save_card";

	private CheckBox checkboxSaveCard;

	private MultipleSelectedDropDownListLable btnContributeTo;

	private RobotoMediumTextView tvContributeTo;

	private EditText mCityText;

	private EditText mLastNameText;

	private EditText mZipCodeText;

	private EditText mFirstNameText;

	private EditText mStreetAddressText;

	private CheckBox checkbox_auto_renew;

	private MultipleSelectedDropDownListLable mCountryText;

	private MultipleSelectedDropDownListLable mStateText;

	private EditText etCardNumber;

	private EditText etExpirationDate;

	private EditText etNameOnCard;

	private EditText etCVV;

	/**
	 * Set by the expiry watcher's beforeTextChanged when exactly one old character is being
	 * replaced, so afterTextChanged does not put back a slash the user just deleted.
	 */
	private boolean isCharDelete;

	private boolean isShopifyProduct = false;

	private View btnSaveCreditCard;

	private AddCreditCardListener addCreditCardListener;

	private boolean isFromProducts;

	/**
	 * Taken from the host activity's intent; auto-renew is offered only when it carries a digital
	 * purchase with a package plan.
	 */
	private TicketPurchaseRequest ticketPurchaseRequest;

	/**
	 * Year and 1-based month are captured once in onCreateView; the expiry watcher rejects any
	 * date before them.
	 */
	private int CURRENT_YEAR;

	private int CURRENT_MONTH;

	private Card creditCard;

	private CheckBoxListener autoRenewCheckListener;

	/**
	 * Starts with only US and Canada; loadCountryAndStateList then merges every other country in,
	 * so state lookups work for any country.
	 */
	private HashMap<DropDownItem, List<DropDownItem>> hashMapCountryState;

	/**
	 * Receives auto-renew checkbox changes; it is only called when the checkbox is shown, and may
	 * stay null.
	 */
	public void setAutoRenewCheckListener(CheckBoxListener autoRenewCheckListener) {
		this.autoRenewCheckListener = autoRenewCheckListener;
	}

	/**
	 * Receives the server result; when it is null a successful save has no further effect.
	 */
	public void setAddCreditCardListener(AddCreditCardListener addCreditCardListener) {
		this.addCreditCardListener = addCreditCardListener;
	}

	private final static String US_COUNTRY_CODE = "US";

	private final static String CANADA_COUNTRY_CODE = "CA";
	/**
	 * Every country from the JSON, US and Canada included, mapped to its state list.
	 */
	HashMap<DropDownItem, List<DropDownItem>> tempHashMapCountryState = new HashMap<>();
	/**
	 * The signed-in user whose country and state preselect the dropdowns.
	 */
	private MainUser user;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		CURRENT_YEAR = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, matching the MM the user types.
		CURRENT_MONTH = calendar.get(Calendar.MONTH) + 1;

		// The reads after this block use getArguments() without a check, so the fragment is
		// expected to be created with arguments.
		if (getArguments() != null) {
			isShopifyProduct = getArguments().getBoolean("isShopifyProduct");

		}
		user = AppSession.getInstance().getMainUser();
		isFromSettings = getArguments().getBoolean("is_from_settings");
		isFromDigitalPurchase = getArguments().getBoolean("is_from_digital_purchase");
		isToShowSaveCardOption = getArguments().getBoolean(IS_TO_SHOW_SAVE_CARD_OPTION);
		ticketPurchaseRequest = getActivity().getIntent().getParcelableExtra("purchase_ticket_req");
		// stripe_data is a JSON array of Stripe_Metadatas; without the key the list stays empty
		// and the contribute-to dropdown stays hidden.
		if(getArguments().containsKey("stripe_data")){
			Type type = new TypeToken<ArrayList<Stripe_Metadatas>>(){}.getType();
			stripe_metadatas = new Gson().fromJson(getArguments().getString("stripe_data"), type);
		}
		if (getArguments().getInt("navigation", 0) == 1) {
			isFromProducts = true;
		} else {
			isFromProducts = false;
		}

		// initCountryStateData must run before initViews, whose loadCountryAndStateList reads both
		// maps; initTextChangeListeners needs the fields initViews assigns.
		View fragmentView = inflater.inflate(R.layout.fragmnet_add_credit_card, container, false);
		initCountryStateData();
		initViews(fragmentView);
		isShopifyProduct(fragmentView);
		initTextChangeListeners();
		// Hands the activity's timer TextView and container to the shared CountDownSingleton.
		CountDownSingleton.getInstance().setView((TextView) getActivity().findViewById(com.obvomex.ObvoMex.Nflpa.R.id.tvTime), (LinearLayout) getActivity().findViewById(com.obvomex.ObvoMex.Nflpa.R.id.llTimer));

		return fragmentView;

	}

	/**
	 * Inside VideoShoppingActivity the cart icon is hidden; a failure to find it is only printed,
	 * and the dark theme applies only when the client enables it.
	 */
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(getActivity() instanceof VideoShoppingActivity){
			try {
				getActivity().findViewById(R.id.cartIcon).setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(!AppSession.getInstance().getObvoMexClient().isVideoShoppingDarkTheme()){
				return;
			}

			setDarkTheme(view);
		}
	}

	/**
	 * Recolors the root and the labels; it relies on checkboxSaveCard and checkbox_auto_renew
	 * already being assigned by initViews.
	 */
	private void setDarkTheme(View view) {

		int colorBlack = ContextCompat.getColor(getBaseActivity(), R.color.black_color);
		int colorWhite = ContextCompat.getColor(getBaseActivity(), R.color.white);

		((LinearLayout)view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ll_root)).setBackgroundColor(colorBlack);

		((TextView)view.findViewById(R.id.tv_same_shipping_address)).setTextColor(colorWhite);
		((TextView)view.findViewById(R.id.tv_different_shipping_address)).setTextColor(colorWhite);

		checkboxSaveCard.setTextColor(colorWhite);

		checkbox_auto_renew.setTextColor(colorWhite);

		((TextView)view.findViewById(R.id.headingBilligAddress)).setTextColor(colorWhite);
	}

	/**
	 * Shows the shipping section only when the flow is neither settings nor a digital purchase;
	 * there the billing form starts hidden and "same as shipping" starts checked.
	 */
	private void isShopifyProduct(View fragmentView) {
		if (isFromSettings || isFromDigitalPurchase) {
			fragmentView.findViewById(R.id.layout_shipping_address).setVisibility(View.GONE);
		} else {
			fragmentView.findViewById(R.id.layout_shipping_address).setVisibility(View.VISIBLE);
			fragmentView.findViewById(R.id.ll_billing_address).setVisibility(View.GONE);
			final AppCompatRadioButton sameAsShippingAddress = (AppCompatRadioButton) fragmentView.findViewById(R.id.rb_same_as_shipping_address);
			final AppCompatRadioButton differentBillingAddress = (AppCompatRadioButton) fragmentView.findViewById(R.id.rb_use_different_billing);
			// Two states, disabled then enabled, used to tint both radio buttons.
			ColorStateList colorStateList = new ColorStateList(
					new int[][]{

							new int[]{-android.R.attr.state_enabled}, // Disabled
							new int[]{android.R.attr.state_enabled} // Enabled
					},
					new int[]{

							ContextCompat.getColor(getActivity(), R.color.highlight), // The color for the Disabled state
							AppUtils.getObvomexPrimaryColorCms(getActivity()) // The color for the Enabled state
					}
			);
			CompoundButtonCompat.setButtonTintList(sameAsShippingAddress, colorStateList);
			CompoundButtonCompat.setButtonTintList(differentBillingAddress, colorStateList);
			// Checked before its listener is attached, so this initial check does not clear the
			// draft record.
			sameAsShippingAddress.setChecked(true);
			sameAsShippingAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Choosing "same as shipping" hides the billing form, turns off
					// isUseDifferentAsBilling so onClick skips isFormDataValid, and clears the
					// address isFormDataValid may have stored earlier.
					if (isChecked) {
						fragmentView.findViewById(R.id.ll_billing_address).setVisibility(View.GONE);
						// Both buttons are set explicitly so exactly one stays checked; setting
						// the already-checked button changes nothing, and the unchecked one
						// reaches its own listener with isChecked false, which does nothing.
						sameAsShippingAddress.setChecked(true);
						differentBillingAddress.setChecked(false);
						isUseDifferentAsBilling = false;
						ShopifyDraftCreated.getInstance().clearRecord();
					}
				}
			});
			differentBillingAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						fragmentView.findViewById(R.id.ll_billing_address).setVisibility(View.VISIBLE);
						sameAsShippingAddress.setChecked(false);
						differentBillingAddress.setChecked(true);
						// From now on onClick runs isFormDataValid before the card is processed.
						isUseDifferentAsBilling = true;
					}
				}
			});
		}
	}

	private void initViews(View fragmentView) {
		etCardNumber = (EditText) fragmentView.findViewById(R.id.etCardNumber);
		etExpirationDate = (EditText) fragmentView.findViewById(R.id.etExpirationDate);
		etCVV = (EditText) fragmentView.findViewById(R.id.etCVV);
		etNameOnCard = (EditText) fragmentView.findViewById(R.id.etNameOnCard);
		btnSaveCreditCard = fragmentView.findViewById(R.id.btnSaveCreditCard);
		txtOnButton = (TextView) fragmentView.findViewById(R.id.save_continue);
		checkboxSaveCard = (CheckBox) fragmentView.findViewById(R.id.email_option_checkbox);
		tvContributeTo = (RobotoMediumTextView) fragmentView.findViewById(R.id.tvContributeTo);
		btnContributeTo = (MultipleSelectedDropDownListLable) fragmentView.findViewById(R.id.btnContributeTo);
		btnContributeTo.setOnClickListener(this);
		btnContributeTo.setSingleObjectSelectionListener(this);
		// Only the first metadata entry flagged multiple with a non-empty value drives the
		// dropdown; for the value "red , blue" the split strips the spaces around commas, giving
		// options "red" and "blue", with "red" preselected.
		for (int i = 0; i < stripe_metadatas.size(); i++) {
			if (stripe_metadatas.get(i).getMultiple() && !TextUtils.isEmpty(stripe_metadatas.get(i).getValue())) {
				tvContributeTo.setVisibility(View.VISIBLE);
				btnContributeTo.setVisibility(View.VISIBLE);
				List<DropDownItem> values = new ArrayList<>();
				List<String> stringList = Arrays.asList(stripe_metadatas.get(i).getValue().split("\\s*,\\s*"));
				for (int j = 0; j < stringList.size(); j++) {
					values.add(new DropDownItem(stringList.get(j).trim(),stringList.get(j).trim(),false));
				}
				btnContributeTo.setDropDownSelectedTextListener(this);
				btnContributeTo.setAllTags(values, false);
				btnContributeTo.setText(stringList.get(0).trim());
				tvContributeTo.setText(stripe_metadatas.get(i).getLabelPullDownText());
				break;
			}
		}
		mFirstNameText = (EditText) fragmentView.findViewById(R.id.user_firstname);
		mLastNameText =  (EditText) fragmentView.findViewById(R.id.user_lastname);
		mStreetAddressText = (EditText) fragmentView.findViewById(R.id.etStreetAddress);
		mCityText = (EditText) fragmentView.findViewById(R.id.etCity);
		mCountryText = (MultipleSelectedDropDownListLable) fragmentView.findViewById(R.id.btnCountry);
		mStateText = (MultipleSelectedDropDownListLable) fragmentView.findViewById(R.id.btnState);
		mZipCodeText = (EditText) fragmentView.findViewById(R.id.etZipCode);
		checkbox_auto_renew = (CheckBox) fragmentView.findViewById(R.id.checkbox_auto_renew);
		// Tints each field's underline with the CMS primary color.
		mFirstNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);
		mLastNameText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);
		mStreetAddressText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);
		mCityText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);
		mZipCodeText.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getActivity()), PorterDuff.Mode.SRC_ATOP);

		// appendSuperScript adds a marker to each address hint.
		mStreetAddressText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_street_address)).toString());
		mCityText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_city)).toString());
		mCountryText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_country)).toString());
		mStateText.setHintText(AppUtils.appendSuperScript(getString(R.string.hint_state)).toString());
		mZipCodeText.setHint(AppUtils.appendSuperScript(getString(R.string.hint_zip_code)).toString());

		// Must run after mCountryText and mStateText are assigned, since it fills and preselects
		// them.
		loadCountryAndStateList();
		// Without a package plan the auto-renew box is hidden and never reports changes.
		if (ticketPurchaseRequest == null || ticketPurchaseRequest.getDigitalPurchase() == null || ticketPurchaseRequest.getDigitalPurchase().getPackagePlan() == null) {
			checkbox_auto_renew.setVisibility(View.GONE);
		} else {
			checkbox_auto_renew.setVisibility(View.VISIBLE);
			checkbox_auto_renew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (autoRenewCheckListener != null) {
						autoRenewCheckListener.onCheckChanged(isChecked);
					}
				}
			});
		}
		btnSaveCreditCard.setOnClickListener(this);
		// Settings mode relabels the button and shows the add-card label.
		if (isFromSettings) {
			txtOnButton.setText(getString(R.string.save_card));
			fragmentView.findViewById(R.id.add_card_lbl).setVisibility(View.VISIBLE);
		}
		if (!isToShowSaveCardOption) {
			checkboxSaveCard.setVisibility(View.GONE);
		}

		etCardNumber.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etExpirationDate.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etNameOnCard.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);
		etCVV.getBackground().setColorFilter(AppUtils.getObvomexPrimaryColorCms(getContext()), PorterDuff.Mode.SRC_ATOP);

		// Checked state uses the primary color and unchecked uses dark gray.
		CompoundButtonCompat.setButtonTintList(checkbox_auto_renew, AppUtils.getColorStateListCms(
				AppUtils.getObvomexPrimaryColorCms(getContext()),
				getContext().getResources().getColor(android.R.color.darker_gray)));
		CompoundButtonCompat.setButtonTintList(checkboxSaveCard, AppUtils.getColorStateListCms(
				AppUtils.getObvomexPrimaryColorCms(getContext()),
				getContext().getResources().getColor(android.R.color.darker_gray)));

		btnSaveCreditCard.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
	}

	private void loadCountryAndStateList() {
		// Both key lists are sorted by DropDownItem's own ordering; US and Canada come first, then
		// every country in order, so those two also appear in their sorted place.
		List<DropDownItem> tempCountryList = new ArrayList<>(tempHashMapCountryState.keySet());
		Collections.sort(tempCountryList);
		List<DropDownItem> countryList = new ArrayList<>(hashMapCountryState.keySet());
		Collections.sort(countryList);

		countryList.addAll(tempCountryList);
		// After the merge, hashMapCountryState covers every country listed in the dropdown.
		hashMapCountryState.putAll(tempHashMapCountryState);
		mCountryText.setAllTags(countryList, false);
		mCountryText.setSingleObjectSelectionListener(this);
		// Preselects the user's country and its states now that the dropdown is filled.
		loadCountryStateList();

	}

	/**
	 * Only the save button is handled; the billing form is checked only in different-billing mode,
	 * and card checks follow in onSaveCreditCardClicked.
	 */
	@Override
	public void onClick(View view) {
		if (view == btnSaveCreditCard) {
			if (isUseDifferentAsBilling) {
				if (!isFormDataValid()) {
					return;
				}
			}
			onSaveCreditCardClicked();
		}
	}

	private void onSaveCreditCardClicked() {

		// Split before the checks but parsed only in the branch that has confirmed an MM/YYYY
		// shape.
		String[] expDate = etExpirationDate.getText().toString().split("/");

		// Checks run in order and only the first failure is shown; the expiry must be 7 characters
		// with exactly one slash, e.g. "04/2027" splits into "04" and "2027".
		if (isAllFieldsBlank()) {
			((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_details);
		} else if (TextUtils.isEmpty(etCardNumber.getText().toString().trim())) {
			((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_card_no);
		} else if (etNameOnCard.getText().toString().length() < 3) {

			((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_name);
		} else if (!TextUtils.isEmpty(etExpirationDate.getText().toString().trim())
				&& etExpirationDate.getText().toString().split("/").length == 2
				&& etExpirationDate.getText().toString().length() == 7) {
			// A CVV shorter than 3 characters is rejected before any Card is built.
			if (etCVV.getText().toString().trim().length() < 3) {
				((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_cvv);
			} else {
				// Spaces inserted by the number formatter become hyphens; month and year go in as
				// parsed ints.
				creditCard = new Card(etCardNumber.getText().toString().replace(" ", "-"),
						Integer.valueOf(Integer.parseInt(expDate[0])),
						Integer.valueOf(Integer.parseInt(expDate[1])), etCVV.getText().toString());

				creditCard.setName(etNameOnCard.getText().toString().trim());

				// The Card's own checks run in this order, and the first failing one picks the
				// message.
				if (!creditCard.validateNumber()) {
					((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_card_no);
				} else if (!creditCard.validateExpiryDate()) {
					((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_expiry_date);
				} else if (!creditCard.validateCVC()) {
					((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_cvv);
				} else if (!creditCard.validateCard()) {
					((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_card_detail);
				} else {
					// The progress dialog stays up until onError or
					// AddCreditCardsAsyncTask.onPostExecute dismisses it; onSuccess leaves it
					// showing.
					showProgressDialog(R.string.dialog_msg_wait);
					Stripe stripe = new Stripe(getActivity(), getString(R.string.STRIPE_PUBLISHABLE_KEY));
					stripe.createToken(creditCard, new TokenCallback() {
						@Override public void onError(Exception error) {
							dismissProgressDialog();
							// Shows the error's message when there is one, otherwise a generic
							// server error.
							Toast.makeText(getActivity(), error != null && error.getMessage() != null ? error.getMessage() :
									getString(R.string.warning_msg_unidentified_server_error), Toast.LENGTH_LONG).show();
						}

						@Override public void onSuccess(Token token) {
							saveTokenOnServer(token.getId(), shouldSaveCard());
						}

						// In settings the card is always saved; otherwise only when the checkbox
						// is shown and ticked.
						private boolean shouldSaveCard() {
							return isFromSettings || (isToShowSaveCardOption && checkboxSaveCard.isChecked());
						}
					});
				}
			}
		} else {
			((BaseActivity) getActivity()).showWarningDialog(R.string.err_enter_valid_expiry_date);
		}
	}

	/**
	 * True only when all four card fields are empty after trimming.
	 */
	private boolean isAllFieldsBlank() {
		return (TextUtils.isEmpty(etCardNumber.getText().toString().trim()) && TextUtils
				.isEmpty(etNameOnCard.getText().toString().trim())
				&& TextUtils.isEmpty(etExpirationDate.getText().toString().trim()) && TextUtils.isEmpty(etCVV
				.getText().toString().trim()));
	}

	/**
	 * A fresh task per token runs the network call off the main thread.
	 */
	private void saveTokenOnServer(String tokenId, boolean isToSaveCard) {
		AddCreditCardsAsyncTask addCCasyncTask = new AddCreditCardsAsyncTask(tokenId, isToSaveCard);
		addCCasyncTask.execute();
	}

	/**
	 * Posts the token to the server and routes the result back through the fragment's listener.
	 */
	public class AddCreditCardsAsyncTask extends AsyncTask<Void, Void, Response> {

		private final String tokenId;

		private final boolean isToSaveCard;

		public AddCreditCardsAsyncTask(String tokenId, boolean isToSaveCard) {
			this.tokenId = tokenId;
			this.isToSaveCard = isToSaveCard;
		}

		/**
		 * Any exception becomes a null result, which onPostExecute reports as an unidentified
		 * server error.
		 */
		@Override protected Response doInBackground(Void... params) {
			Response saveCCResponse = null;
			try {
				saveCCResponse = RestContext.saveCreditCard(tokenId, isToSaveCard);
			} catch (Exception e) {
				saveCCResponse = null;
			}
			return saveCCResponse;
		}

		@Override protected void onPostExecute(Response response) {
			super.onPostExecute(response);
			dismissProgressDialog();
			// Three outcomes: a failed response shows its error, null shows a generic error, and
			// success is cast to AddCardResponse.
			if (response != null && !response.isSuccess()) {
				showResponseError(response);
			} else if (response == null) {
				((BaseActivity) getActivity())
						.showMsgServerError(getString(R.string.warning_msg_unidentified_server_error));
			} else {
				AddCardResponse addCardRes = (AddCardResponse) response;
				if (addCardRes != null) {
					if (addCardRes.isSuccess()) {
						// Settings mode hands the whole response to the listener; a purchase
						// passes only the saved card's id to payNowClicked.
						if (addCreditCardListener != null) {
							if (isFromSettings) {
								addCreditCardListener.cardSavedOnServer(addCardRes);
							} else {
								// When metadata was supplied, the chosen contribute-to option is
								// stored in shared preferences before payment proceeds.
								if(!stripe_metadatas.isEmpty()){
									SharedPref.getInstance(getActivity())
											.setSelectedMetadata(btnContributeTo.getText());
								}
								addCreditCardListener.payNowClicked(addCardRes.getId());
							}
						}
					}
				}
			}
		}
	}

	private void initTextChangeListeners() {

		// Returning false from onCreateActionMode blocks the copy/paste menu, so the expiry text
		// changes only by typing, which the watcher below handles.
		etExpirationDate.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override public void onDestroyActionMode(ActionMode mode) {

			}

			@Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
		});

		etExpirationDate.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// count == 1 means one existing character is being replaced, as when a single
				// character is deleted.
				isCharDelete = (count == 1);
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("onTextChanged", start + "-" + before + "-" + count);
			}

			@Override public void afterTextChanged(Editable s) {
				// Removed while s is edited so its own inserts and deletes do not call it again;
				// every exit path adds it back.
				etExpirationDate.removeTextChangedListener(this);
				try {
					// Drops the last character when the text exceeds 7 characters, when one or two
					// digits make a month above 12, or when the year can no longer be in the
					// future; typing "13" leaves "1".
					if (s.length() > 7 || (s.length() < 3 && Integer.parseInt(s.toString()) > 12) || isEnteringYearNotValid(
							s)) {
						s.delete(s.length() - 1, s.length());
						etExpirationDate.addTextChangedListener(this);
						return;
					} else if (s.length() == 1 && Integer.parseInt(s.toString()) > 1) {
						s.insert(0, "0");
						s.insert(2, "/");
					} else if (s.length() == 2 && !isCharDelete) {
						s.insert(2, "/");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				etExpirationDate.addTextChangedListener(this);
			}

			// Pads a partial year with 9s to the largest year it could still become, so "04/1"
			// becomes 1999 and is rejected while "04/2" becomes 2999 and is kept; the month comes
			// from the first two characters and counts only when the padded year equals the
			// current year.
			private boolean isEnteringYearNotValid(Editable s) {
				String[] dateArray = s.toString().split("/");
				if (dateArray.length == 2) {
					int yearLength = dateArray[1].length();
					if (yearLength != 4) {
						for (int i = 0; i < 4 - yearLength; i++) {
							dateArray[1] = dateArray[1] + "9";
						}
					}
					if (Integer.parseInt(dateArray[1]) < CURRENT_YEAR || (
							Integer.parseInt(s.subSequence(0, 2).toString()) < CURRENT_MONTH
									&& Integer.parseInt(dateArray[1]) == CURRENT_YEAR)) {
						return true;
					}
				}
				return false;
			}
		});

		// Keeps the card number in the "dddd dddd dddd dddd" shape and moves the cursor to the end
		// after every change.
		etCardNumber.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override public void afterTextChanged(Editable s) {
				// Text that breaks the pattern is rebuilt from its first 16 digits; correct text
				// is left untouched, so the replace does not repeat.
				boolean formatCorrect = isInputCorrect(s, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER);
				if (!formatCorrect) {
					s.replace(0, s.length(), buildCorrectString(getDigitArray(s, TOTAL_DIGITS),
							DIVIDER_POSITION, DIVIDER));
				}
				etCardNumber.setSelection(etCardNumber.getText().toString().length());
			}

			private boolean isInputCorrect(Editable s, int totalSymbols, int dividerModulo,
					char divider) {
				// Positions 4, 9 and 14 must be the divider and every other position a digit;
				// "12345" fails at index 4 because (4 + 1) % 5 == 0 there.
				boolean isCorrect = s.length() <= totalSymbols; // check size of entered string
				for (int i = 0; i < s.length(); i++) { // check that every element is right
					if (i > 0 && (i + 1) % dividerModulo == 0) {
						isCorrect &= divider == s.charAt(i);
					} else {
						isCorrect &= Character.isDigit(s.charAt(i));
					}
				}
				return isCorrect;
			}

			// Empty slots ('\0') are skipped, and a divider follows every 4th slot except the
			// last, so the digits 1 to 5 give "1234 5" and 16 digits end without a trailing space.
			private String buildCorrectString(char[] digits, int dividerPosition, char divider) {
				final StringBuilder formatted = new StringBuilder();

				for (int i = 0; i < digits.length; i++) {
					if (digits[i] != 0) {
						formatted.append(digits[i]);
						if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
							formatted.append(divider);
						}
					}
				}

				return formatted.toString();
			}

			// Collects at most size digits and ignores every other character; extra digits are
			// dropped and unused slots stay '\0' for buildCorrectString to skip.
			private char[] getDigitArray(final Editable s, final int size) {
				char[] digits = new char[size];
				int index = 0;
				for (int i = 0; i < s.length() && index < size; i++) {
					char current = s.charAt(i);
					if (Character.isDigit(current)) {
						digits[index] = current;
						index++;
					}
				}
				return digits;
			}
		});

	}

	private static final int TOTAL_SYMBOLS = 19; // size of pattern 0000 0000 0000 0000
	private static final int TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4
	private static final int DIVIDER_MODULO = 5; // means divider position is every 5th symbol
	// beginning from 0
	private static final int DIVIDER_POSITION = DIVIDER_MODULO - 1; // means divider position is
	// every 4th symbol beginning from 0
	private static final char DIVIDER = ' ';

	/**
	 * Parses the bundled JSON; countries whose label matches US or CA, ignoring case, go into
	 * hashMapCountryState, and every country goes into the temp map.
	 */
	private void initCountryStateData() {
		List<CountryObject> allCountryList = new ArrayList<>();
		hashMapCountryState = new HashMap<>();
		String countryStateJson = getCountryStateJson();
		allCountryList = (List) ConversionHelper.objectFromJson(countryStateJson,
				new TypeToken<List<CountryObject>>() {
				}.getType());
		for (int i = 0; i < allCountryList.size(); i++) {
			if(allCountryList.get(i).getCountry().getLabel().equalsIgnoreCase(CANADA_COUNTRY_CODE) ||
					allCountryList.get(i).getCountry().getLabel().equalsIgnoreCase(US_COUNTRY_CODE)) {
				hashMapCountryState
						.put(allCountryList.get(i).getCountry(), allCountryList.get(i)
								.getStates());
			}
			tempHashMapCountryState.put(allCountryList.get(i).getCountry(),allCountryList.get(i).getStates());

		}

	}

	/**
	 * Reads the raw resource as UTF-8 in 1024-character chunks; on an error it logs and returns
	 * whatever was read, possibly nothing.
	 */
	public String getCountryStateJson() {
		InputStream is = getResources().openRawResource(R.raw.country_state2);
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			is.close();
		} catch (Exception e) {
			AndroidLogger.logException(e.getMessage());
		}
		return writer.toString();
	}

	/**
	 * Preselects the country whose label matches the user's country; if none matches, nothing is
	 * preselected and the state list is not filled.
	 */
	private void loadCountryStateList() {
		List<DropDownItem> listCountriesFormJSON = new ArrayList<>();
		listCountriesFormJSON = new ArrayList<>(hashMapCountryState.keySet());
		DropDownItem country =  getSelectedCountryObject(listCountriesFormJSON, user.getCountry());
		if (country != null) {
			country.setSelected(true);
			mCountryText.setSigleSelectionValue(country);
			List<DropDownItem> allStates = hashMapCountryState.get(country);
			if (allStates != null) {
				// States are sorted in place in the shared map, so a later lookup sees them
				// already sorted.
				Collections.sort(allStates);
			}
			mStateText.setAllTags(allStates, false);
			// A country without states gets an "N/A" selection so the state field is not empty
			// when isFormDataValid checks it.
			if (allStates == null || allStates.size() == 0) {
				mStateText.setSigleSelectionValue(new DropDownItem("N/A", "N/A"));
			} else {
				// The user's state is preselected only when it matches a label in this country's
				// list.
				if (!StringUtils.isBlank(user.getState())) {
					DropDownItem defaultState = getSelectedCountryObject(allStates, user.getState());
					if (defaultState != null) {
						defaultState.setSelected(true);
						mStateText.setSigleSelectionValue(defaultState);
					}
				}

			}
		}
	}

	/**
	 * Returns the first item whose label equals the given text, ignoring case, or null; it is used
	 * for states as well as countries.
	 */
	private DropDownItem getSelectedCountryObject(List<DropDownItem> listCountriesFormJSON, String country) {

		for (DropDownItem dropDownItem : listCountriesFormJSON) {
			if (dropDownItem.getLabel().equalsIgnoreCase(country)) {
				return dropDownItem;
			}
		}
		return null;
	}

	/**
	 * Required by the dropdown callback interface; nothing in this fragment reacts to it.
	 */
	@Override
	public void isDropDownTopBtnClicked(boolean isClick) {

	}

	/**
	 * Selections are not handled here; the chosen values are read from the dropdowns in
	 * isFormDataValid.
	 */
	@Override
	public void onDropDownObjectSelected(DropDownItem dropDownItem) {

	}

	/**
	 * Toggled by the shipping/billing radio listeners and read by onClick to decide whether the
	 * billing form is checked.
	 */
	private boolean isUseDifferentAsBilling = false;

	/**
	 * Empty unless the stripe_data argument is given; when filled, the successful save also stores
	 * the contribute-to choice.
	 */
	private ArrayList<Stripe_Metadatas> stripe_metadatas = new ArrayList<>();

	/**
	 * Checks the billing fields in order and stops at the first problem with a dialog and false;
	 * the zip code needs at least 3 characters after trimming.
	 */
	public boolean isFormDataValid() {
		if (TextUtils.isEmpty(mFirstNameText.getText().toString().trim())) {
			showWarningDialog(R.string.err_enter_first_name);
			return false;
		} else if (TextUtils.isEmpty(mLastNameText.getText().toString().trim())) {
			showWarningDialog(R.string.err_enter_last_name);
			return false;
		} else if (TextUtils.isEmpty(mStreetAddressText.getText().toString().trim())) {

			showWarningDialog(R.string.err_enter_valid_street_address);
			return false;
		} else if (TextUtils.isEmpty(mCityText.getText().toString().trim())) {

			showWarningDialog(R.string.err_enter_valid_city);
			return false;
		} else if (TextUtils.isEmpty(mCountryText.getText().toString().trim())) {

			showWarningDialog(R.string.err_select_country);
			return false;
		} else if (TextUtils.isEmpty(mStateText.getText().toString().trim())) {

			showWarningDialog(R.string.err_select_state);
			return false;
		} else if (TextUtils.isEmpty(mZipCodeText.getText().toString().trim())
				|| mZipCodeText.getText().toString().trim().length() < 3) {

			showWarningDialog(R.string.err_enter_valid_zip_code);
			return false;
		}

		// On success the trimmed values and the selected country and state are copied into
		// ShopifyDraftCreated, which choosing "same as shipping" clears again.
		ShopifyDraftCreated.getInstance().first_name = mFirstNameText.getText().toString().trim();
		ShopifyDraftCreated.getInstance().last_name = mLastNameText.getText().toString().trim();
		ShopifyDraftCreated.getInstance().shipping_address = mStreetAddressText.getText().toString().trim();
		ShopifyDraftCreated.getInstance().city = mCityText.getText().toString().trim();
		ShopifyDraftCreated.getInstance().zip_code = mZipCodeText.getText().toString().trim();
		ShopifyDraftCreated.getInstance().country = mCountryText.getSingleSelectionValue();
		ShopifyDraftCreated.getInstance().state = mStateText.getSingleSelectionValue();
		return true;

	}
}
