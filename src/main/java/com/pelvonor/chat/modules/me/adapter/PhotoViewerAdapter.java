/*
 * Pager adapter that creates a PhotoViewFragment from each photo string of the list it was given.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvonor.chat.modules.me.PhotoViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the photo viewer: one PhotoViewFragment for each picture of the list.
 */
public class PhotoViewerAdapter extends FragmentStatePagerAdapter {
    private final List<String> photos;

    public PhotoViewerAdapter(FragmentManager fm, List<String> photos) {
        super(fm);
        // A null list gives zero pages; otherwise the caller's list itself is kept, not a copy.
        this.photos = photos != null ? photos : new ArrayList<String>();
    }

    @Override
    public Fragment getItem(int position) {
        // Fragments are created on demand, and the state pager may destroy and recreate them as
        // the user swipes.
        return PhotoViewFragment.newInstance(photos.get(position));
    }

    @Override
    public int getCount() {
        return photos.size();
    }
}
