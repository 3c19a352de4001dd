// Stand-in for MultiStateToggleButton's ToggleButton base: holds the chosen value and tells its listener when it is set.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class ToggleButton extends LinearLayout {
    private OnValueChangedListener listener;
    private int value = -1;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        if (listener != null)
            listener.onValueChanged(value);
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
}
