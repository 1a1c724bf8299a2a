/*
 * Runs the card payment step of a donation: it first asks the server for a saved card and shows
 * either that card or an entry form for a new one. Paying with the saved card sends its id
 * straight to the donation payment call. Paying with a new card runs local form checks, then the
 * Stripe card checks, then turns the card into a Stripe token, saves the token on the server and
 * pays with the returned card id. The progress bar doubles as a busy flag that blocks repeat taps
 * until the chain ends. The amount, user, news feed item and metadata come from the shared
 * DonationViewModel, which earlier screens must have filled.
 */
package com.obvomex.ObvoMex.donation.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.api.model.response.AddCardResponse
import com.obvomex.ObvoMex.api.model.response.ListCardResponse
import com.obvomex.ObvoMex.api.model.response.Response
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem
import com.obvomex.ObvoMex.data.RestContext
import com.obvomex.ObvoMex.donation.DonationDetailsActivity
import com.obvomex.ObvoMex.donation.DonationViewModel
import com.obvomex.ObvoMex.donation.model.CardInfo
import com.obvomex.ObvoMex.donation.model.DonationPaymentRequest
import com.obvomex.ObvoMex.donation.model.UserInfo
import com.obvomex.ObvoMex.ui.widget.CustomEditText
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.DialogUtils
import com.obvomex.ObvoMex.utils.OnResultListener
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

class DonationPaymentCard : Fragment {
    // Recreated by the system with no arguments, the screen takes the activity's shared view model.
    val viewModel: DonationViewModel by lazy { sharedViewModel ?: ViewModelProvider(requireActivity()).get(DonationViewModel::class.java) }
    /**
     * Set only by the one-argument constructor and lost when the system recreates the fragment
     * through the empty constructor.
     */
    private var sharedViewModel: DonationViewModel? = null
    lateinit var llNewCard: LinearLayout
    lateinit var llSavedCard: LinearLayout
    lateinit var name_on_card: TextView
    lateinit var card_no: TextView
    lateinit var card_expiry_dates: TextView
    lateinit var cardImage: ImageView
    lateinit var use_another_card: TextView
    lateinit var et_card_number: CustomEditText
    lateinit var et_name_on_card: CustomEditText
    lateinit var et_expiration_date: CustomEditText
    lateinit var et_cvv: CustomEditText
    lateinit var checkbox_save_card: CheckBox
    lateinit var tv_make_payment: RobotoMediumTextView


    lateinit var progress: ProgressBar


    /**
     * Required for the framework to recreate the fragment; viewModel then falls back to the
     * activity's provider.
     */
    constructor()

    constructor(
        viewModel: DonationViewModel) {
        this.sharedViewModel = viewModel

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.donation_payment_card, container, false)
        llNewCard = view.findViewById(R.id.llNewCard)
        llSavedCard = view.findViewById(R.id.llSavedCard)
        et_card_number = view.findViewById(R.id.et_card_number)

        // Each input's underline is tinted with the primary color via SRC_ATOP, which keeps the
        // drawable's shape and replaces its color.
        et_card_number.background.setColorFilter(AppUtils.getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_ATOP)

        et_name_on_card = view.findViewById(R.id.et_name_on_card)
        et_name_on_card.background.setColorFilter(AppUtils.getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_ATOP)
        et_expiration_date = view.findViewById(R.id.et_expiration_date)
        et_expiration_date.background.setColorFilter(AppUtils.getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_ATOP)
        et_cvv = view.findViewById(R.id.et_cvv)
        et_cvv.background.setColorFilter(AppUtils.getObvomexPrimaryColorCms(context), PorterDuff.Mode.SRC_ATOP)
        checkbox_save_card = view.findViewById(R.id.checkbox_save_card)
        tv_make_payment = view.findViewById(R.id.tv_make_payment)
        tv_make_payment.setBackgroundColor(com.obvomex.ObvoMex.utils.AppUtils.getObvomexPrimaryColorCms(activity))
        progress = view.findViewById(R.id.progress)




