// Stand-in for the Getui push SDK's logger interface (a push service that can't be had here).
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String log);
}
