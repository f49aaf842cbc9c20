/*
 * Supplies the index ViewPager's pages and tab titles from two lists the caller sets. Only
 * setFragments notifies the pager, so setting the titles first lets that one notify pick up both.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the index tab and their titles, in the order IndexFragment gives them.
 */
public class IndexFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public IndexFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> fragments) {
        // Keeps the caller's list itself, not a copy; null becomes an empty list, giving a pager
        // with no pages.
        this.fragments = fragments != null ? fragments : new ArrayList<Fragment>();
        notifyDataSetChanged();
    }

    public void setTitles(List<String> titles) {
        this.titles = titles != null ? titles : new ArrayList<String>();
    }

    /**
     * The page fragment at position, or null past the end.
     */
    @Override
    public Fragment getItem(int position) {
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of the titles read as an empty string, so there may be fewer
        // titles than pages.
        return position < titles.size() ? titles.get(position) : "";
    }
}
