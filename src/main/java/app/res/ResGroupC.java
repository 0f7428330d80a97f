/*
 * Holds one named integer value in a public static, reassignable field.
 */
package app.res;

public abstract class ResGroupC {
    public static int rawA = 2131558400;
}
