package com.selvonor.posbillmobile.app.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText a decimal number: digits, one separator ("," or "." as typed) and at most
 * the given number of digits after it. Other characters, a second separator and extra decimals
 * are dropped as they are entered.
 */
public class DecimalInputTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int decimals;

    public DecimalInputTextWatcher(EditText editText, int decimals) {
        this.editText = editText;
        this.decimals = decimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder out = new StringBuilder();
        int separator = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                if (separator < 0 || out.length() - separator <= decimals) {
                    out.append(c);
                }
            } else if ((c == ',' || c == '.') && separator < 0 && decimals > 0) {
                separator = out.length();
                out.append(c);
            }
        }
        if (!out.toString().equals(s.toString())) {
            // The replacement calls this watcher again with text that is already clean.
            s.replace(0, s.length(), out);
            editText.setSelection(s.length());
        }
    }
}
