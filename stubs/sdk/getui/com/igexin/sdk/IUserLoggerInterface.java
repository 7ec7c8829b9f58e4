/*
 * Stand-in for the GeTui push SDK's IUserLoggerInterface (not served): receives the SDK's log lines.
 */
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String s);
}
