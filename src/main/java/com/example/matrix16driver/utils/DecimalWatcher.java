package com.example.matrix16driver.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Cuts the digits past the allowed ones before and after the point; -1 means no limit. It edits
 * the Editable it is handed, so one instance can serve several fields.
 */
public class DecimalWatcher implements TextWatcher {
    private final int integerDigits;
    private final int decimalDigits;

    public DecimalWatcher(int integerDigits, int decimalDigits) {
        this.integerDigits = integerDigits;
        this.decimalDigits = decimalDigits;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        int point = text.indexOf('.');
        // E.g. with 2 decimals, "1.2345" becomes "1.23".
        if (decimalDigits >= 0 && point >= 0 && text.length() - point - 1 > decimalDigits) {
            // The deletion calls this watcher again, and that pass checks the integer part.
            // Returning avoids working on stale text.
            s.delete(point + 1 + decimalDigits, text.length());
            return;
        }
        int signLength = text.startsWith("-") ? 1 : 0;
        int integerEnd = point >= 0 ? point : text.length();
        if (integerDigits >= 0 && integerEnd - signLength > integerDigits) {
            // Keeps the sign and the first digits. E.g. with 3 allowed, "-12345.6" becomes
            // "-123.6".
            s.delete(signLength + integerDigits, integerEnd);
        }
    }
}
