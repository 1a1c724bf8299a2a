/*
 * Caps the phone field's length after each edit. The selected country's example national number
 * sets the digit count, and any separators already typed are added on top. The work is posted with
 * zero delay, so it runs after this callback returns.
 */
package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import com.hbb20.CountryCodePicker
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

/** Custom TextWatcher to allow the length of the phone number to not exceed the length of the specified country code's
 * number length.
 *
 * This custom TextWatcher is instantiated in [BusinessAccountStepTwoActivity.onClick]. */
class PhoneNumberTextWatcher(private val activity: BusinessAccountStepTwoActivity) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
    override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
    override fun afterTextChanged(editable: Editable) {
        Handler().postDelayed({
            val inputString = editable.toString()
            val digitsOnly = inputString.replace(Regex("[^0-9]"), "")
            val utils = PhoneNumberUtil.createInstance(activity)
            val ccp = activity.findViewById<CountryCodePicker>(R.id.ccp)
            // The picker's region code selects the example, and nationalNumber leaves out the
            // calling code.
            val exampleNum = utils.getExampleNumber(ccp.selectedCountryNameCode)
            val numLength = exampleNum.nationalNumber.toString().length
            // With input "555-123 4567" there are 12 characters and 10 digits, so this is 2, and a
            // 10-digit example allows 12 characters.
            val digitsNotTyped = editable.toString().length - digitsOnly.length
            val lengthFilter = numLength + digitsNotTyped
            val ccpPhoneNumber = activity.findViewById<BaseCustomEditText>(R.id.ccpPhoneNumber)
            // Assigning a new array drops any other input filters on the field.
            ccpPhoneNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(lengthFilter))
        }, 0)
    }
}
