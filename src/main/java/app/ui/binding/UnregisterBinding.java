/*
 * Binds the cancel and unregister views of R.layout.unregister. Both are plain Views, found once
 * by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.valsarel.assistant.R;

/**
 * Typed views of R.layout.unregister.
 */
public final class UnregisterBinding implements ViewBinding {
    private final View root;
    public final View cancelButton;
    public final View unregisterButton;

    private UnregisterBinding(View root) {
        this.root = root;
        cancelButton = root.findViewById(R.id.cancelButton);
        unregisterButton = root.findViewById(R.id.unregisterButton);
    }

    /**
     * This is the only way to build this binding. The inflater always gets false, so it returns
     * the layout's own root, and the root is added to parent only on request. A null parent is
     * allowed only when attachToParent is false.
     */
    public static UnregisterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.unregister, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new UnregisterBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
