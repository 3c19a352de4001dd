/*
 * Shows saved games as cards, each with the opponent's avatar, name and formatted time, plus play
 * and trash buttons. onBindViewHolder puts the game id in each button's tag. The adapter itself is
 * the click listener for every holder, so one onClick reads the tag and routes by view id to the
 * SavedGameListener. setDeligate must be called before any play or trash click, because onClick
 * calls the listener directly. update swaps the list and redraws every row.
 */
package com.evvodor.chess.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.SavedGame;

import java.util.List;

public class SavedGameListAdapter extends RecyclerView.Adapter<SavedGameListAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Holds the reference passed to update without copying it; null stands for an empty list.
     */
    List<SavedGame> savedGames;
    private SavedGameListener deligate;


    @Override
    public int getItemCount() {
        // Before the first update, or after update(null), the list shows no rows.
        if (savedGames == null)
            return 0;
        else return savedGames.size();
    }


    @Override
    public void onClick(View v) {
        // The card also sends its clicks here but gets no tag in onBindViewHolder, so card clicks
        // do nothing in this method.
        if (v.getTag() != null)
            if (v.getId() == R.id.trash) {
                // The tag is the game id set in onBindViewHolder.
                Integer id = ((Integer) v.getTag());
                deligate.trash(id);
            }else if(v.getId()==R.id.play){
                Integer id = ((Integer) v.getTag());
                deligate.play(id);
            }
    }

    /**
     * Caches the row's views. As an inner class, it registers the enclosing adapter as the
     * listener for the card and both buttons.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView txtName;
        ImageView imgUser;
        TextView txtTime;
        Button play;

        ImageButton trash;

        public ViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtTime=itemView.findViewById(R.id.txtTime);
            imgUser = (ImageView) itemView.findViewById(R.id.imgUser);
            trash = itemView.findViewById(R.id.trash);
            cardView.setOnClickListener(SavedGameListAdapter.this);

            play= itemView.findViewById(R.id.play);
            play.setOnClickListener(SavedGameListAdapter.this);
            trash.setOnClickListener(SavedGameListAdapter.this);
        }
    }

    /**
     * Passing null empties the list. notifyDataSetChanged rebinds every visible row, not only the
     * changed ones.
     */
    public void update(List<SavedGame> savedGames) {
        this.savedGames = savedGames;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder,int position) {
        holder.txtTime.setText(AppUtils.formatTime(AppUtils.parseTime(savedGames.get(position).getTime())));
        // If the user plays White, the opponent is player 2, so the avatar and name 2 are shown.
        // Any other color shows player 1.
        if(savedGames.get(position).getMeColor().equals("White")){

            AppUtils.loadAvatar(holder.imgUser.getContext(),holder.imgUser,
                    savedGames.get(position).getUrl2(),
                    savedGames.get(position).getAvatar2(),R.drawable.ic_nobody_90);
            // The name is wrapped in <b> tags and rendered through fromHtml, so it appears bold.
            holder.txtName.setText(AppUtils.fromHtml("<b>"+savedGames.get(position).getName2()+"</b>"));
        }else {
            AppUtils.loadAvatar(holder.imgUser.getContext(),holder.imgUser,savedGames.get(position).getUrl1(),savedGames.get(position).getAvatar1(),R.drawable.ic_nobody_90);
            holder.txtName.setText((AppUtils.fromHtml("<b>"+savedGames.get(position).getName1()+"</b>")));

        }
        // Tags are rewritten on every bind because holders are recycled. Without this, a reused
        // row would send the id of an earlier game.
        holder.play.setTag(savedGames.get(position).getId());
        holder.trash.setTag(savedGames.get(position).getId());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_game, parent, false);
        return new ViewHolder(v);
    }

    public SavedGameListener getDeligate() {
        return deligate;
    }

    public void setDeligate(SavedGameListener deligate) {
        this.deligate = deligate;
    }

    public interface SavedGameListener {
        void trash(Integer id);
        void play(Integer id);
    }
}
