/*
 * Pairs one question with the text typed for it, starting from an empty string, and checks that
 * text against the question's minimum length.
 */
package com.ralvalor.android.sdk.customer.support;

import androidx.annotation.NonNull;

class SupportAnswer {
    @NonNull
    private final SupportQuestion question;
    @NonNull
    private String answer;

    SupportAnswer(@NonNull SupportQuestion question) {
        this.question = question;
        answer = "";
    }

    @NonNull
    String getAnswer() {
        return answer;
    }

    @NonNull
    SupportQuestion getQuestion() {
        return question;
    }

    boolean isValid() {
        // With a minimum length of 0 or less, even an empty answer is valid.
        return this.answer.length() >= question.getMinLength();
    }

    /**
     * The form's field listener replaces this text wholesale on every change.
     */
    void setAnswer(@NonNull String text) {
        this.answer = text;
    }
}
