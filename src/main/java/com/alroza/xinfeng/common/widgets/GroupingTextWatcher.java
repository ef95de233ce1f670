/*
 * Reformats an EditText's text on every change into groups of 3-4-4 separated by spaces, at most
 * 13 characters, and moves the cursor to follow the edit. onTextChanged rebuilds the grouped text,
 * and replaceText writes it back with the watcher detached so that the write does not trigger it
 * again.
 */
package com.alroza.xinfeng.common.widgets;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 分组内容（按 3-4-4 用空格分组，最长 13 个字符）
 */

public class GroupingTextWatcher implements TextWatcher {
    private final EditText editText;

    /**
     * 设置 TextWatcher 和 分组规则
     *
     * @param editText EditText
     */
    public GroupingTextWatcher(EditText editText) {
        this.editText = editText;
        this.editText.setFadingEdgeLength(13);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null || s.length() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Spaces are dropped unless the input already has one at index 3 or 8, the group
            // boundaries.
            if (i != 3 && i != 8 && s.charAt(i) == ' ') {
                continue;
            } else {
                sb.append(s.charAt(i));
                // When the appended character becomes the 4th or 9th and is not a space, a space
                // is put before it. For example, typing 1234 gives "123 4", and the full 13
                // characters read "123 4567 8901".
                if ((sb.length() == 4 || sb.length() == 9)
                        && sb.charAt(sb.length() - 1) != ' ') {
                    sb.insert(sb.length() - 1, ' ');
                }
            }
        }
        if (!sb.toString().equals(s.toString())) {
            // Typing the 4 at start 3 with before 0 lands on an inserted space, so the index
            // becomes 5, just after the 4. A one-character delete puts the cursor at start, and
            // other edits such as a paste send it to the end.
            int index = start + 1;
            // 不等说明要进行格式化，需要加空格
            if (start < sb.length() && sb.charAt(start) == ' ') {
                if (before == 0) {
                    index++;
                } else {
                    index--;
                }
            } else {
                // before == 1 成立表示删除一个字符
                if (before == 1) {
                    index--;
                } else {
                    index = sb.length();
                }
            }
            replaceText(sb.toString(), index);
        }
        // 长度超过 13 时简单的截取(不允许用户输入过长的内容)
        if (sb.length() > 13) {
            // Text longer than 13 characters is cut to its first 13 and keeps the current cursor,
            // which replaceText clamps.
            int selectionEnd = Selection.getSelectionEnd(editText.getText());
            replaceText(sb.substring(0, 13), selectionEnd);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 字符串替换，用于将无间隔的数字或字母字符串替换成含有分割符的字符串<br>
     *
     * @param destStr     目标字符串（需要替换的）
     * @param indexOfCurs 光标最终定位的位置
     */
    private void replaceText(String destStr, int indexOfCurs) {
        // 对sb（含有分组的字符串）做边界容错处理
        if (indexOfCurs > destStr.length()) {
            indexOfCurs = destStr.length();
        }
        if (indexOfCurs > 13) { // 需要加上分割符的内容的长度
            indexOfCurs = 13;
        }
        if (indexOfCurs < 0) {
            indexOfCurs = 0;
        }
        // Detaching first stops setText from calling onTextChanged on this watcher again, which
        // would otherwise recurse.
        editText.removeTextChangedListener(this);
        editText.setText(destStr);
        editText.setSelection(indexOfCurs);
        editText.addTextChangedListener(this);
    }
}
