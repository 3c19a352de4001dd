/*
 * Builds and shows the end-of-game dialog in one of two ways. The first uses a server game-over
 * response and fills in both players' photos, names, coin change and result. The second uses a
 * local game event and sets only the result texts. Each show call inflates a fresh layout through
 * createResultDialog or createReasonDialog, which store the buttons, panels and name views in
 * fields; the show method then fills the player slots and centers the dialog. Later calls to
 * showReplay, showNoReplay and hideBoardPanels act on the views the latest dialog stored, so a
 * dialog must be built first. Button taps are reported through GameOverListener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.arabic.Side;
import app.arabic.TextEngine;
import game.AssetLoader;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.response.GameoverResponse;
import com.evvodor.chess.common.response.NoReplayResponse;
import com.evvodor.chess.common.response.ReplayRespose;

public class GameOverDialog {
    /**
     * Only `localSide` is read. It is the local player's side and decides which slot gets which
     * player's data and markers.
     */
    private final TextEngine game;
    /**
     * Replaced by a new Dialog on every create call and null until the first one, so dismissDialog
     * and the layout helpers need a prior show call.
     */
    private volatile Dialog dialog;
    /**
     * Assigned by the create methods from the inflated layout; the show methods then write player
     * names into them, and hideBoardPanels hides them.
     */
    private TextView blackNameView, whiteNameView;
    private Button replayButton, closeButton, toBottomButton;
    private View firstPanel, secondPanel, thirdPanel, fourthPanel, fifthPanel;
    /**
     * Read when each button is tapped, but canSave and canFlag are asked only while a dialog is
     * built, so it must be set before showing to affect which buttons appear.
     */
    private GameOverListener listener;
    /**
     * Set only by showGameOver and showGameOverWithReason; showReplay and showNoReplay draw their
     * markers into these views, so those need one of the two calls first.
     */
    private ImageView blackReplayView, whiteReplayView;
    /**
     * The local user's name, saved by the show methods and compared against winners and replay
     * responses to decide which slot belongs to the local side.
     */
    private String username;
    /**
     * Only blackTurn is compared, against the response's turn value; any other turn value is
     * treated as white's turn.
     */
    private String whiteTurn = "w", blackTurn = "b";

    public GameOverDialog(TextEngine game) {
        this.game = game;
    }

    /**
     * Shows a server-reported result. createResultDialog first sets the stalemate or mate texts
     * from the turn, then this method replaces the headline with the winner's display name or the
     * draw text and fills both player slots. The white* arguments go into the local side's slot
     * and the black* arguments into the other slot, so a local Black player sees the white* photo
     * and name in the black slot.
     */
    public void showGameOver(Activity activity, String username, String whiteUsername, String whitePhoto, String whiteThumb
            , String blackUsername, String blackName, String blackPhoto, String blackThumb, GameoverResponse response) {
        this.username = username;
        View dialogView = createResultDialog(activity, response);
        TextView resultView = dialogView.findViewById(R.id.gameresult);
        ImageView toView = dialogView.findViewById(R.id.to);
        TextView descView = dialogView.findViewById(R.id.gameresultDesc);
        if (response.getResult() == GameoverResponse.GameResult.Equal) {
            resultView.setText(boldText(activity.getString(R.string.draw)));
            toView.setVisibility(View.INVISIBLE);
        } else {
            // Example: when the winner equals blackUsername the headline is blackName followed by
            // the win string; any other winner gives whiteUsername followed by that string.
            String name = response.getWinner().equals(blackUsername) ? blackName : whiteUsername;
            resultView.setText(boldText(name + " " + activity.getString(R.string.isWin)));
        }

        // The online section is made visible only here and in showGameOverWithReason, so
        // showReasonResult leaves it as the layout sets it; the coin line shows the response's
        // incoming value followed by the coin string.
        dialogView.findViewById(R.id.online).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.coinsChange)).setText(String.valueOf(response.getIncoming()) + activity.getString(R.string.coin));

        ImageView whiteImageView = dialogView.findViewById(R.id.imageWhite);
        ImageView blackImageView = dialogView.findViewById(R.id.imageBlack);
        // Kept in fields so later replay responses can mark each player's slot.
        whiteReplayView = dialogView.findViewById(R.id.whiteReplay);
        blackReplayView = dialogView.findViewById(R.id.blackReplay);

        // The arrow drawable depends on both the local side and whether the local user won: a
        // local White winner gets the left arrow and a local Black winner the right one, and
        // losing flips each.
        if (game.localSide == Side.White) {
            AppUtils.loadImage(activity, whiteImageView, whitePhoto, whiteThumb, R.drawable.ic_nobody_60);
            whiteNameView.setText(whiteUsername);

            AppUtils.loadImage(activity, blackImageView, blackPhoto, blackThumb, R.drawable.ic_nobody_60);
            blackNameView.setText(blackName);

            if (response.getWinner().equals(username)) {
                toView.setImageResource(R.drawable.ic_toleft);
            } else {
                toView.setImageResource(R.drawable.ic_toright);
            }
        } else {
            // Slots swap here: the white* arguments fill the black slot and the black* arguments
            // fill the white slot.
            AppUtils.loadImage(activity, blackImageView, whitePhoto, whiteThumb, R.drawable.ic_nobody_60);
            blackNameView.setText(whiteUsername);

            AppUtils.loadImage(activity, whiteImageView, blackPhoto, blackThumb, R.drawable.ic_nobody_60);
            whiteNameView.setText(blackName);

            if (response.getWinner().equals(username)) {
                toView.setImageResource(R.drawable.ic_toright);
            } else {
                toView.setImageResource(R.drawable.ic_toleft);
            }
        }
        // A game ended by leaving replaces the description set by createResultDialog with the left
        // or timed-out text; the name line shows blackName when the local user won and
        // whiteUsername otherwise.
        if (response.isByLeft()) {
            TextView nameView = dialogView.findViewById(R.id.gameresultDescName);
            if (!response.isTimeout()) {
                descView.setText(activity.getString(R.string.leftthegame));
            } else {
                descView.setText(activity.getString(R.string.leftthegametimeout));
            }
            if (response.getWinner().equals(username)) {
                nameView.setText(blackName);
            } else {
                nameView.setText(whiteUsername);
            }
        }

        // centerDialog runs before show, so the dialog opens centered with nothing dimmed behind
        // it.
        centerDialog();
        dialog.show();
    }

    /**
     * Fills the slots the same way as showGameOver, but createReasonDialog builds the dialog, so
     * the description comes from the local event rather than the response's stalemate and turn
     * fields. Unlike showGameOver, the draw headline here is set without bold, and the description
     * view is looked up only inside the left-the-game branch.
     */
    public void showGameOverWithReason(Activity activity, String username, String whiteUsername, String whitePhoto, String whiteThumb
            , String blackUsername, String blackName, String blackPhoto, String blackThumb, GameoverResponse response, AssetLoader.AssetEvent reason) {
        this.username = username;
        View dialogView = createReasonDialog(activity, reason);
        TextView resultView = dialogView.findViewById(R.id.gameresult);
        ImageView toView = dialogView.findViewById(R.id.to);
        if (response.getResult() == GameoverResponse.GameResult.Equal) {
            resultView.setText(activity.getString(R.string.draw));
            toView.setVisibility(View.INVISIBLE);
        } else {
            String name = response.getWinner().equals(blackUsername) ? blackName : whiteUsername;
            resultView.setText(boldText(name + " " + activity.getString(R.string.isWin)));
        }

        dialogView.findViewById(R.id.online).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.coinsChange)).setText(String.valueOf(response.getIncoming()) + activity.getString(R.string.coin));

        ImageView whiteImageView = dialogView.findViewById(R.id.imageWhite);
        ImageView blackImageView = dialogView.findViewById(R.id.imageBlack);
        whiteReplayView = dialogView.findViewById(R.id.whiteReplay);
        blackReplayView = dialogView.findViewById(R.id.blackReplay);

        if (game.localSide == Side.White) {
            AppUtils.loadImage(activity, whiteImageView, whitePhoto, whiteThumb, R.drawable.ic_nobody_60);
            whiteNameView.setText(whiteUsername);

            AppUtils.loadImage(activity, blackImageView, blackPhoto, blackThumb, R.drawable.ic_nobody_60);
            blackNameView.setText(blackName);

            if (response.getWinner().equals(username)) {
                toView.setImageResource(R.drawable.ic_toleft);
            } else {
                toView.setImageResource(R.drawable.ic_toright);
            }
        } else {
            AppUtils.loadImage(activity, blackImageView, whitePhoto, whiteThumb, R.drawable.ic_nobody_60);
            blackNameView.setText(whiteUsername);

            AppUtils.loadImage(activity, whiteImageView, blackPhoto, blackThumb, R.drawable.ic_nobody_60);
            whiteNameView.setText(blackName);

            if (response.getWinner().equals(username)) {
                toView.setImageResource(R.drawable.ic_toright);
            } else {
                toView.setImageResource(R.drawable.ic_toleft);
            }
        }
        if (response.isByLeft()) {
            TextView descView = dialogView.findViewById(R.id.gameresultDesc);
            TextView nameView = dialogView.findViewById(R.id.gameresultDescName);
            if (!response.isTimeout()) {
                descView.setText(activity.getString(R.string.leftthegame));
            } else {
                descView.setText(activity.getString(R.string.leftthegametimeout));
            }
            if (response.getWinner().equals(username)) {
                nameView.setText(blackName);
            } else {
                nameView.setText(whiteUsername);
            }
        }
        centerDialog();
        dialog.show();
    }

    /**
     * Wraps the text in a b element and parses it through AppUtils.fromHtml, giving styled text
     * for a TextView.
     */
    private Spanned boldText(String txt) {
        return AppUtils.fromHtml("<b>" + txt + "</b>");
    }

    /**
     * Inflates the result layout into a new dialog and fills the headline, description and name
     * line from the response's result, stalemate flag and turn. It also wires the buttons to the
     * listener and stores the views the other methods use. A null response leaves the three text
     * views as inflated.
     */
    private View createResultDialog(Activity activity, GameoverResponse response) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_gameresult, null, false);
        dialog = new Dialog(activity, R.style.DialogAnimation);
        // Neither an outside tap nor the back key closes it; the close button is the only way out,
        // and that button also finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own drawing shows around the
        // content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView resultView = convertView.findViewById(R.id.gameresult);
        TextView descView = convertView.findViewById(R.id.gameresultDesc);
        TextView nameView = convertView.findViewById(R.id.gameresultDescName);

        if (response != null) {
            if (response.getResult() == GameoverResponse.GameResult.Equal) {
                nameView.setText("");
                resultView.setText(boldText(activity.getString(R.string.draw)));
                // Stalemate puts the side whose turn it is on the name line (a turn equal to
                // blackTurn gives the black string, anything else the white one) with the
                // stalemate description. Any other draw shows the no-mate text and an empty name
                // line.
                if (response.isStalemate()) {
                    if (response.getTurn().equals(blackTurn))
                        nameView.setText(activity.getString(R.string.black));
                    else
                        nameView.setText(activity.getString(R.string.white));
                    resultView.setText(boldText(activity.getString(R.string.draw)));
                    descView.setText(activity.getString(R.string.stale));
                } else {
                    descView.setText(activity.getString(R.string.draw_no_mate));
                    nameView.setText("");
                    resultView.setText(boldText(activity.getString(R.string.draw)));
                }
            } else {
                String name;
                // For a decisive result, the side whose turn it is goes on the name line and the
                // other side into the headline, with the mate description. A turn equal to
                // blackTurn gives a white-wins headline with black named; any other turn gives the
                // reverse.
                if (response.getTurn().equals(blackTurn)) {
                    name = activity.getString(R.string.white);
                    nameView.setText(activity.getString(R.string.black));
                } else {
                    name = activity.getString(R.string.black);
                    nameView.setText(activity.getString(R.string.white));
                }
                resultView.setText(boldText(name + " " + activity.getString(R.string.wins)));
                descView.setText(activity.getString(R.string.mate));
            }
        }

        replayButton = convertView.findViewById(R.id.buttonReplay);
        closeButton = convertView.findViewById(R.id.buttonClose);
        // The replay button disables itself on the first tap, so each dialog sends at most one
        // onReplay; showNoReplay and showReplay may also disable it.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                replayButton.setEnabled(false);
                if (listener != null)
                    listener.onReplay();

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then notifies the listener, then finishes the host activity.
                dismissDialog();
                if (listener != null)
                    listener.onClose();
                activity.finish();
            }
        });

        toBottomButton = convertView.findViewById(R.id.buttonToBottom);
        // Moves the dialog out of the way without closing it; only the next show call centers a
        // dialog again.
        toBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBoardPanels();
            }
        });

        dialog.setContentView(convertView);
        // Forced left-to-right after the content is set, so the white and black slots and the left
        // and right arrows keep their places under a right-to-left locale.
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // Kept for hideBoardPanels, which hides all five.
        firstPanel = convertView.findViewById(R.id.t1);
        secondPanel = convertView.findViewById(R.id.t2);
        thirdPanel = convertView.findViewById(R.id.t3);
        fourthPanel = convertView.findViewById(R.id.t4);
        fifthPanel = convertView.findViewById(R.id.t5);
        blackNameView = convertView.findViewById(R.id.nameBlack);
        whiteNameView = convertView.findViewById(R.id.nameWhite);

        ImageButton saveButton = convertView.findViewById(R.id.buttonSave);
        ImageButton flagButton = convertView.findViewById(R.id.buttonFlag);

        // A true answer from canSave or canFlag hides that button; with no listener both stay
        // visible. These answers are read only here, at build time.
        if (listener != null) {
            if (listener.canSave()) {
                saveButton.setVisibility(View.GONE);
            }
            if (listener.canFlag()) {
                flagButton.setVisibility(View.GONE);
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save and flag each disable their own button on tap, and nothing here enables
                // either again.
                saveButton.setEnabled(false);
                if (listener != null)
                    listener.onSave();
            }
        });

        flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagButton.setEnabled(false);
                if (listener != null)
                    listener.flag();
            }
        });

        return convertView;
    }

    /**
     * Builds the same dialog and buttons as createResultDialog, but takes the headline,
     * description and name line from a local game event. The name line holds the mated, stalemated
     * or resigning side, and draws other than stalemate clear it. For example, BLACK_MATE gives
     * the black string plus wins as the headline with white named, and RESIGN_BLACK gives white
     * wins with black named. A null reason or an unlisted event leaves the texts as inflated.
     */
    private View createReasonDialog(Activity activity, AssetLoader.AssetEvent reason) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog_gameresult, null, false);
        dialog = new Dialog(activity, R.style.DialogAnimation);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView resultView = convertView.findViewById(R.id.gameresult);
        TextView descView = convertView.findViewById(R.id.gameresultDesc);
        TextView nameView = convertView.findViewById(R.id.gameresultDescName);
        if (reason != null) {
            switch (reason) {
                case DRAW_50:
                    nameView.setText("");
                    resultView.setText(boldText(activity.getString(R.string.draw)));
                    descView.setText(activity.getString(R.string.draw50));
                    break;
                case BLACK_MATE:
                    nameView.setText(activity.getString(R.string.white));
                    resultView.setText(boldText(activity.getString(R.string.black) + " " + activity.getString(R.string.wins)));
                    descView.setText(activity.getString(R.string.mate));
                    break;
                case WHITE_MATE:
                    nameView.setText(activity.getString(R.string.black));
                    resultView.setText(boldText(activity.getString(R.string.white) + " " + activity.getString(R.string.wins)));
                    descView.setText(activity.getString(R.string.mate));
                    break;
                case BLACK_STALEMATE:
                    nameView.setText(activity.getString(R.string.white));
                    resultView.setText(boldText(activity.getString(R.string.draw)));
                    descView.setText(activity.getString(R.string.stale));
                    break;
                case WHITE_STALEMATE:
                    nameView.setText(activity.getString(R.string.black));
                    resultView.setText(boldText(activity.getString(R.string.draw)));
                    descView.setText(activity.getString(R.string.stale));
                    break;
                case RESIGN_BLACK:
                    nameView.setText(activity.getString(R.string.black));
                    resultView.setText(boldText(activity.getString(R.string.white) + " " + activity.getString(R.string.wins)));
                    descView.setText(activity.getString(R.string.resign));
                    break;
                case RESIGN_WHITE:
                    nameView.setText(activity.getString(R.string.white));
                    resultView.setText(boldText(activity.getString(R.string.black) + " " + activity.getString(R.string.wins)));
                    descView.setText(activity.getString(R.string.resign));
                    break;
                case DRAW_AGREE:
                    nameView.setText("");
                    resultView.setText(boldText(activity.getString(R.string.draw)));
                    descView.setText(activity.getString(R.string.draw_agree));
                    break;
                case DRAW_NO_MATE:
                    nameView.setText("");
                    resultView.setText(boldText(activity.getString(R.string.draw)));
                    descView.setText(activity.getString(R.string.draw_no_mate));
                    break;
                case DRAW_REP:
                    nameView.setText("");
                    resultView.setText(boldText(activity.getString(R.string.draw)));
                    descView.setText(activity.getString(R.string.draw_rep));
                    break;
                default:
                    break;
            }
        }

        // The button wiring and field assignments repeat createResultDialog, so the other methods
        // work the same whichever builder ran last.
        replayButton = convertView.findViewById(R.id.buttonReplay);
        closeButton = convertView.findViewById(R.id.buttonClose);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                replayButton.setEnabled(false);
                if (listener != null)
                    listener.onReplay();

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null)
                    listener.onClose();
                activity.finish();
            }
        });

        toBottomButton = convertView.findViewById(R.id.buttonToBottom);
        toBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBoardPanels();
            }
        });

        dialog.setContentView(convertView);
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        firstPanel = convertView.findViewById(R.id.t1);
        secondPanel = convertView.findViewById(R.id.t2);
        thirdPanel = convertView.findViewById(R.id.t3);
        fourthPanel = convertView.findViewById(R.id.t4);
        fifthPanel = convertView.findViewById(R.id.t5);
        blackNameView = convertView.findViewById(R.id.nameBlack);
        whiteNameView = convertView.findViewById(R.id.nameWhite);

        ImageButton saveButton = convertView.findViewById(R.id.buttonSave);
        ImageButton flagButton = convertView.findViewById(R.id.buttonFlag);

        if (listener != null) {
            if (listener.canSave()) {
                saveButton.setVisibility(View.GONE);
            }
            if (listener.canFlag()) {
                flagButton.setVisibility(View.GONE);
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.setEnabled(false);
                if (listener != null)
                    listener.onSave();
            }
        });

        flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagButton.setEnabled(false);
                if (listener != null)
                    listener.flag();
            }
        });

        return convertView;
    }


    // Hide the result panels and player names and move the dialog to the bottom of the screen
    private void hideBoardPanels() {
        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
        thirdPanel.setVisibility(View.GONE);
        fourthPanel.setVisibility(View.GONE);
        fifthPanel.setVisibility(View.GONE);
        whiteNameView.setVisibility(View.GONE);
        blackNameView.setVisibility(View.GONE);

        // The modified attributes must be written back with setAttributes for the new gravity and
        // cleared dim flag to reach the shown window.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Centers the window and clears FLAG_DIM_BEHIND; every show method calls this just before
     * show.
     */
    private void centerDialog() {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Closes the most recently built dialog; needs a prior show call, since dialog stays null
     * until then.
     */
    public void dismissDialog() {
        dialog.dismiss();
        dialog.cancel();
    }

    // mark the player who declined the replay
    public void showNoReplay(NoReplayResponse r) {
        // Any decline disables the replay button first. A name matching the local user puts the
        // cancel marker on the local side's slot (the white slot for a local White); a different
        // or null name marks the opposite slot.
        replayButton.setEnabled(false);
        if (r.getUsername() != null) {
            if (username.equals(r.getUsername())) {
                if (game.localSide == Side.White) {
                    whiteReplayView.setImageResource(R.drawable.ic_cancel_rep);
                    whiteReplayView.setVisibility(View.VISIBLE);
                } else {
                    blackReplayView.setImageResource(R.drawable.ic_cancel_rep);
                    blackReplayView.setVisibility(View.VISIBLE);
                }
            } else {
                if (game.localSide != Side.White) {
                    whiteReplayView.setImageResource(R.drawable.ic_cancel_rep);
                    whiteReplayView.setVisibility(View.VISIBLE);
                } else {
                    blackReplayView.setImageResource(R.drawable.ic_cancel_rep);
                    blackReplayView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (game.localSide != Side.White) {
                whiteReplayView.setImageResource(R.drawable.ic_cancel_rep);
                whiteReplayView.setVisibility(View.VISIBLE);
            } else {
                blackReplayView.setImageResource(R.drawable.ic_cancel_rep);
                blackReplayView.setVisibility(View.VISIBLE);
            }
        }
    }

    // mark the players who asked for a replay
    public void showReplay(ReplayRespose r) {
        // Each non-null entry equal to the local username marks the local side's slot, and every
        // other entry, null included, marks the opponent's. Example: entries holding the local
        // name and another name, with local White, mark both the white and black slots.
        for (int i = 0; i < r.getReplay().length; i++) {
            if (r.getReplay()[i] != null && username.equals(r.getReplay()[i])) {
                if (game.localSide == Side.White) {
                    whiteReplayView.setImageResource(R.drawable.ic_replay);
                    whiteReplayView.setVisibility(View.VISIBLE);
                } else {
                    blackReplayView.setImageResource(R.drawable.ic_replay);
                    blackReplayView.setVisibility(View.VISIBLE);
                }
            } else {
                if (game.localSide != Side.White) {
                    whiteReplayView.setImageResource(R.drawable.ic_replay);
                    whiteReplayView.setVisibility(View.VISIBLE);
                } else {
                    blackReplayView.setImageResource(R.drawable.ic_replay);
                    blackReplayView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Exactly two entries disable the replay button; one entry leaves it as it was.
        if (r.getReplay().length == 2) {
            replayButton.setEnabled(false);
        }
    }

    /**
     * Set this before a show call so canSave and canFlag shape the next dialog; the click handlers
     * read the current value at tap time.
     */
    public void setListener(GameOverListener listener) {
        this.listener = listener;
    }

    /**
     * Shows only the event's texts, with no photos, names, coin change or arrow; replay markers
     * after this still go to the views kept from an earlier showGameOver call, if one was made.
     */
    public void showReasonResult(Activity activity, AssetLoader.AssetEvent reason) {
        createReasonDialog(activity, reason);
        centerDialog();
        dialog.show();
    }

    /**
     * onReplay, onSave and flag fire after their button disables itself; onClose fires after the
     * dialog is dismissed and before the activity finishes.
     */
    public interface GameOverListener {
        void onSave();

        void onReplay();

        void onClose();

        void flag();

        /**
         * Returning true hides the save button; asked once, while the dialog is built.
         */
        boolean canSave();

        /**
         * Returning true hides the flag button; asked once, while the dialog is built.
         */
        boolean canFlag();
    }

}
