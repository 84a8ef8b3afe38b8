package com.ralvalor.android.sdk.customer.support;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Describes one field of the support form. The title and mail title are required, while the hint
 * is optional (0 means none).
 */
@SuppressWarnings("unused")
public class SupportQuestion implements Parcelable {

    public static final Creator<SupportQuestion> CREATOR = new Creator<SupportQuestion>() {
        @Override
        public SupportQuestion createFromParcel(Parcel source) {
            return new SupportQuestion(source);
        }

        @Override
        public SupportQuestion[] newArray(int size) {
            return new SupportQuestion[size];
        }
    };
    @StringRes
    private final int titleRes;
    @StringRes
    private final int mailTitleRes;
    @StringRes
    private final int hintRes;
    /**
     * An answer is valid when its length is at least this value, and the counter is shown only
     * when it is above 0.
     */
    private final int minLength;

    /**
     * Create a support question
     *
     * @param title    the textStringRes displayed.
     * @param mailTitle the textStringRes displayed in the mail body. (Could be the same than title)
     * @param hint     the textContent displayed in hint in the EditText
     * @param minLength the number of letters an answer needs to be valid
     */
    public SupportQuestion(@StringRes int title, @StringRes int mailTitle, @StringRes int hint, int minLength) {
        // Rejected here so later getString or setText calls never receive id 0.
        if (title == 0 || mailTitle == 0) {
            throw new IllegalArgumentException("the 'title' or/and 'mailTitle' Argument cannot be null");
        }

        this.titleRes = title;
        this.mailTitleRes = mailTitle;
        this.hintRes = hint;
        this.minLength = minLength;
    }

    /**
     * Reads in the same order writeToParcel writes: title, mail title, hint, length.
     */
    private SupportQuestion(Parcel in) {
        titleRes = in.readInt();
        mailTitleRes = in.readInt();
        hintRes = in.readInt();
        minLength = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleRes);
        dest.writeInt(mailTitleRes);
        dest.writeInt(hintRes);
        dest.writeInt(minLength);
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    @StringRes
    public int getHintRes() {
        return hintRes;
    }

    @NonNull
    public String getMailTitle(Context context) {
        return context.getString(mailTitleRes);
    }

    public int getMinLength() {
        return minLength;
    }
}
