/*
 * Lists accounts and reports the one the user picks. The class is itself the adapter's selection
 * listener. A tap closes the dialog and then forwards the account string to the listener stored by
 * setListener. That listener must be set before the tap for anyone to be notified.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.adapters.OldAcountsAdapter;

import java.util.List;

public class OldUsersDialog implements OldAcountsAdapter.OnAccountSelectListener {

    private volatile Dialog dialog;

    @Override
    public void onAccountSelected(String account) {
        // Dismisses before notifying, so the caller's handler runs while the dialog is already
        // closing.
        dismiss();
        if (listener != null) {
            listener.onAccountSelected(account);
        }
    }


    public void dismiss() {
        dialog.dismiss();
        dialog.cancel();
    }

    private OldAcountsAdapter.OnAccountSelectListener listener;

    public void setListener(OldAcountsAdapter.OnAccountSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The list goes to the adapter unchanged; if it is empty, only the endGame button remains as a
     * way to close the dialog.
     */
    public void show(Activity activity, List users) {
        View v = activity.getLayoutInflater()
                .inflate(R.layout.dialog_oldusers, null,
                        false);
        RecyclerView recyclerView = v.findViewById(R.id.winners);
        recyclerView.setNestedScrollingEnabled(false);
        OldAcountsAdapter adapter = new OldAcountsAdapter(users);

        adapter.setSelectAcountListiner(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // This button only closes the dialog and reports no account.
        v.findViewById(R.id.endGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        dialog = new Dialog(activity, R.style.DialogAnimation);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(v);
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dialog.show();
    }

}
