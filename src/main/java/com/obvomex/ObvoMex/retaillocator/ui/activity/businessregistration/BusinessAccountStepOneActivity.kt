/*
 * First step of a business-account registration form. It fills the form from an account and/or
 * plan passed as Gson JSON in the launching intent, fills country and state drop-downs from a
 * bundled JSON resource, validates input on Next, and passes the built payload to a view model to
 * create or update the account. The view model holds the account and the selected plan. Its
 * businessAccountSubmitted LiveData starts step two with both values re-encoded as extras, while
 * errorMessage and loading drive a toast and a progress dialog. init must run before
 * setInitialData, because setupCountryStateData reads the account that init copied from the intent
 * into the view model.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.method.TextKeyListener
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.DropDownItem
import com.obvomex.ObvoMex.ui.activity.SelectedSubscriptionActivity.CountryObject
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.ecourse.util.showToast
import com.obvomex.ObvoMex.retaillocator.model.BusinessAccountSubmit
import com.obvomex.ObvoMex.retaillocator.model.PackageListPojo
import com.obvomex.ObvoMex.retaillocator.ui.activity.RetailLocatorBaseActivity
import com.obvomex.ObvoMex.retaillocator.viewmodels.BusinessAccountStepOneViewModel
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable
import com.obvomex.ObvoMex.utils.ConversionHelper
import com.obvomex.ObvoMex.utils.StringUtils
import com.obvomex.ObvoMex.utils.Validator
import com.obvomex.ObvoMex.utils.logs.AndroidLogger
import kotlinx.android.synthetic.main.activity_business_account_step_one.*
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer
import java.util.Collections

class BusinessAccountStepOneActivity : RetailLocatorBaseActivity(), View.OnFocusChangeListener,
        MultipleSelectedDropDownListLable.SingleObjectSelectionListener {
    /**
     * Maps each country item to its list of states and is filled once by initCountryStateData.
     * Only countries with at least one state become keys, and the country drop-down lists exactly
     * these keys, so a country without states is never offered.
     */
    private var hashMapCountryState: HashMap<DropDownItem, List<DropDownItem>>? = null

    /**
     * Coordinates copied from a loaded account. Nothing on this screen edits them; they are
     * written back into the payload only when non-null, so an edited account keeps its stored
     * position.
     */
    private var textAddressLat: Double? = null
    private var textAddressLong: Double? = null

    private lateinit var businessAccountStepOneVM: BusinessAccountStepOneViewModel

    companion object {
        /**
         * Extra key under which the account travels as JSON: it is read here and in onNewIntent,
         * and written when step two is started.
         */
        const val BUSINESS_ACCOUNT = "BusinessAccount"
        const val TYPE = "type"
    }


    /**
     * init must come first: it creates the view model and loads the intent's account, which
     * setInitialData then uses to preselect country and state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_account_step_one)

        init()
        setInitialData()
        onClick()


    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        setToolbar(false)

        tvNext.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
        // Starting with no key listener leaves the field read-only until onFocusChange, registered
        // on the next line, gives it one.
        etBusinessName.keyListener = null
        etBusinessName.onFocusChangeListener = this
        // Keeps the parent from stealing touch events while the name field is being touched
        etBusinessName.setOnTouchListener { v, event ->
            if (v.id == R.id.etBusinessName) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false leaves the touch unconsumed, so the EditText still handles it
            // normally (focus, cursor, scrolling).
            false
        }

        etBusinessAdd.keyListener = null
        etBusinessAdd.onFocusChangeListener = this

        etBookingUrl.keyListener = null
        etBookingUrl.onFocusChangeListener = this

        etTrainingUrl.keyListener = null
        etTrainingUrl.onFocusChangeListener = this

        // The view model is scoped to this activity. Each onCreate still re-reads the extras
        // below, so after recreation the intent's values overwrite whatever the view model held.
        businessAccountStepOneVM = ViewModelProvider(this).get(BusinessAccountStepOneViewModel::class.java)

        // Three cases. With both extras, the account and plan are restored and the form is filled.
        // With only the plan, the form starts empty for a new account. With only the account, a
        // plan is rebuilt from the account's own fields. With neither extra, the view model keeps
        // no plan.
        if (intent.hasExtra(BUSINESS_ACCOUNT) && intent.hasExtra("PlanItem")) {
            businessAccountStepOneVM.businessAccount = Gson().fromJson(
                    intent.getStringExtra(BUSINESS_ACCOUNT),
                    BusinessAccountSubmit::class.java
            )

            businessAccountStepOneVM.selectedPlan = Gson().fromJson(
                    intent.getStringExtra("PlanItem"),
                    PackageListPojo.PackagePlans::class.java)

            setBusinessAccountStep1Data(businessAccountStepOneVM.businessAccount?.business_account)
        } else if (!intent.hasExtra(BUSINESS_ACCOUNT) && intent.hasExtra("PlanItem")) {
            businessAccountStepOneVM.selectedPlan = Gson().fromJson(
                    intent.getStringExtra("PlanItem"),
                    PackageListPojo.PackagePlans::class.java)
        }
        else if (intent.hasExtra(BUSINESS_ACCOUNT) && !intent.hasExtra("PlanItem")) {
            businessAccountStepOneVM.businessAccount = Gson().fromJson(
                    intent.getStringExtra(BUSINESS_ACCOUNT),
                    BusinessAccountSubmit::class.java
            )
            // A planId of 0 means "Free"; any other value, null included, gives "Paid". For
            // example, planId 0 → "Free" and planId 4 → "Paid".
            val packageType =
                    if (businessAccountStepOneVM.businessAccount?.business_account?.planId == 0)
                        "Free"
                    else
                        "Paid"
            // planType 1 marks an annual plan; 0 or null gives false. submitBusinessAccountData
            // applies the reverse mapping.
            val planTypeAnnually =
                    businessAccountStepOneVM.businessAccount?.business_account?.planType ==1
            // Rebuilds the plan from the counts stored on the account, so that a later submit
            // copies the same plan id and counts back into the payload.
            val selectedPlan = PackageListPojo.PackagePlans(businessAccountStepOneVM.businessAccount?.business_account?.planId.toString().toInt(),
               packageType , null , null , null ,isPlanTypeAnnually = planTypeAnnually, eventsCount =  businessAccountStepOneVM.businessAccount?.business_account?.eventsCount
            , promotionsCount = businessAccountStepOneVM.businessAccount?.business_account?.promotionsCount
            , categoriesCount =  businessAccountStepOneVM.businessAccount?.business_account?.categoriesCount,
                    amenitiesCount = businessAccountStepOneVM.businessAccount?.business_account?.amenitiesCount)
            businessAccountStepOneVM.selectedPlan = selectedPlan

            setBusinessAccountStep1Data(businessAccountStepOneVM.businessAccount?.business_account)
        }
         // The title follows the account's state. No account or not yet submitted gives "Create
         // Business Account". Submitted but not approved gives "Edit Submission". Approved gives
         // "Edit Listing". For example, submitted=true and approved=false gives "Edit Submission".
         if(businessAccountStepOneVM.businessAccount== null){
             setScreenTitle("Create Business Account")
         }
        else if(!businessAccountStepOneVM.businessAccount?.business_account?.isBusinessSubmitted!!)
         {
             setScreenTitle("Create Business Account")
         }
         else if(businessAccountStepOneVM.businessAccount?.business_account?.isBusinessSubmitted!! && !businessAccountStepOneVM.businessAccount?.business_account?.is_approved!!){
             setScreenTitle("Edit Submission")
         }
        else if(businessAccountStepOneVM.businessAccount?.business_account?.is_approved!!){
             setScreenTitle("Edit Listing")
         }

        // The booking section appears only when the client setting enables it, with default
        // wording when the configured text is empty. Its visibility also decides whether onClick
        // validates the booking URL.
        if (AppSession.getInstance().obvoMexClient.retail_locator_setting.show_booking_url) {
            llBooking.visibility = View.VISIBLE
            tvBookingDesc.text = AppSession.getInstance().obvoMexClient.retail_locator_setting.booking_description.ifEmpty { "Add your online booking URL to connect this community to your site" }
            tvbookingurl.text=AppSession.getInstance().obvoMexClient.retail_locator_setting.booking_label.ifEmpty { "Website Booking URL" }
        }

        if (AppSession.getInstance().obvoMexClient.retail_locator_setting.show_training_url) {
            llTraining.visibility = View.VISIBLE
            tvTrainingDesc.text = AppSession.getInstance().obvoMexClient.retail_locator_setting.training_description.ifEmpty { "Add available training URL to connect this community to your site" }
            tvTrainingUrl.text=AppSession.getInstance().obvoMexClient.retail_locator_setting.training_label.ifEmpty { "Website Training URL" }
        }

        // On a successful create or update, the returned account replaces the stored one, and step
        // two starts with the plan and account as JSON. This activity stays open, so going back
        // returns to it with the updated account, and a second Next then sends an update.
        businessAccountStepOneVM.businessAccountSubmitted.observe(this,
                Observer { businessAccountSubmit ->
                    businessAccountStepOneVM.businessAccount = businessAccountSubmit
                    val intent =
                            Intent(this@BusinessAccountStepOneActivity, BusinessAccountStepTwoActivity::class.java)
                    intent.putExtra("PlanItem", Gson().toJson(businessAccountStepOneVM.selectedPlan))
                    intent.putExtra(BUSINESS_ACCOUNT, Gson().toJson(businessAccountStepOneVM.businessAccount))
                    startActivity(intent)
                }
        )
        businessAccountStepOneVM.errorMessage.observe(this,
                Observer { errorString -> showToast(this, errorString) }
        )
        // Shows the progress dialog while the view model reports loading and dismisses it when
        // loading ends.
        businessAccountStepOneVM.loading.observe(this, Observer(function = { isLoading ->
            if (isLoading) showProgressDialog() else dismissProgressDialog1()
        }))
    }





    private fun setBusinessAccountStep1Data(businessAccount: BusinessAccountSubmit.BusinessAccount?) {
        etBusinessName.setText("${businessAccount?.name}")
        etBusinessAdd.setText(businessAccount?.streetAddress)
        // Kept only in fields, not shown on screen, so they can be sent back on submit.
        textAddressLat = businessAccount?.latitude
        textAddressLong = businessAccount?.longitude
        etBusinessCity.setText(businessAccount?.city)
        etBusinessZip.setText("${businessAccount?.zip}")
        etBusinessWebsite.setText(businessAccount?.websiteUrl)
        etBookingUrl.setText(businessAccount?.bookingUrl)
        etTrainingUrl.setText(businessAccount?.trainingUrl)
    }

    /**
     * Both selector backgrounds are set before the data loads. initCountryStateData must fill the
     * map before setupCountryStateData reads its keys.
     */
    private fun setInitialData() {
        bt_business_country.background = ContextCompat.getDrawable(this, R.drawable.bg_stroke_rounded_grey)
        bt_business_state.background = ContextCompat.getDrawable(this, R.drawable.bg_stroke_rounded_grey)

        initCountryStateData()
        setupCountryStateData()
    }

    private fun onClick() {
        tvNext.setOnClickListener {
            // Checks run top to bottom, and only the first failure is shown. For example, an empty
            // city together with a bad website URL shows only "Please enter city". Website,
            // booking and training URLs are optional: each is checked only when it is non-empty,
            // and booking and training only when their section is visible.
            when {
                TextUtils.isEmpty(etBusinessName.text) -> showToast(this, "Please enter business name")
                TextUtils.isEmpty(etBusinessAdd.text) -> showToast(this, "Please enter business address")
                TextUtils.isEmpty(etBusinessCity.text) -> showToast(this, "Please enter city")
                TextUtils.isEmpty(bt_business_country.text) -> showToast(this, "Please select country")
                TextUtils.isEmpty(bt_business_state.text) -> showToast(this, "Please select state")
                TextUtils.isEmpty(etBusinessZip.text) -> showToast(this, "Please enter zip code")
                !TextUtils.isEmpty(etBusinessWebsite.text) && !Validator.isValidUrl(etBusinessWebsite.text.toString()) ->
                    showToast(this, "Please enter valid website url")
                llBooking.visibility==View.VISIBLE && !TextUtils.isEmpty(etBookingUrl.text) && !Validator.isValidUrl(etBookingUrl.text.toString()) -> showToast(this, "Please enter valid booking url")
                llTraining.visibility==View.VISIBLE && !TextUtils.isEmpty(etTrainingUrl.text) && !Validator.isValidUrl(etTrainingUrl.text.toString()) -> showToast(this, "Please enter valid training url")
                else -> submitBusinessAccountData()
            }
        }
    }

    private fun submitBusinessAccountData() {

        // If building the payload throws, nothing is submitted; the error is logged and a message is shown.
        try {
            // A fresh account object is built from the current field values every time. Step is
            // fixed at 1, and both image attributes are cleared.
            val businessAccount: BusinessAccountSubmit.BusinessAccount = BusinessAccountSubmit.BusinessAccount()
            businessAccount.name = etBusinessName.text.toString()
            businessAccount.streetAddress = etBusinessAdd.text.toString()
            businessAccount.city = etBusinessCity.text.toString()
            businessAccount.country = bt_business_country.getSingleSelectionValue().toString()
            businessAccount.state = bt_business_state.getSingleSelectionValue().toString()
            businessAccount.zip = etBusinessZip.text.toString()
            businessAccount.websiteUrl = etBusinessWebsite.text.toString()
            businessAccount.bookingUrl = etBookingUrl.text.toString()
            businessAccount.trainingUrl = etTrainingUrl.text.toString()
            businessAccount.step = 1
            // Coordinates are copied only when known, so a brand-new account leaves them at the
            // object's defaults.
            textAddressLat?.let { businessAccount.latitude = it }
            textAddressLong?.let { businessAccount.longitude = it }
            businessAccount.businessLogoImageAttributes = null
            businessAccount.businessVideoCoverImageAttributes = null

            // The comparison is written as "Free".equals(...), so a null packageType falls to the
            // paid branch. A free plan forces plan id 0 and all four counts to 0. Otherwise the id
            // and counts are copied from the plan, e.g. a plan with eventsCount 10 sends 10.
            if("Free".equals(businessAccountStepOneVM.selectedPlan?.packageType)){
                businessAccount.planId=0
                businessAccount.eventsCount=0
                businessAccount.promotionsCount=0
                businessAccount.categoriesCount=0
                businessAccount.amenitiesCount=0

            }
            else {
                businessAccount.planId = businessAccountStepOneVM.selectedPlan?.Id
                businessAccount.eventsCount =
                        businessAccountStepOneVM.selectedPlan?.eventsCount
                businessAccount.promotionsCount =
                        businessAccountStepOneVM.selectedPlan?.promotionsCount
                businessAccount.categoriesCount =
                        businessAccountStepOneVM.selectedPlan?.categoriesCount
                businessAccount.amenitiesCount =
                        businessAccountStepOneVM.selectedPlan?.amenitiesCount
            }


                // Annual plans are sent as planType 1 and all others as 0. This matches how init
                // rebuilds isPlanTypeAnnually from planType == 1.
                if (businessAccountStepOneVM.selectedPlan?.isPlanTypeAnnually!!)
                    businessAccount.planType = 1
                else
                    businessAccount.planType = 0


            // The choice between create and update depends on whether an existing account was
            // loaded from the intent or returned by an earlier submit.
            if (businessAccountStepOneVM.businessAccount?.business_account == null)
                businessAccountStepOneVM.submitBusinessAccount(BusinessAccountSubmit(businessAccount))
            else
                businessAccountStepOneVM.updateBusinessAccount(BusinessAccountSubmit(businessAccount))


        } catch (e: Exception) {
            AndroidLogger.logException(e.message)
            showToast(this, "Unable to continue, please try again")
        }
    }

    /**
     * Reads the raw country/state resource as UTF-8 in 1024-character chunks. If reading fails,
     * the error is logged and whatever text was already read is returned, which can be an empty
     * string.
     */
    private fun getCountryStateJson(): String {
        val inputStream: InputStream = this.resources.openRawResource(R.raw.country_state2)

        val writer: Writer = StringWriter()
        val buffer = CharArray(1024)
        try {
            val reader: Reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            var n: Int
            while (reader.read(buffer).also { n = it } != -1) {
                writer.write(buffer, 0, n)
            }
            inputStream.close()
        } catch (e: Exception) {
            AndroidLogger.logException(e.message)
        }

        return writer.toString()
    }

    /**
     * Parses the resource as a list of CountryObject and keeps only countries whose states list is
     * non-null and non-empty. For example, an entry with states = [] is dropped and never appears
     * in the country list.
     */
    private fun initCountryStateData() {
        hashMapCountryState = HashMap()

        val listType = object : TypeToken<List<CountryObject?>?>() {}.type
        val countryObjects: List<CountryObject?> =
                ConversionHelper.objectFromJson(getCountryStateJson(), listType)
        for (i in countryObjects.indices) {
            if (countryObjects[i]!!.states != null && countryObjects[i]!!.states!!.isNotEmpty()) {
                hashMapCountryState!![countryObjects[i]!!.country!!] = countryObjects[i]!!.states!!
            }
        }
    }

    /**
     * Called when a country is picked. Its states are sorted in place, so the list stored in the
     * map stays sorted, and loaded into the state drop-down. The state text is cleared so the user
     * must choose again. If the item has no entry in the map, the state is set to "N/A", which
     * also satisfies the non-empty state check in onClick.
     */
    override fun onDropDownObjectSelected(item: DropDownItem) {
        val states = hashMapCountryState!![item]
        if (states != null) {
            Collections.sort(states)
        }
        bt_business_state!!.setAllTags(states, false)
        if (states != null && states.isNotEmpty()) {
            bt_business_state!!.text = ""
        } else {
            bt_business_state!!.setSigleSelectionValue(DropDownItem("N/A", "N/A"))
        }
    }

    /**
     * Countries are offered in sorted order, and this activity is registered to hear selections.
     * If the loaded account names a country, the country and its states are preselected without
     * waiting for a user selection.
     */
    private fun setupCountryStateData() {
        val countries: MutableList<DropDownItem> = ArrayList(hashMapCountryState!!.keys)
        Collections.sort(countries)
        bt_business_country.setAllTags(countries, false)
        bt_business_country.setSingleObjectSelectionListener(this)
        if (!(businessAccountStepOneVM.businessAccount?.business_account?.country == null || businessAccountStepOneVM.businessAccount?.business_account?.country?.length == 0)) {
            val selectedCountry = getSelectedCountryObject(
                    countries,
                    businessAccountStepOneVM.businessAccount?.business_account!!.country!!
            )
            if (selectedCountry != null) {
                selectedCountry.isSelected = true
                bt_business_country.setSigleSelectionValue(selectedCountry)

                // selectedCountry was taken from the map's own keys, so its entry is present here.
                val states = hashMapCountryState!![selectedCountry]!!

                if (states != null) {
                    Collections.sort(states)
                }
                bt_business_state.setAllTags(states, false)
                if (states != null && states.isNotEmpty()) {
                    // The saved state is preselected only if it is non-blank and matches a state
                    // label. Otherwise the state field stays empty and must be chosen before Next
                    // passes validation.
                    if (!StringUtils.isBlank(businessAccountStepOneVM.businessAccount?.business_account?.state)) {
                        val selectedState = getSelectedCountryObject(
                                states,
                                businessAccountStepOneVM.businessAccount?.business_account?.state!!
                        )
                        if (selectedState != null) {
                            selectedState.isSelected = true
                            bt_business_state.setSigleSelectionValue(selectedState)
                        }
                    }
                } else {
                    bt_business_state.setSigleSelectionValue(DropDownItem("N/A", "N/A"))
                }
            }
        }
    }

    /**
     * Linear search on labels, ignoring case; the first match wins and null means no match. For
     * example, "canada" matches an item labelled "Canada". It serves both the country list and
     * state lists.
     */
    private fun getSelectedCountryObject(
            countries: List<DropDownItem>,
            country: String
    ): DropDownItem? {
        for (item in countries) {
            if (item.label.equals(country, ignoreCase = true)) return item
        }
        return null
    }

    /**
     * Only the view model's account is replaced. The form fields, title and drop-downs are not
     * refilled, and setIntent is not called, so getIntent still returns the original intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (intent.hasExtra(BUSINESS_ACCOUNT)) {
            businessAccountStepOneVM.businessAccount = Gson().fromJson(
                    intent.getStringExtra(BUSINESS_ACCOUNT),
                    BusinessAccountSubmit::class.java
            )
        }
    }

    // Fields are editable only while focused; unfocused they are read-only and ellipsized
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // The cast holds because this listener is set only on the four EditText fields in init.
        val editText: EditText = view as EditText
        if (hasFocus) {
            editText.ellipsize = null
            // Restores typing with no automatic capitalization and autotext off.
            editText.keyListener = TextKeyListener(TextKeyListener.Capitalize.NONE, false)
        } else {
            editText.keyListener = null
            editText.ellipsize = TextUtils.TruncateAt.END
        }
    }

}
