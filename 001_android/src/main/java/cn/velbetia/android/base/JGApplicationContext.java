/*
 * Static globals: the application object, the latest active base activity, and a debug flag.
 */
package cn.velbetia.android.base;

import android.content.Context;

import cn.velbetia.android.app.JGBaseApplication;

public class JGApplicationContext {

    public static JGBaseApplication appContext;

    public static Context currentContext;

    public static boolean isDebug;
}
