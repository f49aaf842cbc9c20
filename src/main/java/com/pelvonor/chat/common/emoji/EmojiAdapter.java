/*
 * Adapter for one page of the emoji picker. Each page shows emoji from EmojiManager's display
 * list, starting at startIndex, and ends with a delete cell. There are at most 28 cells per page.
 */
package com.pelvonor.chat.common.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvonor.chat.R;

/**
 * 表情选择器按钮的Adapter
 *
 */
public class EmojiAdapter extends BaseAdapter {

	private Context context;

    /**
     * Index in EmojiManager's display list of this page's first emoji.
     */
    private int startIndex;

	public EmojiAdapter(Context mContext, int startIndex) {
		this.context = mContext;
        this.startIndex = startIndex;
	}

	@Override
	public int getCount() {
		// Remaining emoji plus one delete cell, capped at 28; for example, 100 emoji with
		// startIndex 81 gives min(20, 28) = 20 cells: 19 emoji and a delete cell.
		return Math.min(EmojiManager.getDisplayCount() - startIndex + 1, 28);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the absolute emoji index, not the position on the page.
		return startIndex + position;
	}

	@SuppressLint({"ViewHolder", "InflateParams"})
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.nim_emoji_item, null);
		ImageView emojiThumb = (ImageView) view.findViewById(R.id.imgEmoji);
        int count =  EmojiManager.getDisplayCount();
        int index = startIndex + position;
		// The delete icon goes in cell 27 of a full page, or right after the last emoji on a short
		// page; with 100 emoji and startIndex 81, position 19 gives index 100, which is the delete
		// cell.
		if (position == 27 || index == count) {
			emojiThumb.setBackgroundResource(R.drawable.nim_emoji_del);
		} else if (index < count) {
            emojiThumb.setBackgroundDrawable(EmojiManager.getDisplayDrawable(context, index));
        }
		return view;
	}
	
}
