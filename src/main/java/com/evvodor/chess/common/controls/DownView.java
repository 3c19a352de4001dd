package com.evvodor.chess.common.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evvodor.chess.R;

public class DownView extends FrameLayout {

    public DownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);

    }
    /**
     * Initializes a newly created UI component
     *
     * @param context Current context that facilitate,
     * resource access and theme
     */
    // inflating the layout
    private void inflateLayout(Context context)
    {
        LayoutInflater inflater= LayoutInflater.from(context);
        // Inflated without a parent, so the root's own size attributes are ignored; the
        // MATCH_PARENT params below make it fill this frame.
        View view= inflater.inflate(R.layout.btn_down,null);
        addView(view, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }
}
