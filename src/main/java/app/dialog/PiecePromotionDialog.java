/*
 * Asks which piece a pawn promotes to and reports a one-letter code plus a number. show stores the
 * side and uses white piece images when the side is White. It registers this object as the click
 * handler for all four pieces. onClick maps the clicked view to its code, notifies the listener
 * and closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evvodor.chess.R;

import app.arabic.Side;

public class PiecePromotionDialog implements View.OnClickListener {

    private volatile Dialog dialog;
    private Side side;

    public void dismiss() {
        dialog.dismiss();
        dialog.cancel();
    }

    private PieceListener listener;

    public void setListener(PieceListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, Side side) {
        this.side = side;
        View v = activity.getLayoutInflater()
                .inflate(R.layout.dialog_promtepiece, null,
                        false);

        dialog = new Dialog(activity, R.style.DialogAnimation);
        // Taps outside the dialog do not close it, so picking a piece is the expected way out.
        dialog.setCanceledOnTouchOutside(false);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));


        ImageView queen = v.findViewById(R.id.queen);
        ImageView rook = v.findViewById(R.id.rook);
        ImageView knight = v.findViewById(R.id.knight);
        ImageView bishop = v.findViewById(R.id.bishop);

        // Only White swaps the images; any other side keeps the images already set in the layout.
        if (side == Side.White) {
            queen.setImageResource(R.drawable.w_queen);
            rook.setImageResource(R.drawable.w_rook);
            knight.setImageResource(R.drawable.w_knight);
            bishop.setImageResource(R.drawable.w_bishop);

        }


        queen.setOnClickListener(this);
        rook.setOnClickListener(this);
        knight.setOnClickListener(this);
        bishop.setOnClickListener(this);

        dialog.setContentView(v);
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dialog.show();
    }

    @Override
    public void onClick(View v) {

        // Codes q, r, n, b pair with numbers 0, 1, 3, 2, so the knight is 3 and the bishop 2, not
        // in the order the views appear. For example, tapping the knight reports ("n", 3).
        switch (v.getId()) {
            case R.id.queen:
                // Every branch closes the dialog, even when no listener is set.
                if (listener != null) {
                    listener.onPieceSelected("q", 0);
                }
                dismiss();
                break;

            case R.id.rook:
                if (listener != null) {
                    listener.onPieceSelected("r", 1);
                }
                dismiss();
                break;
            case R.id.knight:
                if (listener != null) {
                    listener.onPieceSelected("n", 3);
                }
                dismiss();
                break;
            case R.id.bishop:
                if (listener != null) {
                    listener.onPieceSelected("b", 2);
                }
                dismiss();
                break;
        }
    }

    /**
     * Receives the lowercase piece letter and its number from the mapping in onClick.
     */
    public interface PieceListener {
        void onPieceSelected(String piece, int choice);
    }

}
