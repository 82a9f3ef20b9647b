/*
 * Normalises amount input in an EditText as the user types: it caps the decimals, puts a zero
 * before a lone point, and strips a leading zero. Each setText fires onTextChanged again, and the
 * already-normalised text then passes every rule unchanged.
 */
package com.belvezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;

public class AmountTextWatcher implements TextWatcher {

	private EditText editText;
	private int decimalDigits = 2;

	public AmountTextWatcher(EditText editText) {
		this.editText = editText;
	}

	/**
	 * 150 gives "1.5" and 100 gives "1". Dividing by 100 always terminates, so the unscaled divide
	 * cannot throw.
	 */
	public static String centsToYuan(int cents) {
		BigDecimal c = new BigDecimal(cents);
		BigDecimal y = new BigDecimal(100);
		return c.divide(y).toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.toString().contains(".") && (s.length() - 1 - s.toString().indexOf(".")) > decimalDigits) {
			// "12.345" becomes "12.34": the text up to the point is kept, plus decimalDigits
			// characters after it.
			s = s.toString().subSequence(0, s.toString().indexOf(".") + decimalDigits + 1);
			editText.setText(s);
			editText.setSelection(s.length());
		}

		if (s.toString().trim().substring(0).equals(".")) {
			s = "0" + s;
			editText.setText(s);
			editText.setSelection(2);
		}

		// "05" is cut to "0", while "0.5" is kept because its second character is the point.
		if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
			editText.setText(s.subSequence(0, 1));
			editText.setSelection(1);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}

}
