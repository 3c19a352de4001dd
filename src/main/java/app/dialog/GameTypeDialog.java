/*
 * Lets the user choose which colours the computer plays and reports the choice as two booleans.
 * There is one toggle per colour, and a value of 1 means the computer plays that side. Each
 * toggle's change listener pushes the other toggle to 0 when it becomes 1. The start button either
 * reports the pair or refuses when both sides read 1.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;

import org.honorato.multistatetogglebutton.MultiStateToggleButton;
import org.honorato.multistatetogglebutton.ToggleButton;

public class GameTypeDialog {

    private volatile Dialog dialog;

    public void dismiss() {
        dialog.dismiss();
        dialog.cancel();
    }

    public interface GameStartListener {
        void onGameStart(boolean whiteComputer, boolean blackComputer);
    }

    public void show(Activity activity, GameStartListener listener) {
        final View v = activity.getLayoutInflater()
                .inflate(R.layout.dialog_selecttype, null,
                        false);


        MultiStateToggleButton mstbWhite = v.findViewById(R.id.mstbWhite);
        MultiStateToggleButton mstbBlack = v.findViewById(R.id.mstbBlack);


        // When white becomes 1 this resets black to 0, so a change made through the listener
        // leaves at most one side at 1.
        mstbWhite.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                if (value == 1) {
                    mstbBlack.setValue(0);
                }
            }
        });

        mstbBlack.setOnValueChangedListener(new ToggleButton.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                if (value == 1) {
                    mstbWhite.setValue(0);
                }
            }
        });

        // Initial state is white 0 and black 1, so starting at once reports onGameStart(false,
        // true).
        mstbWhite.setValue(0);
        mstbBlack.setValue(1);

        v.findViewById(R.id.stratGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the start button does nothing, and it does not even close
                // the dialog.
                if (listener != null) {

                    // Both sides at 1 is refused with the notTwoCpu message, and the dialog stays
                    // open for another choice.
                    if (mstbWhite.getValue() == 1 && mstbBlack.getValue() == 1) {
                        AppUtils.showMessage(activity, activity.getString(R.string.notTwoCpu));
                    } else {
                        // Passes whether each toggle reads 1; for example white 1 and black 0
                        // gives onGameStart(true, false).
                        listener.onGameStart(mstbWhite.getValue() == 1, mstbBlack.getValue() == 1);
                        dismiss();
                    }
                }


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
