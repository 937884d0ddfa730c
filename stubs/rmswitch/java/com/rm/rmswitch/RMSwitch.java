// Stand-in for the RMSwitch toggle widget: a plain android.widget.Switch.
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class RMSwitch extends Switch {

    public RMSwitch(Context context) {
        super(context);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
