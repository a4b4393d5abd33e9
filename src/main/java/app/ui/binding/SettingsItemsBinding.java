/*
 * Holds typed references to the views of the settings_items layout, so callers reach them through
 * fields instead of repeated ID lookups. Both inflate methods end in bind, and callers with an
 * already inflated root can call bind directly. bind looks up each required child by ID in a fixed
 * order and builds the binding only when every lookup succeeds. Otherwise it throws a
 * NullPointerException naming the first missing ID. An instance keeps nothing but the view
 * references and the root, and getRoot returns that same root.
 */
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

import com.valsarel.assistant.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Implementing ViewBinding lets generic code reach the layout root through getRoot. The public
 * constructor checks nothing itself; the inflate and bind paths are the ones that verify every
 * view before calling it.
 */
public final class SettingsItemsBinding implements ViewBinding {

    /**
     * When an instance comes from bind, every view field is non-null, because bind throws before
     * construction if any lookup returns null. The order of these fields does not follow the
     * lookup order in bind.
     */
    public final LinearLayout userAgreementItem;
    public final LinearLayout icpItem;
    public final TextView versionText;
    public final LinearLayout vipButton;
    public final LinearLayout joinGroupItem;
    /**
     * Unlike most of the other items, openAppItem is a TextView. bind casts the view with this ID,
     * so the layout must declare a TextView or a subclass there, or binding fails with a
     * ClassCastException rather than the missing-view exception.
     */
    public final TextView openAppItem;
    public final LinearLayout openAppLayout;
    public final LinearLayout privacyItem;

    /**
     * This is the exact view given to bind, cast to LinearLayout, so the layout's root element
     * must be a LinearLayout.
     */
    public final LinearLayout root;
    public final ImageView vipLevelImage;
    public final LinearLayout vipPromoLayout;
    public final LinearLayout recommendItem;
    public final ImageView avatarImage;

    /**
     * The view under this ID must be a SwitchMaterial or a subclass, because bind casts it to that
     * type.
     */
    public final SwitchMaterial showMsSwitch;
    public final TextView userNameText;

    public final TextView loginHintText;

    public final LinearLayout loginItem;
    public final LinearLayout unregisterItem;
    public final LinearLayout adContainer;
    public final LinearLayout checkUpdateItem;

    // showMsRow and aboutRow are required to be present but are not kept as fields.
    public SettingsItemsBinding(@NonNull LinearLayout rootView,
                                @NonNull LinearLayout loginItem,
                                @NonNull TextView userNameText,
                                @NonNull LinearLayout vipPromoLayout,
                                @NonNull LinearLayout showMsRow,
                                @NonNull LinearLayout vipButton,
                                @NonNull LinearLayout checkUpdateItem,
                                @NonNull TextView versionText,
                                @NonNull LinearLayout aboutRow,
                                @NonNull LinearLayout joinGroupItem,
                                @NonNull LinearLayout openAppLayout,
                                @NonNull TextView openAppItem,
                                @NonNull LinearLayout privacyItem,
                                @NonNull LinearLayout recommendItem,
                                @NonNull LinearLayout userAgreementItem,
                                @NonNull LinearLayout icpItem,
                                @NonNull SwitchMaterial showMsSwitch,
                                @NonNull LinearLayout unregisterItem,
                                @NonNull LinearLayout adContainer,
                                @NonNull ImageView avatarImage,
                                @NonNull TextView loginHintText,
                                @NonNull ImageView vipLevelImage) {
        // Fields simply take whatever is passed. The @NonNull annotations only document the
        // contract for tools and perform no runtime check, so a direct caller passing null ends up
        // with a null field.
        this.root = rootView;
        this.loginItem = loginItem;
        this.userNameText = userNameText;
        this.vipPromoLayout = vipPromoLayout;
        this.vipButton = vipButton;
        this.checkUpdateItem = checkUpdateItem;
        this.versionText = versionText;
        this.joinGroupItem = joinGroupItem;
        this.openAppLayout = openAppLayout;
        this.openAppItem = openAppItem;
        this.privacyItem = privacyItem;
        this.recommendItem = recommendItem;
        this.userAgreementItem = userAgreementItem;
        this.icpItem = icpItem;
        this.showMsSwitch = showMsSwitch;
        this.unregisterItem = unregisterItem;
        this.adContainer = adContainer;
        this.avatarImage = avatarImage;
        this.loginHintText = loginHintText;
        this.vipLevelImage = vipLevelImage;
    }

