/*
 * Binds one row per thing in a gift pack. Each row is reused or inflated from the layout id given
 * to the constructor. Its icon is then loaded from the file-server address built from the thing's
 * file name, and its name and count are filled in.
 */
package com.pelvonor.chat.modules.session.gift.bag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.BagItemList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

/**
 * Lists what a gift pack in the bag holds before it is opened: each thing's icon, name and
 * number, in the row layout it is given.
 */
public class BagGiftItemAdapter extends ArrayAdapter<BagItemList.BagItem.Item.GiftBagItem> {

    /**
     * Layout id for a row, kept so getView can inflate rows itself instead of using ArrayAdapter's
     * default single-TextView row.
     */
    private final int resource;

    public BagGiftItemAdapter(Context context, int resource, List<BagItemList.BagItem.Item.GiftBagItem> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; inflating with attachToRoot false leaves it
        // to the list to add the row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        BagItemList.BagItem.Item.GiftBagItem item = getItem(position);
        // A null item leaves a reused row showing its old icon and text.
        if (item != null) {
            OtherUtils.displayImage(getContext(), OtherUtils.getFileUrl(item.getFilename()),
                    (ImageView) view.findViewById(R.id.iv_gift_icon));
            ((TextView) view.findViewById(R.id.tv_name)).setText(item.getName());
            ((TextView) view.findViewById(R.id.tv_number)).setText("x" + item.getNumber());
        }
        return view;
    }
}
