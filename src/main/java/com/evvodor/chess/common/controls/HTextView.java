/*
 * An AppCompatTextView that shows its text in the typeface from AppUtils.getTypeface. Each of its
 * constructors calls the superclass first and init last, so this font replaces one given in the
 * layout XML or a style.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.evvodor.chess.common.AppUtils;

public class HTextView extends AppCompatTextView {
    /**
     * Called at the end of every constructor, so each text view gets the same typeface.
     */
    private void init(Context context) {
        Typeface typeface= AppUtils.getTypeface(context);
        setTypeface(typeface);
    }

    public HTextView(Context context) {
        super(context);
        init(context);
    }

    public HTextView(Context context,
                        @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public HTextView(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
