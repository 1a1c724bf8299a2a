/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_business_account_step_two that
 * BusinessAccountStepTwoActivity uses, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_business_account_step_two

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.hbb20.CountryCodePicker
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.base.BaseCustomEditText

/**
 * Every read repeats the findViewById search, with no view cache as the plugin keeps. A missing id
 * throws NullPointerException right at the property through !!, rather than coming back as null as
 * it would from the plugin.
 */
val Activity.ccp: CountryCodePicker
    get() = findViewById<CountryCodePicker>(R.id.ccp)!!

val Activity.ccpPhoneNumber: BaseCustomEditText
    get() = findViewById<BaseCustomEditText>(R.id.ccpPhoneNumber)!!

val Activity.etBusinessDesc: EditText
    get() = findViewById<EditText>(R.id.etBusinessDesc)!!

val Activity.etBusinessEmail: EditText
    get() = findViewById<EditText>(R.id.etBusinessEmail)!!

val Activity.layout_list_category: LinearLayout
    get() = findViewById<LinearLayout>(R.id.layout_list_category)!!

val Activity.layout_new_category: LinearLayout
    get() = findViewById<LinearLayout>(R.id.layout_new_category)!!

val Activity.spMainCategory: Spinner
    get() = findViewById<Spinner>(R.id.spMainCategory)!!

val Activity.spSpecializedCategory: Spinner
    get() = findViewById<Spinner>(R.id.spSpecializedCategory)!!

val Activity.spSubCategory: Spinner
    get() = findViewById<Spinner>(R.id.spSubCategory)!!

val Activity.tvAddCategory: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvAddCategory)!!

val Activity.tvAddMore: TextView
    get() = findViewById<TextView>(R.id.tvAddMore)!!

val Activity.tvCharCount: TextView
    get() = findViewById<TextView>(R.id.tvCharCount)!!

val Activity.tvDelete: TextView
    get() = findViewById<TextView>(R.id.tvDelete)!!

val Activity.tvEdit: TextView
    get() = findViewById<TextView>(R.id.tvEdit)!!

val Activity.tvNext: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvNext)!!

val Activity.tvSelectedCategory: TextView
    get() = findViewById<TextView>(R.id.tvSelectedCategory)!!

val Activity.tvSelectedSpecializedCategory: TextView
    get() = findViewById<TextView>(R.id.tvSelectedSpecializedCategory)!!

val Activity.tvSelectedSubCategory: TextView
    get() = findViewById<TextView>(R.id.tvSelectedSubCategory)!!

val Activity.tvShowCategories: TextView
    get() = findViewById<TextView>(R.id.tvShowCategories)!!

val Activity.tvSpecializedCategory: TextView
    get() = findViewById<TextView>(R.id.tvSpecializedCategory)!!

val Activity.tvTitleSpecializedCategory: TextView
    get() = findViewById<TextView>(R.id.tvTitleSpecializedCategory)!!
