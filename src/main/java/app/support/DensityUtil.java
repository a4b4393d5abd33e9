/*
 * Converts between dp, sp and pixels with the device's display metrics, rounding to whole pixels.
 */
package app.support;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {
    public static int dp2px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** A text size in sp scaled by the user's font size setting. */
    public static int scaledTextSize(Context context, float sp) {
        // Ignores density: 14 sp at font scale 1.3 gives 18.2, which rounds to 18.
        return Math.round(sp * context.getResources().getConfiguration().fontScale);
    }

    public static int spToPx(Context context, float sp) {
        // Applies density and font scale together, unlike scaledTextSize.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
