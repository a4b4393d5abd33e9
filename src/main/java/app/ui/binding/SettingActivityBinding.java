/*
 * Binds the 34 views of R.layout.setting_activity, each found once by id when the binding is
 * built. Most are arranged as rows of one seek bar with an icon on each side and a text beside it.
 * Around these rows are a preview area, two tabs, three float rows, a switch, a list and a confirm
 * button. The binding only looks views up; callers wire all behaviour.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.valsarel.assistant.R;

/**
 * Typed views of R.layout.setting_activity.
 */
public final class SettingActivityBinding implements ViewBinding {
    private final View root;
    public final LinearLayout panelLayout;
    public final ImageView previewImage;
    public final ImageView previewIcon;
    public final TextView timeLabel;
    public final ImageView cancelIcon;
    public final TextView tabFirst;
    public final TextView tabSecond;
    public final TextView titleText;
    public final TextView dateText;
    /**
     * Size row: a left icon, the seek bar and a right icon, followed by a text for the value.
     */
    public final ImageView sizeLeftIcon;
    public final SeekBar sizeSeekBar;
    public final ImageView sizeRightIcon;
    public final TextView sizeValueText;
    /**
     * Alpha row, built the same way as the size row: icon, seek bar, icon and a value text.
     */
    public final ImageView alphaLeftIcon;
    public final SeekBar alphaSeekBar;
    public final ImageView alphaRightIcon;
    public final TextView alphaText;
    /**
     * In this row the names do not match: delayText, calibrateText and the delay icons sit around
     * offsetSeekBar, and offsetText shows its value. Use the names exactly as they stand when
     * looking up these views.
     */
    public final TextView delayText;
    public final TextView calibrateText;
    public final ImageView delayLeftIcon;
    public final SeekBar offsetSeekBar;
    public final ImageView delayRightIcon;
    public final TextView offsetText;
    /**
     * floatRow1 to floatRow3 are plain Views, so they only expose View methods such as click and
     * visibility.
     */
    public final View floatRow1;
    public final View floatRow2;
    public final View floatRow3;
    /**
     * SwitchMaterial is a CompoundButton, so callers read and set it with isChecked and
     * setChecked.
     */
    public final SwitchMaterial autoOrderSwitch;
    public final ImageView vipIcon;
    /**
     * Count row: the decrease and increase icons sit on either side of countSeekBar, and countText
     * shows its value.
     */
    public final ImageView clickDecreaseIcon;
    public final SeekBar countSeekBar;
    public final ImageView clickIncreaseIcon;
    public final TextView countText;
    public final RecyclerView recyclerView;
    public final TextView confirmButton;

    /**
     * Each lookup runs once here, on the inflated root only. An id missing from the layout leaves
     * its field null.
     */
    private SettingActivityBinding(View root) {
        this.root = root;
        panelLayout = root.findViewById(R.id.panelLayout);
        previewImage = root.findViewById(R.id.previewImage);
        previewIcon = root.findViewById(R.id.previewIcon);
        timeLabel = root.findViewById(R.id.timeLabel);
        cancelIcon = root.findViewById(R.id.cancelIcon);
        tabFirst = root.findViewById(R.id.tabFirst);
        tabSecond = root.findViewById(R.id.tabSecond);
        titleText = root.findViewById(R.id.titleText);
        dateText = root.findViewById(R.id.dateText);
        sizeLeftIcon = root.findViewById(R.id.sizeLeftIcon);
        sizeSeekBar = root.findViewById(R.id.sizeSeekBar);
        sizeRightIcon = root.findViewById(R.id.sizeRightIcon);
        sizeValueText = root.findViewById(R.id.sizeValueText);
        alphaLeftIcon = root.findViewById(R.id.alphaLeftIcon);
        alphaSeekBar = root.findViewById(R.id.alphaSeekBar);
        alphaRightIcon = root.findViewById(R.id.alphaRightIcon);
        alphaText = root.findViewById(R.id.alphaText);
        delayText = root.findViewById(R.id.delayText);
        calibrateText = root.findViewById(R.id.calibrateText);
        delayLeftIcon = root.findViewById(R.id.delayLeftIcon);
        offsetSeekBar = root.findViewById(R.id.offsetSeekBar);
        delayRightIcon = root.findViewById(R.id.delayRightIcon);
        offsetText = root.findViewById(R.id.offsetText);
        floatRow1 = root.findViewById(R.id.floatRow1);
        floatRow2 = root.findViewById(R.id.floatRow2);
        floatRow3 = root.findViewById(R.id.floatRow3);
        autoOrderSwitch = root.findViewById(R.id.autoOrderSwitch);
        vipIcon = root.findViewById(R.id.vipIcon);
        clickDecreaseIcon = root.findViewById(R.id.clickDecreaseIcon);
        countSeekBar = root.findViewById(R.id.countSeekBar);
        clickIncreaseIcon = root.findViewById(R.id.clickIncreaseIcon);
        countText = root.findViewById(R.id.countText);
        recyclerView = root.findViewById(R.id.recyclerView);
        confirmButton = root.findViewById(R.id.confirmButton);
    }

    /**
     * Inflates with no parent, so the layout's root layout_* attributes are not applied until a
     * container adds the view, for example setContentView.
     */
    public static SettingActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing false to the inflater makes it return the layout's own root, which this binding has
     * to wrap. When attachToParent is true the root is added to parent by hand, and parent must
     * then be non-null.
     */
    public static SettingActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.setting_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new SettingActivityBinding(root);
    }

    @Override
    public View getRoot() {
        return root;
    }
}
