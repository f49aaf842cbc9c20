package com.pelvonor.chat.modules.room.presenters;

import android.app.Activity;

import com.pelvonor.chat.modules.room.Helper.BaseWidgetsHelper;

/**
 * Presenter of the room screen's own layer, under both room fragments: the video views, the entry
 * cover, the start-live layout and the beauty panel. BaseRoomHelper builds a new one for each room
 * activity.
 */
public class BaseRoomPresenter extends ARoomPresenter {

    private Activity activity;
    private final BaseWidgetsHelper widgetsHelper;

    public BaseRoomPresenter() {
        widgetsHelper = new BaseWidgetsHelper(this);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public BaseWidgetsHelper getWidgetsHelper() {
        return widgetsHelper;
    }
}