    /**
     * With no parent, the inflater has no ViewGroup to generate layout params from, so the root's
     * layout attributes are not turned into LayoutParams until the view is added somewhere.
     */
    public static SettingsItemsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingsItemsBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // The parent is passed even though attaching is deferred, so the root's layout params are
        // generated from that parent.
        View root = inflater.inflate(R.layout.settings_items, parent, false);
        // Attaching here with addView, instead of passing true to the inflater, keeps root
        // pointing at the layout's own root view. With attachToRoot true, LayoutInflater returns
        // the parent, which bind would then search as if it were the root. A true attachToParent
        // with a null parent fails at this addView call.
        if (attachToParent) {
            parent.addView(root);
        }
        // If the layout lacks a required ID, bind throws here. In the attach case the view has by
        // then already been added to the parent.
        return bind(root);
    }

    /**
     * Looks up twenty-one IDs under rootView in a fixed order, each nested inside the success of
     * the one before. Only the first missing ID is ever reported, even when several are absent,
     * because control leaves the chain at the first null.
     */
    public static SettingsItemsBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup, so at any point it holds the ID of the most recent
        // lookup. After a failed check, that is the ID whose view was not found.
        int id;

        id = R.id.loginItem;

        // ViewBindings.findChildViewById searches the descendants of rootView for the ID and
        // returns null when none matches. The cast assumes the match has the declared type.
        LinearLayout loginItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

        // Each later lookup runs only if this one found a view. Moving a lookup outside its if
        // would let a null slip into the constructor, and the error message would no longer name
        // the right ID.
        if (loginItem != null) {
            id = R.id.userNameText;

            TextView userNameText = (TextView) ViewBindings.findChildViewById(rootView, id);

            if (userNameText != null) {
                id = R.id.vipPromoLayout;

                LinearLayout vipPromoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                if (vipPromoLayout != null) {
                    id = R.id.showMsRow;

                    // showMsRow is checked like the others, so a layout without it fails to bind even
                    // though the binding never exposes it. The same holds for aboutRow.
                    LinearLayout showMsRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                    if (showMsRow != null) {
                        id = R.id.vipButton;

                        LinearLayout vipButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                        if (vipButton != null) {
                            id = R.id.checkUpdateItem;

                            LinearLayout checkUpdateItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                            if (checkUpdateItem != null) {
                                id = R.id.versionText;

                                TextView versionText = (TextView) ViewBindings.findChildViewById(rootView, id);

                                if (versionText != null) {
                                    id = R.id.aboutRow;

                                    LinearLayout aboutRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                    if (aboutRow != null) {
                                        id = R.id.joinGroupItem;

                                        LinearLayout joinGroupItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                        if (joinGroupItem != null) {
                                            id = R.id.openAppLayout;

                                            LinearLayout openAppLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                            if (openAppLayout != null) {
                                                id = R.id.openAppItem;

                                                TextView openAppItem = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                if (openAppItem != null) {
                                                    id = R.id.privacyItem;

                                                    LinearLayout privacyItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                    if (privacyItem != null) {
                                                        id = R.id.recommendItem;

                                                        LinearLayout recommendItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                        if (recommendItem != null) {
                                                            id = R.id.userAgreementItem;

                                                            LinearLayout userAgreementItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                            if (userAgreementItem != null) {
                                                                id = R.id.icpItem;

                                                                LinearLayout icpItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                                if (icpItem != null) {
                                                                    id = R.id.showMsSwitch;

                                                                    SwitchMaterial showMsSwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);

                                                                    if (showMsSwitch != null) {
                                                                        id = R.id.unregisterItem;

                                                                        LinearLayout unregisterItem = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                                        if (unregisterItem != null) {
                                                                            id = R.id.adContainer;

                                                                            LinearLayout adContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);

                                                                            if (adContainer != null) {
                                                                                id = R.id.avatarImage;

                                                                                ImageView avatarImage = (ImageView) ViewBindings.findChildViewById(rootView, id);

                                                                                if (avatarImage != null) {
                                                                                    id = R.id.loginHintText;

                                                                                    TextView loginHintText = (TextView) ViewBindings.findChildViewById(rootView, id);

                                                                                    if (loginHintText != null) {
                                                                                        id = R.id.vipLevelImage;

                                                                                        ImageView vipLevelImage = (ImageView) ViewBindings.findChildViewById(rootView, id);

                                                                                        if (vipLevelImage != null) {
                                                                                            // Reached only when all twenty-one lookups
                                                                                            // succeeded. The constructor drops showMsRow and aboutRow
                                                                                            // after they have served as presence checks.
                                                                                            return new SettingsItemsBinding((LinearLayout) rootView,
                                                                                                    loginItem,
                                                                                                    userNameText,
                                                                                                    vipPromoLayout,
                                                                                                    showMsRow,
                                                                                                    vipButton,
                                                                                                    checkUpdateItem,
                                                                                                    versionText,
                                                                                                    aboutRow,
                                                                                                    joinGroupItem,
                                                                                                    openAppLayout,
                                                                                                    openAppItem,
                                                                                                    privacyItem,
                                                                                                    recommendItem,
                                                                                                    userAgreementItem,
                                                                                                    icpItem,
                                                                                                    showMsSwitch,
                                                                                                    unregisterItem,
                                                                                                    adContainer,
                                                                                                    avatarImage,
                                                                                                    loginHintText,
                                                                                                    vipLevelImage);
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
        // Reached only when some lookup returned null. For example, if loginItem and userNameText
        // are found but vipPromoLayout is not, id was last set to R.id.vipPromoLayout, so
        // getResourceName yields that resource's full name in package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        // The missing view is signalled with a NullPointerException whose message ends with that
        // resource name. Callers catching a failed bind should therefore expect this type and not
        // a checked exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));

    }


    /**
     * The return type narrows ViewBinding's View to LinearLayout, which Java allows as a covariant
     * override, so callers get the root without a cast.
     */
    @Override
    public LinearLayout getRoot() {

        return this.root;
    }
}
