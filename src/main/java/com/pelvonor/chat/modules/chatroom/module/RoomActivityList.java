/*
 * Shows the room's activity icons. The first init copies the icon list from the current room
 * state, puts the first three icons on fixed image views and sends the rest to a collapsible
 * vertical panel that a "more" button opens. Tapping an icon whose custom action is "rank/diamond"
 * opens the diamond rank screen; an icon with no custom entry opens its URL in a web view with a
 * JS bridge. Opening the panel also folds the presenter's mic list, so setLiveRoomPresenter should
 * be called before the user can tap "more".
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.webview.MyWebView;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.modules.chatroom.js.RoomGiftStarJS;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.animation.SpringAnimation;
import com.pelvonor.common.animation.ZoomAnimation;
import com.pelvonor.common.animation.menu.control.ShrinkLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RoomActivityList implements View.OnClickListener {

    private Activity activity;
    private ImageView iv_act2, iv_act3, iv_act4, iv_fold, iv_more;
    private ShrinkLinearLayout linearLayout_part2;
    private List<RoomIcon> iconList = new ArrayList<>();
    private LiveRoomPresenter liveRoomPresenter;
    /**
     * Makes init run once; a second run would add the overflow items to the panel again.
     */
    private boolean isFirst = true;

    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    public RoomActivityList(Activity activity, View root_view) {
        this.activity = activity;
        iv_act2 = (ImageView) root_view.findViewById(R.id.iv_act2);
        iv_act3 = (ImageView) root_view.findViewById(R.id.iv_act3);
        iv_act4 = (ImageView) root_view.findViewById(R.id.iv_act4);
        linearLayout_part2 = (ShrinkLinearLayout) root_view.findViewById(R.id.part2);
        iv_fold = (ImageView) root_view.findViewById(R.id.iv_fold);
        iv_more = (ImageView) root_view.findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);
        iv_fold.setOnClickListener(this);
    }

    public void init() {
        if (isFirst) {
            isFirst = false;
            // The room state must already hold its icon list when init runs; later changes to the
            // room's list are not reflected here.
            iconList.addAll(getRoomStateInfo().getRoom_icon_list());
            initIconBtn();
        }
    }

    private void initIconBtn() {
        for (int i = 0; i < iconList.size(); i++) {
            final RoomIcon roomIcon = iconList.get(i);
            // Example: with five icons, indices 0 to 2 fill iv_act2 to iv_act4 and indices 3 and 4
            // become panel items.
            if (i == 0) {
                showImageButton(iv_act2, roomIcon);
            } else if (i == 1) {
                showImageButton(iv_act3, roomIcon);
            } else if (i == 2) {
                showImageButton(iv_act4, roomIcon);
            } else {
                final MenuItemLayout item = new MenuItemLayout(activity, roomIcon);
                // Each item is inserted at index 0, so later icons end up above earlier ones in
                // the panel.
                linearLayout_part2.addView(item.getView(), 0);
                item.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageBtn(roomIcon);
                    }
                });
            }
        }
        // "more" appears only when at least one icon went into the panel.
        iv_more.setVisibility(iconList.size() <= 3 ? View.GONE : View.VISIBLE);
    }

    private void showImageButton(ImageView iv_act, final RoomIcon roomIcon) {
        OtherUtils.displayImage(activity, roomIcon.getIcon(), iv_act);
        iv_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageBtn(roomIcon);
            }
        });
        iv_act.setVisibility(View.VISIBLE);
    }

    private void imageBtn(RoomIcon roomIcon) {
        // A custom entry takes priority over the URL; a custom entry with an empty or different
        // action does nothing.
        if (roomIcon.getCustom() != null) {
            if (roomIcon.getCustom().getAction() != null && !roomIcon.getCustom().getAction().isEmpty()) {
                if ("rank/diamond".equalsIgnoreCase(roomIcon.getCustom().getAction())) {
                    activity.startActivity(new Intent(activity, DiamondRankActivity.class));
                }
            }
        } else {
            String url = roomIcon.getUrl();
            String title = roomIcon.getTitle();
            // Opens the icon's URL with its title, black title text on a white top bar.
            MyWebView.getInstance().setTitle(title)
                    .setUrl(url)
                    .setTitle_color(R.color.black3)
                    .setTop_color(R.color.white)
                    .setJSObj(new RoomGiftStarJS(activity))
                    .show(activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fold:
                fold();
                break;
            case R.id.iv_more:
                // With three or fewer icons the panel is empty, so the tap is ignored.
                if (iconList.size() > 3) {
                    iv_more.setVisibility(View.GONE);
                    linearLayout_part2.setVisibility(View.VISIBLE);
                    SpringAnimation.startAnimations(linearLayout_part2, ZoomAnimation.Direction.SHOW, ZoomAnimation.ShapeOritention.VERTICAL);
                    // If no presenter has been set, this throws and is caught, and the panel still
                    // opens.
                    try {
                        liveRoomPresenter.getWidgetsHelper().getRoomMicList().fold();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public void fold() {
        // Acts only when a panel exists and the fold button is visible: it shows "more" again,
        // starts the hide animation, then hides the panel.
        if (iconList.size() > 3 && iv_fold.getVisibility() == View.VISIBLE) {
            iv_more.setVisibility(View.VISIBLE);
            SpringAnimation.startAnimations(linearLayout_part2, ZoomAnimation.Direction.HIDE, ZoomAnimation.ShapeOritention.VERTICAL);
            linearLayout_part2.setVisibility(View.GONE);
        }
    }

    private RoomStateInfo getRoomStateInfo() {
        // Reads the room state from the shared RoomController on every call.
        return RoomController.getInstance().getRoomManager().getRoomStateInfo();
    }

    public void onDestroy() {
    }
}
