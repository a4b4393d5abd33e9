/*
 * Binds the refresh layout, list and ad container of R.layout.course_list, looking each up once by
 * id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import com.valsarel.assistant.R;

/**
 * Typed views of R.layout.course_list.
 */
public final class CourseListBinding implements ViewBinding {
    private final View root;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final FrameLayout adContainer;

    private CourseListBinding(View root) {
        this.root = root;
        refreshLayout = root.findViewById(R.id.refreshLayout);
        recyclerView = root.findViewById(R.id.recyclerView);
        adContainer = root.findViewById(R.id.adContainer);
    }

    public static CourseListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated detached, so this method returns its own root rather than the parent,
     * and only then is it added to parent when asked. A null parent with attachToParent true fails
     * at addView. A null parent with false leaves the root's layout_* attributes unapplied until
     * it is added somewhere.
     */
    public static CourseListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.course_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CourseListBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
