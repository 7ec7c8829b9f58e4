/*
 * Stand-in for Huawei HMS push's ActivityMgr (not served): the SDK's holder of the application, which
 * it needs before showing its own screens. No HMS service runs here; init only keeps the application.
 */
package com.huawei.hms.support.common;

import android.app.Application;

public enum ActivityMgr {
    INST;

    private Application application;

    public void init(Application application) {
        this.application = application;
    }
}
