/*
 * An EditText that reports a Back key release while the soft keyboard is up, passing itself and
 * its current text to a registered OnImeBackListener. onKeyPreIme sees the key before the input
 * method handles it, and the event then continues through normal key dispatch.
 */
package com.renvoza.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.annotation.NonNull;

public class EditTextBackEvent extends EditText {

    private OnImeBackListener imeBackListener;

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // Only the ACTION_UP of Back fires the listener, so one press notifies once. With no
        // listener set, the event is only dispatched.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent
                .ACTION_UP) {
            if (imeBackListener != null) {
                imeBackListener.onImeBack(this, getText().toString());
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(OnImeBackListener listener) {
        imeBackListener = listener;
    }

    protected EditTextBackEvent() {
        super(null);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnImeBackListener {
        public void onImeBack(EditTextBackEvent editText, String text);
    }

}
