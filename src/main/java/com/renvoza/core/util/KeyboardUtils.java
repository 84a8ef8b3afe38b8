/*
 * Shows or hides the soft keyboard for an EditText, using the InputMethodManager obtained from the
 * view's Context.
 */
package com.renvoza.core.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

public final class KeyboardUtils {

    public static void hideKeyboard(@NonNull EditText editText) {
        // @NonNull is not enforced at runtime, so null is rejected explicitly with
        // IllegalArgumentException, and showKeyboard does the same.
        if (editText == null) {
            throw new IllegalArgumentException("EditText can't be null");
        }
        InputMethodManager imm =
                (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showKeyboard(@NonNull EditText editText) {
        if (editText == null) {
            throw new IllegalArgumentException("EditText can't be null");
        }
        InputMethodManager imm = (InputMethodManager)
                editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is explicitly closed, for example by
        // hideKeyboard.
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

}
