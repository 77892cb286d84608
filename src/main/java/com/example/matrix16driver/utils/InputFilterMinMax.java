package com.example.matrix16driver.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuses an edit whose result is a number outside min..max; text on its way to a number, such
 * as "", "-" or "1.", is let through.
 */
public class InputFilterMinMax implements InputFilter {
    private final float min;
    private final float max;

    public InputFilterMinMax(float min, float max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after the edit: the kept text before, the new part, then the
        // kept text after.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        try {
            float value = Float.parseFloat(result);
            // null keeps the edit; "" drops it.
            return value >= min && value <= max ? null : "";
        } catch (NumberFormatException e) {
            // Only "", "-", "." and "-." pass unparsed.
            return result.matches("-?\\.?") ? null : "";
        }
    }
}
