/*
 * Shows a username entry box that suggests names from AppUtils.getUsernames through a
 * StringFilterAdapter. OK passes the typed text to the given listener and closes the dialog;
 * Cancel only closes it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evvodor.chess.R;
import com.evvodor.chess.adapters.StringFilterAdapter;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.controls.HAutoCompleteTextView;

public class UsernameSearchDialog {
    /**
     * Null until the first showUsernameSearch call, which replaces it each time; dismissDialog
     * needs that call first.
     */
    private volatile Dialog dialog;

    public void showUsernameSearch(Activity activity, UsernameSelectListener listener) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_username_search, null, false);
        dialog = new Dialog(activity, R.style.DialogAnimation);
        // Neither setCanceledOnTouchOutside nor setCancelable is called, so outside taps and the
        // back key keep the Dialog and theme defaults and close without notifying the listener.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        HAutoCompleteTextView autoUserName = convertView.findViewById(R.id.editUserName);
        StringFilterAdapter adapterUserName = new StringFilterAdapter(activity, R.layout.item_auto_serial, AppUtils.getUsernames(activity));
        autoUserName.setAdapter(adapterUserName);

        Button btnOk = convertView.findViewById(R.id.btnOk);
        Button btnCancel = convertView.findViewById(R.id.btnCancle);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed exactly as typed, so it may be empty or not one of the
                // suggestions; the listener runs before the dismiss.
                if (listener != null)
                    listener.userSelect(autoUserName.getText().toString());
                dismissDialog();
            }
        });

        dialog.setContentView(convertView);
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dialog.show();

    }

    public void dismissDialog() {
        dialog.dismiss();
        dialog.cancel();
    }

    public interface UsernameSelectListener {
        void userSelect(String username);
    }
}
