/*
 * Builds and shows a new AlertDialog on each call and keeps no reference to it. Either button
 * closes it after its handler runs.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evvodor.chess.R;

/**
 * A yes/no question: yes tells the listener, no just closes.
 */
public class ConfirmDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    public void show(Activity activity, String message, ConfirmListener listener) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // listener must not be null, because it is called without a check when yes
                        // is clicked.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
