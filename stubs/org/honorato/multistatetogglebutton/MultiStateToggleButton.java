// Stand-in for MultiStateToggleButton: one button per entry of the android:entries array; the tapped one becomes the value and is shown dark.
package org.honorato.multistatetogglebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class MultiStateToggleButton extends ToggleButton {
    public MultiStateToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int entries = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        CharSequence[] texts = entries == 0 ? new CharSequence[0] : getResources().getTextArray(entries);
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            Button button = new Button(context);
            button.setText(texts[i]);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(position);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void setValue(int value) {
        for (int i = 0; i < getChildCount(); i++) {
            Button button = (Button) getChildAt(i);
            // Colors are fixed here, while the real widget lets them be set.
            button.setBackgroundColor(i == value ? Color.rgb(48, 63, 159) : Color.rgb(224, 224, 224));
            button.setTextColor(i == value ? Color.WHITE : Color.BLACK);
        }
        super.setValue(value);
    }
}
