/*
 * Checks that each way out of the exit dialog closes it and does its own part. exitThrough opens
 * the dialog over a fresh activity, checks its message, presses a button or touches outside, and
 * returns the activity's finishing and moved-to-back state as one string to compare.
 */
package com.calnovo.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calnovo.dtytx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogHelperTest {

    /** Shows the exit dialog over a new activity and takes the given way out (0: outside). */
    private static String exitThrough(int button) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ExitDialogHelper.showExitDialog(activity);
        // Idling runs the dialog's posted show work before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("\r\n您确定要退出游戏吗？", ((TextView) dialog.findViewById(R.id.msg_content)).getText().toString());
        if (button == 0) {
            // 0 is not used as a view id here, so it means a touch outside the dialog at (-50,
            // -50).
            dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        } else {
            dialog.findViewById(button).performClick();
        }
        assertFalse(dialog.isShowing());
        return "finishing=" + activity.isFinishing() + " back=" + shadowOf(activity).isTaskMovedToBack();
    }

    @Test
    public void eachWayOutDoesItsPart() {
        // ok finishes the activity, hide only moves the task back, and cancel and an outside touch
        // do neither.
        assertEquals("finishing=true back=false", exitThrough(R.id.ok_btn));
        assertEquals("finishing=false back=true", exitThrough(R.id.hide_btn));
        assertEquals("finishing=false back=false", exitThrough(R.id.cancle_btn));
        assertEquals("finishing=false back=false", exitThrough(0));
    }
}
