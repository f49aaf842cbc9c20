package com.pelvonor.chat.modules.me.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvonor.chat.model.Image;
import com.pelvonor.chat.modules.me.VideoSetCoverBigImgFragment;

import java.util.List;

public class BigImgVpagerAdp extends FragmentStatePagerAdapter {

    private List<Image> imgList;

    public BigImgVpagerAdp(FragmentManager fm, List<Image> list) {
        super(fm);
        this.imgList = list;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as removed on notifyDataSetChanged, so edits to
        // the shared list replace old fragments.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return imgList == null ? 0 : imgList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return VideoSetCoverBigImgFragment.newInstance("file://" + imgList.get(position).getFilename());
    }
}
