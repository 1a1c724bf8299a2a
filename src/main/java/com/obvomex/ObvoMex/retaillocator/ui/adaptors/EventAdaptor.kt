/*
 * Shows a list of EventModel items in one of two layouts, fixed when the adapter is built: an
 * editable form for each event (registration mode) or a read-only card. In the form, text
 * watchers, radio groups, a spinner and the date and time pickers write each change straight into
 * the EventModel objects held in eventsList. The caller therefore reads the edited data back from
 * the same list it passed to setEvents. The adapter is also the focus listener for the name, URL
 * and location fields, and allows key input only while one of them has focus. Picking "Custom" as
 * the recurrence opens a dialog that fills the event's custom recurrence attributes. Remove and
 * detail requests go to PromoEventClickListener, and card colors come from the session's retail
 * locator settings.
 */
package com.obvomex.ObvoMex.retaillocator.ui.adaptors

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.TextKeyListener
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.startActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.obvomex.ObvoMex.AppSession
import com.obvomex.ObvoMex.R
import com.obvomex.ObvoMex.ecourse.util.Utilities
import com.obvomex.ObvoMex.ecourse.util.preventDoubleClick
import com.obvomex.ObvoMex.ecourse.util.setTintColor
import com.obvomex.ObvoMex.portfoliomgnt.utils.Utils
import com.obvomex.ObvoMex.retaillocator.model.CustomRecurringEventAttributes
import com.obvomex.ObvoMex.retaillocator.model.EventModel
import com.obvomex.ObvoMex.retaillocator.ui.listener.PromoEventClickListener
import com.obvomex.ObvoMex.ui.widget.CircularImageView
import com.obvomex.ObvoMex.ui.widget.RobotoItalicTextView
import com.obvomex.ObvoMex.ui.widget.RobotoMediumTextView
import com.obvomex.ObvoMex.ui.widget.RobotoRegularEditText
import com.obvomex.ObvoMex.ui.widget.RobotoRegularTextView
import com.obvomex.ObvoMex.utils.AppUtils
import com.obvomex.ObvoMex.utils.DateUtils
import com.obvomex.ObvoMex.utils.MySpinner

import java.util.Calendar

/**
 * isFromRegistration picks both the layout and the view ids a holder looks up. A holder only finds
 * views for the mode it was built in, and binding runs with the same flag and uses !! on those
 * views, so the flag has to match between creating and binding a holder.
 */
