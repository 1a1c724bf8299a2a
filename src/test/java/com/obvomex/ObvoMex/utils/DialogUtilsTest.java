/*
 * Shows the leave-group confirmation from DialogUtils on a running activity and checks its message
 * and second button, then presses that button and checks that the listener got the dialog's and
 * the button's tags and that the dialog is gone.
 */
package com.obvomex.ObvoMex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.obvomex.ObvoMex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /** The leave-group question tells its listener which button was pressed, by the button's tag. */
    @Test
    public void leaveGroupConfirmationReportsThePressedButton() {
        // setup() runs the activity to resumed, so the fragment manager can commit the dialog.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The lambda can only capture effectively final locals, so it writes the two tags into
        // this array.
        String[] action = new String[2];

        DialogUtils.showForumGroupLeaveConformation(activity, (dialogTag, buttonTag) -> {
            action[0] = dialogTag;
            action[1] = buttonTag;
        });
        // Runs the queued main-thread work so the dialog fragment is added and its view created
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment");
        ViewGroup buttons = dialog.getView().findViewById(R.id.utils_dialog_buttons);
        assertEquals(activity.getString(R.string.message_leave_group),
                ((TextView) dialog.getView().findViewById(R.id.utils_dialog_message)).getText().toString());
        View cancel = buttons.getChildAt(1);
        assertEquals(activity.getString(R.string.cancel), ((TextView) cancel).getText().toString());

        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ButtonDialogFragment", action[0]);
        assertEquals("cancel", action[1]);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("ButtonDialogFragment"));
    }
}
