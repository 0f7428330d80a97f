/*
 * Holds named integer values in public static, non-final fields, so each read fetches the current
 * value and any code can reassign them; values rise strictly from layoutA to layoutR.
 */
package app.res;

public abstract class ResGroupB {
    public static int layoutA = 2131427356;
    public static int layoutB = 2131427368;
    public static int layoutC = 2131427375;
    public static int layoutD = 2131427382;
    public static int layoutE = 2131427383;
    public static int layoutF = 2131427384;
    public static int layoutG = 2131427385;
    /**
     * layoutG 2131427385 to layoutH 2131427417 is a gap of 32, so positions do not predict values.
     */
    public static int layoutH = 2131427417;
    public static int layoutI = 2131427426;
    public static int layoutJ = 2131427430;
    public static int layoutK = 2131427431;
    public static int layoutL = 2131427432;
    public static int layoutM = 2131427433;
    public static int layoutN = 2131427434;
    public static int layoutO = 2131427435;
    public static int layoutP = 2131427436;
    public static int layoutQ = 2131427437;
    public static int layoutR = 2131427438;
}