        cardImage = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.img_card)
        name_on_card = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.name_on_card)
        card_no = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.card_no)
        card_expiry_dates = view.findViewById(com.obvomex.ObvoMex.Nflpa.R.id.card_expiry_dates)
        use_another_card = view.findViewById(R.id.use_another_card)



        // Started before the click listeners exist, but results arrive on a later callback, so the
        // listeners are in place by then; the progress bar stays visible until the callback hides
        // it.
        getSavedCardsFromServer()

        use_another_card.setOnClickListener(View.OnClickListener {

            // Clearing savedCard sends the next payment tap down the new-card path; the save
            // checkbox is hidden, so its current checked state is what gets sent.
            checkbox_save_card.visibility = View.GONE
            llNewCard.visibility = View.VISIBLE;
            llSavedCard.visibility = View.GONE;
            savedCard = null
        })

        tv_make_payment.setOnClickListener(View.OnClickListener {
            // A visible progress bar means a load or payment is in flight, so repeat taps are
            // dropped.
            if (progress.visibility == View.VISIBLE) return@OnClickListener

            if (savedCard != null) {
                progress.visibility = View.VISIBLE
                // The saved card's id is used directly as the payment method, skipping
                // tokenization and the card save.
                this.makefinalpayment(savedCard!!.id)

            }else {
                if (isFormDataValid()) {


                    // Stored in the shared view model before the Stripe checks, so it is set even
                    // if a later check fails.
                    var card_info = CardInfo(
                        et_card_number!!.text.toString(), et_name_on_card!!.text.toString(), et_expiration_date!!.text.toString(),
                        et_cvv.text.toString(), checkbox_save_card.isChecked
                    )
                    viewModel.cardInfo.value = card_info

                    // isFormDataValid has already required exactly two parts and seven characters,
                    // for example "08/2027" gives month 8 and year 2027; a non-numeric part would
                    // still make toInt throw.
                    val expDate: Array<String> = et_expiration_date.text.toString().split("/").toTypedArray()
                    val card: Card = Card(et_card_number.text.toString().replace(" ", "-"),expDate[0].toInt(),expDate[1].toInt(), et_cvv.text.toString())
                    card.name = et_name_on_card.text.toString().trim()
                    // Checks run in this order and only the first failure is shown, so an invalid
                    // number hides any expiry or CVC error.
                    if (!card.validateNumber()) {
                        DialogUtils.showDescriptionDialog(
                            requireContext(),
                            context!!.getString(R.string.err_enter_valid_card_no)
                        )
                    } else if (!card.validateExpiryDate()) {
                        DialogUtils.showDescriptionDialog(
                            requireContext(),
                            context!!.getString(R.string.err_enter_valid_expiry_date)
                        )
                    } else if (!card.validateCVC()) {
                        DialogUtils.showDescriptionDialog(
                            requireContext(),
                            context!!.getString(R.string.err_enter_valid_cvv)
                        )
                    } else if (!card.validateCard()) {
                        DialogUtils.showDescriptionDialog(
                            requireContext(),
                            context!!.getString(R.string.err_enter_valid_card_detail)
                        )
                    } else {

                        // The progress bar stays visible through tokenization, the card save and
                        // the final payment; each failure branch hides it again.
                        progress.visibility = View.VISIBLE
                        getTokenFromStripe(card)

                    }

                }

            }
        })
        // Both watchers rewrite the text they watch, so they are attached after the views are
        // found and stay attached for the view's life.
        et_expiration_date.addTextChangedListener(dateTextWatcher)
        et_card_number.addTextChangedListener(cardTextWatcher)
        return view

    }




    private fun getSavedCardsFromServer() {

        progress.visibility = View.VISIBLE


        // The result is cast to ListCardResponse on success, so the listener relies on the server
        // call returning that type.
        RestContext.getCreditCardsAsync(object : OnResultListener<Response?> {
            override fun onResult(response: Response?) {

                progress.visibility = View.GONE

                if (response == null) {
                    // A null response means no usable reply; neither layout is toggled, so both
                    // keep their layout-file visibility.
                    AppUtils.showToast(activity, getString(R.string.warning_msg_unidentified_server_error));
                    return

                } else if (response.isSuccess) {

                    // A successful reply with no card still shows the new-card form, which is the
                    // first-time path.
                    savedCard = (response as ListCardResponse).card;

                    if (savedCard != null) {
                        llNewCard.visibility = View.GONE;
                        llSavedCard.visibility = View.VISIBLE;
                        setSavedCardData();
                    } else {
                        llNewCard.visibility = View.VISIBLE;
                        llSavedCard.visibility = View.GONE;
                    }
                }
            }

        }) // callback
    }

    /**
     * Non-null means a payment tap uses this card; it is set by the server load and cleared by
     * "use another card".
     */
    private var savedCard: AddCardResponse? = null

    private fun setSavedCardData() {
        name_on_card.setText(savedCard!!.nameOnCard);
        card_no.setText("xxxx xxxx xxxx " + savedCard!!.cardLast4);
        // The expiry line is written only when both month and year parse to positive numbers;
        // otherwise the view keeps its layout text, and a null month or year throws on the double
        // bang.
        if (savedCard!!.expMonth!!.toInt() > 0 )
            if (savedCard!!.expYear!!.toInt() > 0 )
                card_expiry_dates.setText("Expires " + String.format(Locale.getDefault(), "%02d", savedCard!!.expMonth) + "/" + savedCard!!.expYear)
        setCardImage();

    }

    private fun setCardImage() {
        // Type names are compared case-insensitively; an unmatched type leaves the image view
        // unchanged.
        if (savedCard!!.cardType.equals("visa", true)) {
            cardImage.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.visa_logo));
        } else if (savedCard!!.cardType.equals("amex", true) ||
            savedCard!!.cardType.equals("American Express", true)) {
            cardImage.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.amex_logo));
        } else if (savedCard!!.cardType.equals("dinersclub", true)) {
            cardImage.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.dinersclub_logo));
        }   else if (savedCard!!.cardType.equals("discover", true)) {
            cardImage.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.discover_logo));
        } else if (savedCard!!.cardType.equals("jcb", true)) {
            cardImage.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.jcb_logo));
        } else if (savedCard!!.cardType.equals("mastercard", true)) {
            cardImage.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.mastercard_logo));
        }

    }

    /**
     * Runs on each return to this screen so the activity header matches this step; the casts
     * require the host to be DonationDetailsActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as DonationDetailsActivity).setHeaderText("Payment")
        (activity as DonationDetailsActivity).showBackButton(true)
    }

    /**
     * A new Stripe client is built on each call with the publishable key from resources; the
     * callbacks touch views, so the fragment must still have its view when Stripe answers.
     */
    fun getTokenFromStripe(card: Card) {
        var stripe: Stripe
        stripe = Stripe(activity!!,context!!.getString(R.string.STRIPE_PUBLISHABLE_KEY))

        stripe.createToken(card, object : TokenCallback {
            override fun onSuccess(token: Token) {
                saveNewCardToServer(token.getId())
                Log.d("Stripe", " Token received");
            }

            // Only the progress bar is reset here, letting the user edit the form and tap again.
            override fun onError(error: Exception) {
                progress.visibility = View.GONE

                Log.d("Stripe", " Token error: " + error.message);
                val errMsg = error.message ?: getString(R.string.warning_msg_unidentified_server_error);
                Toast.makeText(activity, errMsg, Toast.LENGTH_LONG).show();


            }
        })

    }

    /**
     * Checks run top to bottom and stop at the first failure with a short toast; expiry must be
     * exactly seven characters with one slash, matching the MM/yyyy shape the date watcher builds,
     * and CVV must have at least three non-space characters.
     */
    private fun isFormDataValid(): Boolean {
        if (et_card_number!!.text.toString().trim().isEmpty()) {
            Toast.makeText(requireContext(), "Please Enter Card Name", Toast.LENGTH_SHORT).show()
            return false
        } else if (et_name_on_card!!.text.toString().trim().isEmpty()) {
            Toast.makeText(requireContext(), "Please Enter Card  Name", Toast.LENGTH_SHORT).show()
            return false
        } // Validate Card Expiry Date
        else if (et_expiration_date!!.text.toString().trim().isEmpty() ||
            et_expiration_date!!.text.toString().split("/").size != 2 ||
            et_expiration_date!!.text.toString().length != 7
        ) {
            Toast.makeText(requireContext(), R.string.err_enter_valid_expiry_date, Toast.LENGTH_SHORT)
                .show()
            return false
        } else if (et_cvv.text.toString().trim().length < 3) {
            Toast.makeText(requireContext(), R.string.err_enter_valid_cvv, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }


    /* TextWatcher for Expiry Date*/
    private val dateTextWatcher: TextWatcher = object : TextWatcher {
        // Holds the last text this watcher wrote, so the setText below, which fires the watcher
        // again, meets equal text and stops.
        private var current = ""
        // Not read by the code in this watcher.
        private val dateFormat = "MM/yyyy"
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable) {
            if (s.toString() != current) {
                val _str= s.toString()
                // Drops every character except digits, so a typed or pasted slash is
                // discarded and re-inserted in its fixed place.
                val source = "[^\\d]".toRegex()
                val cc = source.replace(_str, "")

                // Insert a slash after the month: MM/yyyy
                val ccc = StringBuilder()
                for (i in cc.indices) {
                    ccc.append(cc[i])
                    // A slash follows the second digit only when more digits come, so "12" stays
                    // "12", "123" becomes "12/3" and "122027" becomes "12/2027"; digits beyond six
                    // are kept and then fail the length check on submit.
                    if (ccc.length == 2 && i < cc.length - 1) ccc.append('/')

                }
                current = ccc.toString()

                // Replacing the whole text moves the cursor, so it is put back at the end.
                et_expiration_date.setText(current)
                et_expiration_date.setSelection(current.length)
            }
        }
    }




    /* Card Number TextWatcher*/
    private val cardTextWatcher: TextWatcher = object : TextWatcher {
        // These settings describe the grouped form 0000 0000 0000 0000: 16 digits plus 3 spaces
        // make 19 symbols.
        private val TOTAL_SYMBOLS = 19 // size of pattern 0000 0000 0000 0000
        private val TOTAL_DIGITS = 16 // max numbers of digits in pattern: 0000 x 4
        private val DIVIDER_MODULO = 5 // means divider position is every 5th symbol beginning with 1
        private val DIVIDER_POSITION = DIVIDER_MODULO - 1 // means divider position is every 4th symbol beginning with 0
        private val DIVIDER = ' '

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable) {
            // Empty text is left alone, so clearing the field does not loop or insert a stray
            // space.
            if (!TextUtils.isEmpty(s.toString())) {
                // Text already in grouped form is not rewritten, which also ends the repeat call
                // caused by s.replace below.
                if (!isInputCorrect(s, TOTAL_SYMBOLS, DIVIDER_MODULO, DIVIDER)) {
                    val text = buildCorrectString(
                        getDigitArray(s, TOTAL_DIGITS),
                        DIVIDER_POSITION,
                        DIVIDER
                    )


                    // Editing the Editable in place fires this watcher again; the new text then
                    // passes isInputCorrect, so the rewrite happens once.
                    s.replace(0, s.length, text)
                }
                et_card_number.setSelection(et_card_number.text.toString().length)
            }
        }

        private fun isInputCorrect(
            s: Editable,
            totalSymbols: Int,
            dividerModulo: Int,
            divider: Char
        ): Boolean {
            // Every index i where i+1 is a multiple of 5 (4, 9, 14) must hold the divider and
            // every other index a digit, so "4242 4242" passes while "42424" or "4242-4" fail.
            var isCorrect = s.length <= totalSymbols // check size of entered string

            for (i in 0 until s.length) { // check that every element is right
                isCorrect = if (i > 0 && (i + 1) % dividerModulo == 0) {
                    isCorrect and (divider == s[i])
                } else {
                    isCorrect and Character.isDigit(s[i])
                }
            }
            return isCorrect
        }

        // A space follows each fourth digit except the last slot, so "4242424242424242" gives
        // "4242 4242 4242 4242" and "12345" gives "1234 5"; exactly four digits give "1234 " with
        // a trailing space, which still passes isInputCorrect.
        private fun buildCorrectString(
            digits: CharArray,
            dividerPosition: Int,
            divider: Char
        ): String {
            val formatted = StringBuilder()
            for (i in digits.indices) {
                // Unfilled slots hold the zero char left by getDigitArray and are skipped, so
                // shorter inputs do not gain padding.
                if (digits[i] != 0.toChar()) {
                    formatted.append(digits[i])
                    if (i > 0 && i < digits.size - 1 && (i + 1) % dividerPosition == 0) {
                        formatted.append(divider)
                    }
                }
            }
            return formatted.toString()
        }

        // Collects digits in order and ignores everything else, stopping after size digits, so
        // pasted text with dashes keeps its digits and anything past sixteen is dropped.
        private fun getDigitArray(s: Editable, size: Int): CharArray {
            val digits = CharArray(size)
            var index = 0
            var i = 0
            while (i < s.length && index < size) {
                val current = s[i]
                if (Character.isDigit(current)) {
                    digits[index] = current
                    index++
                }
                i++
            }
            return digits
        }
    }

    private fun saveNewCardToServer(
        token: String
    ) {


        // The checkbox state tells the server whether to keep the card for later; a successful
        // reply is cast to AddCardResponse, whose id becomes the payment method.
        RestContext.savePaymentCardAsync(
            token,
            checkbox_save_card.isChecked , object : OnResultListener<Response> {
                override fun onResult(response: Response) {
                    Log.d("Stripe", " saveNewCardToServer  inside onResult  : ");
                    // On success the progress bar stays visible because makefinalpayment continues
                    // the same busy state.
                    if (response.isSuccess) {

                        val addCardResponse = response as AddCardResponse
                        Log.d("Stripe", " addCardResponse : " + Gson().toJson(addCardResponse));
                        makefinalpayment(addCardResponse.id)

                    } else {
                        // Hidden first so the form is usable again whatever happens while parsing
                        // the error.
                        progress.visibility = View.GONE
                        try {
                            val failureMessage: String = context!!.getString(R.string.vr_something_went_wrong)
                            // The error text is parsed as JSON with "errors" holding an object
                            // that has "error". Any other shape throws, is logged, and shows the
                            // generic failure message.
                            val jobj = JSONObject(response.getRestError().errorMsg)
                            // A JSON reply without "errors", or with "errors" lacking "error",
                            // shows no message at all; only the progress bar is reset.
                            if (jobj.has("errors")) {
                                val err = JSONObject(jobj.getString("errors"))
                                if (err.has("error")) {

                                    val errMsg = err.getString("error")
                                    Toast.makeText(context, " Error : " + errMsg, Toast.LENGTH_SHORT).show()
                                    Log.d("Stripe", " addCardResponse  error : " + errMsg);

                                }
                            }
                        } catch (e: Exception) {
                            Log.d("Stripe", " addCardResponse  Exception  : "+ e.toString() );
                            context?.let { Toast.makeText(it, it.getString(R.string.vr_something_went_wrong), Toast.LENGTH_SHORT).show() }
                            e.printStackTrace()
                        }

                    }
                }
            }) // callback
    }






     /**
      * Casts each shared view model value to its expected type, so a missing amount, user, news
      * feed item or metadata throws before any request is sent; the amount must be a numeric
      * string such as "25.00".
      */
     fun makefinalpayment(cardgeneratedid: String) {

        var amount :Double = (viewModel.donationamount.value as String).toDouble()
        var user_details:UserInfo = ( viewModel.userInfo.value as UserInfo)
        var phone_country_code = (viewModel.userInfo.value as UserInfo).phone_country_code
        var payment_method_id:String = cardgeneratedid
        // A fresh random id with dashes removed leaves 32 hex characters, so each tap that reaches
        // this point sends a new payment id.
        var payment_id:String = UUID.randomUUID().toString()
        payment_id = payment_id.replace("-", "")
        var newsfeed_id :Int = (viewModel.newsFeedItem.value as NewsFeedItem).content.getId().toInt()
        var organization_id: String = (viewModel.newsFeedItem.value as NewsFeedItem).id
        var donationmetadata: String = viewModel.donationMetadata.value as String


        // The fixed arguments, including platform, language, gateway and "2", are sent unchanged
        // with every request; their meaning is set by the server.
        var donationPaymentRequest : DonationPaymentRequest = DonationPaymentRequest(
            amount,user_details, phone_country_code, "android", payment_id, newsfeed_id , organization_id, payment_method_id, "en", "Stripe", "2", donationmetadata
        );


        RestContext.makePaymentForDonation(
            donationPaymentRequest , object : OnResultListener<Response> {
                override fun onResult(response: Response) {
                    Log.d("Stripe", " Response 1: "+Gson().toJson(response.response))
                    Log.d("Stripe", " Response 2: "+Gson().toJson(response.response.getString("status")))

                    progress.visibility = View.GONE
                    // Success is judged only by the reply's "status" field equal to the string
                    // "true"; anything else, including "false", shows the retry dialog and keeps
                    // the user on this screen.
                    if (response.response.getString("status") == "true") {
                        (activity as DonationDetailsActivity).movetoNextScreen("donation_confirm")
                    }else{


                        DialogUtils.showDescriptionDialog(
                            requireContext(),  "Payment is failed , Please try another card"
                        )

                    }


                }
            }) // callback


    }
}
