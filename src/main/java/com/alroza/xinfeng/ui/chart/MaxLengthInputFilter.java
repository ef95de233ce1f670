/*
 * Caps the field at 20 chars by trimming each insertion to the room left once the replaced range
 * is removed. It never splits a surrogate pair at the cut.
 */
package com.alroza.xinfeng.ui.chart;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {
    private int maxLength = 20;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Example: 18 chars in the field, 2 of them replaced, leaves 16, so keep = 20 - 16 = 4
        // chars of the insertion.
        int keep = maxLength - (dest.length() - (dend - dstart));

        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            keep += start;
            // If the last kept char starts a surrogate pair it is dropped too; when that leaves
            // nothing, the insertion is rejected.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }
}
