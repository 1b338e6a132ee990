/*
 * Converts dp and sp values to whole pixels from a context's display metrics, rounding half up by
 * adding 0.5 before the cast truncates.
 */
package club.obberen.utils.github;

import android.content.Context;

/**
 * 尺寸相关工具类
 */
public class SizeUtils {

    private SizeUtils() {
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * sp转px
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font size setting, so 14 sp at a scaledDensity of 3.0
        // gives 42.5, truncated to 42.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
