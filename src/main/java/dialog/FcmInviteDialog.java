/*
 * Shows a pushed game invitation in an alert that can't be cancelled. show finds the opponent
 * among the message's score keys, fills the name, username and avatar, and sends each of the three
 * buttons to one listener method. The message is fixed when the dialog is made. The signed-in user
 * is read from SessionManager on each show.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.response.FcmMessage;
import session.SessionManager;

/**
 * An invitation to a game from a push message: who invites (the scores key that isn't the signed-in
 * user), with accept, block and cancel.
 */
public class FcmInviteDialog {
    private final FcmMessage message;

    public interface FcmInviteListener {
        void onAccept();

        void onBlock();

        void onCancel();
    }

    public FcmInviteDialog(FcmMessage message) {
        this.message = message;
    }

    public void show(Activity activity, final FcmInviteListener listener) {
        // me is null when nobody is signed in, so every score key then counts as the opponent's.
        String me = SessionManager.isLoggedIn(activity) ? SessionManager.getUser(activity).getUsername() : null;
        String opponent = null;
        // Each key other than me overwrites opponent, so with several such keys the last one in
        // the map's iteration order wins. With keys for the user and one other player, that other
        // key is picked.
        for (String key : message.getScores().keySet())
            if (!key.equals(me))
                opponent = key;
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_fcminvite, null, false);
        ((TextView) v.findViewById(R.id.txtName)).setText(message.getScores().get(opponent).getName());
        ((TextView) v.findViewById(R.id.txtUserName)).setText(opponent);
        // The profile image and avatar maps may be absent. Each one then gives null, and
        // ic_nobody_90 is passed as the fallback drawable.
        AppUtils.loadAvatar(activity, v.findViewById(R.id.imgUser), message.getProfileimages() == null ? null : message.getProfileimages().get(opponent),
                message.getAvatars() == null ? null : message.getAvatars().get(opponent), R.drawable.ic_nobody_90);
        // Because the dialog can't be cancelled, back and outside taps don't close it. It ends
        // only through a button, and each button calls exactly one listener method.
        new AlertDialog.Builder(activity).setTitle(R.string.inviteTitle).setView(v).setCancelable(false)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAccept();
                    }
                })
                .setNeutralButton(R.string.block, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onBlock();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
