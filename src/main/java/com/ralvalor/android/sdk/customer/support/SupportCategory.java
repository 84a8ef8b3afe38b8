/*
 * Models a node of the support category tree: string resource ids for the display and mail names,
 * optional child categories and questions, and a contact-form flag. Instances are built with
 * Builder and passed between components as Parcelable. Both constructors point each child's parent
 * back at the new node, so the parent link is never written to a parcel yet is restored when one
 * is read. getParent lets callers walk up the tree, as the activity does for mail subjects and
 * event names.
 */
package com.ralvalor.android.sdk.customer.support;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

public class SupportCategory implements Parcelable {

    @StringRes
    private final int nameRes;
    @StringRes
    private final int mailNameRes;
    private final boolean contactEnabled;

    @Nullable
    private final List<SupportCategory> subCategories;
    @Nullable
    private final List<SupportQuestion> questions;
    /**
     * Not final and not parceled; only the enclosing node's constructor sets it, so a root keeps
     * null.
     */
    @Nullable
    private SupportCategory parent;

    /**
     * Children are adopted here. A category added to two builders ends up with the parent that was
     * built last.
     */
    private SupportCategory(@StringRes int nameRes, @StringRes int mailNameRes, @Nullable List<SupportCategory> subCategories,
        @Nullable List<SupportQuestion> questions, boolean contactEnabled) {
        this.nameRes = nameRes;
        this.mailNameRes = mailNameRes;
        this.subCategories = subCategories;
        this.questions = questions;
        this.contactEnabled = contactEnabled;
        if (subCategories != null) {
            for (SupportCategory subCategory : subCategories) {
                subCategory.setParent(this);
            }
        }
    }

    private SupportCategory(Parcel in) {
        nameRes = in.readInt();
        mailNameRes = in.readInt();
        // Read order must match writeToParcel: name, mail name, children, questions, then the flag
        // byte. Children are rebuilt recursively through CREATOR.
        subCategories = in.createTypedArrayList(CREATOR);
        questions = in.createTypedArrayList(SupportQuestion.CREATOR);
        contactEnabled = in.readByte() != 0;
        if (subCategories != null) {
            for (SupportCategory subCategory : subCategories) {
                subCategory.setParent(this);
            }
        }
    }

    private void setParent(@Nullable SupportCategory parent) {
        this.parent = parent;
    }

    @NonNull
    public String getMailName(Context context) {
        return context.getString(mailNameRes);
    }

    @StringRes
    public int getNameRes() {
        return nameRes;
    }

    @NonNull
    public String getName(Context context) {
        return context.getString(nameRes);
    }

    @Nullable
    public SupportCategory getParent() {
        return parent;
    }

    @Nullable
    public List<SupportQuestion> getQuestions() {
        // Returns a new list, so callers cannot change this category's questions; the question
        // objects themselves are shared.
        return questions != null ? new ArrayList<>(questions) : null;
    }

    @Nullable
    public List<SupportCategory> getSubCategories() {
        return subCategories != null ? new ArrayList<>(subCategories) : null;
    }

    public boolean isContactEnabled() {
        return contactEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout read by the Parcel constructor; changing one
        // requires changing the other.
        dest.writeInt(nameRes);
        dest.writeInt(mailNameRes);
        dest.writeTypedList(subCategories);
        dest.writeTypedList(questions);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (contactEnabled ? 1 : 0));
    }

    public static final Creator<SupportCategory> CREATOR = new Creator<SupportCategory>() {
        @Override
        public SupportCategory createFromParcel(Parcel in) {
            return new SupportCategory(in);
        }

        @Override
        public SupportCategory[] newArray(int size) {
            return new SupportCategory[size];
        }
    };

    /**
     * Creates each list only on its first add, so a category with no children or no questions
     * keeps null rather than an empty list.
     */
    public static class Builder {

        @StringRes
        private final int nameRes;
        @StringRes
        private final int mailNameRes;
        private boolean contactEnabled;

        private List<SupportCategory> subCategories;
        private List<SupportQuestion> questions;

        public Builder(@StringRes int nameRes, @StringRes int mailNameRes) {
            // Resource id 0 never names a real resource, so both ids must be non-zero.
            if ((nameRes == 0) || mailNameRes == 0) {
                throw new IllegalArgumentException("the 'name' or 'mailName' Argument cannot be null");
            }
            this.nameRes = nameRes;
            this.mailNameRes = mailNameRes;
        }

        public Builder addQuestion(SupportQuestion question) {
            if (question == null) {
                throw new IllegalArgumentException("the question cannot be null.");
            }

            if (this.questions == null) {
                this.questions = new ArrayList<>();
            }
            questions.add(question);
            return this;
        }

        public Builder addSubCategory(SupportCategory category) {
            if (category == null) {
                throw new IllegalArgumentException("the category cannot be null.");
            }

            if (subCategories == null) {
                subCategories = new ArrayList<>();
            }
            subCategories.add(category);
            return this;
        }

        /**
         * The builder's lists are passed on without copying, so later adds on the same builder
         * also reach categories already built from it.
         */
        public SupportCategory build() {
            return new SupportCategory(nameRes, mailNameRes, this.subCategories, this.questions, this.contactEnabled);
        }

        /**
         * Define if the category should display the contact form or not.
         *
         * @param contactEnabled set if this category leads to a contact form.
         * @return the Builder for chaining additional method calls.
         */
        public Builder setContactEnabled(boolean contactEnabled) {
            this.contactEnabled = contactEnabled;
            return this;
        }
    }

}
