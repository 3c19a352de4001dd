// Stand-in for AndroidX ViewPager: shows the adapter's current page (no swiping) and tells listeners which page is selected.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        currentItem = Math.max(0, Math.min(item, adapter.getCount() - 1));
        // Notifies listeners on every call, including the current page and setAdapter; ViewPager
        // reports only a change of page.
        adapter.instantiateItem(this, currentItem);
        for (OnPageChangeListener listener : listeners)
            listener.onPageSelected(currentItem);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
