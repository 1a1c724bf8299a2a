/*
 * Collects the donor's first name, last name, email, country and phone number for the donation
 * flow, prefilling them from the signed-in user, and hands them to the shared view model once
 * every field is filled. onCreateView looks up and tints the widgets, ties the country picker to
 * the phone field and installs the Continue handler. That handler runs isFormDataValid and then
 * builds a UserInfo and assigns it to viewModel.userInfo. onResume relies on the host activity
 * being DonationDetailsActivity to set the header and back button.
 */
package com.obvomex.ObvoMex.donation.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.hbb20.CountryCodePicker
import com.obvomex.ObvoMex.AppDelegate
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.MainUser
import com.obvomex.ObvoMex.donation.DonationDetailsActivity
import com.obvomex.ObvoMex.donation.DonationViewModel
import com.obvomex.ObvoMex.donation.model.UserInfo
import com.obvomex.ObvoMex.ui.widget.base.BaseButtonTF
import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.StringUtils

/**
 * The view model arrives through the constructor, or from the host activity when the system
 * recreates the screen, and setting its userInfo is the only way this
 * screen passes its result on.
 */
class DonationPersonalFragment(private val sharedViewModel: DonationViewModel? = null) : Fragment() {

    val viewModel: DonationViewModel by lazy { sharedViewModel ?: ViewModelProvider(requireActivity()).get(DonationViewModel::class.java) }
    lateinit var user_firstname: BaseCustomEditText
    lateinit var user_lastname: BaseCustomEditText
    lateinit var etRegisterEmail: BaseCustomEditText
    lateinit var ccp: CountryCodePicker
    lateinit var etPhoneNumber: BaseCustomEditText
    lateinit var btn_save: BaseButtonTF

    private val CANADA_COUNTRY_CODE = "CA"
    private val US_COUNTRY_CODE = "US"

