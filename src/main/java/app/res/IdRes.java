/*
 * Holds a table of named integer values, one public static field per name. The fields are not
 * final, so they are not compile-time constants: the compiler does not copy them into reading
 * classes, each read fetches the current value, and any code may reassign them at run time. Values
 * rise strictly from top to bottom with no duplicates.
 */
package app.res;

public abstract class IdRes {
    /**
     * The steps between neighbours are uneven, for example itemA 2131230789 to itemB 2131230791 is
     * 2 and itemB to itemC 2131230794 is 3, so no value can be computed from a field's position.
     */
    public static int itemA = 2131230789;
    public static int itemB = 2131230791;
    public static int itemC = 2131230794;
    public static int itemD = 2131230799;
    public static int itemE = 2131230800;
    public static int itemF = 2131230801;
    public static int itemG = 2131230802;
    public static int itemH = 2131230803;
    public static int itemI = 2131230804;
    public static int itemJ = 2131230805;
    public static int itemK = 2131230806;
    public static int itemL = 2131230807;
    /**
     * itemL 2131230807 to itemM 2131230834 jumps 27, one of the larger gaps; the letter sequence
     * in the names says nothing about spacing.
     */
    public static int itemM = 2131230834;
    public static int itemN = 2131230835;
    public static int itemO = 2131230837;
    public static int itemP = 2131230840;
    public static int itemQ = 2131230841;
    public static int itemR = 2131230842;
    public static int itemS = 2131230855;
    public static int itemT = 2131230856;
    public static int itemU = 2131230857;
    public static int itemV = 2131230858;
    public static int itemW = 2131230863;
    public static int itemX = 2131230864;
    public static int itemY = 2131230865;
    public static int itemZ = 2131230866;
    /**
     * The res names continue straight on from itemZ: resA 2131230867 is one more than itemZ
     * 2131230866, so the prefix change marks no break in the numbering.
     */
    public static int resA = 2131230867;
    public static int resB = 2131230868;
    public static int resC = 2131230869;
    public static int resD = 2131230877;
    public static int resE = 2131230878;
    public static int resF = 2131230879;
    public static int resG = 2131230880;
    public static int resH = 2131230881;
    public static int resI = 2131230882;
    public static int resJ = 2131230883;
    public static int resK = 2131230890;
    public static int resL = 2131230891;
    public static int resM = 2131230893;
    public static int resN = 2131230895;
    public static int resO = 2131230897;
    public static int resP = 2131230899;
    public static int resQ = 2131230908;
    public static int resR = 2131230911;
    public static int resS = 2131230912;
    public static int resT = 2131230918;
    public static int resU = 2131230920;
    public static int resV = 2131230927;
    public static int resW = 2131230937;
    public static int resX = 2131230939;
    public static int resY = 2131230940;
    public static int resZ = 2131230941;
    /**
     * A trailing 0 marks the second run of names; its values continue upward from resZ 2131230941,
     * starting 6 higher.
     */
    public static int itemA0 = 2131230947;
    public static int itemB0 = 2131230948;
    public static int itemC0 = 2131230951;
    public static int itemD0 = 2131230952;
    public static int itemE0 = 2131230953;
    public static int itemF0 = 2131230954;
    public static int itemG0 = 2131230956;
    public static int itemH0 = 2131230962;
    public static int itemI0 = 2131230963;
    public static int itemJ0 = 2131230964;
    public static int itemK0 = 2131230965;
    public static int itemL0 = 2131230970;
    public static int itemM0 = 2131230973;
    public static int itemN0 = 2131230974;
    public static int itemO0 = 2131230975;
    public static int itemP0 = 2131230982;
    public static int itemQ0 = 2131231000;
    public static int itemR0 = 2131231001;
    public static int itemS0 = 2131231004;
    public static int itemT0 = 2131231005;
    public static int itemU0 = 2131231006;
    public static int itemV0 = 2131231008;
    public static int itemW0 = 2131231009;
    public static int itemX0 = 2131231013;
    public static int itemY0 = 2131231016;
    public static int itemZ0 = 2131231034;
    /**
     * resA0 2131231039 follows itemZ0 2131231034, a step of 5.
     */
    public static int resA0 = 2131231039;
    public static int resB0 = 2131231040;
    public static int resC0 = 2131231041;
    public static int resD0 = 2131231042;
    public static int resE0 = 2131231044;
    public static int resF0 = 2131231048;
    public static int resG0 = 2131231049;
    public static int resH0 = 2131231051;
    public static int resI0 = 2131231052;
    public static int resJ0 = 2131231058;
    public static int resK0 = 2131231059;
    public static int resL0 = 2131231060;
    public static int resM0 = 2131231062;
    public static int resN0 = 2131231063;
    public static int resO0 = 2131231072;
    public static int resP0 = 2131231090;
    public static int resQ0 = 2131231100;
    public static int resR0 = 2131231102;
    public static int resS0 = 2131231104;
    public static int resT0 = 2131231108;
    public static int resU0 = 2131231110;
    public static int resV0 = 2131231113;
    public static int resW0 = 2131231133;
    public static int resX0 = 2131231135;
    public static int resY0 = 2131231139;
    /**
     * Largest value in the table; an entry placed after it keeps the ascending order only if its
     * value exceeds 2131231140.
     */
    public static int resZ0 = 2131231140;
}
