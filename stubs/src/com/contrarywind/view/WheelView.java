// Stand-in for the wheel picker library (not served here): a wheel of text items built on the
// platform's NumberPicker. The current item may be set before the adapter, as the library allows.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

public class WheelView extends NumberPicker {
    private int currentItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setCurrentItem(int index) {
        currentItem = index;
        if (index <= getMaxValue()) {
            setValue(index);
        }
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        String[] labels = new String[adapter.getItemsCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(adapter.getItem(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, labels.length - 1));
        setDisplayedValues(labels.length == 0 ? null : labels);
        setValue(Math.min(currentItem, getMaxValue()));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        setOnValueChangedListener((picker, oldValue, newValue) -> listener.onItemSelected(newValue));
    }
}
