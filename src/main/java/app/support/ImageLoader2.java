package app.support;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading on Glide. A null view or a finished activity loads nothing.
 */
public class ImageLoader2 {
    public static void loadResource(int resId, ImageView view) {
        if (view != null) {
            Glide.with(view).load(resId).into(view);
        }
    }

    /** Loads base + url, base being "" for a full url. */
    public static void loadUrl(String base, String url, ImageView view) {
        if (view != null) {
            Glide.with(view).load(base + url).into(view);
        }
    }

    public static void loadImage(String url, Context context, ImageView view) {
        if (view != null && !(context instanceof Activity && ((Activity) context).isDestroyed())) {
            Glide.with(context).load(url).into(view);
        }
    }

    public static void loadInActivity(String url, Activity activity, ImageView view) {
        loadImage(url, activity, view);
    }
}