class EventAdaptor(
    val context: Context,
    var promoEventClickListener : PromoEventClickListener,
    var isFromRegistration : Boolean
): RecyclerView.Adapter<EventAdaptor.MainViewHolder>(), View.OnFocusChangeListener  {

    /**
     * Editors change these models in place rather than copying them. The field starts as an empty
     * list, so the adapter shows no rows until setEvents is called.
     */
    var eventsList : List<EventModel> = ArrayList()
    /**
     * The chosen spinner index is stored as recurring_type: 0 Daily, 1 Weekly, 2 Monthly, 3
     * Yearly, 4 Custom. Index 4 also opens the custom recurrence dialog.
     */
    private val itemsRecurringTypes = arrayOf("Daily", "Weekly", "Monthly", "Yearly", "Custom")

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller has to
     * trigger a refresh after calling it.
     */
    fun setEvents(eventsList : List<EventModel>){
        this.eventsList = eventsList
    }

    /**
     * The holder gets the same flag so it looks up the ids that exist in the layout inflated here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        val view: View
        if(isFromRegistration) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_rl_new_events, parent, false)
        } else{
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_rl_event_list, parent, false)
        }
        return MainViewHolder(view,isFromRegistration)
    }

    /**
     * In registration mode, each widget is bound to the model at this position and user edits are
     * written back into eventsList. Old watchers and listeners are detached before values are set,
     * so that setting values from code does not write into any model. In card mode, the event is
     * only displayed.
     */
    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val eventModelData = eventsList[position]

        if(isFromRegistration) {

            // With exactly one event, Remove is hidden, so the last remaining form cannot be
            // removed from this row.
            if (eventsList.size == 1 && position == 0) {
                holder.tvRemove?.visibility = View.GONE
            } else {
                holder.tvRemove?.visibility = View.VISIBLE
            }

            // With a null key listener, the field ignores typing until onFocusChange gives it a
            // key listener when it gains focus.
            holder.etEventName?.keyListener = null // EditText that does not allow input
            holder.etEventName?.onFocusChangeListener = this // Listen for focus changes
            // A recycled holder still carries the watcher from its previous bind. Detaching it
            // before setText stops this text from being written into the model at the old
            // position.
            holder.nameWatcher?.let { holder.etEventName?.removeTextChangedListener(it) }
            holder.etEventName?.setText(eventModelData.name)

            // Writes the edited name into the model at the position captured when this row was
            // bound.
            val nameWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    eventsList[position].name = s.toString()
                }

            }
            // Kept on the holder so the next bind of this view can detach it.
            holder.nameWatcher = nameWatcher
            holder.etEventName?.addTextChangedListener(nameWatcher)

            holder.etEventUrl?.keyListener = null // EditText that does not allow input
            holder.etEventUrl?.onFocusChangeListener = this // Listen for focus changes
            // Same detach step as for the name, so recycling does not copy this URL into another
            // event.
            holder.urlWatcher?.let { holder.etEventUrl?.removeTextChangedListener(it) }
            holder.etEventUrl?.setText(eventModelData.event_url)

            val urlWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    eventsList[position].event_url = s.toString()

                }

            }
            holder.urlWatcher = urlWatcher
            holder.etEventUrl?.addTextChangedListener(urlWatcher)



            holder.etEventLocation?.keyListener = null // EditText that does not allow input
            holder.etEventLocation?.onFocusChangeListener = this
            // Same detach step as for the name, so the address shown here does not leak into the
            // previous event's model.
            holder.locationWatcher?.let { holder.etEventLocation?.removeTextChangedListener(it) }
            holder.etEventLocation?.setText(eventModelData.address)

            val locationWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    eventsList[position].address = s.toString()
                }

            }
            holder.locationWatcher = locationWatcher
            holder.etEventLocation?.addTextChangedListener(locationWatcher)

            // Detached before setText for the same recycling reason as the other fields.
            holder.descWatcher?.let { holder.etEventDesc?.removeTextChangedListener(it) }
            holder.etEventDesc?.setText(eventModelData.description)
            // Asks the parent not to intercept touches, so the description can scroll inside the
            // scrolling list instead of the list taking the gesture. Returning false still lets
            // the EditText handle the event itself. For ACTION_SCROLL, interception is given back
            // to the parent.
            holder.etEventDesc?.setOnTouchListener { v, event ->
                if (v.id == R.id.etEventDesc) {
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    when (event.action and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_SCROLL -> {
                            v.parent.requestDisallowInterceptTouchEvent(false)
                            return@setOnTouchListener true
                        }
                    }
                }
                false
            }

            // The counter is 500 minus the current length; 120 characters shows "380 Characters
            // left". The counter only reports the number and does not cut the text.
            holder.tvCharCount?.text = "${500 - holder.etEventDesc?.text.toString().length} Characters left"
            val descWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Each edit updates both the model's description and the counter.
                override fun afterTextChanged(s: Editable?) {
                    eventsList[position].description = s.toString()
                    holder.tvCharCount?.text = "${500 - s.toString().length} Characters left"

                }

            }
            holder.descWatcher = descWatcher
            holder.etEventDesc?.addTextChangedListener(descWatcher)


            // A null start_date throws on !!, and so does any formatting failure; both are caught
            // and leave the field empty.
            try {
                holder.tvStartDate?.text   = DateUtils.getFormattedDateWODay(eventModelData.start_date!!)
            } catch (e: Exception) {
                holder.tvStartDate?.text = ""
            }

            // Start and end date fields open the picker with a type string that decides which
            // model field is checked and set.
            holder.tvStartDate?.setOnClickListener {
                showDatePicker(it as RobotoRegularTextView, eventsList[position], "start")
            }

            try {
                holder.tvEndDate?.text   = DateUtils.getFormattedDateWODay(eventModelData.end_date!!)
            } catch (e: Exception) {
                holder.tvEndDate?.text = ""
            }

            holder.tvEndDate?.setOnClickListener {
                showDatePicker(it as RobotoRegularTextView, eventsList[position], "end")
            }

            // setStartTime is called on the model before start_time is read for display; the end
            // time below follows the same order.
            eventModelData.setStartTime()
            holder.tvStartTime?.text = eventModelData.start_time
            holder.tvStartTime?.setOnClickListener {
                showTimePicker(it as RobotoRegularTextView, eventsList[position], "start")
            }

            eventModelData.setEndTime()
            holder.tvEndTime?.text = eventModelData.end_time
            holder.tvEndTime?.setOnClickListener {
                showTimePicker(it as RobotoRegularTextView, eventsList[position], "end")
            }

            // Stays false until the user touches the spinner. This way the setSelection below and
            // the spinner's first automatic callback neither change recurring_type nor open the
            // custom dialog.
            var isSpinnerTouched = false
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, itemsRecurringTypes)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            holder.spEventType?.adapter = adapter
            holder.spEventType?.setOnTouchListener { _, _ ->
                isSpinnerTouched = true
                false
            }
            holder.spEventType?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position1: Int, l: Long) {
                        if(isSpinnerTouched){
                            // Picking "Monthly" stores 2. Picking "Custom" stores 4 and then opens
                            // the dialog for the same model.
                            eventsList[position].recurring_type = position1
                            if(position1 == 4){
                                customEventDataDialog(eventsList[position])
                            }
                        }
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }

            // The listener is removed before setting checked states from code, so doing that does
            // not run the handler below and change is_recurring or reset recurring_type.
            holder.rg_event_recurringtype?.setOnCheckedChangeListener(null)
            // is_recurring must be non-null here, and when it is true, recurring_type must be
            // non-null and within the five spinner entries.
            if(eventModelData.is_recurring!!){
                holder.radioOneTime?.isChecked = false
                holder.radioRecurring?.isChecked = true
                holder.spEventType?.visibility = View.VISIBLE
                // Reset just before setSelection so the callback caused by setSelection is
                // ignored.
                isSpinnerTouched = false
                holder.spEventType?.setSelection(eventModelData.recurring_type!!)
                Utils.setRadioButtonDrawable(context, true, holder.radioRecurring!!)
                Utils.setRadioButtonDrawable(context, false, holder.radioOneTime!!)
            } else {
                holder.radioOneTime?.isChecked = true
                holder.radioRecurring?.isChecked = false
                holder.spEventType?.visibility = View.GONE
                Utils.setRadioButtonDrawable(context, true, holder.radioOneTime!!)
                Utils.setRadioButtonDrawable(context, false, holder.radioRecurring!!)
            }

            // Choosing one-time hides the spinner and resets recurring_type to 0. Choosing
            // recurring only shows the spinner and leaves recurring_type unchanged until the user
            // picks an entry.
            holder.rg_event_recurringtype?.setOnCheckedChangeListener({ group, checkedId ->
                when (checkedId) {
                    R.id.radioOneTime -> {
                        eventsList[position].is_recurring = false
                        holder.spEventType?.visibility = View.GONE
                        eventsList[position].recurring_type = 0
                        Utils.setRadioButtonDrawable(context, true, holder.radioOneTime!!)
                        Utils.setRadioButtonDrawable(context, false, holder.radioRecurring!!)
                    }
                    R.id.radioRecurring -> {
                        eventsList[position].is_recurring = true
                        holder.spEventType?.visibility = View.VISIBLE
                        Utils.setRadioButtonDrawable(context, true, holder.radioRecurring!!)
                        Utils.setRadioButtonDrawable(context, false, holder.radioOneTime!!)
                    }
                }
            })

            holder.costWatcher?.let { holder.etPlanCost?.removeTextChangedListener(it) }
            // Shows a "$ " prefix followed by the amount. A null amount prints as "null", which is
            // replaced by an empty string: amount "25" gives "$ 25", and null gives "$ ".
            holder.etPlanCost?.setText("$ " + (if( eventModelData.amount.toString() != "null" ) eventModelData.amount.toString() else ""))
            val costWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                // Keeps the "$ " prefix in place. If the user deletes it, the text is reset to "$
                // " with the cursor at the end, and the method returns. That setText runs this
                // watcher again, and this time the prefix check passes. Otherwise the first two
                // characters are dropped, so "$ 40" stores "40".
                override fun afterTextChanged(s: Editable?) {
                    try{
                        if(!s.toString().startsWith("$ ")){
                            holder.etPlanCost!!.setText("$ ")
                            holder.etPlanCost!!.setSelection(holder.etPlanCost!!.length())
                            return
                        }

                        if(s.toString().contains("$")){
                            eventsList[position].amount =  s.toString().drop(2)
                        } else {
                            eventsList[position].amount =  s.toString()
                        }

                    } catch (e: Exception){

                    }

                }
            }
            holder.costWatcher = costWatcher
            holder.etPlanCost?.addTextChangedListener(costWatcher)

            // Listener removed before setting states from code, as for the recurrence group.
            holder.rg_event_price?.setOnCheckedChangeListener(null)
            // is_free must be non-null. setText("$ ") runs costWatcher, which stores "" as the
            // amount, so amount is set to null after that call and the null is what stays.
            if(eventModelData.is_free!!){
                holder.radioFree?.isChecked = true
                holder.radioCost?.isChecked = false
                Utils.setRadioButtonDrawable(context, true, holder.radioFree!!)
                Utils.setRadioButtonDrawable(context, false, holder.radioCost!!)
                holder.etPlanCost?.visibility = View.GONE
                holder.etPlanCost!!.setText("$ ")
                eventsList[position].amount = null

            } else {
                holder.radioFree?.isChecked = false
                holder.radioCost?.isChecked = true
                Utils.setRadioButtonDrawable(context, false, holder.radioFree!!)
                Utils.setRadioButtonDrawable(context, true, holder.radioCost!!)
                holder.etPlanCost?.visibility = View.VISIBLE
            }


            // The Free branch follows the same order as the initial state above: clear the text
            // first, then set amount to null.
            holder.rg_event_price?.setOnCheckedChangeListener({ group, checkedId ->
                when (checkedId) {
                    R.id.radioFree -> {
                        eventsList[position].is_free  = true
                        holder.etPlanCost?.visibility = View.GONE
                        holder.etPlanCost!!.setText("$ ")
                        eventsList[position].amount = null
                        Utils.setRadioButtonDrawable(context, true, holder.radioFree!!)
                        Utils.setRadioButtonDrawable(context, false, holder.radioCost!!)
                    }
                    R.id.radioCost -> {
                        eventsList[position].is_free  = false
                        holder.etPlanCost?.visibility = View.VISIBLE
                        Utils.setRadioButtonDrawable(context, false, holder.radioFree!!)
                        Utils.setRadioButtonDrawable(context, true, holder.radioCost!!)
                    }
                }
            })

            // The theme color comes from the session settings as a string for Color.parseColor.
            // Remove passes the model to removedEvent and does nothing else here.
            holder.tvRemove?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))
            holder.tvRemove?.setOnClickListener { promoEventClickListener.removedEvent(eventsList[position]) }

        } else {
            (holder.clMainEventList?.background as GradientDrawable).setStroke(Utilities.convertDpToPx(2), ContextCompat.getColor(context, R.color.et_stroke_color))
            holder.tvEventName?.text = eventModelData.name
            holder.tvEventName?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
            // id must be non-null when the name is tapped.
            holder.tvEventName?.setOnClickListener { promoEventClickListener.eventDetail(eventModelData.id!!)}
            holder.tvEventDesc?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
            // Records which model this holder shows now. The delayed task below checks it so that
            // a holder rebound within the delay does not get the old event's description.
            holder.boundEvent = eventModelData
            // After 1000 ms the description is set. If it takes more than 2 lines, it is cut to 2
            // lines with a "Show More" link in the theme color that uses the listener and the
            // event id.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                if (holder.boundEvent !== eventModelData) return@Runnable
                holder.tvEventDesc?.text = eventModelData.description
                val lineCount = holder.tvEventDesc?.lineCount
                if(lineCount!! > 2){
                    com.obvomex.ObvoMex.ecourse.util.Utils(context).makeTextViewResizableForRLEvent(holder.tvEventDesc as TextView, 2, "Show More", null,AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor, promoEventClickListener, eventModelData.id!!)
                }
            }, 1000)

            holder.tvStartDate1?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))

            // A null start_date or a failed format shows the literal text "null".
            try{
                holder.tvStartDate1?.text = DateUtils.getFormattedDate(eventModelData.start_date!!)
            } catch (e: Exception){
                holder.tvStartDate1?.text = "null"
            }
            holder.tvStartTime1?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))
            // Shows the formatted start time followed by the start-to-end difference in
            // parentheses.
            holder.tvStartTime1?.text = DateUtils.getFormattedTime(eventModelData.start_time) + " (" + DateUtils.getTimeDiff(eventModelData.start_time, eventModelData.end_time) + ")"
            // Linking
            holder.tvWebAdd?.movementMethod = LinkMovementMethod.getInstance()
            // Only a URL starting with "http" is opened with ACTION_VIEW, which also covers
            // "https". A null URL fails the "== true" check and shows the invalid-address toast.
            holder.tvWebAdd?.setOnClickListener(){
                if (eventModelData.event_url?.startsWith("http") == true){
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse(eventModelData.event_url))
                    startActivity(it.context, intent, null)

                } else {
                    Toast.makeText(it.context, "Web address is invalid", Toast.LENGTH_LONG).show()
                }
            }

            holder.tvEventPrice?.setTextColor(Color.parseColor("#4B77D1"))
            // is_free must be non-null. A paid event shows "$ " followed by the amount, and a free
            // one shows "FREE".
            if(!eventModelData?.is_free!!){
                holder.tvEventPrice?.text = "$ " +eventModelData?.amount
            } else {
                holder.tvEventPrice?.text = "FREE"
            }

            // join_events_count must be non-null, and join_events must hold at least as many
            // entries as it reports, up to two. Glide.clear empties avatars that are not loaded,
            // so a recycled card does not keep another event's faces.
            if(eventModelData?.join_events_count!! > 0){
                Glide.with(context)
                    .load(eventModelData.join_events[0].user?.avatar_thumb)
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivUser1!!)

                if(eventModelData?.join_events_count!! > 1){
                    Glide.with(context)
                        .load(eventModelData.join_events[1].user?.avatar_thumb)
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivUser2!!)
                } else {
                    Glide.clear(holder.ivUser2!!)
                }
            } else {
                Glide.clear(holder.ivUser1!!)
                Glide.clear(holder.ivUser2!!)
            }

            // Exactly 1 uses "Person"; any other count, including 0, uses "People".
            if(eventModelData?.join_events_count!! == 1){
                holder.tvPersonAttending?.text = eventModelData?.join_events_count.toString() +" Person Attending"
            } else {
                holder.tvPersonAttending?.text = eventModelData?.join_events_count.toString() +" People Attending"
            }
            holder.tvPersonAttending?.setTextColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.cardTextColor))

        }
    }

    /**
     * Counts rows from whatever list setEvents last set.
     */
    override fun getItemCount(): Int {
        return eventsList.size
    }

    /**
     * Looks up views only for the layout of its mode; the other group of fields stays null. The
     * watcher fields let the next bind detach this view's old watchers, and boundEvent guards the
     * delayed description update.
     */
    class MainViewHolder(itemView: View, isFromRegistration : Boolean): RecyclerView.ViewHolder(itemView) {
        var etEventName: RobotoRegularEditText?=null
        var etEventUrl: RobotoRegularEditText?=null
        var etEventLocation: RobotoRegularEditText?=null
        var etEventDesc: RobotoRegularEditText?=null
        var tvStartDate: RobotoRegularTextView?=null
        var tvCharCount: RobotoItalicTextView?=null
        var tvEndDate: RobotoRegularTextView?=null
        var tvStartTime: RobotoRegularTextView?=null
        var tvEndTime: RobotoRegularTextView?=null
        var spEventType: MySpinner?=null
        var etPlanCost: RobotoRegularEditText?=null
        var tvRemove: RobotoMediumTextView?=null
        var rg_event_price: RadioGroup?=null
        var radioFree: AppCompatRadioButton?=null
        var radioCost: AppCompatRadioButton?=null
        var rg_event_recurringtype: RadioGroup?=null
        var radioOneTime: AppCompatRadioButton?=null
        var radioRecurring: AppCompatRadioButton?=null
        var clMainEventList : ConstraintLayout? = null
        var tvEventName : RobotoMediumTextView ? = null
        var tvEventPrice : RobotoMediumTextView ? = null
        var tvEventDesc : RobotoRegularTextView ? = null
        var tvStartDate1 : RobotoMediumTextView ? = null
        var tvStartTime1 : RobotoMediumTextView ? = null
        var tvWebAdd : RobotoRegularTextView ? = null
        var clPersonAttending : ConstraintLayout ? = null
        var ivUser1 : CircularImageView ? = null
        var ivUser2 : CircularImageView ? = null
        var tvPersonAttending : RobotoMediumTextView ? = null
        var nameWatcher : TextWatcher? = null
        var urlWatcher : TextWatcher? = null
        var locationWatcher : TextWatcher? = null
        var descWatcher : TextWatcher? = null
        var costWatcher : TextWatcher? = null
        var boundEvent : EventModel? = null

        init {
            if(isFromRegistration) {
                etEventName = itemView.findViewById(R.id.etEventName) as RobotoRegularEditText
                etEventUrl = itemView.findViewById(R.id.etEventUrl) as RobotoRegularEditText
                etEventLocation = itemView.findViewById(R.id.etEventLocation) as RobotoRegularEditText
                etEventDesc = itemView.findViewById(R.id.etEventDesc) as RobotoRegularEditText
                tvStartDate = itemView.findViewById(R.id.tvStartDate) as RobotoRegularTextView
                tvCharCount = itemView.findViewById(R.id.tvCharCount) as RobotoItalicTextView
                tvEndDate = itemView.findViewById(R.id.tvEndDate) as RobotoRegularTextView
                tvStartTime = itemView.findViewById(R.id.tvStartTime) as RobotoRegularTextView
                tvEndTime = itemView.findViewById(R.id.tvEndTime) as RobotoRegularTextView
                spEventType = itemView.findViewById(R.id.spEventType) as MySpinner
                etPlanCost = itemView.findViewById(R.id.etPlanCost) as RobotoRegularEditText
                tvRemove = itemView.findViewById(R.id.tvRemove) as RobotoMediumTextView
                rg_event_price = itemView.findViewById(R.id.rg_event_price) as RadioGroup
                radioFree = itemView.findViewById(R.id.radioFree) as AppCompatRadioButton
                radioCost = itemView.findViewById(R.id.radioCost) as AppCompatRadioButton
                rg_event_recurringtype = itemView.findViewById(R.id.rg_event_recurringtype) as RadioGroup
                radioOneTime = itemView.findViewById(R.id.radioOneTime) as AppCompatRadioButton
                radioRecurring = itemView.findViewById(R.id.radioRecurring) as AppCompatRadioButton
            } else {
               clMainEventList = itemView.findViewById(R.id.clMainEventList) as ConstraintLayout
               tvEventName = itemView.findViewById(R.id.tvEventNameList) as RobotoMediumTextView
               tvEventPrice = itemView.findViewById(R.id.tvEventPriceList) as RobotoMediumTextView
               tvEventDesc = itemView.findViewById(R.id.tvEventDescList) as RobotoRegularTextView
               tvStartDate1 = itemView.findViewById(R.id.tvStartDateList) as RobotoMediumTextView
               tvStartTime1 = itemView.findViewById(R.id.tvStartTimeList) as RobotoMediumTextView
               tvWebAdd = itemView.findViewById(R.id.tvWebAddList) as RobotoRegularTextView
               clPersonAttending = itemView.findViewById(R.id.clPersonAttending) as ConstraintLayout
               ivUser1 = itemView.findViewById(R.id.ivUser1) as CircularImageView
               ivUser2 = itemView.findViewById(R.id.ivUser2) as CircularImageView
               tvPersonAttending = itemView.findViewById(R.id.tvPersonAttending) as RobotoMediumTextView
            }
        }
    }


    /**
     * Opens a date picker on today with past dates blocked. The month the picker gives starts at
     * 0, so 1 is added, and month and day are padded to two digits. For day 5 and month index 2,
     * the text view shows "03/05/year" while the model stores "05-03-year". "start" and "end" keep
     * start no later than end through DateUtils.compareDates. "custom" only updates the text view,
     * which the custom dialog reads when Done is pressed.
     */
    private fun showDatePicker(textView: RobotoRegularTextView, eventModel: EventModel, type : String) {
        val datePickerDialog: DatePickerDialog
        val dateD: Int
        val dateM: Int
        val dateY: Int

        val c = Calendar.getInstance()
        dateY = c.get(Calendar.YEAR)
        dateM = c.get(Calendar.MONTH)
        dateD = c.get(Calendar.DATE)

        datePickerDialog = DatePickerDialog(context, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(
                view: DatePicker, year: Int,
                month: Int, day: Int) {
                val mm = (month + 1).toString().run {
                    if (toInt() < 10) {
                        "0$this"
                    } else this
                }

                val dd = day.toString().run {
                    if (toInt() < 10) {
                        "0$this"
                    } else this
                }

                var date = mm + "/" + dd + "/" + year

                var stringDate = dd + "-" + mm + "-" + year

                // A start date is accepted without a check when there is no end date yet.
                // Otherwise compareDates(start, end) must return true.
                if(type == "start"){
                    if(eventModel.end_date.isNullOrEmpty() || eventModel.end_date!!.isEmpty()){
                        textView.text = date
                        eventModel.start_date = stringDate
                    } else {
                        val isValidDate = DateUtils.compareDates(stringDate, eventModel.end_date)
                        if(isValidDate){
                            textView.text = date
                            eventModel.start_date = stringDate
                        } else{
                            AppUtils.showToast(context, "End date should be greater than start date")
                        }
                    }
                } else if(type == "end"){
                    // An end date needs a start date first, and it is checked the same way with
                    // the arguments in start, end order.
                    if(eventModel.start_date.isNullOrEmpty() || eventModel.start_date!!.isEmpty()){
                        AppUtils.showToast(context, "Please select start date first")
                    } else {
                        val isValidDate = DateUtils.compareDates(eventModel.start_date, stringDate)
                        if(isValidDate){
                            textView.text = date
                            eventModel.end_date = stringDate
                        } else{
                            AppUtils.showToast(context, "End date should be greater than start date")
                        }
                    }
                } else if(type == "custom") {
                    textView.text = date
                }

            }
        }, dateY, dateM, dateD)
        // minDate is the current moment, so days before today cannot be picked.
        datePickerDialog.datePicker.minDate = c.time.time
        datePickerDialog.show()
    }

    /**
     * Opens a time picker in 12-hour mode starting at the current time, and formats the choice as
     * "hh:mm AM/PM". hourOfDay 0 becomes 12 AM, 12 becomes 12 PM, and 15:07 becomes "03:07 PM".
     * Any type other than "start" is handled as the end time, which needs a start time first. Both
     * paths check the pair with DateUtils.compareTime before changing the model.
     */
    private fun showTimePicker(textView: RobotoRegularTextView, eventModel: EventModel, type : String){
        val timePickerDialog: TimePickerDialog
        val c = Calendar.getInstance()
        val dateH = c.get(Calendar.HOUR_OF_DAY)
        val dateM = c.get(Calendar.MINUTE)

        timePickerDialog = TimePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
            object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {

                    // Hours 0 and 12 become 12; any other hour is taken mod 12, so 13 to 23 give 1
                    // to 11.
                    val nHour = if (hourOfDay == 0 || hourOfDay == 12) 12.toString() else (hourOfDay % 12).toString()

                    val hour = nHour.toLong().run {
                        if (this < 10) {
                            "0$this"
                        } else this.toString()
                    }

                    val min = minute.toString().run {
                        if (this.toInt() < 10) "0$this" else this
                    }

                    // Any hourOfDay below 12 is AM, so midnight (0) shows as "12:xx AM".
                    val aMPM = if (hourOfDay < 12) "AM" else "PM"
                    val timeSet = "$hour:$min $aMPM"

                    if(type == "start"){
                        if(eventModel.end_time.isNullOrEmpty() || eventModel.end_time!!.isEmpty()){
                            textView.text = timeSet
                            eventModel.start_time = timeSet
                        } else{
                            val isValidTime = DateUtils.compareTime(timeSet, eventModel.end_time)
                            if(isValidTime){
                                textView.text = timeSet
                                eventModel.start_time = timeSet
                            } else {
                                AppUtils.showToast(context, "End time should be greater than start time")
                            }
                        }
                    } else {
                        if(eventModel.start_time.isNullOrEmpty() || eventModel.start_time!!.isEmpty()){
                            AppUtils.showToast(context, "Please select start time first")
                        } else {
                            val isValidTime = DateUtils.compareTime(eventModel.start_time, timeSet)
                            if(isValidTime){
                                textView.text = timeSet
                                eventModel.end_time = timeSet
                            } else {
                                AppUtils.showToast(context, "End time should be greater than start time")
                            }
                        }
                    }
                }
            }, dateH, dateM, false)

        // The buttons are only available after show(), so their backgrounds are made transparent
        // after the dialog is displayed.
        timePickerDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        timePickerDialog.show()
        timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            ?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            ?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    }

    /**
     * Edits the event's custom recurrence settings in a dialog that cannot be closed by back or by
     * touching outside, so it only closes through Done or Cancel. The radio button tags hold the
     * never_ending value that Done reads from the checked button: true for Never, false for On.
     */
    private fun customEventDataDialog(eventModel: EventModel){
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.dialog_rl_custom_event)

        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val spRepeat : MySpinner? = dialog.findViewById(R.id.spRepeat)
        val rvWeeks : RecyclerView = dialog.findViewById(R.id.rvWeeks)
        val tvRepeatOn : RobotoMediumTextView = dialog.findViewById(R.id.tvRepeatOn)
        val rgEndsOn : RadioGroup = dialog.findViewById(R.id.rgEndsOn)
        val rbNever : AppCompatRadioButton = dialog.findViewById(R.id.rbNever)
        val rbOn : AppCompatRadioButton = dialog.findViewById(R.id.rbOn)
            rbNever.tag = true
            rbOn.tag = false
        val tvEndOnDate : RobotoRegularTextView = dialog.findViewById(R.id.tvEndOnDate)
        val tvCancel : RobotoMediumTextView? = dialog.findViewById(R.id.tvCancel)
        val tvDone : RobotoMediumTextView = dialog.findViewById(R.id.tvDone)

        tvDone.setTintColor(Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor))

        var enabledColor = Color.parseColor(AppSession.getInstance().obvoMexClient.retail_locator_setting.themeColor)
        var disabledColor = ContextCompat.getColor(context, R.color.light_grey)
        val colorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            ),
            intArrayOf(
                enabledColor,
                disabledColor
            )
        )

        rbNever.buttonTintList = colorStateList
        rbOn.buttonTintList = colorStateList

        // When attributes already exist, this is the model's own day_of_week list, not a copy, so
        // toggling days changes the model's list directly.
        var selectedDaysOfWeek = ArrayList<Int>()
        // New attributes get defaults. Existing ones with no end date get today's date, so the
        // end-date field has something to show.
        if(eventModel.custom_recurring_event == null) {
            eventModel.custom_recurring_event = CustomRecurringEventAttributes()
            setDefaultCustomEvent(eventModel)
        }else {
            selectedDaysOfWeek = eventModel.custom_recurring_event?.day_of_week!!
            if(eventModel.custom_recurring_event?.recurring_event_end_date.isNullOrEmpty()){
                eventModel.custom_recurring_event?.recurring_event_end_date = DateUtils.getFormattedDateNormalFormat(DateUtils.getTodayDate())
            }
        }

        // Counts callbacks so the first one, which comes from the initial selection, does not
        // clear the days. Weekly (1) shows the weekday picker. Daily, Monthly and Yearly hide it
        // and clear the chosen days.
        var spinnerSelectionCount = 0
        val itemsRepeatTypes = arrayOf("Daily", "Weekly", "Monthly", "Yearly")
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, itemsRepeatTypes)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spRepeat?.adapter = adapter

        spRepeat?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // the first callback comes from the initial selection, not from the user
                if(++spinnerSelectionCount > 1){
                    when(position){
                        1 -> {
                            tvRepeatOn.visibility = View.VISIBLE
                            rvWeeks.visibility    = View.VISIBLE
                        }
                        0, 2, 3 ->{
                            tvRepeatOn.visibility = View.GONE
                            rvWeeks.visibility    = View.GONE
                            selectedDaysOfWeek.clear()
                        }
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}

        })

        // recurring_type must be non-null and within these four entries (0 to 3).
        spRepeat?.setSelection(eventModel.custom_recurring_event?.recurring_type!!)

        // The first selection callback is skipped, so the initial visibility of the weekday picker
        // is set here.
        if(eventModel.custom_recurring_event?.recurring_type!! == 1){
            tvRepeatOn.visibility = View.VISIBLE
            rvWeeks.visibility    = View.VISIBLE
        } else {
            selectedDaysOfWeek.clear()
        }


        // Tapping a weekday adds it to the list or removes it if already there, then redraws.
        // setWeekday gives the adapter this same list, so the adapter sees each change.
        val adapterWeeks = WeekdayAdaptor(context, { weekday ->        // Recyclerview Adapter Onclick method
            if (weekday != null) {
                if (selectedDaysOfWeek.contains(weekday)) {
                    selectedDaysOfWeek.remove(weekday)
                } else {
                    selectedDaysOfWeek.add(weekday)
                }
                rvWeeks.adapter?.notifyDataSetChanged()
            }
        })
        rvWeeks.adapter = adapterWeeks
        adapterWeeks.setWeekday(selectedDaysOfWeek)

        // A null or unparsable end date leaves the field empty.
        try {
            tvEndOnDate.text = DateUtils.getFormattedDateWODay(eventModel.custom_recurring_event?.recurring_event_end_date)
        } catch (e : Exception){
            tvEndOnDate?.text = ""
        }

        // The "custom" picker only changes this text; the model is updated from it when Done is
        // pressed.
        tvEndOnDate?.setOnClickListener {
            showDatePicker(it as RobotoRegularTextView, eventModel, "custom")
        }

        // Never greys out and disables the end-date field; On enables it with the normal
        // background.
        rgEndsOn?.setOnCheckedChangeListener({ group, checkedId ->
            when (checkedId) {
                R.id.rbNever -> {
                    tvEndOnDate.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_stroke_rounded_greyout))
                    tvEndOnDate.isEnabled = false
                    Utils.setRadioButtonDrawable(context, true, rbNever)
                    Utils.setRadioButtonDrawable(context, false, rbOn)
                }
                R.id.rbOn -> {
                    tvEndOnDate.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_stroke_rounded_grey))
                    tvEndOnDate.isEnabled = true
                    Utils.setRadioButtonDrawable(context, true, rbOn)
                    Utils.setRadioButtonDrawable(context, false, rbNever)

                }

            }
        })

        // never_ending must be non-null. The listener above is already attached, so these checked
        // changes also run it, and both set the same state.
        if(eventModel.custom_recurring_event?.never_ending!!){
            rbNever.isChecked = true
            rbOn.isChecked = false
            Utils.setRadioButtonDrawable(context, true, rbNever)
            Utils.setRadioButtonDrawable(context, false, rbOn)
            tvEndOnDate.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_stroke_rounded_greyout))
            tvEndOnDate.isEnabled = false
        } else {
            rbNever.isChecked = false
            rbOn.isChecked = true
            Utils.setRadioButtonDrawable(context, false, rbNever)
            Utils.setRadioButtonDrawable(context, true, rbOn)
            tvEndOnDate.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_stroke_rounded_grey))
            tvEndOnDate.isEnabled = true
        }

        // Weekly requires at least one day: with none, a toast is shown and the dialog stays open.
        // Other types clear the days. never_ending is read from the checked button's tag. A
        // never-ending event gets an empty end date; otherwise the shown date is converted to the
        // stored format.
        tvDone.setOnClickListener({
            it.preventDoubleClick()
            eventModel.custom_recurring_event?.recurring_type = spRepeat!!.selectedItemPosition
            if(eventModel.custom_recurring_event?.recurring_type == 1){
                if(selectedDaysOfWeek.isEmpty()){
                    AppUtils.showToast(context, "Please select any day to continue.")
                    return@setOnClickListener
                } else{
                    eventModel.custom_recurring_event?.day_of_week = selectedDaysOfWeek
                }
            } else{
                eventModel.custom_recurring_event?.day_of_week?.clear()
            }
            eventModel.custom_recurring_event?.never_ending = rgEndsOn.findViewById<RadioButton>(rgEndsOn.checkedRadioButtonId).getTag() as Boolean?

            if(eventModel.custom_recurring_event?.never_ending!!){
                eventModel.custom_recurring_event?.recurring_event_end_date = "" // reset this date empty
            } else {
                eventModel.custom_recurring_event?.recurring_event_end_date = DateUtils.getFormattedDateNormalFormat(tvEndOnDate.text.toString())
            }
            dialog.dismiss()
        })

        // Attributes without an id are reset to defaults on Cancel, so an unsaved custom setup is
        // discarded. Attributes with an id are left as they are.
        tvCancel!!.setOnClickListener({
            it.preventDoubleClick()
            if(eventModel.custom_recurring_event?.id == null){
                setDefaultCustomEvent(eventModel)
            }
            dialog.dismiss()
        })
        dialog.show()
    }

    /**
     * Sets Daily, not never-ending, an end date equal to the event's start_date or today if there
     * is none, _destroy false, and an empty day list. It does nothing when custom_recurring_event
     * is null.
     */
    private fun setDefaultCustomEvent(model: EventModel) {
        model.custom_recurring_event?.apply {
            this.recurring_type = 0
            this.never_ending = false
            this.recurring_event_end_date = if(model.start_date.isNullOrEmpty()) DateUtils.getFormattedDateNormalFormat(DateUtils.getTodayDate()) else model.start_date
            this._destroy = false
            this.day_of_week = ArrayList()
        }
    }

    /**
     * Registered only on EditTexts, so the cast holds. Gaining focus allows typing with no
     * automatic capitalization and shows the whole text. Losing focus removes the key listener and
     * truncates long text with an ellipsis at the end.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val editText = view as EditText
        if (hasFocus) {
            editText.ellipsize = null // No truncation while editing
            editText.keyListener = TextKeyListener(TextKeyListener.Capitalize.NONE, false) // Reset to normal input
        } else {
            editText.keyListener = null // Prevent input
            editText.ellipsize = TextUtils.TruncateAt.END
        }
    }

}
