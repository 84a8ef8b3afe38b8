package com.belberio.android.mixfader.library.b;

import android.content.Context;

import com.belberio.android.mixfader.library.R;

/**
 * Class representing a Mix Fader information.
 */
public class MixFaderInfo {

    /**
     * Empty array of {@code int}.
     */
    private static int[] EMPTY_INTS = new int[] {};

    /**
     * The type of channel connected with the Mix Fader.
     */
    private final int type;

    /**
     * The position of the channel connected.
     */
    private final int position;

    /**
     * Name of the channel connected.
     */
    private final String name;

    /**
     * Constructor of {@link MixFaderInfo}.
     * @param type The type of the channel.
     * @param position The position of the channel.
     * @param context Context used to retrieve the label.
     */
    public MixFaderInfo(int type, int position, Context context) {
        this.type = type;
        this.position = position;
        // The label is resolved once and stored; the context is not kept, so name does not follow
        // later resource changes.
        this.name = getLabel(context, type);
    }

    /**
     * Get the label of the Mix Fader based on the type.
     *
     * @param context Context used to retrieve the label.
     * @param type The type of the channel.
     * @return the label corresponding to the type, or an empty string for an unknown type.
     */
    public static String getLabel(Context context, int type) {
        // Types outside 0 to 8 match no case and yield this empty string.
        String res = "";
        switch (type) {
            case 1: res = context.getString(R.string.q); break;
            case 2: res = context.getString(R.string.n); break;
            case 3: res = context.getString(R.string.m); break;
            case 4: res = context.getString(R.string.l); break;
            case 5: res = context.getString(R.string.k); break;
            case 0: res = context.getString(R.string.j); break;
            case 7: res = context.getString(R.string.p); break;
            case 6: res = context.getString(R.string.o); break;
            // Types 8 and 1 map to the same string resource, so their names are equal.
            case 8: res = context.getString(R.string.q); break;
        }
        return res;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Indicates whether some other object is "virtually equal" to this {@link MixFaderInfo}.
     *
     * @param other Mix Fader to compare
     * @return {@code true} if the object is "virtually equal" to this {@link MixFaderInfo} and {@code false} otherwise.
     */
    public boolean isSameAs(MixFaderInfo other) {
        if (other == null) {
            return false;
        }
        // Compares type and position only; name is ignored, so infos built with different contexts
        // still match.
        return (getType() == other.getType() && getPosition() == other.getPosition());
    }

    /**
     * Check if a given integer {@code type} is a valid Mix Fader type.
     * @param type The type to check.
     * @return True if the {@code type} is a valid Mix Fader type.
     */
    public static boolean isValidType(int type) {
        // Accepts exactly 0 to 8, the same set getLabel maps; a new type has to be added in both
        // places.
        return (type == 0
                || type == 1
                || type == 8
                || type == 2
                || type == 3
                || type == 4
                || type == 5
                || type == 6
                || type == 7
        );
    }
}
