/*
 * Reads values from the app's manifest meta-data through the package manager, returning null if
 * the package lookup fails.
 */
package cn.velbetia.android.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.velbetia.android.app.JGBaseApplication;

public class MetaDataUtil {

    /**
     * 获取meta-data中的String
     */
    public static String getString(String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = JGBaseApplication.getInstance()
                    .getPackageManager()
                    .getApplicationInfo(JGBaseApplication.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a missing key or a non-string value; a numeric
            // manifest value such as 123 is stored as an int, so only getInteger finds it.
            value = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            JGLog.e("MetaDataUtil", e.toString());
        }
        return value;
    }
    /**
     * 获取meta-data中的int
     */
    public static Integer getInteger(String key) {
        Integer value = null;
        try {
            ApplicationInfo appInfo = JGBaseApplication.getInstance()
                    .getPackageManager()
                    .getApplicationInfo(JGBaseApplication.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            // getInt yields 0 for a missing key, so this returns 0 rather than null unless the
            // package lookup fails.
            value = appInfo.metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            JGLog.e("MetaDataUtil", e.toString());
        }
        return value;
    }
}
