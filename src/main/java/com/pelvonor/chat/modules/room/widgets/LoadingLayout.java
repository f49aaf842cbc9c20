/*
 * Inflates the loading layout into a given parent, then exposes its container, image, text and the
 * image's frame animation as public fields for callers to drive. Visibility calls go to the view
 * that inflate returned.
 */
package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.R;

public class LoadingLayout {
    private View mRootView;

    public LinearLayout linearLayout_loading;
    public ImageView imageView_loading;
    public TextView textView_loading;

    public AnimationDrawable animationDrawable_loading;

    public LoadingLayout(Context context, View rootView) {
        // Because a root is passed, inflate attaches the layout and returns rootView itself, so
        // setVisibility shows or hides the whole parent. rootView must be a ViewGroup for the
        // cast.
        mRootView = LayoutInflater.from(context).inflate(R.layout.loading_layout, (ViewGroup) rootView);
        initViews();
    }

    public void setVisibility(int visible) {
        mRootView.setVisibility(visible);
    }

    public int getVisibility() {
        return mRootView.getVisibility();
    }

    private View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    private void initViews() {
        linearLayout_loading = (LinearLayout) findViewById(R.id.linearlayout_loading);
        imageView_loading = (ImageView) findViewById(R.id.imageView_loading);
        textView_loading = (TextView) findViewById(R.id.textView_loading);

        // The image's drawable must be an AnimationDrawable, otherwise this throws
        // ClassCastException. The animation is not started here.
        animationDrawable_loading = (AnimationDrawable) imageView_loading.getDrawable();
    }
}
