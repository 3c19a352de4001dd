/*
 * Shows a countdown on an IconRoundCornerProgressBar taken from the control_timer layout. setValue
 * turns elapsed milliseconds into whole seconds left out of 42 and sets that as the bar's
 * progress; setProgressColor passes a colour to the bar.
 */
package com.evvodor.chess.common.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.evvodor.chess.R;

public class TimerView extends FrameLayout {
    private IconRoundCornerProgressBar progressBar;
    /**
     * The total that setValue counts remaining seconds down from.
     */
    private final int maxValue=42;
    int remaining=0;
    private boolean running=false;
    /**
     * Created on the constructing thread, so its posts run on that thread's Looper.
     */
    final Handler handler= new Handler();

    public TimeOutListener getTimeOutListiner() {
        return null;
    }

    public void setTimeOutListiner(TimeOutListener timeOutListiner) {
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater inflater= LayoutInflater.from(context);
        View view= inflater.inflate(R.layout.control_timer, null);

        progressBar= view.findViewById(R.id.timer);

        addView(progressBar, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void setProgressColor(int color)
    {
        progressBar.setProgressColor(color);
    }
    public void setValue(int value)
    {
        // Integer division drops the fraction: value 12500 gives 42 - 12 = 30, and 43000 or more
        // gives a negative remaining.
        remaining=maxValue-value/1000;
        progressBar.setProgress(remaining);
    }

    public interface TimeOutListener
    {
    }
}
