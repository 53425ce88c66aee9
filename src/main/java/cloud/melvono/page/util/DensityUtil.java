/*
 * Turns dp into pixels by screen density, rounding to nearest: 3 dp at density 1.5 gives (int)(4.5
 * + 0.5) = 5.
 */
package cloud.melvono.page.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
