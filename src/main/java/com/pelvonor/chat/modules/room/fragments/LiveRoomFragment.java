package com.pelvonor.chat.modules.room.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.modules.room.Helper.BaseRoomHelper;
import com.pelvonor.chat.modules.room.manager.RoomController;

/**
 * The live room screen inside BaseRoomActivity. Its view is the root of the live presenter's
 * widgets: once the view exists the fragment registers itself with the room helper, which builds
 * the LiveRoomPresenter, and hands the view to the presenter's WidgetsHelper.
 */
public class LiveRoomFragment extends BaseFragment {

    private BaseRoomHelper baseRoomHelper;

    public void setBaseRoomHelper(BaseRoomHelper baseRoomHelper) {
        this.baseRoomHelper = baseRoomHelper;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.r_fragment_live_room, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (baseRoomHelper == null) {
            // Rebuilt by the fragment manager: the room's helper is the controller's.
            baseRoomHelper = RoomController.getInstance().getBaseRoomHelper();
        }
        if (baseRoomHelper != null) {
            baseRoomHelper.setLiveRoomFragment(this);
            baseRoomHelper.getLiveRoomPresenter().getWidgetsHelper().setRootView(view);
        }
    }
}
