/*
 * Shows a two-page ranking screen: a ViewPager with a RankRichFragment as page 0 and a
 * RankAnchorFragment as page 1, plus rich/anchor buttons and three time tabs (wind-clouds, day,
 * month). Button clicks and page swipes keep the button selection, tab colours and mType in step.
 * Tab clicks then tell the current page to reload, casting it by whichever button is selected.
 * onResume restarts wind-cloud loading and onStop calls removeHandle on the current page. Child
 * pages can read mType and the button states through public getters and show the rule link through
 * setTv_rule.
 */
package com.pelvonor.chat.modules.live;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 所有的排行榜
 * */
public class RankFragment extends BaseLazyFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Time-range keys stored in mType; day and month pair with the day and month tabs, wind_clouds
     * with the first tab.
     */
    public static final String TIMETYPE_DAY = "day";
    public static final String TIMETYPE_MONTH = "month";
    public static final String TIMETYPE_WIND_CLOUDS = "wind_clouds";
    private TextView mTv_mouth;
    private TextView mTv_day;
    private TextView mTv_wind_clouds;
    private TextView mTv_rule;        // 规则
    /**
     * Set only by setTv_rule and passed to RankRuleDialog, so it stays null until a page calls
     * setTv_rule.
     */
    private String mRuleContent;

    private RelativeLayout topBarRightBtn;
    private RelativeLayout rich_rank_btn, anchor_rank_btn, wind_clouds_layout;
    /**
     * List order fixes the page index, 0 for rich and 1 for anchor; every cast in onResume, onStop
     * and onClick relies on that order.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private ViewPager mVpRankingList;
    /**
     * Starts on wind-clouds, and every page change resets it to wind-clouds.
     */
    private String mType = TIMETYPE_WIND_CLOUDS;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView, which initView and setNavMenu later search with findViewById.
        rootView = createView(R.layout.rank_fragment, inflater, container, savedInstanceState);
        return rootView;
    }


    protected void initView() {
        super.initView();

        View topview = rootView.findViewById(R.id.floatTop);

        // On API 19 and up the top bar is made 44dp (converted to pixels) plus the status bar
        // height; for example, 44dp at 3x density (132px) plus a 72px status bar gives 204px.
        if (Build.VERSION.SDK_INT >= 19) {
            // The cast requires the bar's parent in rank_fragment to be a LinearLayout, or it
            // throws ClassCastException.
            LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)topview.getLayoutParams();
            layoutParams.height= OtherUtils.dpToPx(44)+ ScreenUtil.getStatusBarHeight(getContext());
            topview.setLayoutParams(layoutParams);
        }

        topBarRightBtn = (RelativeLayout) rootView.findViewById(R.id.topBarRightBtn);
        topBarRightBtn.setOnClickListener(this);

        mVpRankingList = (ViewPager) rootView.findViewById(R.id.vp_ranking_list);

        mTv_day = (TextView) rootView.findViewById(R.id.tv_ranking_list_day);
        mTv_wind_clouds = (TextView) rootView.findViewById(R.id.tv_ranking_list_wind_clouds);
        mTv_mouth = (TextView) rootView.findViewById(R.id.tv_ranking_list_mouth);

        mTv_rule = (TextView) rootView.findViewById(R.id.tv_ranking_list_rule);
        wind_clouds_layout = (RelativeLayout) rootView.findViewById(R.id.rl_ranking_list_wind_clouds);

        anchor_rank_btn = (RelativeLayout) rootView.findViewById(R.id.anchor_rank_btn);
        rich_rank_btn = (RelativeLayout) rootView.findViewById(R.id.rich_rank_btn);
        rootView.findViewById(R.id.rl_ranking_list_day).setOnClickListener(this);
        rootView.findViewById(R.id.rl_ranking_list_mouth).setOnClickListener(this);

        wind_clouds_layout.setOnClickListener(this);
        anchor_rank_btn.setOnClickListener(this);
        rich_rank_btn.setOnClickListener(this);
        mTv_rule.setOnClickListener(this);
        // This starting selection matches page 0, which is set a few lines below.
        rich_rank_btn.setSelected(true);
        anchor_rank_btn.setSelected(false);
        mFragments.add(new RankRichFragment());
        mFragments.add(new RankAnchorFragment());

        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), mFragments);

        // ViewPager raises any limit below 1 to 1, so the neighbouring page is still created and
        // kept.
        mVpRankingList.setOffscreenPageLimit(0);
        mVpRankingList.setAdapter(adapter);
        mVpRankingList.setOnPageChangeListener(this);
        mVpRankingList.setCurrentItem(0);
        MyApplication.getInstance().setInGroupChatMode(false);

    }


    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MainActivity) activity).setStatusBarStyle(R.color.white, true, false);
        }
        // Runs only while the wind-clouds tab is active. removeHandle is called before
        // initWindCloudData(false) on the same page.
        if (rich_rank_btn.isSelected() && TIMETYPE_WIND_CLOUDS.equals(getmType())) {
            ((RankRichFragment) mFragments.get(mVpRankingList.getCurrentItem())).removeHandle();
            ((RankRichFragment) mFragments.get(mVpRankingList.getCurrentItem())).initWindCloudData(false);
        } else if (anchor_rank_btn.isSelected() && TIMETYPE_WIND_CLOUDS.equals(getmType())) {
            ((RankAnchorFragment) mFragments.get(mVpRankingList.getCurrentItem())).removeHandle();
            ((RankAnchorFragment) mFragments.get(mVpRankingList.getCurrentItem())).initWindCloudData(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MainActivity) activity).setStatusBarStyle(R.color.white, false, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any state where rich is not selected is treated as the anchor page.
        if (rich_rank_btn.isSelected()) {
            ((RankRichFragment) mFragments.get(mVpRankingList.getCurrentItem())).removeHandle();
        } else {
            ((RankAnchorFragment) mFragments.get(mVpRankingList.getCurrentItem())).removeHandle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rich_rank_btn:
                rich_rank_btn.setSelected(true);
                anchor_rank_btn.setSelected(false);
                // The type is reset only when the page actually changes, so tapping the button
                // that is already selected keeps the current time tab. onPageSelected also resets
                // the type when the page changes.
                if (mVpRankingList.getCurrentItem() != 0) {
                    setType(TIMETYPE_WIND_CLOUDS);
                }
                mVpRankingList.setCurrentItem(0);
                break;

            case R.id.anchor_rank_btn:
                rich_rank_btn.setSelected(false);
                anchor_rank_btn.setSelected(true);
                if (mVpRankingList.getCurrentItem() != 1) {
                    setType(TIMETYPE_WIND_CLOUDS);
                }
                mVpRankingList.setCurrentItem(1);
                break;

            // Hides the rule link and highlights tab 0, then asks the selected page to load with
            // initWindCloudData(true).
            case R.id.rl_ranking_list_wind_clouds://风云榜
                mTv_rule.setVisibility(View.GONE);
                setMenuColor(0);
                setType(TIMETYPE_WIND_CLOUDS);
                if (rich_rank_btn.isSelected()) {
                    ((RankRichFragment) mFragments.get(mVpRankingList.getCurrentItem())).initWindCloudData(true);
                } else {
                    ((RankAnchorFragment) mFragments.get(mVpRankingList.getCurrentItem())).initWindCloudData(true);
                }

                break;

            case R.id.rl_ranking_list_day://日榜
                mTv_rule.setVisibility(View.GONE);
                setMenuColor(1);
                // mType is set before initData, so getmType already returns the new type during
                // that call.
                setType(TIMETYPE_DAY);
                if (rich_rank_btn.isSelected()) {
                    ((RankRichFragment) mFragments.get(mVpRankingList.getCurrentItem())).initData();
                } else {
                    ((RankAnchorFragment) mFragments.get(mVpRankingList.getCurrentItem())).initData();
                }
                break;

            case R.id.rl_ranking_list_mouth://月榜
                mTv_rule.setVisibility(View.GONE);
                setMenuColor(2);
                // Follows the same steps as the day tab, with index 2 and the month type.
                setType(TIMETYPE_MONTH);
                if (rich_rank_btn.isSelected()) {
                    ((RankRichFragment) mFragments.get(mVpRankingList.getCurrentItem())).initData();
                } else {
                    ((RankAnchorFragment) mFragments.get(mVpRankingList.getCurrentItem())).initData();
                }
                break;

            case R.id.topBarRightBtn:
                // The button that triggers this is shown only on page 0, because setNavMenu hides
                // it otherwise.
                startActivity(new Intent(getContext(), RankMonthActivity.class));
                break;

            case R.id.tv_ranking_list_rule:
                // May be null if no page has called setTv_rule yet.
                String content = mRuleContent;
                RankRuleDialog dialog = new RankRuleDialog(getContext(), content);
                dialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Treats 0 as the rich page and any other value as the anchor page. For example, 1 sets the
     * first tab's label to room_rank_star, hides topBarRightBtn, highlights the anchor title and
     * shows only the anchor underline.
     */
    private void setNavMenu(int position) {
        mTv_wind_clouds.setText(position == 0 ? getResources().getString(R.string.room_rank_wind_cloud)
                : getResources().getString(R.string.room_rank_star));
        topBarRightBtn.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        ((TextView) rootView.findViewById(R.id.tv_rich_Nav)).setTextColor(getResources().getColor(position == 0 ? R.color.room_mic_txt_color : R.color.white50));
        ((TextView) rootView.findViewById(R.id.tv_anchorNav)).setTextColor(getResources().getColor(position != 0 ? R.color.room_mic_txt_color : R.color.white50));

        rootView.findViewById(R.id.anchorNavLine).setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        rootView.findViewById(R.id.richNavLine).setVisibility(position != 0 ? View.INVISIBLE : View.VISIBLE);

    }

    /**
     * 设置风云榜 日榜 月榜 的颜色选择
     */
    private void setMenuColor(int position) {
        // Highlights the tab whose index matches (0 wind-clouds, 1 day, 2 month) and dims the
        // other two with white50; any other value dims all three.
        mTv_wind_clouds.setTextColor(getResources().getColor(position == 0 ? R.color.room_mic_txt_color : R.color.white50));
        mTv_day.setTextColor(getResources().getColor(position == 1 ? R.color.room_mic_txt_color : R.color.white50));
        mTv_mouth.setTextColor(getResources().getColor(position == 2 ? R.color.room_mic_txt_color : R.color.white50));
    }

    private void setType(String timeType) {
        mType = timeType;
    }

    public String getmType() {
        return mType;
    }

    /**
     * Called from outside this class with a View visibility constant; it also stores the text that
     * the rule dialog will show.
     */
    public void setTv_rule(int viewVisibility, String content) {
        this.mTv_rule.setVisibility(viewVisibility);
        mRuleContent = content;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs on swipes and on programmatic page changes. Each change hides the rule link, resets
        // the type and tab colours to wind-clouds, and syncs the buttons so a swipe selects the
        // same ones a click would.
        mTv_rule.setVisibility(View.GONE);
        setType(TIMETYPE_WIND_CLOUDS);

        // Only positions 0 and 1 exist, because getCount returns the list size of 2.
        if (position == 0) {
            setNavMenu(0);
            setMenuColor(0);
            rich_rank_btn.setSelected(true);
            anchor_rank_btn.setSelected(false);
        } else if (position == 1) {
            setNavMenu(1);
            setMenuColor(0);
            rich_rank_btn.setSelected(false);
            anchor_rank_btn.setSelected(true);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Lets other classes read which page the buttons currently mark as active.
     */
    public boolean getRichRankBtn() {
        return rich_rank_btn.isSelected();
    }

    public boolean getAnchorRankBtn() {
        return anchor_rank_btn.isSelected();
    }


    /**
     * Serves pages from the shared mFragments list, so the list's order and size define the pages.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a null or empty list; getCount then reports 0.
            return (fragments == null || fragments.size() == 0) ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return (fragments == null || fragments.size() == 0) ? 0 : fragments.size();
        }
    }
}
