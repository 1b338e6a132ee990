/*
 * Converts dp to whole pixels with the system display density, rounding half up, so 3 dp at
 * density 1.5 gives 4.5 + 0.5, which is 5.
 */
package club.obberen.utils;

import android.content.res.Resources;

/**
 * 日历相关工具类
 */
public class CalendarUtils {

    /**
     * dp转px
     */
    public static int px(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
