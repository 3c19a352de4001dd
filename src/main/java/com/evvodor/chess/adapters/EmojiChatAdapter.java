/*
 * Decodes one emoji sheet from the assets at construction and slices it into cells 90 pixels wide,
 * one cell per row. The row count and each slice come from the sheet's width and height.
 */
package com.evvodor.chess.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The emoji the board shows in its bubbles: the cells of the board's sheet icons/emoji_en, one row
 * of 90x93 cells; a tap tells the cell's index.
 */
public class EmojiChatAdapter extends RecyclerView.Adapter<EmojiChatAdapter.ViewHolder> {
    private Bitmap sheet;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    public EmojiChatAdapter(Activity activity) {
        // try-with-resources closes the asset stream. If reading fails, sheet stays null and the
        // grid shows no cells.
        try (InputStream in = activity.getAssets().open("icons/emoji_en")) {
            sheet = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Only whole cells count: a sheet 905 pixels wide gives 10 cells, and its last 5 pixels
        // are unused.
        return sheet == null ? 0 : sheet.getWidth() / 90;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_emoji, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Cell n starts at x = n * 90, so cell 3 starts at 270. The height is capped at the
        // sheet's own height when that is under 93. A new bitmap is cut on every bind.
        holder.imgEmoji.setImageBitmap(Bitmap.createBitmap(sheet, position * 90, 0, 90, Math.min(93, sheet.getHeight())));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time. Without a listener, a tap does nothing.
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgEmoji;

        public ViewHolder(View view) {
            super(view);
            imgEmoji = view.findViewById(R.id.imgEmoji);
        }
    }
}
