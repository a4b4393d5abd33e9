/*
 * Holds typed references to every view of R.layout.activity_vip, each looked up once by id when
 * the binding is built, so callers never search the tree again.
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
 * Typed views of R.layout.activity_vip.
 */
public final class ActivityVipBinding implements ViewBinding {
    private final View root;
    public final View flBack;
    public final ImageView ivAvatar;
    public final TextView tvPhone;
    /**
     * The three plan rows are numbered 0 to 2. Each has a clickable container, a title, a price
     * and an original-price text, and the same suffix ties the four together.
     */
    public final View llPlan0;
    public final TextView tvTitle0;
    public final TextView tvPrice0;
    public final TextView tvOriPrice0;
    public final View llPlan1;
    public final TextView tvTitle1;
    public final TextView tvPrice1;
    public final TextView tvOriPrice1;
    public final View llPlan2;
    public final TextView tvTitle2;
    public final TextView tvPrice2;
    public final TextView tvOriPrice2;
    public final TextView tvTotal;
    public final TextView tvSaved;
    /**
     * There are two payment rows, Ali and Wx, and each pairs a container with an icon.
     */
    public final View llAli;
    public final ImageView ivAli;
    public final View llWx;
    public final ImageView ivWx;
    public final TextView tvPay;
    public final TextView tvJoin;
    public final TextView tvMemberAgreement;
    public final TextView tvAutoRenewAgreement;

    /**
     * findViewById searches only the inflated tree. A field is null if the layout has no view with
     * that id.
     */
    private ActivityVipBinding(View root) {
        this.root = root;
        flBack = root.findViewById(R.id.flBack);
        ivAvatar = root.findViewById(R.id.ivAvatar);
        tvPhone = root.findViewById(R.id.tvPhone);
        llPlan0 = root.findViewById(R.id.llPlan0);
        tvTitle0 = root.findViewById(R.id.tvTitle0);
        tvPrice0 = root.findViewById(R.id.tvPrice0);
        tvOriPrice0 = root.findViewById(R.id.tvOriPrice0);
        llPlan1 = root.findViewById(R.id.llPlan1);
        tvTitle1 = root.findViewById(R.id.tvTitle1);
        tvPrice1 = root.findViewById(R.id.tvPrice1);
        tvOriPrice1 = root.findViewById(R.id.tvOriPrice1);
        llPlan2 = root.findViewById(R.id.llPlan2);
        tvTitle2 = root.findViewById(R.id.tvTitle2);
        tvPrice2 = root.findViewById(R.id.tvPrice2);
        tvOriPrice2 = root.findViewById(R.id.tvOriPrice2);
        tvTotal = root.findViewById(R.id.tvTotal);
        tvSaved = root.findViewById(R.id.tvSaved);
        llAli = root.findViewById(R.id.llAli);
        ivAli = root.findViewById(R.id.ivAli);
        llWx = root.findViewById(R.id.llWx);
        ivWx = root.findViewById(R.id.ivWx);
        tvPay = root.findViewById(R.id.tvPay);
        tvJoin = root.findViewById(R.id.tvJoin);
        tvMemberAgreement = root.findViewById(R.id.tvMemberAgreement);
        tvAutoRenewAgreement = root.findViewById(R.id.tvAutoRenewAgreement);
    }

    /**
     * With no parent, the root's layout_* attributes do not become layout params until some
     * container adds the view.
     */
    public static ActivityVipBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is always false here, because with true LayoutInflater returns the parent
     * instead of the layout's root. The parent is still used to build the root's layout params.
     * The root is added by hand afterwards, so parent must be non-null when attachToParent is
     * true.
     */
    public static ActivityVipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_vip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ActivityVipBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
