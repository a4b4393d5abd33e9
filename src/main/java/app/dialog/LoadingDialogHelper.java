/*
 * Keeps at most one loading dialog in the static currentDialog. showLoading dismisses a visible
 * one and builds a non-cancelable ContentDialog from the loading layout. Its setUpContent loads
 * the spinner image, and its show override swaps the base full-width sizing for a centred,
 * wrap-content window that takes no focus and lets outside touches through. dismissCurrent closes
 * it, and all errors are swallowed.
 */
package app.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valsarel.assistant.R;
import app.support.ImageLoader2;

public class LoadingDialogHelper {

    /**
     * Holds the last dialog built, shown or not; it is never reset to null.
     */
    public static ContentDialog currentDialog;

    public static void dismissCurrent() {
        try {
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public static void showLoading(Context context) {
        try {
            if (currentDialog != null && currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            (currentDialog = new ContentDialog(context, R.layout.ttt) {
                // Has no initializer, so the value assigned in setUpContent, which runs inside
                // ContentDialog's constructor, is kept.
                public ImageView iconView;

                @Override
                public void setUpContent() {
                    super.setUpContent();
                    iconView = this.findViewById(R.id.iconView);
                    ImageLoader2.loadResource(R.drawable.loading_icon, iconView);
                }

                @Override
                public void show() {
                    // The base show sets full width first; the attributes below then replace that
                    // sizing.
                    super.show();
                    final Window window = this.getWindow();
                    WindowManager.LayoutParams wl = window.getAttributes();
                    wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    wl.format = PixelFormat.TRANSLUCENT;
                    wl.gravity = Gravity.CENTER;
                    wl.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                    window.setAttributes(wl);
                }
            }).setCancelable(false);
            currentDialog.show();
        } catch (Exception e) {

        }

    }
}
