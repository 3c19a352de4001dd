/*
 * Shows a four-column grid of emoji and reports the chosen emoji id, but only while emoji are
 * active. The emojiActive flag both reveals a notice view and gates item taps. While it is false,
 * taps are ignored and only the cancel button closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.adapters.EmojiChatAdapter;

public class EmojiChatDialog {

    private volatile Dialog dialog;

    public void dismiss() {
        dialog.dismiss();
        dialog.cancel();
    }

    private RecyclerView list;

    public interface EmojiListener {
        void onEmojiSelected(int id);
    }

    public void show(Activity activity, boolean emojiActive, EmojiListener listener) {
        View v = activity.getLayoutInflater()
                .inflate(R.layout.dialog_chat, null,
                        false);
        list = v.findViewById(R.id.recyclerView);
        // Four columns here, against two for the chat grid, although both use the same dialog_chat
        // layout.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        list.setLayoutManager(layoutManager);
        EmojiChatAdapter adapter = new EmojiChatAdapter(activity);
        // The notice is only ever made visible here, so when emoji are active it keeps whatever
        // visibility the layout gives it.
        if (!emojiActive) {
            v.findViewById(R.id.txtEmojiNotActive).setVisibility(View.VISIBLE);
        }
        adapter.setOnItemClick(new EmojiChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // With emoji inactive a tap does nothing at all: no callback and no dismiss.
                if (emojiActive) {
                    if (listener != null) {
                        listener.onEmojiSelected(id);
                    }
                    dismiss();
                }
            }
        });
        list.setAdapter(adapter);

        v.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
