package util;

import android.widget.ImageView;

import app.support.ImageLoader2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for day-keyed counters, and image loading through ImageLoader2.
 */
public class CommonUtil {
    /** The date in the given pattern, or null when the pattern or date is unusable. */
    public static String formatDate(Date date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    public static void loadImage(ImageView view, String url) {
        ImageLoader2.loadImage(url, view.getContext(), view);
    }
}
