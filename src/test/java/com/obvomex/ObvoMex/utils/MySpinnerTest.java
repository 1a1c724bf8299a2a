/*
 * Lays out a MySpinner with two items on a running activity and clears the count of selection
 * calls made while it settles, then selects the shown position again and expects the listener to
 * be called exactly once.
 */
package com.obvomex.ObvoMex.utils;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySpinnerTest {

    /** Reselecting the item already shown reaches the listener, once. */
    @Test
    public void reselectingTheShownItemIsReported() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MySpinner spinner = new MySpinner(activity);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, new String[]{"a", "b"}));
        activity.setContentView(spinner);
        int[] calls = {0};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { calls[0]++; }
            @Override public void onNothingSelected(AdapterView<?> parent) { }
        });
        // Measuring and laying out the spinner, then idling the looper, lets any selection it
        // reports on first layout arrive before the count is cleared.
        spinner.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        spinner.layout(0, 0, 300, 100);
        shadowOf(Looper.getMainLooper()).idle();
        calls[0] = 0;

        // Position 0 is already shown; a stock Spinner skips its listener when the position does
        // not change, and the assertion expects MySpinner to call it anyway.
        spinner.setSelection(0, false);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls[0]);
    }
}
