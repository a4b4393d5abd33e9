package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds typed references to the views of one inflated settings layout. bind() constructs it only
 * after every lookup has returned a view, so each field is non-null when built that way.
 */
public final class SettingsItemsBinding implements ViewBinding {

    public final LinearLayout userAgreementItem;
    public final LinearLayout icpItem;
    public final TextView versionText;
    public final LinearLayout vipButton;
    public final LinearLayout joinGroupItem;
    public final TextView openAppItem;
    public final LinearLayout openAppLayout;
    public final LinearLayout privacyItem;

    public final LinearLayout root;
    public final ImageView vipLevelImage;
    public final LinearLayout vipPromoLayout;
    public final LinearLayout recommendItem;
    public final ImageView avatarImage;

    public final SwitchMaterial showMsSwitch;
    public final TextView userNameText;

    public final TextView loginHintText;

    public final LinearLayout loginItem;
    public final LinearLayout unregisterItem;
    public final LinearLayout adContainer;
    public final LinearLayout checkUpdateItem;

    // row2 and row5 are required to be present but are not kept as fields.
    public SettingsItemsBinding(@NonNull LinearLayout rootView,
                                @NonNull LinearLayout headerText,
                                @NonNull TextView label1,
                                @NonNull LinearLayout icon1,
                                @NonNull LinearLayout row2,
                                @NonNull LinearLayout row3,
                                @NonNull LinearLayout row4,
                                @NonNull TextView row4Text,
                                @NonNull LinearLayout row5,
                                @NonNull LinearLayout row6,
                                @NonNull LinearLayout row7,
                                @NonNull TextView row7Text,
                                @NonNull LinearLayout row8,
                                @NonNull LinearLayout row9,
                                @NonNull LinearLayout row10,
                                @NonNull LinearLayout row11,
                                @NonNull SwitchMaterial switchNotification,
                                @NonNull LinearLayout row12,
                                @NonNull LinearLayout row13,
                                @NonNull ImageView icon2,
                                @NonNull TextView label2,
                                @NonNull ImageView icon3) {
        // References are stored as given, with no lookups or null checks here. Any caller other
        // than bind() must keep the non-null contract itself.
        this.root = rootView;
        this.loginItem = headerText;
        this.userNameText = label1;
        this.vipPromoLayout = icon1;
        this.vipButton = row3;
        this.checkUpdateItem = row4;
        this.versionText = row4Text;
        this.joinGroupItem = row6;
        this.openAppLayout = row7;
        this.openAppItem = row7Text;
        this.privacyItem = row8;
        this.recommendItem = row9;
        this.userAgreementItem = row10;
        this.icpItem = row11;
        this.showMsSwitch = switchNotification;
        this.unregisterItem = row12;
        this.adContainer = row13;
        this.avatarImage = icon2;
        this.loginHintText = label2;
        this.vipLevelImage = icon3;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere.
     */
    public static SettingsItemsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView below throws a
     * NullPointerException.
     */
    public static SettingsItemsBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // The parent is passed even though attaching is deferred, so the root's layout params are
        // generated from that parent. The integer is the layout resource to inflate.
        View root = inflater.inflate(2131492964, parent, false);
        // Attaching here rather than through inflate matters because inflate with attachToRoot
        // true returns the parent, while bind() needs the inflated root itself.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required view under rootView in a fixed order and stops at the first lookup
     * that yields null. rootView must itself be a LinearLayout, or the cast in the final
     * construction step throws ClassCastException. Each cast also throws if a view with that id
     * has a different type.
     */
    public static SettingsItemsBinding bind(@NonNull View rootView) {
        // id always holds the id of the lookup in progress. After a failed lookup it therefore
        // names the missing view for the exception at the end.
        int id;

        id = 2131296587;

        LinearLayout headerText = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

        if (headerText != null) {
            id = 2131296590;

            TextView label1 = (TextView) ViewBindings.findChildViewById(rootView, id);

            if (label1 != null) {
                id = 2131296591;

                LinearLayout icon1 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                if (icon1 != null) {
                    id = 2131296605;

                    // row2 is checked like the others, so a layout without it fails to bind even
                    // though the binding never exposes it. The same holds for row5.
                    LinearLayout row2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                    if (row2 != null) {
                        id = 2131296608;

                        LinearLayout row3 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                        if (row3 != null) {
                            id = 2131296612;

                            LinearLayout row4 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                            if (row4 != null) {
                                id = 2131296613;

                                TextView row4Text = (TextView) ViewBindings.findChildViewById(rootView, id);

                                if (row4Text != null) {
                                    id = 2131296615;

                                    LinearLayout row5 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                    if (row5 != null) {
                                        id = 2131296641;

                                        LinearLayout row6 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                        if (row6 != null) {
                                            id = 2131296642;

                                            LinearLayout row7 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                            if (row7 != null) {
                                                id = 2131296643;

                                                TextView row7Text = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                if (row7Text != null) {
                                                    id = 2131296644;

                                                    LinearLayout row8 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                    if (row8 != null) {
                                                        id = 2131296645;

                                                        LinearLayout row9 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                        if (row9 != null) {
                                                            id = 2131296715;

                                                            LinearLayout row10 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                            if (row10 != null) {
                                                                id = 2131296716;

                                                                LinearLayout row11 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                                if (row11 != null) {
                                                                    id = 2131296859;

                                                                    SwitchMaterial switchNotification = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);

                                                                    if (switchNotification != null) {
                                                                        id = 2131296927;

                                                                        LinearLayout row12 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                                        if (row12 != null) {
                                                                            id = 2131296968;

                                                                            LinearLayout row13 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                                            if (row13 != null) {
                                                                                id = 2131296975;

                                                                                ImageView icon2 = (ImageView) ViewBindings.findChildViewById(rootView, id);

                                                                                if (icon2 != null) {
                                                                                    id = 2131296976;

                                                                                    TextView label2 = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                    if (label2 != null) {
                                                                                        id = 2131296977;

                                                                                        ImageView icon3 = (ImageView) ViewBindings.findChildViewById(rootView, id);

                                                                                        if (icon3 != null) {
                                                                                            // Reached only when all twenty-one lookups
                                                                                            // succeeded. The constructor drops row2 and row5
                                                                                            // after they have served as presence checks.
                                                                                            return new SettingsItemsBinding((LinearLayout) rootView,
                                                                                                    headerText,
                                                                                                    label1,
                                                                                                    icon1,
                                                                                                    row2,
                                                                                                    row3,
                                                                                                    row4,
                                                                                                    row4Text,
                                                                                                    row5,
                                                                                                    row6,
                                                                                                    row7,
                                                                                                    row7Text,
                                                                                                    row8,
                                                                                                    row9,
                                                                                                    row10,
                                                                                                    row11,
                                                                                                    switchNotification,
                                                                                                    row12,
                                                                                                    row13,
                                                                                                    icon2,
                                                                                                    label2,
                                                                                                    icon3);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup yielded null. Because lookups run in order, when several
        // views are missing only the first one in that order is reported. The resource name makes
        // the message readable instead of a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));

    }


    /**
     * Returns the root layout, the same view that inflate() produced or bind() received.
     */
    @Override
    public LinearLayout getRoot() {

        return this.root;
    }
}
