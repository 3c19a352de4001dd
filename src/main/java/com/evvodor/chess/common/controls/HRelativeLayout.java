/*
 * A RelativeLayout that measures itself as a square, using the smaller of the two offered sizes
 * for both sides.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HRelativeLayout extends RelativeLayout {

    public HRelativeLayout(Context context, final AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Compares raw measure specs; with equal modes this picks the smaller size, e.g. EXACTLY
        // 1080 by EXACTLY 1920 measures as 1080 by 1080.
        int width = Math.min(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(width, width);
    }

    public void setChangeSize(ChangeSizeListener listener) {
    }

    public ChangeSizeListener getChangeSize() {
        return null;
    }

    public interface ChangeSizeListener{
    }
}
