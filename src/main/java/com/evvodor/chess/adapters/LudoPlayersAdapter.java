/*
 * Shows recent opponents as item_player rows of avatar and name. update swaps the whole list and
 * redraws every row.
 */
package com.evvodor.chess.adapters;

import android.content.Context;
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
 * The console's strip of recently played opponents: avatar and name.
 */
public class LudoPlayersAdapter extends RecyclerView.Adapter<LudoPlayersAdapter.ViewHolder> {
    /**
     * Used both to inflate the rows and to load the avatars.
     */
    private final Context context;
    private List<UserInformation> players;

    public LudoPlayersAdapter(Context context) {
        this.context = context;
    }

    public void update(List<UserInformation> players) {
        // The list is held by reference as given, and null counts as no rows.
        this.players = players;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return players == null ? 0 : players.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_player, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserInformation player = players.get(position);
        holder.txtName.setText(player.getName());
        AppUtils.loadAvatar(context, holder.imgUser, player.getProfileimage(), player.getAvatar(), R.drawable.ic_nobody_90);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgUser;
        TextView txtName;

        public ViewHolder(View view) {
            super(view);
            imgUser = view.findViewById(R.id.imgUser);
            txtName = view.findViewById(R.id.txtName);
        }
    }
}
