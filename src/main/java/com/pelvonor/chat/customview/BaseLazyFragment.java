/*
 * Keeps one inflated layout per fragment and reuses it each time the view is created, calls
 * lazyLoad every time the user-visible hint becomes true, and switches a screen between a list, a
 * loading spinner, an empty-data layout and an error layout. createView inflates the layout on its
 * first call and runs initView once. initView finds the loading container, its animation and two
 * ViewStubs, and inflates both stubs right away. The show and hide methods then toggle those
 * views, and they check each one for null, so a layout that lacks an id still works. Nothing in
 * this class assigns mLRecyclerView, so until it is set the list is left alone. Analytics page
 * start and end are reported under the runtime simple class name.
 */
package com.pelvonor.chat.customview;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.utils.OtherUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 懒加载Fragment
 */
public abstract class BaseLazyFragment extends Fragment {

    protected SimpleItemAnimator mItemAnimator;
    protected AnimationDrawable mDrawable;

    protected ImageView mIv_loading;

    protected RelativeLayout mRl_loading;
    protected ViewStub mVs_empty;
    protected ViewStub mError_empty;

    protected LRecyclerView mLRecyclerView;


    /**
     * Mirrors the most recent user-visible hint so that subclasses can check whether the page is
     * currently shown.
     */
    protected boolean isVisible;//是否对用户可见
    /**
     * getClass() is the runtime subclass, so every concrete fragment reports analytics under its
     * own name.
     */
    protected String mPageName = getClass().getSimpleName();
    protected View rootView;

    /**
     * Reads getUserVisibleHint() after super has stored it. lazyLoad therefore runs on every
     * switch to visible, not only the first, so an implementation that must load only once needs
     * its own guard.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }


    protected void onVisible() {
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }

    public void onFragmentRefresh() {

    }

    /**
     * Subclasses call this from onCreateView. Inflating only while rootView is null keeps the same
     * view tree and its loaded state when the fragment's view is created again. A reused rootView
     * can still be attached to its old parent, and adding a view that already has a parent throws,
     * so it is detached before being returned. Passing null as the parent means the layout's root
     * layout params are not applied.
     */
    protected View createView(int layoutId, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(layoutId, null);
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    protected void initView() {
        // findViewById returns null when a layout lacks one of these ids, and every later use of
        // these fields is null-checked.
        mRl_loading = (RelativeLayout) rootView.findViewById(R.id.vs_one_to_one_loading);
        mIv_loading = (ImageView) rootView.findViewById(R.id.iv_loading);
        if (mIv_loading != null) {
            // The cast requires the loading image's background to be an AnimationDrawable. Any
            // other background throws ClassCastException here.
            mDrawable = (AnimationDrawable) mIv_loading.getBackground();

        }

        mVs_empty = (ViewStub) rootView.findViewById(R.id.vs_one_to_one_empty);
        if (mVs_empty != null) {
            // The stub is inflated at once so that the err_* views can be found from rootView.
            // After inflation, ViewStub.setVisibility applies to the inflated layout, so the stub
            // field works as a handle for it.
            mVs_empty.inflate();
            mVs_empty.setVisibility(View.GONE);
        }
        mError_empty = (ViewStub) rootView.findViewById(R.id.error_empty);
        if (mError_empty != null) {
            mError_empty.inflate();
            mError_empty.setVisibility(View.GONE);
        }
    }

    //延迟加载的loading
    protected void showLoadingView() {
        // Hides the list and both stubs before showing the spinner, so only the loading state is
        // visible.
        if (mLRecyclerView != null)
            mLRecyclerView.setVisibility(View.GONE);
        if (mVs_empty != null)
            mVs_empty.setVisibility(View.GONE);
        if (mError_empty != null)
            mError_empty.setVisibility(View.GONE);
        if (mRl_loading != null)
            mRl_loading.setVisibility(View.VISIBLE);
        if (mDrawable != null)
            mDrawable.start();


    }

    /**
     * Shows the list whether or not it has data. Callers that need the empty layout should use
     * showHasNetWorkView instead.
     */
    protected void hideLoadingView() {
        if (mLRecyclerView != null)
            mLRecyclerView.setVisibility(View.VISIBLE);
        if (mVs_empty != null)
            mVs_empty.setVisibility(View.GONE);
        if (mError_empty != null)
            mError_empty.setVisibility(View.GONE);
        if (mRl_loading != null)
            mRl_loading.setVisibility(View.GONE);
        if (mDrawable != null)
            mDrawable.stop();

    }

    /**
     * Uses the first empty stub and fills its err_* views with fixed no-network texts. When the
     * list is not shown, err_title, err_desc and err_btn must exist in rootView, or the casts fail
     * with a NullPointerException.
     */
    protected void showNoNetWorkView(boolean hasData, View.OnClickListener clickEvent) {
        if (mRl_loading != null)
            mRl_loading.setVisibility(View.GONE);
        if (mDrawable != null)
            mDrawable.stop();
        if (mVs_empty != null)
            mVs_empty.setVisibility(View.GONE);
        if (mLRecyclerView != null)
            mLRecyclerView.setVisibility(View.GONE);

        // If hasData is true but mLRecyclerView is null, the else branch runs and the empty layout
        // is shown.
        if (hasData && mLRecyclerView != null) {
            mLRecyclerView.setVisibility(View.VISIBLE);
        } else {
            if (mVs_empty != null)
                mVs_empty.setVisibility(View.VISIBLE);

            ((TextView) rootView.findViewById(R.id.err_title)).setText("网络开小差了");
            ((TextView) rootView.findViewById(R.id.err_desc)).setText("请检查网络并刷新一下");
            ((TextView) rootView.findViewById(R.id.err_btn)).setText("刷新一下");
            rootView.findViewById(R.id.err_btn).setOnClickListener(clickEvent);
        }
    }

    /**
     * Uses hasData to choose between the list and the first empty stub. It does not touch
     * mError_empty.
     */
    protected void showHasNetWorkView(boolean hasData) {
        if (mDrawable != null)
            mDrawable.stop();
        if (mRl_loading != null)
            mRl_loading.setVisibility(View.GONE);

        if (mVs_empty != null)
            mVs_empty.setVisibility(hasData ? View.GONE : View.VISIBLE);

        if (mLRecyclerView != null)
            mLRecyclerView.setVisibility(!hasData ? View.GONE : View.VISIBLE);

    }


    /**
     * Same as showNoNetWorkView but for the second stub. It does not hide mVs_empty. The whole
     * error area gets the click listener.
     */
    protected void showNewNoNetWorkView(boolean hasData, View.OnClickListener clickEvent) {
        if (mRl_loading != null)
            mRl_loading.setVisibility(View.GONE);
        if (mDrawable != null)
            mDrawable.stop();


        if (mError_empty != null)
            mError_empty.setVisibility(View.GONE);
        if (mLRecyclerView != null)
            mLRecyclerView.setVisibility(View.GONE);

        if (hasData && mLRecyclerView != null) {
            mLRecyclerView.setVisibility(View.VISIBLE);
        } else {
            if (mError_empty != null) {
                mError_empty.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.new_error_rl).setOnClickListener(clickEvent);
                // A detached fragment has no activity and takes the no-signal branch. With a
                // network the content is treated as empty, and without one the signal icon and
                // server-error text are shown.
                if (getActivity() != null && OtherUtils.isNetworkAvailable(getActivity())) {
                    ((ImageView) rootView.findViewById(R.id.new_error_image)).setImageResource(R.drawable.wushuju_biaoqing);
                    ((TextView) rootView.findViewById(R.id.new_error_tv)).setText(getActivity().getResources().getString(R.string.no_data_click));
                } else {
                    ((ImageView) rootView.findViewById(R.id.new_error_image)).setImageResource(R.drawable.icon_xinhao);
                    ((TextView) rootView.findViewById(R.id.new_error_tv)).setText(R.string.server_error_click);
                }
            }
        }
    }

