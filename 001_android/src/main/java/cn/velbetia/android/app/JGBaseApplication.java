/*
 * Both statics are written only in onCreate, after super.onCreate(), so getInstance() and
 * appContext are null before then. They are set only when the app declares this class or a
 * subclass as its Application.
 */
package cn.velbetia.android.app;

import android.app.Application;

import cn.velbetia.android.base.JGApplicationContext;

/**
 * Base class for the app's Application: keeps the instance for getInstance() and sets
 * JGApplicationContext.appContext when the app is created.
 */
public class JGBaseApplication extends Application {

    private static JGBaseApplication instance;

    public static JGBaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JGApplicationContext.appContext = this;
    }
}
