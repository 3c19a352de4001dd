/*
 * Shows one gift in a dialog: its coin amount and its expiry text, each value in bold. A receive
 * button passes that same gift object to the listener and then closes the dialog.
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
import android.widget.TextView;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.model.ChessProfileResponse;

public class GiftDialog {
    /**
     * Replaced by each showGift call and null before the first, so dismissDialog needs a prior
     * show.
     */
    private volatile Dialog dialog;
    private GiftListener giftListener;

    public void showGift(Activity activity, ChessProfileResponse.Gift gift) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_gifts, null, false);
        dialog = new Dialog(activity, R.style.DialogAnimation);
        // Outside taps do not close it, but setCancelable keeps its default, so the back key can
        // close it without calling the listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView giftLabel = convertView.findViewById(R.id.giftsMenu);
        TextView countLabel = convertView.findViewById(R.id.coinsCount);
        TextView timeLabel = convertView.findViewById(R.id.timeUsage);
        Button btnResive = convertView.findViewById(R.id.btnResive);
        giftLabel.setText(AppUtils.fromHtml("<b>" + activity.getString(R.string.giftsMenu) + "</b>"));
        countLabel.setText(AppUtils.fromHtml(activity.getString(R.string.coinsCount) + " : <b>" + gift.getGift() + " " + activity.getString(R.string.coins) + "</b>"));
        timeLabel.setText(AppUtils.fromHtml(activity.getString(R.string.timeUsage) + " : <b>" + gift.getExpire(activity) + "</b>"));
        btnResive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so it may be set after showGift; with none
                // set, the tap only closes the dialog.
                if (giftListener != null) {
                    giftListener.send(gift);
                }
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

    public void setGiftListener(GiftListener giftListener) {
        this.giftListener = giftListener;
    }

    public interface GiftListener {
        void send(ChessProfileResponse.Gift gift);
    }
}
