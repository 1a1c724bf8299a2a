/*
 * Keeps a list of DropDownItem, the picked item and the shown text behind one TextView. A tap
 * opens either an AlertDialog single-choice list or a DatePickerDialog, depending on the mode.
 * Every setter updates text and then calls show, which puts the hint in place whenever text is
 * empty. A list pick updates each item's selected flag and the field, then calls the selection
 * listener; a date pick stores a display form and a request form. Items should be loaded with
 * setAllTags before setText, since setText matches against the current items.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.DropDownItem;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.FontManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A form field that is picked rather than typed: one item of a list (country, state, quantity, a
 * contribution), a date (birth date), or a gender. It shows its hint until something is picked.
 * The mode comes from the layout's dropDownMode attribute; a field given a latest date is a date
 * field.
 */
public class MultipleSelectedDropDownListLable extends FrameLayout {

    /** Told when the list opens (true) and closes (false). */
    public interface DropDownTopBtnCallBack {
        void isDropDownTopBtnClicked(boolean isDropDownShowing);
    }

    /** Told the item picked. */
    public interface SingleObjectSelectionListener {
        void onDropDownObjectSelected(DropDownItem dropDownItem);
    }

    /**
     * These match the dropDownMode attribute's values. Gender mode fills the items from a string
     * array when the view is built.
     */
    private static final int MODE_LIST = 0, MODE_DATE = 1, MODE_GENDER = 2;
    private static final String REQUEST_DATE_FORMAT = DateUtils.USER_BIRTHDATE_FORMAT;
    private static final String DISPLAY_DATE_FORMAT = DateUtils.BLOCKED_USER_ALERT_DATE_FORMAT;

    private final TextView valueView;
    private int mode;
    private final List<DropDownItem> items = new ArrayList<>();
    private DropDownItem selectedItem;
    private String text = "";
    /**
     * The request form of the date, null until a date is picked or given with two arguments.
     */
    private String requestDateValue;
    private String hintText;
    private Date maxDate;
    private SingleObjectSelectionListener selectionListener;
    private DropDownTopBtnCallBack topButtonCallBack;

    public MultipleSelectedDropDownListLable(Context context) {
        this(context, null);
    }

