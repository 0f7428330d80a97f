// Stand-in for the Alipay SDK's pay environment switch (a billing service that can't be had here).
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum environment) {
        env = environment;
    }
}
