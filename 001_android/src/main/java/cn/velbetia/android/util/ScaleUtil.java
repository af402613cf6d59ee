/*
 * Both methods scale by the display density and add 0.5. Only sp2px then truncates, so 11 sp at
 * scaledDensity 1.5 gives 17, while dip2px returns a float with the 0.5 kept in it.
 */
package cn.velbetia.android.util;

import android.content.Context;

/**
 * Converts dp and sp to pixels for the context's display.
 */
public class ScaleUtil {

    public float dip2px(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density + 0.5f;
    }

    public int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
