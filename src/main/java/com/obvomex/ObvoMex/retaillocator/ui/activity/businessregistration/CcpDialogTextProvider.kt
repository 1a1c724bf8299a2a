package com.obvomex.ObvoMex.retaillocator.ui.activity.businessregistration

import com.hbb20.CountryCodePicker

/** CustomDialogTextProvider for the Country Code Picker to allow proper messages to be displayed in the input field or
 * header (or elsewhere) of the CCP.
 *
 * This CustomDialogTextProvider is set in [BusinessAccountStepTwoActivity.onClick] when the CCP is initialized. */
class CcpDialogTextProvider : CountryCodePicker.CustomDialogTextProvider {
    override fun getCCPDialogTitle(language: CountryCodePicker.Language, defaultTitle: String): String {
        // The title is always this English text, whatever language is passed in.
        return "Select a country code"
    }

    /**
     * Returning empty strings replaces the picker's default search hint and no-result text.
     */
    override fun getCCPDialogSearchHintText(language: CountryCodePicker.Language, defaultSearchHintText: String): String {
        return ""
    }

    override fun getCCPDialogNoResultACK(language: CountryCodePicker.Language, defaultNoResultACK: String): String {
        return ""
    }
}
