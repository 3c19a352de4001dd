// Stand-in for AndroidX LinearLayoutManager: RecyclerView items in one LinearLayout, vertical or horizontal.
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;
    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Applies only at the next setLayoutManager; AndroidX lays out again at once.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    ViewGroup createItemsView(Context context) {
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(orientation);
        return items;
    }

    @Override
    void addItem(ViewGroup items, View item, int position) {
        items.addView(item);
    }
}
