/*
 * Validates user-entered counts and money amounts. On a violation it shows a message dialog and
 * returns true, so a caller stops when a check returns true and continues when it returns false.
 */
package com.belvezo.utils;

import android.content.Context;

import com.belvezo.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountChecker {

	/**
	 * The range is inclusive: with min 1 and max 100, counts 1 and 100 pass, while 0 or 101 show
	 * the limit message and return true.
	 */
	public static boolean checkNumberRange(int count, int min, int max, Context ct) {
		if (count < min || count > max) {
			cn.yhq.dialog.core.DialogBuilder.messageDialog(ct)
				.setMessage(ct.getString(R.string.number_limit, String.valueOf(min), String.valueOf(max)))
				.show();
			return true;
		}

		return false;
	}

	public static boolean checkAverageAmount(BigDecimal total, int number, BigDecimal min, Context ct) {
		// The average is truncated to two decimals, so 1.00 over 3 gives 0.33. number must be
		// non-zero, or BigDecimal throws ArithmeticException.
		BigDecimal average = total.divide(BigDecimal.valueOf(number), 2, RoundingMode.DOWN);
		Boolean invalid = average.setScale(2, RoundingMode.DOWN).compareTo(min) < 0;
		if (invalid) {
			cn.yhq.dialog.core.DialogBuilder.messageDialog(ct)
				.setMessage(ct.getString(R.string.avg_amount_limit, min))
				.show();
		}
		return invalid;
	}

	public static boolean checkAmount(BigDecimal total, BigDecimal min, Context ct) {
		Boolean invalid = total.compareTo(min) < 0;
		if (invalid) {
			cn.yhq.dialog.core.DialogBuilder.messageDialog(ct)
				.setMessage(ct.getString(R.string.amount_limit, min))
				.show();
		}
		return invalid;
	}

}
