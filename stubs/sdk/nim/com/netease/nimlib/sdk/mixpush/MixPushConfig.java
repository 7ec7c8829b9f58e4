/*
 * Stand-in for the NetEase IM SDK's MixPushConfig: vendor push (Xiaomi, Huawei, vivo, OPPO) keys.
 * Nothing is pushed in process; the values are only kept.
 */
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwAppId;
    public String hwCertificateName;
    public String vivoCertificateName;
    public String oppoAppId;
    public String oppoAppKey;
    public String oppoAppSercet;
    public String oppoCertificateName;
}
