package com.renralin.privilegemore.Utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel picker used in layouts for the privilege type and the car model.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
