/*
 * Edits the name and picks an avatar from a row of images, one for each entry of R.array.avatars.
 * A tap stores its index in avatar and fades every other image. OK dismisses the dialog and hands
 * the trimmed name and that index to the listener set through setListener; Cancel only dismisses.
 * avatar is not reset by show, so a later show on the same instance reports the index tapped
 * earlier unless a new one is tapped.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.UserInformation;

/**
 * Edits the player's name and numbered avatar. The listener gets avatar -1 when none was tapped.
 */
public class ChangeProfileDialog {
    private Dialog dialog;
    private ChangeNameListener listener;
    /**
     * Stays -1 until an image is tapped on this instance.
     */
    private int avatar = -1;

    public interface ChangeNameListener {
        void changeNameAndAvatar(String newName, int newAvatar);
    }

    public void setListener(ChangeNameListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, UserInformation info) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_changeprofile, null, false);
        final EditText editName = view.findViewById(R.id.editName);
        editName.setText(info.getName());
        final LinearLayout avatars = view.findViewById(R.id.avatars);
        // The typed array supplies only the count. It is recycled at once because the images are
        // loaded by index through AppUtils.loadAvatar.
        TypedArray images = activity.getResources().obtainTypedArray(R.array.avatars);
        int count = images.length();
        images.recycle();
        // The current avatar is shown full, the others faded; a tap moves the mark.
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView image = new ImageView(activity);
            // The avatar key is the index as a string, for example "3" for the fourth image.
            AppUtils.loadAvatar(activity, image, null, "" + i, R.drawable.ic_nobody_90);
            // info.getAvatar() is compared as a string, so an avatar of "2" shows the third image
            // at full alpha. A value that matches no index leaves all images faded.
            image.setAlpha(("" + i).equals(info.getAvatar()) ? 1f : 0.35f);
            image.setPadding(4, 4, 4, 4);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    avatar = index;
                    // This assumes the row holds only these images in order, so that child j is
                    // image j.
                    for (int j = 0; j < avatars.getChildCount(); j++)
                        avatars.getChildAt(j).setAlpha(j == index ? 1f : 0.35f);
                }
            });
            // Width 0 with weight 1 splits the row equally among all the images.
            avatars.addView(image, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        view.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without a listener, OK only closes the dialog.
                if (listener != null)
                    listener.changeNameAndAvatar(editName.getText().toString().trim(), avatar);
            }
        });
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(activity, R.style.DialogAnimation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        dialog.show();
    }
}
