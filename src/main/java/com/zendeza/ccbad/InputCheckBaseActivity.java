/*
 * Base activity that lets subclasses reject typed text. setEditTextFormat attaches a watcher that
 * calls check after each change; when check fails, it shows the given note as a toast and puts
 * back the text from before the change. Here check accepts everything, so filtering happens only
 * where a subclass overrides it.
 */
package com.zendeza.ccbad;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * <p>
 * 功能：带过滤输入的基类
 * </p>
 */
public class InputCheckBaseActivity extends BaseGenActivity
{
    /**
     * 功能：检查输入框字符串格式
     */
    protected boolean check(String string, EditText editText) {
        // Accepts any string by default; a subclass overrides this to return false for text that
        // must be rolled back.
        return true;
    }

    /**
     * 功能：设置EditText中输入文本过滤
     */
    protected final void setEditTextFormat(final EditText editText, final String note) {
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher()
            {
                String beforeTextString = "";
                // Text and cursor are captured in beforeTextChanged and used to undo a rejected
                // change.
                int selectionStart = Integer.MIN_VALUE;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    beforeTextString = s.toString().toString();
                    selectionStart = editText.getSelectionStart();
                }

                public void afterTextChanged(Editable s) {
                    String afterTextString = s.toString();
                    if (afterTextString != null && !check(afterTextString, editText)) {
                        showToast(note);
                        if (!afterTextString.equals(beforeTextString)) {
                            afterTextString = afterTextString.trim();
                            String restoredText = new String(beforeTextString.trim());
                            // The cursor moves back by the length difference. For example, "abc"
                            // with the cursor at 1 becomes "axbc", giving 1 - 1 = 0; that is out
                            // of range, so the cursor goes to the end at 3.
                            int lengthCompare = afterTextString.length() - restoredText.length();
                            // setText fires this watcher again, this time with the restored text.
                            editText.setText(restoredText);
                            int newSelectionIndex = selectionStart - lengthCompare;
                            if (newSelectionIndex <= 0 || newSelectionIndex >= restoredText.length()) {
                                newSelectionIndex = restoredText.length();
                            }
                            editText.setSelection(newSelectionIndex);
                        }
                    }
                }
            });
        }
    }
}
