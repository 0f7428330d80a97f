// Stand-in for the Alipay SDK's pay environment switch (a billing service that can't be had here).
package B2;

public class b_2 {
    public enum a_2 { ONLINE, SANDBOX }

    public static a_2 env = a_2.ONLINE;

    public static void d(a_2 environment) {
        env = environment;
    }
}
