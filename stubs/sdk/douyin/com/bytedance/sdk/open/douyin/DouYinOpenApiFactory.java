/*
 * Stand-in for the Douyin open SDK's DouYinOpenApiFactory (not served): sign-in/share set-up. No
 * Douyin app is reachable here; init keeps the config and answers whether it has a client key.
 */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;

    public static boolean init(DouYinOpenConfig config) {
        if (config == null || config.clientKey == null || config.clientKey.isEmpty()) {
            return false;
        }
        DouYinOpenApiFactory.config = config;
        return true;
    }
}
