/*
 * A vertical view showing one question's title, a text input and an optional length counter. bind
 * must run before any typing, because it stores the question the counter reads and attaches the
 * text watcher. After that, each change sends the full text to the listener and refreshes the
 * counter. The counter only appears when the question's minimum length is above 0.
 */
package com.ralvalor.android.sdk.customer.support;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import static com.ralvalor.android.sdk.customer.support.ColorUtils.darkenColor;

class QuestionField extends LinearLayout {
    /**
     * Assigned only in bind, which is why updateCounter depends on bind having run first.
     */
    @NonNull
    private SupportQuestion question;
    private AnswerListener listener;
    private TextView counterView;
    private EditText editText;
    private TextView titleView;

    public QuestionField(Context context) {
        super(context);
        init(context);
    }

    private void watchText() {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The whole current text is sent rather than the changed range, so the listener
                // can simply overwrite its stored answer.
                notifyAnswer(charSequence.toString());
                updateCounter(charSequence.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                /* Nothing to do */
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                /* Nothing to do */
            }
        });
    }

    private void init(Context context) {
        inflate(context, R.layout.support_d, this);
        setOrientation(VERTICAL);
        titleView = (TextView) findViewById(R.id.h);
        editText = (EditText) findViewById(R.id.i);
        counterView = (TextView) findViewById(R.id.g);
    }

    private void notifyAnswer(@NonNull String answer) {
        if (listener != null) {
            listener.onAnswerChanged(this, answer);
        }
    }

    private void updateCounter(int charLength) {
        // The counter is updated only when it is visible, matching the check in bind.
        int minLength = question.getMinLength();
        if (minLength > 0) {
            String complexText = getContext().getString(R.string.support_c, charLength, minLength);
            counterView.setText(complexText);
        }
    }

    void bind(@NonNull SupportQuestion question, @ColorInt int primary, @ColorInt int accent, @ColorInt int secondary) {
        this.question = question;
        titleView.setTextColor(primary);
        titleView.setText(question.getTitleRes());

        // The hint text is the accent darkened by 70 per channel, clamped at 0; for example,
        // 0xFF3060A0 becomes 0xFF001A5A.
        editText.setHintTextColor(darkenColor(accent, 70));
        editText.setTextColor(accent);
        editText.getBackground().mutate().setColorFilter(secondary, PorterDuff.Mode.SRC_ATOP);
        watchText();

        int hint = question.getHintRes();
        // A value of 0 means no hint resource, so the EditText keeps whatever hint it already had.
        if (hint != 0) {
            editText.setHint(hint);
        }

        int minLength = question.getMinLength();
        if (minLength > 0) {
            counterView.setVisibility(VISIBLE);
            counterView.setTextColor(primary);
            // The counter starts from 0 typed characters against the minimum.
            String complexText = getContext().getString(R.string.support_c, 0, minLength);
            counterView.setText(complexText);
        } else {
            counterView.setVisibility(GONE);
        }
    }

    void setListener(AnswerListener listener) {
        this.listener = listener;
    }

    interface AnswerListener {
        void onAnswerChanged(@NonNull QuestionField field, @NonNull String answer);
    }
}
