/*
 * Holds the settings for the support form: the root category, the support mail and description
 * string resources, six colors and an activity orientation. It is built through
 * SupportConfigBuilder and passed between components as a Parcelable. String values are kept as
 * resource ids and resolved only when a Context is given to a getter. The builder checks the
 * required arguments and supplies default colors, then build copies its fields into a new config.
 */
package com.ralvalor.android.sdk.customer.support;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Support config allow you to configure the support form
 * - Support mail
 * - 1st level category
 * - Customize short textStringRes of support
 * - Colors customizations
 */
@SuppressWarnings("unused")
public class SupportConfig implements Parcelable {

    /**
     * Rebuilds a config from a parcel through the private Parcel constructor.
     */
    public static final Creator<SupportConfig> CREATOR = new Creator<SupportConfig>() {
        @Override
        public SupportConfig createFromParcel(Parcel source) {
            return new SupportConfig(source);
        }

        @Override
        public SupportConfig[] newArray(int size) {
            return new SupportConfig[size];
        }
    };

    @NonNull
    private final SupportCategory category;
    @StringRes
    private final int supportMailRes;
    @ColorInt
    private final int backgroundColor;
    @StringRes
    private final int descriptionRes;
    @ColorInt
    private final int colorAccent;
    @ColorInt
    private final int primaryColor;
    @ColorInt
    private final int textColor;
    @ColorInt
    private final int secondaryColor;
    @ColorInt
    private final int toolbarColor;
    private final int activityOrientation;

    private SupportConfig(@StringRes int supportMailRes, @NonNull SupportCategory category, @StringRes int descriptionRes, @ColorInt int backgroundColor,
                          @ColorInt int primaryColor, @ColorInt int colorAccent, @ColorInt int textColor, @ColorInt int secondaryColor, @ColorInt int toolbarColor, int activityOrientation) {
        this.supportMailRes = supportMailRes;
        this.category = category;
        this.descriptionRes = descriptionRes;
        this.backgroundColor = backgroundColor;
        this.primaryColor = primaryColor;
        this.colorAccent = colorAccent;
        this.textColor = textColor;
        this.secondaryColor = secondaryColor;
        this.toolbarColor = toolbarColor;
        this.activityOrientation = activityOrientation;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later value into the wrong field.
     */
    private SupportConfig(Parcel in) {
        supportMailRes = in.readInt();
        // The category is read with SupportCategory's class loader so that its Parcelable creator
        // can be found.
        category = in.readParcelable(SupportCategory.class.getClassLoader());
        descriptionRes = in.readInt();
        backgroundColor = in.readInt();
        primaryColor = in.readInt();
        colorAccent = in.readInt();
        textColor = in.readInt();
        secondaryColor = in.readInt();
        toolbarColor = in.readInt();
        activityOrientation = in.readInt();
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(supportMailRes);
        // The category is written as a nested Parcelable, matching the readParcelable call in the
        // Parcel constructor.
        dest.writeParcelable(category, 0);
        dest.writeInt(descriptionRes);
        dest.writeInt(backgroundColor);
        dest.writeInt(primaryColor);
        dest.writeInt(colorAccent);
        dest.writeInt(textColor);
        dest.writeInt(secondaryColor);
        dest.writeInt(toolbarColor);
        dest.writeInt(activityOrientation);
    }

    @NonNull
    public SupportCategory getCategory() {
        return category;
    }

    @Nullable
    public String getDescription(Context context) {
        // A resource id of 0 means no description, so null is returned instead of looking up a
        // resource.
        if (descriptionRes != 0)
            return context.getString(descriptionRes);
        return null;
    }

    @NonNull
    public String getSupportMail(Context context) {
        // The builder rejects 0 for this id, so configs it builds hold a nonzero id here.
        return context.getString(supportMailRes);
    }

    @ColorInt
    public int getPrimaryColor() {
        return primaryColor;
    }

    @ColorInt
    public int getColorAccent() {
        return colorAccent;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @ColorInt
    public int getTextColor() {
        return textColor;
    }

    @ColorInt
    public int getSecondaryColor() {
        return secondaryColor;
    }

    @ColorInt
    public int getToolbarColor() {return toolbarColor;}

    public int getActivityOrientation() {return activityOrientation;}

    /**
     * Collects the config fields with defaults, so callers set only the ones they change. Each
     * setter returns the builder for chaining.
     */
    public static class SupportConfigBuilder {

        @NonNull
        private final SupportCategory category;
        @StringRes
        private final int supportMailRes;
        @ColorInt
        private int backgroundColor;
        @StringRes
        private int descriptionRes;
        @ColorInt
        private int colorAccent;
        @ColorInt
        private int primaryColor;
        @ColorInt
        private int textColor;
        @ColorInt
        private int secondaryColor;
        @ColorInt
        private int toolbarColor;
        private int activityOrientation;

        /**
         * Create a SupportConfigBuilder.
         *
         * @param supportMail the string resource of the support mail, cannot be 0.
         * @param category    the support category utilised for build the spinner form.
         */
        public SupportConfigBuilder(@StringRes int supportMail, SupportCategory category) {
            // 0 is rejected because it is not a valid resource id, and getSupportMail would have
            // nothing to resolve.
            if (supportMail == 0) {
                throw new IllegalArgumentException("the 'supportMail' Argument cannot be null");
            }
            if (category == null) {
                throw new IllegalArgumentException("Category cannot be null");
            }

            this.supportMailRes = supportMail;
            this.category = category;
            // Defaults come from fixed hex color strings, and descriptionRes stays 0, meaning no
            // description. secondaryColor and toolbarColor keep these defaults in every built
            // config, since no setter assigns them.
            this.backgroundColor = Color.parseColor("#ffffff");
            this.primaryColor = Color.parseColor("#A3C43A");
            this.colorAccent = Color.parseColor("#a3c43a");
            this.textColor = Color.parseColor("#A3C43A");
            this.secondaryColor = Color.parseColor("#A3C43A");
            this.toolbarColor = Color.parseColor("#A3C43A");
            // Orientation 0 is the default; setActivityOrientation accepts only 0, 1 or 2.
            this.activityOrientation = 0;
        }

        public SupportConfigBuilder setColorAccent(@ColorInt int colorAccent) {
            this.colorAccent = colorAccent;
            return this;
        }

        public SupportConfigBuilder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public SupportConfigBuilder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public SupportConfigBuilder setActivityOrientation(int activityOrientation) {
            // only the values 0, 1 and 2 are accepted
            if (activityOrientation != 0
                    && activityOrientation != 2
                    && activityOrientation != 1) {
                // Any other value, such as 3 or -1, fails immediately instead of being stored.
                throw new IllegalArgumentException("the activity orientation isn't supported (see @ActivityOrientation) : " + activityOrientation);
            }
            this.activityOrientation = activityOrientation;
            return this;
        }

        public SupportConfigBuilder setPrimaryColor(@ColorInt int primaryColor) {
            this.primaryColor = primaryColor;
            return this;
        }

        public SupportConfig build() {
            // Each call builds a new config from the builder's current values, so the builder can
            // be changed and reused for another config.
            return new SupportConfig(supportMailRes, category, descriptionRes, backgroundColor, primaryColor, colorAccent,textColor, secondaryColor, toolbarColor, activityOrientation);
        }

        /**
         * Set the textStringRes (short) of support displayed before the form
         *
         * @param descriptionRes can be 0 for no description
         */
        public SupportConfigBuilder setDescription(@StringRes int descriptionRes) {
            this.descriptionRes = descriptionRes;
            return this;
        }
    }
}
