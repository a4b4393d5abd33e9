package app.support;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {
    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }
}
