/*
 * Binds a list of UserInformation to item_friend rows and forwards each row's play and remove
 * taps, with that row's username, to one AdapterDelegate. update replaces the whole list. canPlay
 * is fixed at construction and decides whether the play button is shown.
 */
package com.evvodor.chess.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.UserInformation;

import java.util.List;

/**
 * Rows of users (the friends list, and the block list without its play button): avatar, name, username, play and
 * remove, both handed to the delegate with the row's username.
 */
public class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.ViewHolder> {
    /**
     * false hides the play button on every row; the block list uses this.
     */
    private final boolean canPlay;
    /**
     * The list is held by reference as given, and null counts as no rows.
     */
    private List<UserInformation> friends;
    private AdapterDelegate deligate;

    public interface AdapterDelegate {
        void play(String user);

        void deFriend(String username);
    }

    public FriendsListAdapter() {
        // The constructor without arguments shows the play button.
        this(true);
    }

    public FriendsListAdapter(boolean canPlay) {
        this.canPlay = canPlay;
    }

    public void setDeligate(AdapterDelegate deligate) {
        this.deligate = deligate;
    }

    public void update(List<UserInformation> friends) {
        this.friends = friends;
        // Every row is rebound, because no finer change is known.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserInformation friend = friends.get(position);
        holder.txtName.setText(friend.getName());
        holder.txtUserName.setText(friend.getUsername());
        AppUtils.loadAvatar(holder.itemView.getContext(), holder.imgUser, friend.getProfileimage(), friend.getAvatar(), R.drawable.ic_nobody_90);
        // A hidden button still gets its listener, but it takes no taps while it is gone.
        holder.btnPlay.setVisibility(canPlay ? View.VISIBLE : View.GONE);
        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is read at tap time and must be set by then. Each listener keeps
                // the user of its own row.
                deligate.play(friend.getUsername());
            }
        });
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deligate.deFriend(friend.getUsername());
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgUser;
        TextView txtName, txtUserName;
        View btnPlay, btnRemove;

        public ViewHolder(View view) {
            super(view);
            imgUser = view.findViewById(R.id.imgUser);
            txtName = view.findViewById(R.id.txtName);
            txtUserName = view.findViewById(R.id.txtUserName);
            btnPlay = view.findViewById(R.id.btnPlay);
            btnRemove = view.findViewById(R.id.btnRemove);
        }
    }
}
