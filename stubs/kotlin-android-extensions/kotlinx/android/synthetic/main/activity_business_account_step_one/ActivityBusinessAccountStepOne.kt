/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (the Gradle plugin that
 * makes them is not part of a Maven build): the views of activity_business_account_step_one that
 * BusinessAccountStepOneActivity uses, looked up in the activity's window.
 */
package kotlinx.android.synthetic.main.activity_business_account_step_one

import android.app.Activity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ui.custom.MultipleSelectedDropDownListLable
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView

/**
 * Each property here calls findViewById on every read and throws NullPointerException through !!
 * when the view is missing. The plugin's properties instead look a view up once through a
 * per-activity cache and give null for a view the layout lacks.
 */
val Activity.bt_business_country: MultipleSelectedDropDownListLable
    get() = findViewById<MultipleSelectedDropDownListLable>(R.id.bt_business_country)!!

val Activity.bt_business_state: MultipleSelectedDropDownListLable
    get() = findViewById<MultipleSelectedDropDownListLable>(R.id.bt_business_state)!!

val Activity.etBookingUrl: EditText
    get() = findViewById<EditText>(R.id.etBookingUrl)!!

val Activity.etBusinessAdd: EditText
    get() = findViewById<EditText>(R.id.etBusinessAdd)!!

val Activity.etBusinessCity: EditText
    get() = findViewById<EditText>(R.id.etBusinessCity)!!

val Activity.etBusinessName: EditText
    get() = findViewById<EditText>(R.id.etBusinessName)!!

val Activity.etBusinessWebsite: EditText
    get() = findViewById<EditText>(R.id.etBusinessWebsite)!!

val Activity.etBusinessZip: EditText
    get() = findViewById<EditText>(R.id.etBusinessZip)!!

val Activity.etTrainingUrl: EditText
    get() = findViewById<EditText>(R.id.etTrainingUrl)!!

val Activity.llBooking: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llBooking)!!

val Activity.llTraining: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llTraining)!!

val Activity.tvBookingDesc: TextView
    get() = findViewById<TextView>(R.id.tvBookingDesc)!!

val Activity.tvNext: RobotoMediumTextView
    get() = findViewById<RobotoMediumTextView>(R.id.tvNext)!!

val Activity.tvTrainingDesc: TextView
    get() = findViewById<TextView>(R.id.tvTrainingDesc)!!

val Activity.tvTrainingUrl: TextView
    get() = findViewById<TextView>(R.id.tvTrainingUrl)!!

val Activity.tvbookingurl: TextView
    get() = findViewById<TextView>(R.id.tvbookingurl)!!
