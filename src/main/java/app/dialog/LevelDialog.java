/*
 * Shows a horizontal list of levels and returns the tapped level to the caller, then closes the
 * dialog. The adapter supplies the level items and reports the selection. This class only lays
 * them out and turns that selection into a LevelListener call.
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
import com.evvodor.chess.adapters.LevelAdapter;

public class LevelDialog {

    private volatile Dialog dialog;

    public void dismiss() {
        dialog.dismiss();
        dialog.cancel();
    }

    public interface LevelListener {
        void onLevelSelected(int level);
    }

    public void show(Activity activity, LevelListener listener) {
        final View v = activity.getLayoutInflater()
                .inflate(R.layout.dialog_selectlevel, null,
                        false);

        // This subtree is right-to-left, while the window's decor view is later set left-to-right.
        // A horizontal list inside it therefore lays its items out from the right edge.
        v.findViewById(R.id.mainLayout).setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        RecyclerView recyclerView = v.findViewById(R.id.winners);
        // Nested scrolling is off, so the list's scroll gestures are not shared with an enclosing
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        LevelAdapter levelAdapter = new LevelAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(levelAdapter);


        levelAdapter.setSelectListiner(new LevelAdapter.OnSelectListener() {
            @Override
            public void onSelected(int level) {
                if (listener != null) {
                    listener.onLevelSelected(level);
                }

                // Closes after every selection, even when no listener was given.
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
