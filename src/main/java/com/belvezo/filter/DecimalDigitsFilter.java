/*
 * Input filter that caps the digits after the first '.' or ',' already in the field. A second
 * separator is dropped, edits before the separator pass unchanged, and edits after it are rejected
 * once decimalDigits digits are present.
 */
package com.belvezo.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制小数位数的输入过滤器
 */
public class DecimalDigitsFilter implements InputFilter {

    private final int decimalDigits;

    /**
     * Constructor.
     *
     * @param decimalDigits maximum decimal digits
     */
    public DecimalDigitsFilter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int dotPos = -1;
        int len = dest.length();
        for (int i = 0; i < len; i++) {
            char c = dest.charAt(i);
            if (c == '.' || c == ',') {
                dotPos = i;
                break;
            }
        }
        if (dotPos >= 0) {

            // protects against many dots
            if (".".contentEquals(source) || ",".contentEquals(source)) {
                return "";
            }
            // if the text is entered before the dot
            if (dend <= dotPos) {
                return null;
            }
            // Example with 2 digits: for "3.1", 3 - 1 = 2 is not over 2, so a digit is accepted;
            // for "3.14", 4 - 1 = 3, so it is rejected.
            if (len - dotPos > decimalDigits) {
                return "";
            }
        }

        return null;
    }

}
