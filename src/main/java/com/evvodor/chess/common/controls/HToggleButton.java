/*
 * An AppCompatToggleButton that uses the typeface from AppUtils.getTypeface. Each of its three
 * constructors calls the superclass constructor and then init, so the font set here replaces any
 * font from XML attributes or a style.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatToggleButton;

import com.evvodor.chess.common.AppUtils;

public class HToggleButton extends AppCompatToggleButton {

    /**
     * Every constructor finishes here, so the toggle has the app typeface however it is built.
     */
    private void init(Context context) {
        Typeface typeface= AppUtils.getTypeface(context);
        setTypeface(typeface);
    }

    public HToggleButton(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    public HToggleButton(Context context) {
        super(context);
        init(context);
    }
    public HToggleButton(Context context,
                        @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