    /**
     * Same choice as showHasNetWorkView, applied to the second stub.
     */
    protected void showNewHasNetWorkView(boolean hasData) {
        if (mDrawable != null)
            mDrawable.stop();
        if (mRl_loading != null)
            mRl_loading.setVisibility(View.GONE);

        if (mError_empty != null)
            mError_empty.setVisibility(hasData ? View.GONE : View.VISIBLE);

        if (mLRecyclerView != null)
            mLRecyclerView.setVisibility(!hasData ? View.GONE : View.VISIBLE);

    }


    /**
     * Configures the views of the first empty layout without changing whether that layout is
     * visible. A null argument hides the matching view. For example, setEmpty("t", null, null, l)
     * shows only the title. The listener is attached to err_btn even when the button is hidden.
     */
    public void setEmpty(String title, String desc, String btn, View.OnClickListener clickEvent) {
        if (rootView != null) {
            if (title == null) {
                rootView.findViewById(R.id.err_title).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.err_title).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.err_title)).setText(title);
            }
            if (desc == null) {
                rootView.findViewById(R.id.err_desc).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.err_desc).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.err_desc)).setText(desc);
            }
            if (btn == null) {
                rootView.findViewById(R.id.err_btn).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.err_btn).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.err_btn)).setText(btn);
            }
            rootView.findViewById(R.id.err_btn).setOnClickListener(clickEvent);
        }
    }

    /**
     * Applies setEmpty, then colors error_root_layout. The color is an ARGB int, not a resource
     * id.
     */
    public void setEmptyHasBg(String title, String desc, String btn, int bgcolor, View.OnClickListener clickEvent) {
        if (rootView != null) {
            setEmpty(title, desc, btn, clickEvent);
            rootView.findViewById(R.id.error_root_layout).setBackgroundColor(bgcolor);
        }
    }


    /**
     * Shows the second stub in its text-only form: new_error_nodata holds the title and
     * new_error_ll is hidden. The list's visibility is not changed.
     */
    public void setEmpty(String title) {
        if (rootView != null) {
            if (mError_empty != null) {
                mError_empty.setVisibility(View.VISIBLE);
                TextView new_error_nodata = rootView.findViewById(R.id.new_error_nodata);
                new_error_nodata.setText(title);
                new_error_nodata.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.new_error_ll).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so each visible stretch of the fragment is reported
        // as one page session.
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }
}
