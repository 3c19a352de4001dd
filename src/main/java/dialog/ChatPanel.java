/*
 * Shows the chat of an online game in a dialog. show inflates the layout, binds the caller's
 * adapter to a vertical list, wires the send button and opens a dialog with no title, scrolled to
 * the last line. isShowing and scrollToPosition work on the dialog and list kept from the latest
 * show.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.adapters.ChatAdapter;

/**
 * The free-text chat of an online game: the lines so far, a box and a send button. Calls before
 * the first show do nothing.
 */
public class ChatPanel {
    /**
     * Replaced on every show; isShowing reports on the most recent one only.
     */
    private Dialog dialog;
    private RecyclerView list;

    public interface ChatPanelListener {
        void onChatMessage(String text);
    }

    public void show(Activity activity, ChatAdapter adapter, final ChatPanelListener listener, String opponent) {
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_chatpanel, null, false);
        ((TextView) v.findViewById(R.id.txtOpponent)).setText(opponent);
        list = v.findViewById(R.id.chatList);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        final EditText editChat = v.findViewById(R.id.editChat);
        v.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text of only spaces trims to nothing, so it is not sent and the box keeps it.
                String text = editChat.getText().toString().trim();
                if (text.length() == 0)
                    return;
                // The box is cleared before the listener runs, so the listener already sees it
                // empty. Adding the line to the adapter is left to the listener.
                editChat.setText("");
                listener.onChatMessage(text);
            }
        });
        dialog = new Dialog(activity, R.style.DialogAnimation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.show();
        // With an empty adapter this asks for -1, which scrollToPosition ignores; with 5 lines it
        // scrolls to index 4.
        scrollToPosition(adapter.getItemCount() - 1);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Any negative position is dropped, as is every call before the first show, when list is still
     * null.
     */
    public void scrollToPosition(int position) {
        if (list != null && position >= 0)
            list.scrollToPosition(position);
    }
}
