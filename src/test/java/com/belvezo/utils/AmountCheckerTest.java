/*
 * Tests AmountChecker's checks on the red packet form. Each check returns true when it refuses a
 * value and then shows the reason in an alert dialog. shownMessage reads that dialog's message, or
 * returns null when no dialog has been shown.
 */
package com.belvezo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** The red packet form's limits: the count range, the total and the share of each packet. */
@RunWith(RobolectricTestRunner.class)
public class AmountCheckerTest {

    /**
     * A plain started activity that hosts the alert dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String shownMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void countsOutsideTheRangeAreRefusedWithTheRange() {
        // Both ends, 1 and 100, are inside the range and accepted without a dialog, while 0 and
        // 101 are refused.
        assertFalse(AmountChecker.checkNumberRange(1, 1, 100, activity));
        assertFalse(AmountChecker.checkNumberRange(100, 1, 100, activity));
        assertNull(shownMessage());
        assertTrue(AmountChecker.checkNumberRange(101, 1, 100, activity));
        assertEquals("红包个数须在1到100个之间", shownMessage());
        assertTrue(AmountChecker.checkNumberRange(0, 1, 100, activity));
    }

    @Test
    public void theShareOfEachPacketIsRoundedDownBeforeTheMinimum() {
        // 1.00 split three ways is 0.33 each, under 0.34, so it is refused; 1.02 gives exactly
        // 0.34 and passes.
        assertTrue(AmountChecker.checkAverageAmount(new BigDecimal("1.00"), 3, new BigDecimal("0.34"), activity));
        assertEquals("单个红包金额不能低于0.34元", shownMessage());
        assertFalse(AmountChecker.checkAverageAmount(new BigDecimal("1.02"), 3, new BigDecimal("0.34"), activity));
    }

    @Test
    public void aShareExactlyAtTheMinimumIsAccepted() {
        // 0.30 over three is exactly 0.10, the minimum, so it passes with no dialog.
        assertFalse(AmountChecker.checkAverageAmount(new BigDecimal("0.30"), 3, new BigDecimal("0.10"), activity));
        assertNull(shownMessage());
    }

    @Test
    public void aTotalBelowTheMinimumIsRefused() {
        // A total equal to the minimum passes; 0.99 is under 1.00 and is refused.
        assertFalse(AmountChecker.checkAmount(new BigDecimal("1.00"), new BigDecimal("1.00"), activity));
        assertTrue(AmountChecker.checkAmount(new BigDecimal("0.99"), new BigDecimal("1.00"), activity));
        assertEquals("红包总金额不能低于1.00元", shownMessage());
    }
}
