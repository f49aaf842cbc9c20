/*
 * Inflates one floating vertical menu item and loads the entry's icon into it, with a default
 * drawable as placeholder. The caller adds getView() to its container and attaches its own click
 * listener.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.utils.OtherUtils;

public class MenuItemLayout {
    private View root_view;
    private ImageView imageButtonExtend;
    private Activity activity;

    public MenuItemLayout(Activity context, RoomIcon menuEntry) {
        this.activity = context;
        this.root_view = context.getLayoutInflater().inflate(R.layout.floating_vertical_menu_item_layout, null);
        imageButtonExtend = (ImageView) root_view.findViewById(R.id.imageView);
        // The icon address is trimmed before loading.
        OtherUtils.displayImage(activity, menuEntry.getIcon().trim(), imageButtonExtend, R.drawable.image_default);
    }

    public View getView() {
        return root_view;
    }

}
