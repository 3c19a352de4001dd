/*
 * Lists the old accounts given at construction as item_player rows and hands the tapped account's
 * username to the listener. loadAvatar gets only the account's avatar value, with no profile
 * image.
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
import com.evvodor.chess.common.data.LoginResult;

import java.util.List;

/**
 * Accounts the server already holds for this sign-up (LoginResult.OldUser): avatar and name; a tap selects the
 * account's username.
 */
public class OldAcountsAdapter extends RecyclerView.Adapter<OldAcountsAdapter.ViewHolder> {
    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private final List<LoginResult.OldUser> acounts;
    private OnAccountSelectListener listener;

    public interface OnAccountSelectListener {
        void onAccountSelected(String acount);
    }

    public OldAcountsAdapter(List<LoginResult.OldUser> acounts) {
        this.acounts = acounts;
    }

    public void setSelectAcountListiner(OnAccountSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return acounts.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the players' row layout, which has the same avatar and name views.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LoginResult.OldUser acount = acounts.get(position);
        holder.txtName.setText(acount.getName());
        AppUtils.loadAvatar(holder.itemView.getContext(), holder.imgUser, null, acount.getAvatar(), R.drawable.ic_nobody_90);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time and must be set before any row is tapped.
                listener.onAccountSelected(acount.getUsername());
            }
        });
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
