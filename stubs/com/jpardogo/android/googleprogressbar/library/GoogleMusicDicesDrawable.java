// Stand-in for googleprogressbar's GoogleMusicDicesDrawable: four coloured squares that turn with the drawable's level (a ProgressBar animates it).
package com.jpardogo.android.googleprogressbar.library;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class GoogleMusicDicesDrawable extends Drawable {
    private static final int[] COLORS = {0xFFC62828, 0xFF1565C0, 0xFFF9A825, 0xFF2E7D32};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = Math.min(bounds.width(), bounds.height()) / 4f;
        float cx = bounds.exactCenterX(), cy = bounds.exactCenterY();
        canvas.save();
        canvas.rotate(getLevel() * 360f / 10000, cx, cy);
        for (int i = 0; i < 4; i++) {
            paint.setColor(COLORS[i]);
            float left = cx - half + (i % 2) * half, top = cy - half + (i / 2) * half;
            canvas.drawRect(left + 2, top + 2, left + half - 2, top + half - 2, paint);
        }
        canvas.restore();
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        public GoogleMusicDicesDrawable build() {
            return new GoogleMusicDicesDrawable();
        }
    }
}
