/*
 * Asks the user to confirm sending a report. Confirming closes the dialog and then calls the
 * listener's onReport, while cancelling only closes it. The send handler calls the listener
 * without checking it, so setListener has to be called before show.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.evvodor.chess.R;

public class ReportDialog {

    private volatile Dialog dialog;

    public void dismiss() {
        dialog.dismiss();
        dialog.cancel();
    }

    private ReportListener listener;

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        View v = activity.getLayoutInflater()
                .inflate(R.layout.dialog_singlereport, null,
                        false);

        dialog = new Dialog(activity, R.style.DialogAnimation);
        // Outside taps are ignored, so the user must choose one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));


        View btnOk = v.findViewById(R.id.btnSendReport);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so onReport runs with the dialog already closing.
                dismiss();
                listener.onReport();
            }
        });

        View btnCancel = v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dialog.show();
    }

    public interface ReportListener {
        void onReport();
    }

}
