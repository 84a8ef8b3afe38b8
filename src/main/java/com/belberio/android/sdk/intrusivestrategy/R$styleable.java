/*
 * Holds 27 public integer arrays, attrsA through attrsZ and then attrsAA, which the static
 * initializer fills once when the class is first loaded. Each field is final, so it is never
 * reassigned afterward. The private constructor leaves no way to create an instance, so the arrays
 * are reached only as static fields. Each array lists its values in ascending order without
 * repeats, and several arrays share values, so the same number can appear in more than one of
 * them.
 */
package com.belberio.android.sdk.intrusivestrategy;

public final class R$styleable {
    /**
     * Like every field below it, this one is final only as a reference and must be assigned
     * exactly once, which the static block does before any other class can read it.
     */
    public static final int[] attrsA;
    public static final int[] attrsB;
    public static final int[] attrsC;
    public static final int[] attrsD;
    public static final int[] attrsE;
    public static final int[] attrsF;
    public static final int[] attrsG;
    public static final int[] attrsH;
    public static final int[] attrsI;
    public static final int[] attrsJ;
    public static final int[] attrsK;
    public static final int[] attrsL;
    public static final int[] attrsM;
    public static final int[] attrsN;
    public static final int[] attrsO;
    public static final int[] attrsP;
    public static final int[] attrsQ;
    public static final int[] attrsR;
    public static final int[] attrsS;
    public static final int[] attrsT;
    public static final int[] attrsU;
    public static final int[] attrsV;
    public static final int[] attrsW;
    public static final int[] attrsX;
    public static final int[] attrsY;
    public static final int[] attrsZ;
    public static final int[] attrsAA;

    static {
        // attrsA and attrsX both contain the six consecutive values 2130968847 to 2130968852, but
        // each array is a separate object, so editing one leaves the other unchanged.
        attrsA = new int[]{2130968683, 2130968684, 2130968685, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968887, 2130968902, 2130968905, 2130968958, 2130969016, 2130969023, 2130969029, 2130969030, 2130969033, 2130969047, 2130969058, 2130969158, 2130969198, 2130969304, 2130969309, 2130969310, 2130969427, 2130969430, 2130969525, 2130969535};
        // attrsB holds a single value, which is also the first element of attrsM.
        attrsB = new int[]{16842931};
        attrsC = new int[]{16843071};
        // attrsD has length zero, so a loop over it runs no times and any index into it throws
        // ArrayIndexOutOfBoundsException.
        attrsD = new int[0];
        // attrsE starts with the same two values as attrsA, 2130968683 and 2130968684.
        attrsE = new int[]{2130968683, 2130968684, 2130968781, 2130969016, 2130969430, 2130969535};
        attrsF = new int[]{2130968964, 2130969048};
        attrsG = new int[]{16842994, 2130968727, 2130968728, 2130969141, 2130969142, 2130969192, 2130969389, 2130969391};
        attrsH = new int[]{16842804, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968909, 2130968910, 2130968911, 2130968912, 2130968914, 2130968915, 2130968916, 2130968917, 2130968984, 2130968989, 2130968998, 2130969070, 2130969135, 2130969476, 2130969505};
        attrsI = new int[]{2130968668};
        attrsJ = new int[]{16843015, 2130968725, 2130968732, 2130968733};
        attrsK = new int[]{2130968674, 2130968676, 2130968688, 2130968786, 2130968913, 2130969012, 2130969400, 2130969509};
        attrsL = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968905, 2130968907, 2130969187, 2130969386};
        attrsM = new int[]{16842931, 16842996, 16842997, 16843137};
        attrsN = new int[]{16843436, 16843437};
        // Five of attrsO's six values also appear in attrsP, and 16843232 is the only one that
        // does not.
        attrsO = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        attrsP = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968636, 2130968654, 2130968655, 2130968672, 2130968846, 2130969039, 2130969040, 2130969217, 2130969385, 2130969541};
        attrsQ = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969306, 2130969425};
        attrsR = new int[]{16843126, 16843465, 2130969260};
        attrsS = new int[]{2130969416};
        attrsT = new int[]{16842970, 16843039, 16843296, 16843364, 2130968774, 2130968816, 2130968895, 2130969014, 2130969041, 2130969071, 2130969327, 2130969328, 2130969377, 2130969378, 2130969426, 2130969431, 2130969553};
        attrsU = new int[]{16842930, 16843126, 16843131, 16843362, 2130969304};
        attrsV = new int[]{16843044, 16843045, 16843074, 2130969388, 2130969403, 2130969432, 2130969433, 2130969435, 2130969517, 2130969518, 2130969519, 2130969543, 2130969544, 2130969545};
        attrsW = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968989, 2130968998, 2130969476, 2130969505};
        attrsX = new int[]{16842927, 16843072, 2130968726, 2130968782, 2130968783, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130969158, 2130969159, 2130969183, 2130969189, 2130969196, 2130969197, 2130969304, 2130969427, 2130969428, 2130969429, 2130969525, 2130969527, 2130969528, 2130969529, 2130969530, 2130969531, 2130969532, 2130969533, 2130969534};
        attrsY = new int[]{16842752, 16842970, 2130969262, 2130969264, 2130969508};
        attrsZ = new int[]{16842964, 2130968686, 2130968687};
        attrsAA = new int[]{16842960, 16842994, 16842995};
    }

    /**
     * Private and never called inside the class, so no instance exists and all access goes through
     * the static fields.
     */
    private R$styleable() {}
}
