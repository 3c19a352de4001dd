/*
 * An AppCompatEditText whose font comes from AppUtils.getTypeface. Each constructor runs super and
 * then init, so the typeface set here wins over one given through attributes or a style.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.evvodor.chess.common.AppUtils;

public class HEditText extends AppCompatEditText {
    /**
     * All constructors end here, so the app typeface is set no matter how the field is created.
     */
    private void init(Context context) {
        Typeface typeface= AppUtils.getTypeface(context);
        setTypeface(typeface);
    }

    public HEditText(Context context) {
        super(context);
        init(context);
    }

    public HEditText(Context context,
                        @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public HEditText(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
