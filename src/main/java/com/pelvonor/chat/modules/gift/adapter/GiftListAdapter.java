/*
 * Keeps every gift in allGifts and a filtered copy in shown for the current price band. getCount,
 * getItem and getView read only the copy. setData swaps the full list and filters it again under
 * the band already chosen, without notifying. resetData changes the band, filters and notifies.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts one can send, in a grid, filtered by price band (resetData).
 */
public class GiftListAdapter extends BaseAdapter {
    private final Context context;
    private final List<GiftList.GiftItem> allGifts = new ArrayList<>();
    private final List<GiftList.GiftItem> shown = new ArrayList<>();
    /**
     * Starts at 0, so every gift is shown until resetData picks a band.
     */
    private int band;

    public GiftListAdapter(Context context) {
        this.context = context;
    }

    /**
     * All gifts; the band chosen last stays applied. The caller notifies the change.
     */
    public void setData(GiftList giftList) {
        allGifts.clear();
        if (giftList != null && giftList.getGift_list() != null) {
            allGifts.addAll(giftList.getGift_list());
        }
        filter();
    }

    /**
     * 0 shows every gift, 1 those under 10000 coins, 2 those from 10000 to 100000, 3 those above
     * 100000.
     */
    public void resetData(int band) {
        this.band = band;
        filter();
        notifyDataSetChanged();
    }

    private void filter() {
        shown.clear();
        for (GiftList.GiftItem gift : allGifts) {
            long price = gift.getPrice();
            // Bands meet at their edges: 9999 falls in band 1, 10000 and 100000 in band 2, and
            // 100001 in band 3. Any band outside 0 to 3 shows nothing.
            if (band == 0
                    || (band == 1 && price < 10000)
                    || (band == 2 && price >= 10000 && price <= 100000)
                    || (band == 3 && price > 100000)) {
                shown.add(gift);
            }
        }
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public GiftList.GiftItem getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the filtered list, so the same gift can get a different id after a
        // band change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view gets its icon, name and price set again, so nothing from the earlier
        // gift stays.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.avchat_gift_item, parent, false);
        GiftList.GiftItem gift = shown.get(position);
        OtherUtils.displayImage(context, gift.getFilename(), (ImageView) view.findViewById(R.id.iv_gift_icon));
        ((TextView) view.findViewById(R.id.tv_name)).setText(gift.getName());
        ((TextView) view.findViewById(R.id.tv_price)).setText(gift.getPrice() + "金币");
        return view;
    }
}
