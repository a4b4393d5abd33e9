/*
 * Binds R.layout.join_group, which holds two matching groups of views, and looks each view up once
 * by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.valsarel.assistant.R;

/**
 * Typed views of R.layout.join_group.
 */
public final class JoinGroupBinding implements ViewBinding {
    private final View root;
    /**
     * Fields ending in 1 and in 2 form two parallel sets: each set has a title, a description, a
     * QR image, an icon and a clickable join view.
     */
    public final TextView title1;
    public final TextView desc1;
    public final ImageView qrCode1;
    public final ImageView icon1;
    public final View joinButton1;
    public final TextView title2;
    public final TextView desc2;
    public final ImageView qrCode2;
    public final ImageView icon2;
    public final View joinButton2;

    private JoinGroupBinding(View root) {
        this.root = root;
        title1 = root.findViewById(R.id.title1);
        desc1 = root.findViewById(R.id.desc1);
        qrCode1 = root.findViewById(R.id.qrCode1);
        icon1 = root.findViewById(R.id.icon1);
        joinButton1 = root.findViewById(R.id.joinButton1);
        title2 = root.findViewById(R.id.title2);
        desc2 = root.findViewById(R.id.desc2);
        qrCode2 = root.findViewById(R.id.qrCode2);
        icon2 = root.findViewById(R.id.icon2);
        joinButton2 = root.findViewById(R.id.joinButton2);
    }

    /**
     * This is the binding's only inflate method, so callers always pass a parent and a flag. The
     * inflater gets false so that it returns the layout's root; the root is then added to parent
     * only when attachToParent is true, and in that case parent must be non-null.
     */
    public static JoinGroupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.join_group, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new JoinGroupBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
