package com.lorrazo.bus.res;

import com.lorrazo.bus.R;

/** Colour ids under the names the screens use; each is the generated R constant. */
public final class ColorIds {
    // transfer plan detail
    public static final int step_text = R.color.black;
}
