/*
 * Widgets helper for the live room Activity that finds views directly in the presenter's Activity,
 * so no root view has to be set. initViews() finds the live video views and the start-live layout
 * and hands the four video views to the room manager. It then creates one of two beauty panels
 * depending on MyApplication.wtEnabled. It does not call super.initViews(), so this method leaves
 * the inherited message list and gift widget fields unset. The show and hide beauty methods act on
 * whichever panel exists.
 */
package com.pelvonor.chat.modules.room.Helper;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.brivivo.demo.wutasdk.WTBeautyController;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment;
import com.pelvonor.chat.modules.chatroom.fragment.BeautyDialogFragment3;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.modules.room.widgets.StartLiveLayout;
import com.pelvonor.chat.modules.room.widgets.ViewLive;
import com.pelvonor.chat.modules.room.widgets.ViewLiveGroup;

public class BaseWidgetsHelper extends AWidgetsHelper {

    public static final String TAG = BaseWidgetsHelper.class.getSimpleName();

    private View container;

    private ImageView ivRoomEnterCover;

    private StartLiveLayout startLiveLayout;

    private ViewLive vlBigView;
    private ViewLive vlSmallViewPlay;
    private ViewLive vlSmallViewPublish;
    private ViewLiveGroup vlGroup;

    public BaseWidgetsHelper(ARoomPresenter aRoomPresenter) {
        this.aRoomPresenter = aRoomPresenter;
    }

    /**
     * Lookup goes through the presenter's Activity, so the inherited rootView is never used here.
     */
    @Override
    protected View findViewById(int id) {
        return aRoomPresenter.getActivity().findViewById(id);
    }

    @Override
    public void initViews() {
        ivRoomEnterCover = (ImageView) findViewById(R.id.iv_room_enter_cover);
        container = findViewById(R.id.container);
        vlBigView = (ViewLive) findViewById(R.id.vl_big_view);
        vlSmallViewPlay = (ViewLive) findViewById(R.id.vl_small_view_play);
        vlSmallViewPublish = (ViewLive) findViewById(R.id.vl_small_view_publish);
        vlGroup = (ViewLiveGroup) findViewById(R.id.vl_group);
        // StartLiveLayout gets the Activity and the start_live_layout view it wraps.
        startLiveLayout = new StartLiveLayout(aRoomPresenter.getActivity(), findViewById(R.id.start_live_layout));


        // The room manager receives the big, play, publish and group views found just above.
        RoomController.getInstance().getRoomManager()
                .initViews(getVlBigView(), getVlSmallViewPlay(), getVlSmallViewPublish(), getVlGroup());

        //beauty
        if (MyApplication.wtEnabled) {
            initWTBeauty();
        } else {
            initBeauty();
        }

    }

    public ImageView getIvRoomEnterCover() {
        return ivRoomEnterCover;
    }

    public View getContainer() {
        return container;
    }

    public ViewLive getVlBigView() {
        return vlBigView;
    }

    public ViewLive getVlSmallViewPlay() {
        return vlSmallViewPlay;
    }

    public ViewLive getVlSmallViewPublish() {
        return vlSmallViewPublish;
    }

    public ViewLiveGroup getVlGroup() {
        return vlGroup;
    }

    public StartLiveLayout getStartLiveLayout() {
        return startLiveLayout;
    }

    //beauty
    private WTBeautyController wtBeautyController;
    private BeautyDialogFragment beautyDialogFragment;

    public WTBeautyController getWtBeautyController() {
        return wtBeautyController;
    }

    public BeautyDialogFragment getBeautyDialogFragment() {
        return beautyDialogFragment;
    }

    /**
     * The controller and the panel are wired both ways: the panel uses the controller as its
     * beauty callback, and the controller is given the panel.
     */
    public void initWTBeauty() {
        wtBeautyController = new WTBeautyController(aRoomPresenter.getActivity());
        beautyDialogFragment = new BeautyDialogFragment();
        beautyDialogFragment.setBeautyCallback(wtBeautyController);
        wtBeautyController.set(beautyDialogFragment);
    }

    private BeautyDialogFragment3 beautyDialogFragment3;
    public void initBeauty() {
        beautyDialogFragment3 = new BeautyDialogFragment3();
    }

    /**
     * Each branch is skipped when its panel is null or already added. Both need an
     * AppCompatActivity because they use the support FragmentManager; otherwise nothing is shown.
     */
    public void showBeautyPanel() {
        if (beautyDialogFragment != null && !beautyDialogFragment.isAdded()
                && aRoomPresenter.getActivity() instanceof AppCompatActivity) {
            beautyDialogFragment.show(((AppCompatActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(),
                    "BeautyDialogFragment");
        }

        if (beautyDialogFragment3 != null && !beautyDialogFragment3.isAdded()
                && aRoomPresenter.getActivity() instanceof AppCompatActivity) {
            beautyDialogFragment3.show(((AppCompatActivity) aRoomPresenter.getActivity()).getSupportFragmentManager(),
                    "BeautyDialogFragment3");
        }
    }

    /**
     * Dismisses each panel that exists and is currently attached.
     */
    public void hideBeautyPanel() {
        if (beautyDialogFragment != null && beautyDialogFragment.isAdded()) {
            beautyDialogFragment.dismiss();
        }

        if (beautyDialogFragment3 != null && beautyDialogFragment3.isAdded()) {
            beautyDialogFragment3.dismiss();
        }
    }


    public void showRelativeAvatar() {
        StartLiveLayout startLiveLayout = getStartLiveLayout();
        if (null != startLiveLayout) {
            // Any visibility other than GONE counts, so an INVISIBLE start layout still has its
            // avatar area made visible.
            if (startLiveLayout.getVisibility() != View.GONE) {
                getStartLiveLayout().relativeLayout_avatar.setVisibility(View.VISIBLE);
            }
        }
    }
}
