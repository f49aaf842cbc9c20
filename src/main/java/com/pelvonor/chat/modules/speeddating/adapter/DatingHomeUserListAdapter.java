/*
 * Binds a list of user beans to rows that show an avatar and a VIP badge, using the room audience
 * item layout. The adapter keeps the caller's list, not a copy, so addAll and clear change that
 * list too and notify the RecyclerView. Each holder records its position at bind time, and clicks
 * and long clicks pass that position to the optional listener.
 */
package com.pelvonor.chat.modules.speeddating.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.modules.speeddating.model.HomeUserListBean;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class DatingHomeUserListAdapter extends RecyclerView.Adapter {

	public interface OnRecyclerViewListener {
		void onItemClick(int position);

		boolean onItemLongClick(int position);
	}

	private static final String TAG = DatingHomeUserListAdapter.class.getSimpleName();

	/**
	 * This is the caller's list instance, held by reference.
	 */
	private List<HomeUserListBean.DataBean> list;
	private Context context;


	private OnRecyclerViewListener onRecyclerViewListener;

	public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
		this.onRecyclerViewListener = onRecyclerViewListener;
	}

	public DatingHomeUserListAdapter(Context context, List<HomeUserListBean.DataBean> list) {
		this.list = list;
		this.context = context;
	}

	public void addAll(List<HomeUserListBean.DataBean> list) {
		// The insert starts at the old size. For example, with 5 items present and 3 added, the
		// range notified is from 5 with a count of 3. When addAll reports no change, as with an
		// empty input, nothing is notified.
		int lastIndex = this.list.size();
		if (this.list.addAll(list)) {
			notifyItemRangeInserted(lastIndex, list.size());
		}
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PersonViewHolder(LayoutInflater.from(context).inflate(R.layout.room_audience_list_item, parent, false));
	}

	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		PersonViewHolder holder = (PersonViewHolder) viewHolder;
		// The click handlers read this value, so it reflects the position at the last bind.
		holder.position = position;
		HomeUserListBean.DataBean person = list.get(position);
		String avatar = person.getAvatar();
		// For the current user's own row, the avatar stored in preferences replaces the one in the
		// bean. getId must be non-null for this comparison.
		if(person.getId().equalsIgnoreCase(String.valueOf(PreferenceManager.getInstance().getUserId()))){
			avatar = PreferenceManager.getInstance().getUserAvatar();
		}
		// The image is reloaded only when the tag under image_id is absent or differs from the
		// avatar, ignoring case.
		if (holder.headImageView.getTag(R.id.image_id)==null||!((String)holder.headImageView.getTag(R.id.image_id)).equalsIgnoreCase(avatar)){
			holder.headImageView.setImageURI(OtherUtils.getFileUrl(avatar));
		}

		// The badge is hidden first so that a recycled holder does not keep a previous person's
		// badge when vip data is null.
		holder.iv_vip_level.setVisibility(View.GONE);
		if (person.getVip_data()!=null) {
			showVipLevel(holder.iv_vip_level, person.getVip_data().getLevel());

		}
	}

	private void showVipLevel(ImageView iv_vip_level, String vipLevel) {
		// A null level leaves the badge as hidden by the bind. "0" hides it, and any other level
		// is mapped through ImageRes.getVipLevel and shown.
		if (vipLevel != null) {
			if ("0".equalsIgnoreCase(vipLevel)) {
				iv_vip_level.setVisibility(View.GONE);
			} else {
				iv_vip_level.setImageResource(ImageRes.getVipLevel(vipLevel));
				iv_vip_level.setVisibility(View.VISIBLE);
			}
		}
	}

	public int getItemCount() {
		return list.size();
	}

	class PersonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		public SimpleDraweeView headImageView;
		public ImageView iv_vip_level;
		public int position;
		public View rootView;

		public PersonViewHolder(View itemView) {
			super(itemView);
			headImageView = itemView.findViewById(R.id.imageView_header);
			iv_vip_level = itemView.findViewById(R.id.iv_vip_level);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (onRecyclerViewListener != null) {
				onRecyclerViewListener.onItemClick(position);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (onRecyclerViewListener != null) {
				// The listener's result tells the view whether the long click was consumed.
				// Without a listener, false leaves it unconsumed.
				return onRecyclerViewListener.onItemLongClick(position);
			}
			return false;
		}
	}

}
