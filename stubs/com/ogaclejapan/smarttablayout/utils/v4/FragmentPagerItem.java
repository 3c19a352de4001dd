// Stand-in for SmartTabLayout's FragmentPagerItem: a page title and the Fragment class that makes the page.
package com.ogaclejapan.smarttablayout.utils.v4;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class FragmentPagerItem {
    private final CharSequence title;
    private final Class<? extends Fragment> fragmentClass;

    private FragmentPagerItem(CharSequence title, Class<? extends Fragment> fragmentClass) {
        this.title = title;
        this.fragmentClass = fragmentClass;
    }

    public static FragmentPagerItem of(CharSequence title, Class<? extends Fragment> fragmentClass) {
        return new FragmentPagerItem(title, fragmentClass);
    }

    public CharSequence getTitle() {
        return title;
    }

    public Fragment instantiate(Context context) {
        return (Fragment) Fragment.instantiate(context, fragmentClass.getName());
    }
}
