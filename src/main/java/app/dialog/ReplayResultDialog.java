/*
 * Shows a game result and a second result line, each after a localized label, with an OK button
 * that only closes the dialog. Each value is wrapped in bold tags and passed through
 * AppUtils.fromHtml, so it is read as HTML markup together with its label.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;

public class ReplayResultDialog {

    private volatile Dialog dialog;

    public void dismiss() {
        dialog.dismiss();
        dialog.cancel();
    }

    public void show(Activity activity, String result, String resultMan) {
        View v = activity.getLayoutInflater()
                .inflate(R.layout.dialog_replayresult, null,
                        false);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };

        dialog = new Dialog(activity, R.style.DialogAnimation);
        // Outside taps do not close the dialog; the OK button is the way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView txtResult = v.findViewById(R.id.txtResult);
        TextView txtResultMan = v.findViewById(R.id.txtResultMan);
        // For example, a result of "1-0" shows the g_result label followed by a bold 1-0; any
        // markup inside result is interpreted as well.
        txtResult.setText(AppUtils.fromHtml(activity.getString(R.string.g_result) + "<b>" + result + "</b>"));
        txtResultMan.setText(AppUtils.fromHtml(activity.getString(R.string.g_resultMan) + "<b>" + resultMan + "</b>"));

        View btnOk = v.findViewById(R.id.buttonOk);
        btnOk.setOnClickListener(listener);

        dialog.setContentView(v);
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dialog.show();
    }

}
