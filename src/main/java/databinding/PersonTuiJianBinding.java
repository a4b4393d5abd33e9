/*
 * Binds the single recommend switch of R.layout.person_tui_jian and keeps a PersonTuiJianFragment
 * reference. setFragment stores that reference in the public field, and the binding itself never
 * reads it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.valsarel.assistant.R;
import com.valsarel.assistant.fragment.PersonTuiJianFragment;

/**
 * Typed views of R.layout.person_tui_jian.
 */
public final class PersonTuiJianBinding implements ViewBinding {
    private final View root;
    public final SwitchMaterial switchRecommend;

    private PersonTuiJianBinding(View root) {
        this.root = root;
        switchRecommend = root.findViewById(R.id.switchRecommend);
    }

    /**
     * The inflater returns the layout's own root because it is given false. When attachToParent is
     * true, the root is added to parent afterwards, so parent must be non-null.
     */
    public static PersonTuiJianBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.person_tui_jian, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new PersonTuiJianBinding(root);
    }

    /** The page this layout belongs to, as data binding's variable. */
    public PersonTuiJianFragment fragment;

    /**
     * This replaces any fragment stored before. Passing null clears the reference.
     */
    public void setFragment(PersonTuiJianFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
