/*
 * Keeps a growing list of chat messages and binds each one to an item_chat row. addChat appends a
 * message and announces one insertion. The bind step compares the message's username with the
 * signed-in user's to choose the row's gravity.
 */
package com.evvodor.chess.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.common.response.ReciveChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-text chat of a game: each row shows who wrote and what; the signed-in user's own lines
 * stand on the other side.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    private final Context context;
    private final User user;
    /**
     * getChatList returns this same list, so changes made through it are not announced to the
     * RecyclerView.
     */
    private final List<ReciveChatMessage> chatList = new ArrayList<>();

    public ChatAdapter(Context context, User user) {
        this.context = context;
        this.user = user;
    }

    public List<ReciveChatMessage> getChatList() {
        return chatList;
    }

    public void addChat(ReciveChatMessage chat) {
        chatList.add(chat);
        // The new row's position is the last index; for example, it is 2 after the third message.
        notifyItemInserted(chatList.size() - 1);
    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReciveChatMessage chat = chatList.get(position);
        // A row counts as the user's own only when the user and its username are known and equal
        // the message's username. A null user marks every row as someone else's.
        boolean mine = user != null && user.getUsername() != null && user.getUsername().equals(chat.getUsername());
        holder.txtName.setText(chat.getName());
        holder.txtChat.setText(chat.getChatText());
        ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.START : Gravity.END);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtChat;

        public ViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtChat = view.findViewById(R.id.txtChat);
        }
    }
}
