// Stand-in for AndroidX GridLayoutManager: RecyclerView items in a GridLayout of equal-width columns.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    @Override
    ViewGroup createItemsView(Context context) {
        GridLayout items = new GridLayout(context);
        items.setColumnCount(spanCount);
        return items;
    }

    @Override
    void addItem(ViewGroup items, View item, int position) {
        ViewGroup.LayoutParams given = item.getLayoutParams();
        GridLayout.LayoutParams params = given instanceof ViewGroup.MarginLayoutParams
                ? new GridLayout.LayoutParams((ViewGroup.MarginLayoutParams) given) : new GridLayout.LayoutParams();
        // Always spanCount columns, even for HORIZONTAL, where GridLayoutManager makes spanCount
        // rows.
        params.rowSpec = GridLayout.spec(position / spanCount);
        params.columnSpec = GridLayout.spec(position % spanCount, 1f);
        params.width = 0;
        items.addView(item, params);
    }
}
