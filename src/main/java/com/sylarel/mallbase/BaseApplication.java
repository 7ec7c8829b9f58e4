package com.sylarel.mallbase;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/**
 * Application base class: keeps the process-wide instance and clears the stored login on logout.
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Removes the token and the user records kept in Hawk, so requests go out without a token and
     * every screen sees the user as logged out.
     */
    public void loginOut() {
        if (!Hawk.isBuilt()) {
            Hawk.init(this).build();
        }
        Hawk.delete("login_token");
        Hawk.delete("login_user_info");
        Hawk.delete("user_info");
    }
}
