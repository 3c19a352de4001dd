/*
 * Loads the preset chat strings once and shows each one as a tappable row. A tap reports the
 * string's position in R.array.chats to the listener, if one is set.
 */
package com.evvodor.chess.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;

/**
 * The preset chat lines (R.array.chats); a tap tells the line's index.
 */
public class DefaultChatAdapter extends RecyclerView.Adapter<DefaultChatAdapter.ViewHolder> {
    private final String[] chats;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    public DefaultChatAdapter(Activity activity) {
        // Read once here, so the count and the texts stay fixed for the life of the adapter.
        chats = activity.getResources().getStringArray(R.array.chats);
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return chats.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_defaultchat, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.txtChat.setText(chats[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after binding. Without a
                // listener, a tap does nothing.
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtChat;

        public ViewHolder(View view) {
            super(view);
            txtChat = view.findViewById(R.id.txtChat);
        }
    }
}
