/*
 * Rejects the whole insertion whenever any inserted char is a surrogate or of the other-symbol
 * category, as most emoji are; otherwise returns null so the text is kept as typed.
 */
package com.alroza.xinfeng.ui.chart;

import android.text.InputFilter;
import android.text.Spanned;

public class EmojiInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int index = start; index < end; index++) {
            int type = Character.getType(source.charAt(index));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) { // 屏蔽特殊字符
                return "";
            }
        }
        return null;
    }
}
