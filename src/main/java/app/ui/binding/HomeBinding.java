/*
 * Binds the list, the three text views and the banner views of R.layout.home, each found once by
 * id when the binding is built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.valsarel.assistant.R;

/**
 * Typed views of R.layout.home.
 */
public final class HomeBinding implements ViewBinding {
    private final View root;
    public final RecyclerView recyclerView;
    public final TextView titleView;
    public final TextView msView;
    public final TextView timeView;
    public final FrameLayout bannerLayout;
    public final View banner;

    private HomeBinding(View root) {
        this.root = root;
        recyclerView = root.findViewById(R.id.recyclerView);
        titleView = root.findViewById(R.id.titleView);
        msView = root.findViewById(R.id.msView);
        timeView = root.findViewById(R.id.timeView);
        // This field's Java name differs from its resource id: it is found under
        // R.id.banner_layout.
        bannerLayout = root.findViewById(R.id.banner_layout);
        banner = root.findViewById(R.id.banner);
    }

    public static HomeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is inflated without attaching and added by hand, so the binding always wraps the
     * layout's own root. When attachToParent is true, parent must not be null. When it is false,
     * parent only supplies layout params.
     */
    public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new HomeBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
