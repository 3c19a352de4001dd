/*
 * Lists shop offers as buttons. onBindViewHolder sets a button's label from the item type and
 * stores the item in its tag. Each holder's click listener reads that tag and passes the item's
 * type and sku to the PurchaseListener, if one is set. update loads a new array; setItems replaces
 * the list without a refresh.
 */
package com.evvodor.chess.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.common.model.ShopRepsone;

import java.util.Arrays;
import java.util.List;

public class ShopAdapter extends  RecyclerView.Adapter<ShopAdapter.ViewHolder> {
    /**
     * Null until update or setItems is called; getItemCount then reports zero.
     */
    List<ShopRepsone.Item> items;
    private PurchaseListener buy;


    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        else return items.size();
    }

    /**
     * A null array is ignored, so the previous list stays and nothing is redrawn. Arrays.asList
     * wraps the array instead of copying it.
     */
    public void update(ShopRepsone.Item[] items) {
        if (items != null) {
            this.items = Arrays.asList(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        // Storing the whole item lets the click handler read its type and sku without looking up a
        // position.
        holder.button.setTag(items.get(position));
        // Example for type "z": with 100 coins and price 5000, the label reads "100 <coin> 5000
        // <toman>". "g" uses the pond string instead, and "f" shows only the free-coins text. Any
        // other type leaves the button's text unchanged.
        if(items.get(position).getType().equals("z")){
            holder.button.setText(items.get(position).getCoins()+" "+holder.button.getContext().getString(R.string.coin)+" "+items.get(position).getPrice()+" "+holder.button.getContext().getString(R.string.toman));
        }else if(items.get(position).getType().equals("g")){
            holder.button.setText(items.get(position).getCoins()+" "+holder.button.getContext().getString(R.string.coin)+" "+items.get(position).getPrice()+" "+holder.button.getContext().getString(R.string.pond));
        }else if(items.get(position).getType().equals("f")){
            holder.button.setText(holder.button.getContext().getString(R.string.freeCoins));
        }

    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop, parent, false);
        return new ViewHolder(v);
    }

    public PurchaseListener getBuy() {
        return buy;
    }

    public List<ShopRepsone.Item> getItems() {
        return items;
    }

    public void setBuy(PurchaseListener buy) {
        this.buy = buy;
    }

    /**
     * Only replaces the reference; the caller must call a notify method to redraw.
     */
    public void setItems(List<ShopRepsone.Item> items) {
        this.items = items;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must itself be a Button, because it is cast here.
            button = (Button) itemView;
            // Set once per holder. The tag is read when the click happens, so it follows whatever
            // item was bound last. If no listener is set, the click is ignored.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShopRepsone.Item item = (ShopRepsone.Item)view.getTag();
                    if(buy!=null)
                        buy.onPurchase(item.getType(),item.getSku());
                }
            });
        }
    }


    public interface PurchaseListener {
         void onPurchase(String type,String sku);
    }
}
