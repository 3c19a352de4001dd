// Stand-in for SmartTabLayout's FragmentPagerItemAdapter: shows a page by putting a new instance of its Fragment into the pager.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

public class FragmentPagerItemAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final FragmentPagerItems pages;

    public FragmentPagerItemAdapter(FragmentManager fragmentManager, FragmentPagerItems pages) {
        this.fragmentManager = fragmentManager;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = pages.get(position).instantiate(pages.getContext());
        // Each call makes a new fragment that replaces the container's, where the library reuses
        // one fragment per position.
        fragmentManager.beginTransaction().replace(container.getId(), fragment).commit();
        return fragment;
    }
}
