/*
 * Holds named integer values in public static, reassignable fields, ascending from stringA to
 * stringJ with uneven gaps, such as 19 between stringE and stringF.
 */
package app.res;

public abstract class ResGroupD {
    public static int stringA = 2131689667;
    public static int stringB = 2131689668;
    public static int stringC = 2131689669;
    public static int stringD = 2131689672;
    public static int stringE = 2131689673;
    public static int stringF = 2131689692;
    public static int stringG = 2131689695;
    public static int stringH = 2131689696;
    public static int stringI = 2131689697;
    public static int stringJ = 2131689702;
}
