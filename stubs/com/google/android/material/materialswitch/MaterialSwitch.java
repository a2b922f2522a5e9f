package com.google.android.material.materialswitch;

import android.content.Context;
import android.widget.Switch;

/**
 * Stand-in for Material's MaterialSwitch, whose resources can't be linked by the aapt here: the
 * framework's Switch.
 */
public class MaterialSwitch extends Switch {
    /**
     * Only this constructor exists, unlike Material's, so XML inflation fails.
     */
    public MaterialSwitch(Context context) {
        super(context);
    }
}
