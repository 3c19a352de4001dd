/*
 * Shows a list of ChessRecords as rows of avatar, name and grade. update copies the given records
 * into the adapter's own list and clear empties it; both then redraw every row.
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
import com.evvodor.chess.common.model.DotsRecords;

import java.util.ArrayList;
import java.util.List;

/**
 * The records tab's grid of the best 24 or a league's players: avatar, name and score.
 */
public class LudoBest24Adapter extends RecyclerView.Adapter<LudoBest24Adapter.ViewHolder> {
    /**
     * The adapter owns this list. update copies into it, so later changes to the caller's list are
     * not shown.
     */
    private final List<DotsRecords.ChessRecords> records = new ArrayList<>();

    public void update(List<DotsRecords.ChessRecords> records) {
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    public void clear() {
        records.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_best24, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DotsRecords.ChessRecords record = records.get(position);
        holder.txtName.setText(record.getName());
        // The grade is turned into a string before AppUtils.formatNumber formats it for display.
        holder.txtGrade.setText(AppUtils.formatNumber(String.valueOf(record.getGrade())));
        AppUtils.loadAvatar(holder.itemView.getContext(), holder.imgUser, record.getProfileimage(), record.getAvatar(), R.drawable.ic_nobody_90);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgUser;
        TextView txtName, txtGrade;

        public ViewHolder(View view) {
            super(view);
            imgUser = view.findViewById(R.id.imgUser);
            txtName = view.findViewById(R.id.txtName);
            txtGrade = view.findViewById(R.id.txtGrade);
        }
    }
}
