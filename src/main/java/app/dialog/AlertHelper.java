/*
 * Keeps the last dialog shown so that dismiss can close it. The listener is read when OK is
 * clicked, so setting it after show still takes effect.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evvodor.chess.R;

/**
 * A one-message dialog. A locked one has no button and can't be cancelled: its caller dismisses it.
 * Otherwise OK closes it and tells the listener, if one is set.
 */
public class AlertHelper {
    private AlertDialog dialog;
    private DialogListener dialogListener;

    public interface DialogListener {
        void onConfirm();
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public void show(Activity activity, String message, boolean locked) {
        // A locked dialog ignores back presses and outside taps.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(!locked);
        if (!locked)
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (dialogListener != null) dialogListener.onConfirm();
                }
            });
        // Each show replaces the stored dialog, so dismiss reaches only the most recent one.
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
