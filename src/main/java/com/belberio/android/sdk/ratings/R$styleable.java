/*
 * Groups twenty-one public static int arrays of resource ids in a final class whose private
 * constructor blocks instances, so each array is reached only through the class name. The arrays
 * are independent of one another and of the other files, and nothing here reads them. Every
 * array's entries are in ascending numeric order, and several ids appear in more than one array.
 */
package com.belberio.android.sdk.ratings;

/**
 * Styleable resources reference.
 */
public final class R$styleable {
    /**
     * Private and empty so the class can't be instantiated; it exists only to hold the static
     * arrays below.
     */
    private R$styleable() {
    }

    /**
     * Callers address entries by position, so inserting, removing or reordering a value shifts the
     * index of every later entry in this array.
     */
    public static final int[] styleableFirst = {2130968683, 2130968684, 2130968685, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968887, 2130968902, 2130968905, 2130968958, 2130969016, 2130969023, 2130969029, 2130969030, 2130969033, 2130969047, 2130969058, 2130969158, 2130969198, 2130969304, 2130969309, 2130969310, 2130969427, 2130969430, 2130969525, 2130969535};
    /**
     * Single-element array, so its only valid index is 0.
     */
    public static final int[] styleableSecond = {16842931};
    public static final int[] styleableThird = {16843071};
    /**
     * Zero-length rather than null, so a loop over it runs no times, while any index into it
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleableFourth = new int[0];
    public static final int[] styleableFifth = {2130968683, 2130968684, 2130968781, 2130969016, 2130969430, 2130969535};
    public static final int[] styleableSixth = {2130968964, 2130969048};
    public static final int[] styleableSeventh = {2130968674, 2130968676, 2130968688, 2130968786, 2130968913, 2130969012, 2130969400, 2130969509};
    public static final int[] styleableEighth = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968905, 2130968907, 2130969187, 2130969386};
    /**
     * Shares its first entry, 16842931, with styleableSecond, so the same id sits at index 0 in
     * both arrays.
     */
    public static final int[] styleableNinth = {16842931, 16842996, 16842997, 16843137};
    public static final int[] styleableTenth = {16843436, 16843437};
    public static final int[] styleableEleventh = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] styleableTwelfth = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968636, 2130968654, 2130968655, 2130968672, 2130968846, 2130969039, 2130969040, 2130969217, 2130969385, 2130969541};
    public static final int[] styleableThirteenth = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969306, 2130969425};
    public static final int[] styleableFourteenth = {16843126, 16843465, 2130969260};
    public static final int[] styleableFifteenth = {2130969416};
    public static final int[] styleableSixteenth = {16842970, 16843039, 16843296, 16843364, 2130968774, 2130968816, 2130968895, 2130969014, 2130969041, 2130969071, 2130969327, 2130969328, 2130969377, 2130969378, 2130969426, 2130969431, 2130969553};
    public static final int[] styleableSeventeenth = {16842930, 16843126, 16843131, 16843362, 2130969304};
    public static final int[] styleableEighteenth = {16843044, 16843045, 16843074, 2130969388, 2130969403, 2130969432, 2130969433, 2130969435, 2130969517, 2130969518, 2130969519, 2130969543, 2130969544, 2130969545};
    public static final int[] styleableNineteenth = {16842927, 16843072, 2130968726, 2130968782, 2130968783, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130969158, 2130969159, 2130969183, 2130969189, 2130969196, 2130969197, 2130969304, 2130969427, 2130969428, 2130969429, 2130969525, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534};
    public static final int[] styleableTwentieth = {16842752, 16842970, 2130969262, 2130969264, 2130969508};
    public static final int[] styleableTwentyFirst = {16842960, 16842994, 16842995};
}
