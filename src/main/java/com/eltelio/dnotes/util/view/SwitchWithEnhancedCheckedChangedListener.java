package com.eltelio.dnotes.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A Switch that can also be set without telling its listener.
 */
public class SwitchWithEnhancedCheckedChangedListener extends Switch {

    private OnCheckedChangeListener listener;

    public SwitchWithEnhancedCheckedChangedListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state without calling the listener; the thumb moves at once unless animate. */
    public void setCheckedSilently(boolean checked, boolean animate) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
        super.setOnCheckedChangeListener(listener);
    }
}
