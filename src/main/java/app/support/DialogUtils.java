/*
 * show and dismiss act only when the dialog exists, its showing state calls for the change, and
 * alive finds no finishing activity behind it.
 */
package app.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Shows and dismisses dialogs only while their activity is alive, so a late call cannot crash.
 */
public class DialogUtils {
    private static boolean alive(Dialog dialog) {
        Context context = dialog.getContext();
        // A dialog's context is often a wrapper, so the chain is unwrapped until it reaches an
        // Activity or a plain context.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A context with no activity behind it counts as alive.
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    public static void show(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && alive(dialog)) {
            dialog.show();
        }
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && alive(dialog)) {
            dialog.dismiss();
        }
    }
}
