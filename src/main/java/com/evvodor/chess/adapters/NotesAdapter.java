/*
 * Shows the notes handed to update as rows of title, body and the time the note came. The list is
 * held by reference, and null shows no rows.
 */
package com.evvodor.chess.adapters;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppUtils;
import com.evvodor.chess.common.data.Note;

import java.util.List;

/**
 * The notifications screen's rows: title, body and the time the note came.
 */
public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.ViewHolder> {
    private List<Note> notes;

    public void update(List<Note> notes) {
        this.notes = notes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notes == null ? 0 : notes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Note note = notes.get(position);
        holder.txtTitle.setText(note.getTitle());
        holder.txtBody.setText(note.getBody());
        // Android's DateFormat formats the time with a fixed pattern of year/month/day and 24-hour
        // time. AppUtils.toLocalDigits then converts the digits to local ones.
        holder.txtTime.setText(AppUtils.toLocalDigits(DateFormat.format("yyyy/MM/dd HH:mm", note.getTime()).toString()));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtBody, txtTime;

        public ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtBody = view.findViewById(R.id.txtBody);
            txtTime = view.findViewById(R.id.txtTime);
        }
    }
}
