package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.contrarywind.view.WheelView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed view references for a picker layout built around a WheelView. bind() constructs it only
 * after all four lookups return views.
 */
public final class WheelPickerBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final WheelView wheelView;

    // thirdText is required to be present but is not kept as a field.
    public WheelPickerBinding(@NonNull LinearLayout rootView,
                               @NonNull TextView firstText,
                               @NonNull TextView secondText,
                               @NonNull TextView thirdText,
                               @NonNull WheelView wheelView) {
        this.root = rootView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.wheelView = wheelView;
    }

    public static WheelPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WheelPickerBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // The parent is passed for layout params while attaching is left to addView, so bind()
        // receives the inflated root rather than the parent.
        View root = inflater.inflate(2131493015, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a LinearLayout, or the final cast throws. Lookups run in order, and the
     * first null result is reported by its resource name.
     */
    public static WheelPickerBinding bind(@NonNull View rootView) {
        int id;
        id = 2131296944;

        TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (firstText != null) {
            id = 2131296945;

            TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, id);

            if (secondText != null) {
                id = 2131296946;

                // thirdText is checked only so that a layout lacking it fails here. It is passed
                // on but never stored.
                TextView thirdText = (TextView) ViewBindings.findChildViewById(rootView, id);

                if (thirdText != null) {
                    id = 2131297006;

                    WheelView wheelView = (WheelView) ViewBindings.findChildViewById(rootView, id);

                    if (wheelView != null) {
                        return new WheelPickerBinding((LinearLayout) rootView, firstText, secondText, thirdText, wheelView);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override

    public LinearLayout getRoot() {
        return root;
    }
}
