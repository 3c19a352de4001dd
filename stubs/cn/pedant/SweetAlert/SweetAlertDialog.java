// Stand-in for SweetAlertDialog: a plain Dialog built in code with a type mark, title, text, and confirm/cancel buttons.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    private final TextView mark, title, content;
    private final Button confirm, cancel;
    private OnSweetClickListener confirmListener;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(32, 32, 32, 32);
        mark = new TextView(context);
        mark.setTextSize(40);
        title = new TextView(context);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        content = new TextView(context);
        content.setGravity(Gravity.CENTER);
        LinearLayout buttons = new LinearLayout(context);
        cancel = new Button(context);
        // Hidden until setCancelText gets text; the library toggles it with showCancelButton.
        cancel.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always a plain cancel: the library runs a cancel listener when one is set and
                // otherwise dismisses with an animation.
                cancel();
            }
        });
        confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null)
                    confirmListener.onClick(SweetAlertDialog.this);
                else
                    dismiss();
            }
        });
        buttons.addView(cancel);
        buttons.addView(confirm);
        layout.addView(mark);
        layout.addView(title);
        layout.addView(content);
        layout.addView(buttons);
        setContentView(layout);
        changeAlertType(alertType);
    }

    public SweetAlertDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        content.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancel.setText(text);
        cancel.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public void changeAlertType(int alertType) {
        // Any other type, such as the library's progress type, shows the mark row without setting
        // a symbol or a spinner.
        mark.setVisibility(alertType == NORMAL_TYPE ? View.GONE : View.VISIBLE);
        if (alertType == ERROR_TYPE) {
            mark.setText("\u2715");
            mark.setTextColor(Color.rgb(198, 40, 40));
        } else if (alertType == SUCCESS_TYPE) {
            mark.setText("\u2713");
            mark.setTextColor(Color.rgb(46, 125, 50));
        } else if (alertType == WARNING_TYPE) {
            mark.setText("!");
            mark.setTextColor(Color.rgb(239, 108, 0));
        }
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
