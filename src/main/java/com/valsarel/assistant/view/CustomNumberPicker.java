/*
 * NumberPicker adds its children through addView, including during its own construction.
 * Overriding addView lets the EditText child that shows the number get a fixed colour and 18sp
 * text as it arrives, with no need to search for it later.
 */
package com.valsarel.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * A NumberPicker whose numbers are drawn in the app's text colour and size.
 */
public class CustomNumberPicker extends NumberPicker {
    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof EditText) {
            ((EditText) child).setTextColor(0xFF222222);
            ((EditText) child).setTextSize(18);
        }
    }
}