    val MANDATORY = "mandatory"
    val OPTIONAL = "optional"
    val DISABLE = "disable"
    private var nameFieldVisibility: String? = null
    private var emailFieldVisibility: String? = null
    private var birthDateFieldVisibility: String? = null
    private var genderFieldVisibility: String? = null
    private var shippingAddressFieldVisibility: String? = null
    private var phFieldVisibility: String? = null
    /**
     * Set from AppSession in onCreateView and read only there, to prefill the form.
     */
    private var user: MainUser? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.donation_personal_fragment, container, false)
        etRegisterEmail = view.findViewById(R.id.etRegisterEmail)
        // SRC_ATOP recolours the field's background drawable with the CMS primary colour and keeps
        // the drawable's shape; the same tint is applied to each text field below.
        etRegisterEmail.background.setColorFilter(
            AppUtils.getObvomexPrimaryColorCms(context),
            PorterDuff.Mode.SRC_ATOP
        )
        user_lastname = view.findViewById(R.id.user_lastname)
        user_lastname.background.setColorFilter(
            AppUtils.getObvomexPrimaryColorCms(context),
            PorterDuff.Mode.SRC_ATOP
        )
        user_firstname = view.findViewById(R.id.user_firstname)
        user_firstname.background.setColorFilter(
            AppUtils.getObvomexPrimaryColorCms(context),
            PorterDuff.Mode.SRC_ATOP
        )
        ccp = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.ccp)
        etPhoneNumber = view.findViewById(R.id.etPhoneNumber)
        etPhoneNumber.background.setColorFilter(
            AppUtils.getObvomexPrimaryColorCms(context),
            PorterDuff.Mode.SRC_ATOP
        )
        btn_save = view.findViewById(R.id.btn_save)
        btn_save.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(activity))

        // Changing the country invalidates the entered number
        ccp.setOnCountryChangeListener {
            etPhoneNumber.setText("")
        }
        etPhoneNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        btn_save.text="Continue"
        // When validation fails nothing is built, because isFormDataValid has already shown its
        // toast. On success the raw, untrimmed text is packed in the order first name, last name,
        // email, country name code (a two-letter code such as "CA", not a dialling code), phone.
        btn_save.setOnClickListener(View.OnClickListener {
            if(isFormDataValid()){
                val firstNameStr = user_firstname.text.toString()
                val lastNameStr = user_lastname.text.toString()
                val emailStr = etRegisterEmail.text.toString()
                val countryCode: String = ccp.getSelectedCountryNameCode()
                val etPhoneNumberStr = etPhoneNumber.text.toString()
                val userInfo = UserInfo(
                    firstNameStr,
                    lastNameStr,
                    emailStr,
                    countryCode,
                    etPhoneNumberStr
                )
                // Each valid tap assigns a new UserInfo, replacing whatever value was set before.
                viewModel.userInfo.value=userInfo
            }


        })


        // Prefill happens only when AppDelegate returns a user. The country comes from that user,
        // but the names, email and phone come from AppSession's user and are set only if
        // AppSession also returns one.
        val appDelegate = AppDelegate.getInstance()
        val user = appDelegate.getMainUser()
        if (user != null) {
            if (!TextUtils.isEmpty(user.getMobile_country_code())) {
                try {
                    // The country is applied before the phone text is filled in. If the picker
                    // reports this as a country change, the listener above clears the phone field,
                    // so reversing the order would wipe the prefilled number. Any exception here
                    // is printed and the picker keeps its current country.
                    ccp.setCountryForNameCode(user.getMobile_country_code())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val session = AppSession.getInstance()
            this.user = session.getMainUser()
            if (this.user != null) {
                user_firstname.setText(this.user!!.getFirstName())
                user_lastname.setText(this.user!!.getLastName())
                etRegisterEmail.setText(this.user!!.getEmail())
                // A blank stored number leaves the phone field untouched.
                if (!StringUtils.isBlank(this.user!!.getMobile_number())) {
                    etPhoneNumber.setText(this.user!!.getMobile_number())
                }
            }
        }

        // Every callback returns the default it is given, so the picker dialog shows the library's
        // own title, search hint and no-result text.
        val customDialogTextProvider = object : CountryCodePicker.CustomDialogTextProvider {
            override fun getCCPDialogTitle(
                language: CountryCodePicker.Language?,
                defaultTitle: String?
            ): String? {
                return defaultTitle
            }

            override fun getCCPDialogSearchHintText(
                language: CountryCodePicker.Language?,
                defaultSearchHintText: String?
            ): String? {
                return defaultSearchHintText
            }

            override fun getCCPDialogNoResultACK(
                language: CountryCodePicker.Language?,
                defaultNoResultACK: String?
            ): String? {
                return defaultNoResultACK
            }
        }
        ccp.setCustomDialogTextProvider(customDialogTextProvider)
        // Links the phone field to the picker so the library treats it as the carrier number for
        // the selected country. It is registered after any prefilled number has been set.
        ccp.registerCarrierNumberEditText(etPhoneNumber)

        return view
    }

    /**
     * The cast throws if this fragment is hosted by any activity other than
     * DonationDetailsActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as DonationDetailsActivity).setHeaderText("Details")
        (activity as DonationDetailsActivity).showBackButton(true)
    }

    /**
     * Checks first name, last name, email and phone in that order and stops at the first field
     * that is empty after trimming, showing one toast for it. For example, "  " in the email field
     * fails, while "x" passes, since only emptiness is tested and not the email's or number's
     * format.
     */
    fun isFormDataValid(): Boolean {
        val firstNameStr = user_firstname.text.toString()
        if (TextUtils.isEmpty(firstNameStr.trim())) {
            Toast.makeText(requireContext(), "Please Enter First Name", Toast.LENGTH_SHORT).show()
            return false
        }
        val lastNameStr = user_lastname.text.toString()
        if (TextUtils.isEmpty(lastNameStr.trim())) {
            Toast.makeText(requireContext(), "Please Enter Last Name", Toast.LENGTH_SHORT).show()
            return false
        }
        val emailStr = etRegisterEmail.text.toString()
        if (TextUtils.isEmpty(emailStr.trim())) {
            Toast.makeText(requireContext(), "Please Enter Email ", Toast.LENGTH_SHORT).show()
            return false
        }

        val etPhoneNumberStr = etPhoneNumber.text.toString()
        if (TextUtils.isEmpty(etPhoneNumberStr.trim())) {
            Toast.makeText(requireContext(), "Please Enter Mobile Number ", Toast.LENGTH_SHORT)
                .show()
            return false
        }
        return true
    }

}
