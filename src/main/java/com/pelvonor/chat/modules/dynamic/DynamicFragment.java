/*
 * Hosts a child DynamicListFragment under a four-tab nav bar and decides which list it shows. The
 * root view is built once and reused across onCreateView calls, and building it adds the child and
 * selects the first tab. Each tab click highlights its tab, then sets the child's type and the
 * user id from PreferenceManager. It also resets the child to page 1, reloads and scrolls to the
 * top. Inside DynamicActivity or HomepageActivity the nav bar is hidden and the child shows the
 * "default" list for that user id. Results from the add screen are passed on to the child.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.modules.homepage.HomepageActivity;

public class DynamicFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, and reset to true on every onCreateView, including when the cached view is returned.
     */
    public static boolean isFirstLoad = true;
    public static boolean backToMenu1 = false;

    private View rootView;
    /**
     * Created with the "all" type; initView then sets its uid, and may switch its type, before
     * adding it.
     */
    private DynamicListFragment fragment = new DynamicListFragment().setType("all");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and child fragment are made only on the first call; later calls return the
        // cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dynamic_fragment, null);
            initView();
        }
        // A cached view may still be attached to the previous container, and Android rejects
        // adding a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        isFirstLoad = true;
        return rootView;
    }

    private void initView() {
        // Outside the two host activities checked below, the first load uses uid 0 with the "all"
        // type; the tab handlers later pass the stored user id instead.
        fragment.setUid(0);

        rootView.findViewById(R.id.nav).setVisibility(View.VISIBLE);
        if (getActivity() instanceof DynamicActivity || getActivity() instanceof HomepageActivity) {
            fragment.setType("default");
            fragment.setUid(PreferenceManager.getInstance().getUserId());
            rootView.findViewById(R.id.nav).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.allNav).setOnClickListener(this);
        rootView.findViewById(R.id.favNav).setOnClickListener(this);
        rootView.findViewById(R.id.fansNav).setOnClickListener(this);
        rootView.findViewById(R.id.myNav).setOnClickListener(this);
        rootView.findViewById(R.id.addDynamic).setOnClickListener(this);
        // This runs only with the first inflation, so the child is added to the container once.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, fragment).commit();
        setNavMenu(0);
    }

    /**
     * Positions 0 to 3 map to all, fav, fans and my; e.g. 2 gives tv_fans white text and the
     * selected background, while the other three get black9 and the normal one. A value outside 0
     * to 3 leaves every tab unselected.
     */
    private void setNavMenu(int position) {
        if (rootView != null) {
            ((TextView) rootView.findViewById(R.id.tv_all)).setTextColor(position == 0 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black9));
            ((TextView) rootView.findViewById(R.id.tv_fav)).setTextColor(position == 1 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black9));
            ((TextView) rootView.findViewById(R.id.tv_fans)).setTextColor(position == 2 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black9));
            ((TextView) rootView.findViewById(R.id.tv_my)).setTextColor(position == 3 ? getResources().getColor(R.color.white) : getResources().getColor(R.color.black9));

            rootView.findViewById(R.id.tv_all).setBackgroundResource(position == 0 ? R.drawable.icon_sub_nav_bg_selected : R.drawable.icon_sub_nav_bg_normal);
            rootView.findViewById(R.id.tv_fav).setBackgroundResource(position == 1 ? R.drawable.icon_sub_nav_bg_selected : R.drawable.icon_sub_nav_bg_normal);
            rootView.findViewById(R.id.tv_fans).setBackgroundResource(position == 2 ? R.drawable.icon_sub_nav_bg_selected : R.drawable.icon_sub_nav_bg_normal);
            rootView.findViewById(R.id.tv_my).setBackgroundResource(position == 3 ? R.drawable.icon_sub_nav_bg_selected : R.drawable.icon_sub_nav_bg_normal);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addDynamic:
                Intent intent = new Intent(getContext(), DynamicAddActivity.class);
                // Request code 0; the result arrives in onActivityResult below, which hands it to
                // the list fragment.
                startActivityForResult(intent, 0);
                break;
            case R.id.allNav:
                setNavMenu(0);
                fragment.setType("all");
                fragment.setUid(PreferenceManager.getInstance().getUserId());
                // The page is reset before initData so the request fetches page 1, and scrollTop
                // then shows the list from the start.
                fragment.setPage(1);
                fragment.initData();
                fragment.scrollTop();
                break;
            case R.id.favNav:
                setNavMenu(1);
                fragment.setType("fav");
                fragment.setUid(PreferenceManager.getInstance().getUserId());
                fragment.setPage(1);
                fragment.initData();
                fragment.scrollTop();
                break;
            case R.id.fansNav:
                setNavMenu(2);
                // The fans tab requests the "follow" type.
                fragment.setType("follow");
                fragment.setUid(PreferenceManager.getInstance().getUserId());
                fragment.setPage(1);
                fragment.initData();
                fragment.scrollTop();
                break;
            case R.id.myNav:
                setNavMenu(3);
                fragment.setType("default");
                fragment.setUid(PreferenceManager.getInstance().getUserId());
                fragment.setPage(1);
                fragment.initData();
                fragment.scrollTop();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded only while the child is added to this fragment.
        if (fragment != null) {
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
