/*
 * Shows three lamps, inflated from the control_led layout, that turn from green to red as a count
 * drops. setLights stores the count and repaints the three images; getLights returns the count
 * last stored.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvodor.chess.R;

public class LEDView extends FrameLayout {
    private ImageView led1,led2,led3;
    /**
     * Returned by getLights until setLights is first called.
     */
    private int lights=3;
    private View root;
    public LEDView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get the view
        initViews(context);
    }
    private void initViews(Context context)
    {
        LayoutInflater inflater= LayoutInflater.from(context);
        root=inflater.inflate(R.layout.control_led,null);
        led1=root.findViewById(R.id.led1);
        led2=root.findViewById(R.id.led2);
        led3=root.findViewById(R.id.led3);
        addView(root, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /**
     * All lamps are reset to green first, then turned red from led3 down: 3 or more leaves all
     * green, 2 reddens led3, 1 reddens led3 and led2, 0 or less reddens all three. The count is
     * stored as given, without clamping.
     */
    public void setLights(int lightCount) {
        lights=lightCount;
        led1.setImageResource(R.drawable.ic_green_light);
        led2.setImageResource(R.drawable.ic_green_light);
        led3.setImageResource(R.drawable.ic_green_light);
        if (lightCount<=2)
            led3.setImageResource(R.drawable.ic_red_light);
        if (lightCount<=1)
            led2.setImageResource(R.drawable.ic_red_light);
        if (lightCount<=0)
            led1.setImageResource(R.drawable.ic_red_light);
    }
    public int getLights() {
        return lights;
    }
}
