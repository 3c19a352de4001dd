/*
 * An AppCompatButton drawn with the typeface from AppUtils.getTypeface. Every constructor calls
 * the superclass constructor first and then init, so this typeface overrides any font set in XML
 * or a style.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.evvodor.chess.common.AppUtils;

public class HButton  extends AppCompatButton {
    /**
     * Shared by all three constructors, so each way of creating the button ends with the same
     * typeface.
     */
    private void init(Context context) {
        Typeface typeface= AppUtils.getTypeface(context);
        setTypeface(typeface);
    }

    public HButton(Context context) {
        super(context);
        init(context);
    }

    public HButton(Context context,
                                 @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public HButton(Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
