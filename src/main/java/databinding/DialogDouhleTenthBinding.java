/*
 * Binds the views of R.layout.dialog_douhle_tenth and also implements app.content.ContentProvider,
 * whose getView returns the same root as getRoot. A dialog can therefore take this binding
 * directly as its content. The views are a top image, a close text and three parallel groups
 * tagged Tb, Jd and Pdd.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import app.content.ContentProvider;
import com.valsarel.assistant.R;

/**
 * Typed views of R.layout.dialog_douhle_tenth; as a ContentProvider it is the content of the
 * coupon dialog.
 */
public final class DialogDouhleTenthBinding implements ViewBinding, ContentProvider {
    private final View root;
    public final ImageView iv11Top;
    public final TextView bt11Close;
    /**
     * Each tag, Tb, Jd and Pdd, has its own container, icon, title, description and receive text.
     * Fields with the same tag belong together.
     */
    public final View layout11Tb;
    public final View layout11Jd;
    public final View layout11Pdd;
    public final ImageView iv11Tb;
    public final ImageView iv11Jd;
    public final ImageView iv11Pdd;
    public final TextView tv11TbTitle;
    public final TextView tv11TbDesc;
    public final TextView tv11JdTitle;
    public final TextView tv11JdDesc;
    public final TextView tv11PddTitle;
    public final TextView tv11PddDesc;
    public final TextView bt11TbRecive;
    public final TextView bt11JdRecive;
    public final TextView bt11PddRecive;

    private DialogDouhleTenthBinding(View root) {
        this.root = root;
        iv11Top = root.findViewById(R.id.iv_11_top);
        bt11Close = root.findViewById(R.id.bt_11_close);
        layout11Tb = root.findViewById(R.id.layout_11_tb);
        layout11Jd = root.findViewById(R.id.layout_11_jd);
        layout11Pdd = root.findViewById(R.id.layout_11_pdd);
        iv11Tb = root.findViewById(R.id.iv_11_tb);
        iv11Jd = root.findViewById(R.id.iv_11_jd);
        iv11Pdd = root.findViewById(R.id.iv_11_pdd);
        tv11TbTitle = root.findViewById(R.id.tv_11_tb_title);
        tv11TbDesc = root.findViewById(R.id.tv_11_tb_desc);
        tv11JdTitle = root.findViewById(R.id.tv_11_jd_title);
        tv11JdDesc = root.findViewById(R.id.tv_11_jd_desc);
        tv11PddTitle = root.findViewById(R.id.tv_11_pdd_title);
        tv11PddDesc = root.findViewById(R.id.tv_11_pdd_desc);
        bt11TbRecive = root.findViewById(R.id.bt_11_tb_recive);
        bt11JdRecive = root.findViewById(R.id.bt_11_jd_recive);
        bt11PddRecive = root.findViewById(R.id.bt_11_pdd_recive);
    }

    /**
     * This is the only factory. The root is always inflated detached, so its layout_* attributes
     * take effect only once the dialog places it in a container.
     */
    public static DialogDouhleTenthBinding inflate(LayoutInflater inflater) {
        return new DialogDouhleTenthBinding(inflater.inflate(R.layout.dialog_douhle_tenth, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * This returns the same view as getRoot. A view can have only one parent at a time, so the
     * content can be shown in only one container at once.
     */
    @Override
    public View getView() {
        return root;
    }
}
