/*
 * Binds the wheel_picker layout's cancel text, confirm text and WheelView, found under a
 * LinearLayout root, into final fields. inflate inflates the layout, may attach it to a parent,
 * and passes the root to bind. bind looks up four IDs in order and either builds the binding or
 * throws a NullPointerException naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.contrarywind.view.WheelView;

import com.valsarel.assistant.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WheelPickerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView cancelText;

    @NonNull
    public final TextView confirmText;

    @NonNull
    public final WheelView wheelView;

    // titleText is required to be present but is not kept as a field.
    public WheelPickerBinding(@NonNull LinearLayout rootView,
                               @NonNull TextView cancelText,
                               @NonNull TextView confirmText,
                               @NonNull TextView titleText,
                               @NonNull WheelView wheelView) {
        // Fields take whatever is passed, because the annotations perform no runtime check; only
        // bind guarantees non-null views.
        this.root = rootView;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.wheelView = wheelView;
    }

    public static WheelPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WheelPickerBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        View root = inflater.inflate(R.layout.wheel_picker, parent, false);
        // Attaching through addView instead of the inflater keeps root as the layout's own root
        // for bind. A true attachToParent with a null parent fails at this call.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WheelPickerBinding bind(@NonNull View rootView) {
        // id always holds the ID of the most recent lookup, so when a check fails the message
        // below names the view that was not found.
        int id;
        id = R.id.wheel_cancel;

        TextView cancelText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (cancelText != null) {
            id = R.id.wheel_confirm;

            TextView confirmText = (TextView) ViewBindings.findChildViewById(rootView, id);

            if (confirmText != null) {
                id = R.id.wheel_title;

                // titleText is checked only so that a layout lacking it fails here. It is passed
                // on but never stored.
                TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);

                if (titleText != null) {
                    id = R.id.wheel_view;

                    WheelView wheelView = (WheelView) ViewBindings.findChildViewById(rootView, id);

                    if (wheelView != null) {
                        return new WheelPickerBinding((LinearLayout) rootView, cancelText, confirmText, titleText, wheelView);
                    }
                }
            }
        }
        // For example, if wheel_view is absent, the first three checks pass, id was last set to
        // R.id.wheel_view, and that resource's name ends the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override

    public LinearLayout getRoot() {
        return root;
    }
}
