/*
 * Gives every dialog one setup path: it inflates a layout resource or takes the view from a
 * ContentProvider, sets it as content, and makes the context the owner Activity. Then it calls the
 * setUpContent hook, which subclasses override to find and wire their views. show() does nothing
 * when the owner activity is destroyed. Otherwise it shows the dialog, then stretches the window
 * to full width and content height and clears the decor view's padding.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valsarel.assistant.R;
import app.content.ContentProvider;

public class ContentDialog extends Dialog {
    public View contentView;
    public ContentProvider callback;

    public ContentDialog(Context context, int layoutId) {
        this(context, layoutId, false);
    }

    public ContentDialog(Context context, int layoutId, boolean cancelable) {
        this(R.style.CustomDialog, context, layoutId, cancelable);
    }


    /**
     * The layout is inflated with no parent, so its root's own layout params are dropped and the
     * window attributes set in show() decide the size.
     */
    public ContentDialog(int theme, Context context, int layoutId, boolean cancelable) {
        super(context, theme);
        contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        // The cast requires an Activity; any other Context makes the constructor throw
        // ClassCastException.
        setOwnerActivity((Activity) context);
        setContentView(contentView);
        setCanceledOnTouchOutside(cancelable);
        // Runs inside the constructor, before a subclass's field initializers, so a subclass field
        // with an initializer would overwrite what setUpContent assigned to it.
        setUpContent();
    }

    public ContentDialog(Context context, ContentProvider callback) {
        this(context, callback, false);
    }

    public ContentDialog(Context context, ContentProvider callback, boolean cancelable) {
        super(context, R.style.CustomDialog);
        this.callback = callback;
        setOwnerActivity((Activity) context);
        setContentView(callback.getView());
        setCanceledOnTouchOutside(cancelable);
        setUpContent();
    }

    @Override
    public void show() {
        // Every exception is swallowed, a null owner activity among them, so a failed show leaves
        // the dialog hidden without any signal.
        try {
            if (getOwnerActivity().isDestroyed()) {
                return;
            }
            super.show();
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(wl);
        } catch (Exception ignored) {

        }
    }

    public void setUpContent() {

    }
}
