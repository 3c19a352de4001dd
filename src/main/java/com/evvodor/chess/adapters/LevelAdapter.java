/*
 * Shows the fixed levels from Level.getLevels as item_level rows. A tap reports the row's index,
 * which is the level's position in that list.
 */
package com.evvodor.chess.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.common.data.Level;

import java.util.List;

/**
 * The online levels (Level.getLevels): image, entry coins and points; a tap tells the level's index.
 */
public class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.ViewHolder> {
    /**
     * Fetched once, when the adapter is built.
     */
    private final List<Level> levels = Level.getLevels();
    private OnSelectListener listener;

    public interface OnSelectListener {
        void onSelected(int level);
    }

    public void setSelectListiner(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Level level = levels.get(position);
        holder.imgLevel.setImageResource(level.getImageId());
        holder.txtCoins.setText(level.getCoinsId());
        holder.txtPoints.setText(level.getPointsId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time. Without a listener, a tap does nothing.
                if (listener != null)
                    listener.onSelected(position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgLevel;
        TextView txtCoins, txtPoints;

        public ViewHolder(View view) {
            super(view);
            imgLevel = view.findViewById(R.id.imgLevel);
            txtCoins = view.findViewById(R.id.txtCoins);
            txtPoints = view.findViewById(R.id.txtPoints);
        }
    }
}
