package com.evvodor.chess.common.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvodor.chess.R;

public class TintableImageView extends ImageView {

    private ColorStateList tint;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, 0);
        // Index 0 is the first attribute of the styleable. tint stays null when that attribute is
        // not set; a set one is applied at once, so a single colour tints too.
        tint = attributes.getColorStateList(0);
        attributes.recycle();
        if (tint != null) applyTint();
    }

    private void applyTint() {
        int color = tint.getColorForState(getDrawableState(), 0);
        setColorFilter(color);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Only stateful lists need reapplying when states such as pressed or focused change.
        if (tint != null && tint.isStateful()) {
            applyTint();
        }
    }

    /**
     * tint must not be null here. A state with no matching entry yields colour 0.
     */
    public void setColorFilter(ColorStateList tint) {
        this.tint = tint;
        int color = tint.getColorForState(getDrawableState(), 0);
        super.setColorFilter(color);
    }
}
