package com.torrara.android.widget.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrara.android.R;
import com.torrara.android.app.views.PagerFragmentWelcome_;

/**
 * The login screen's welcome pages. LoginActivity cross-fades three backgrounds and texts while
 * these pages scroll, so there is one page for each.
 */
public class PagerWelcomeAdapter extends FragmentPagerAdapter {

    private static final int[] PAGE_DRAWABLES = {R.drawable.welcome_1, R.drawable.welcome_2,
            R.drawable.welcome_3};

    public PagerWelcomeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        PagerFragmentWelcome_ fragment = new PagerFragmentWelcome_();
        fragment.setDrawable(PAGE_DRAWABLES[position]);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_DRAWABLES.length;
    }
}
