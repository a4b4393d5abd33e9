/*
 * Binds the two frame containers of R.layout.splash, the ad container and the fallback container,
 * each found once by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import com.valsarel.assistant.R;

/**
 * Typed views of R.layout.splash.
 */
public final class SplashBinding implements ViewBinding {
    private final View root;
    public final FrameLayout adContainer;
    public final FrameLayout fallbackContainer;

    private SplashBinding(View root) {
        this.root = root;
        adContainer = root.findViewById(R.id.adContainer);
        fallbackContainer = root.findViewById(R.id.fallbackContainer);
    }

    public static SplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is inflated detached and then optionally added. This keeps getRoot pointing at the
     * layout's root and not at the parent. When attachToParent is true, parent must not be null.
     */
    public static SplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SplashBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
