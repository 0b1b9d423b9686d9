/*
 * Publishes the application object through static fields at startup and hands it to Encrypt and
 * SessionHolder.
 */
package com.lanmenix.scp51_jiugang_web.main;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.lanmenix.scp51_jiugang_web.dao.SessionHolder;
import com.lanmenix.util.Encrypt;

public class MyApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        instance = this;
        // Encrypt's Context-free wrappers read this field, so they pass null until onCreate has
        // run.
        Encrypt.mContext = this;
        SessionHolder.init(this);
    }
}
