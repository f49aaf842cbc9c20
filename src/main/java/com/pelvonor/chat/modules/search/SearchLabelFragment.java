/*
 * Shows tags from mTagList in a TagFlowLayout, each as a TextView inflated from tv_tag whose text
 * is the tag name and whose background is chosen by its category through ImageRes. The root view
 * is built once and reused across onCreateView calls, being detached from any earlier parent
 * first. The adapter is created lazily as a single instance over mTagList, and the inflater in
 * getView uses the context stored in onAttach.
 */
package com.pelvonor.chat.modules.search;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.customview.flowlayout.TagAdapter;
import com.pelvonor.chat.customview.flowlayout.TagFlowLayout;
import com.pelvonor.chat.model.Tag;

import java.util.ArrayList;
import java.util.List;

public class SearchLabelFragment extends BaseFragment{

    /**
     * Stored in onAttach and used by MyTagAdapter to inflate tag views.
     */
    private Context context;

    private View rootView;
    private TagFlowLayout tfl_tag;
    private MyTagAdapter myTagAdapter;
    private ArrayList<Tag> mTagList = new ArrayList<Tag>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once; later calls return the same tree with its tags.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_label, null);
            initView();
        }

        // A view may have only one parent, so the reused root is removed from the old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    private void initView() {
        tfl_tag = (TagFlowLayout) rootView.findViewById(R.id.tfl_tag);
        tfl_tag.setAdapter(getAdapter());
        tfl_tag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Tag tag = mTagList.get(position);

                return false;
            }
        });
    }

    /**
     * Lazily creates one adapter over mTagList, so the list and the layout share the same data.
     */
    private MyTagAdapter getAdapter() {
        if (myTagAdapter == null) {
            myTagAdapter = new MyTagAdapter(mTagList);
        }
        return myTagAdapter;
    }

    /**
     * Items are cast to Tag, so the list passed in must hold only Tag objects.
     */
    class MyTagAdapter extends TagAdapter {

        MyTagAdapter(List tags) {
            super(tags);
        }

        @Override
        public View getView(FlowLayout parent, int position, Object o) {
            Tag tag = (Tag) getItem(position);
            String text = tag.getName();
            String category = tag.getCategory();

            // Inflated against tfl_tag without attaching, so its layout params suit the flow
            // layout, which adds the view itself.
            TextView tv_tag = (TextView) LayoutInflater.from(context).inflate(R.layout.tv_tag, tfl_tag, false);
            tv_tag.setText(text);
            tv_tag.setBackgroundResource(ImageRes.getTagBgColor(category));
            return tv_tag;
        }
    }

}
