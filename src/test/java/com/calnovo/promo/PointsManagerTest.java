/*
 * Checks the three buttons of the VIP dialog. tap shows a fresh dialog, presses one button and
 * requires the dialog to be closed. The tests then look at started activities, toasts, the VIP
 * flag and the OfferWall balance. The balance is shared between tests, so each test leaves it at
 * zero.
 */
package com.calnovo.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calnovo.dtytx.R;

import offerwall.OfferWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsManagerTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and prefs.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    private Dialog tap(int button) {
        new PointsManager(activity).showVipDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void eachButtonOfTheVipDialogDoesItsPart() {
        tap(R.id.cancle_btn);
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(R.id.hide_btn);
        assertEquals(OfferWall.ACTION_SHOW, shadowOf(activity).getNextStartedActivity().getAction());

        // With no points awarded the shortfall is the whole price, so the toast names VIP_PRICE
        // and the flag stays unset.
        tap(R.id.ok_btn);
        assertEquals("积分不足，还差" + PointsManager.VIP_PRICE + "积分", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("openvip_save_success", false));
    }

    @Test
    public void enoughPointsOpenTheVipAndSpendItsPrice() {
        OfferWall.award(PointsManager.VIP_PRICE + 5);
        tap(R.id.ok_btn);
        assertTrue(prefs.getBoolean("openvip_save_success", false));
        assertEquals(5, OfferWall.queryPoints());
        // Spending the 5 left over returns the balance to zero, which the other test's shortfall
        // toast relies on.
        OfferWall.spendPoints(5);
    }
}