    public MultipleSelectedDropDownListLable(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleSelectedDropDownListLable);
            // Without attrs, as for a view made in code, the mode stays list and there is no hint
            // until setHintText.
            mode = a.getInt(R.styleable.MultipleSelectedDropDownListLable_dropDownMode, MODE_LIST);
            hintText = a.getString(R.styleable.MultipleSelectedDropDownListLable_android_hint);
            a.recycle();
        }
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER_VERTICAL);
        // A 40dp minimum height in pixels: at density 3.0 this is 120 px.
        valueView.setMinHeight((int) (40 * context.getResources().getDisplayMetrics().density));
        valueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
        valueView.setOnClickListener(v -> open());
        addView(valueView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mode == MODE_GENDER) {
            String[] names = context.getResources().getStringArray(R.array.gender_names);
            for (String name : names) {
                // Each gender name serves as both label and value.
                items.add(new DropDownItem(name, name));
            }
        }
        show();
    }

    public void setSingleObjectSelectionListener(SingleObjectSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setDropDownSelectedTextListener(DropDownTopBtnCallBack callBack) {
        this.topButtonCallBack = callBack;
    }

    /**
     * Replaces the items and clears any pick. multipleSelection is not read, so picking stays
     * single; null tags leave an empty list, which open() skips.
     */
    public void setAllTags(List<DropDownItem> tags, boolean multipleSelection) {
        items.clear();
        if (tags != null) {
            items.addAll(tags);
        }
        selectedItem = null;
        text = "";
        show();
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        show();
    }

    public void setText(String text) {
        // Null becomes "". The last item whose label equals the text is selected; with no match
        // selectedItem stays null and getSingleSelectionValue returns the text itself.
        this.text = text != null ? text : "";
        selectedItem = null;
        for (DropDownItem item : items) {
            if (this.text.equals(item.getLabel())) {
                selectedItem = item;
            }
        }
        show();
    }

    /** The value shown (the picked item's label, or the date or gender shown); "" before a pick. */
    public String getText() {
        return text;
    }

    public void setSigleSelectionValue(DropDownItem item) {
        selectedItem = item;
        // A null item or label empties the text, so the hint shows.
        text = item != null && item.getLabel() != null ? item.getLabel() : "";
        show();
    }

    /** The picked item's value (what a request sends); "" before a pick. */
    public String getSingleSelectionValue() {
        if (selectedItem != null && selectedItem.getValue() != null) {
            return selectedItem.getValue();
        }
        // Falls back to the text: "" before any pick, or the text from setText when no item
        // matched.
        return text;
    }

    public void setDatePickerValue(String displayValue) {
        setDatePickerValue(displayValue, null);
    }

    public void setDatePickerValue(String displayValue, String requestValue) {
        text = displayValue != null ? displayValue : "";
        // The one-argument overload passes null here, so getRequestDatePickerValve then returns
        // the display text.
        requestDateValue = requestValue;
        show();
    }

    public String getDatePickerValve() {
        return text;
    }

    /** The picked date as requests send it (MM/dd/yyyy); the shown value when none was given. */
    public String getRequestDatePickerValve() {
        return requestDateValue != null ? requestDateValue : text;
    }

    public void setMaxDateForDatePicker(Date maxDate) {
        this.maxDate = maxDate;
        // Switches to date mode for good; open() then ignores any list items.
        mode = MODE_DATE;
    }

    public void setSingleValueLableFontType(String fontPath) {
        // Strips a leading "font/" before FontManager looks the font up, so "font/bold.ttf"
        // becomes "bold.ttf".
        String file = fontPath.startsWith("font/") ? fontPath.substring("font/".length()) : fontPath;
        valueView.setTypeface(FontManager.getTypeface(getContext(), file));
    }

    public void setMargin(int left, int top, int right, int bottom) {
        // Only applies when the parent's params carry margins; otherwise nothing changes.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).setMargins(left, top, right, bottom);
            requestLayout();
        }
    }

    private void show() {
        // Clearing the text lets the TextView show its hint.
        if (TextUtils.isEmpty(text)) {
            valueView.setText(null);
            valueView.setHint(hintText);
        } else {
            valueView.setText(text);
        }
    }

    private void open() {
        if (!isEnabled()) {
            return;
        }
        if (mode == MODE_DATE) {
            openDatePicker();
            return;
        }
        // An empty list opens nothing and does not call the top callback.
        if (items.isEmpty()) {
            return;
        }
        if (topButtonCallBack != null) {
            topButtonCallBack.isDropDownTopBtnClicked(true);
        }
        String[] labels = new String[items.size()];
        // -1 leaves no row checked; equals against selectedItem marks the current pick.
        int checked = -1;
        for (int i = 0; i < items.size(); i++) {
            labels[i] = items.get(i).getLabel();
            if (items.get(i).equals(selectedItem)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(hintText)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    DropDownItem item = items.get(which);
                    for (DropDownItem other : items) {
                        // Only the tapped item ends up selected; all others are cleared.
                        other.setSelected(other == item);
                    }
                    setSigleSelectionValue(item);
                    dialog.dismiss();
                    // The listener runs after the field is updated, so it can read getText and
                    // getSingleSelectionValue.
                    if (selectionListener != null) {
                        selectionListener.onDropDownObjectSelected(item);
                    }
                })
                .setOnDismissListener(dialog -> {
                    // Runs on every dismiss, whether after a pick or after Back or an outside tap,
                    // so each true is followed by false.
                    if (topButtonCallBack != null) {
                        topButtonCallBack.isDropDownTopBtnClicked(false);
                    }
                })
                .show();
    }

    private void openDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        try {
            // The picker opens on the stored request date when it parses, and on today otherwise.
            if (!TextUtils.isEmpty(requestDateValue)) {
                calendar.setTime(new SimpleDateFormat(REQUEST_DATE_FORMAT, Locale.US).parse(requestDateValue));
            }
        } catch (Exception ignored) {
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // DatePicker gives a 0-based month, which Calendar.set expects. Both forms are
            // formatted from the same instant in Locale.US, so they do not follow the device
            // language.
            picked.set(year, month, day);
            setDatePickerValue(new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US).format(picked.getTime()),
                    new SimpleDateFormat(REQUEST_DATE_FORMAT, Locale.US).format(picked.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (maxDate != null) {
            // Days after maxDate cannot be picked.
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        dialog.show();
    }
}
