/*
 * Shows one page of the cover pager, an image at a file path. The path is passed through
 * newInstance, read back from the fragment arguments when the view is created, and loaded into the
 * view once the activity exists.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.utils.OtherUtils;

public class VideoSetCoverBigImgFragment extends BaseFragment {

    private ImageView imageView;
    private String filePath;

    public static VideoSetCoverBigImgFragment newInstance(String filePath) {
        Bundle args = new Bundle();
        VideoSetCoverBigImgFragment fragment = new VideoSetCoverBigImgFragment();
        // Storing the path in arguments lets it survive the fragment manager recreating the
        // fragment.
        args.putString("filePath", filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {

        imageView = (ImageView) inflater.inflate(R.layout.item_me_video_set_cover_vpager, container, false);
        // Without a "filePath" argument, filePath stays null and is still passed to displayImage.
        if (getArguments() != null && getArguments().get("filePath") != null) {
            filePath = getArguments().getString("filePath");
        }
        return imageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        OtherUtils.displayImage(getContext(), filePath, imageView);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
