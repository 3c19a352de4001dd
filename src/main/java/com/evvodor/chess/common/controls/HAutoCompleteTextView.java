package com.evvodor.chess.common.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.evvodor.chess.common.AppUtils;

public class HAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * Takes the typeface from AppUtils and applies it after the superclass constructor, so it
     * replaces any font set through XML attributes or a style.
     */
    private void init(Context context) {
        Typeface typeface= AppUtils.getTypeface(context);
        setTypeface(typeface);
    }

    public HAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public HAutoCompleteTextView(Context context,
                        @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public HAutoCompleteTextView(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
